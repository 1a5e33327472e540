/* Stand-in for the UC game SDK's ResultFlag: a plain result whose checkStatus sets success or not. */
package cn.uc.gamesdk.model.result;

public class ResultFlag extends BaseResult {

	public ResultFlag(int code) {
		super(code);
	}
}
