/*
 * Stand-in for the UC game SDK's charge requests: what CardChargeRequest and CmwapChargeRequest both
 * carry to ChargeService (which needs no custom info, grade or role, so those are not kept).
 */
package cn.uc.gamesdk.model.request;

public class ChargeRequest {

	private String sid;

	private float amount;

	private int payWayId;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public int getPayWayId() {
		return payWayId;
	}

	public void setPayWayId(int payWayId) {
		this.payWayId = payWayId;
	}

	public void setCustomInfo(String customInfo) {
	}

	public void setGrade(String grade) {
	}

	public void setRoleId(String roleId) {
	}

	public void setRoleName(String roleName) {
	}
}
