/*
 * Stand-in for the UC game SDK's BaseResult: what a RequestCallback's checkStatus makes of an answer;
 * ChargeService calls onSuccess when it is a success and onError otherwise.
 */
package cn.uc.gamesdk.model.result;

public class BaseResult {

	private int code;

	private String message;

	private boolean success;

	public BaseResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
