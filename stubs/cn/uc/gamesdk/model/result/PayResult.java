/*
 * Stand-in for the UC game SDK's PayResult: a charge answer as PayCodeParser reads it. Code 1: paid;
 * -1: order taken, not paid yet; -3: the user must sign in; any other: not paid.
 */
package cn.uc.gamesdk.model.result;

public class PayResult extends BaseResult {

	private final String orderId;

	public PayResult(int code, String message, String orderId) {
		super(code);
		setMessage(message);
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}
}
