/* Stand-in for the UC game SDK's VipManager: the stand-in's user is no member (code 0, false). */
package cn.uc.gamesdk.service;

import android.content.Context;

import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.session.CallbackRegistry;
import cn.uc.gamesdk.session.GameSession;

public class VipManager {

	public static void checkVip(Context ctx) {
		if (CallbackRegistry.getIsVipListener() != null) {
			CallbackRegistry.getIsVipListener().callback(0, false);
		}
	}

	public static void loadVipInfo(Context ctx) {
		if (CallbackRegistry.getVipInfoListener() != null) {
			CallbackRegistry.getVipInfoListener().callback(0,
					new VipInfo(GameSession.getInstance().getUserId(), false));
		}
	}
}
