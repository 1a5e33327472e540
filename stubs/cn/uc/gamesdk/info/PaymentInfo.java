/*
 * Stand-in for the UC game SDK's PaymentInfo: what the game gives UCGameSDK.pay (custom info,
 * server, role, grade, whether the player may charge again from the result screen). The project
 * sets none of them, so each keeps its default.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

public class PaymentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customInfo;

	private int serverId;

	private String roleId;

	private String roleName;

	private String grade;

	private boolean allowContinuousPay = true;

	public String getCustomInfo() {
		return customInfo;
	}

	public int getServerId() {
		return serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getGrade() {
		return grade;
	}

	public boolean isAllowContinuousPay() {
		return allowContinuousPay;
	}
}
