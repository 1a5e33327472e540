/* Stand-in for the UC game SDK's CardChargeRequest: a charge with a prepaid card (number, password) of a pay way. */
package cn.uc.gamesdk.model.request;

public class CardChargeRequest extends ChargeRequest {

	private String cardNo;

	private String cardPwd;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}
}
