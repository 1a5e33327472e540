/* Stand-in for the UC game SDK's VipInfo: whether the signed-in user is a member, as VipManager answers it. */
package cn.uc.gamesdk.info;

public class VipInfo {

	private final int userId;

	private final boolean vip;

	public VipInfo(int userId, boolean vip) {
		this.userId = userId;
		this.vip = vip;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isVip() {
		return vip;
	}
}
