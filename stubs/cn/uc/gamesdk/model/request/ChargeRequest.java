/* Stand-in for the UC game SDK's charge requests: what CardChargeRequest and CmwapChargeRequest both carry to ChargeService. */
package cn.uc.gamesdk.model.request;

public class ChargeRequest {

	private String sid;

	private float amount;

	private int payWayId;

	private String customInfo;

	private String grade;

	private String roleId;

	private String roleName;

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
		this.customInfo = customInfo;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
