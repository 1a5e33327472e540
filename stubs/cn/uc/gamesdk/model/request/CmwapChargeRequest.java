/* Stand-in for the UC game SDK's CmwapChargeRequest: a charge without a card (phone bill or U-point), by pay type. */
package cn.uc.gamesdk.model.request;

public class CmwapChargeRequest extends ChargeRequest {

	public void setPayType(int payType) {
		setPayWayId(payType);
	}
}
