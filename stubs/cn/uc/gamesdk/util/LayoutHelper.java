/*
 * Stand-in for the UC game SDK's LayoutHelper: keeps, in the SDK's preferences, the sign-in screen's
 * layout mode (LoginActivity reads it), the last U-point balance and the last phone-bill result.
 */
package cn.uc.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.UCLayoutMode;

public class LayoutHelper {

	private static final String PREFS = "cn.uc.gamesdk";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setLoginLayoutMode(Context ctx, UCLayoutMode mode) {
		prefs(ctx).edit().putString("login_layout_mode", mode.name()).commit();
	}

	/** The mode last set, PORTRAIT before any. */
	public static UCLayoutMode getLoginLayoutMode(Context ctx) {
		return UCLayoutMode.valueOf(prefs(ctx).getString("login_layout_mode", UCLayoutMode.PORTRAIT.name()));
	}

	public static void saveUPointBalance(Context ctx, int balance) {
		prefs(ctx).edit().putInt("upoint_balance", balance).commit();
	}

	public static int getUPointBalance(Context ctx) {
		return prefs(ctx).getInt("upoint_balance", 0);
	}

	public static void saveCmwapResult(Context ctx, String result) {
		prefs(ctx).edit().putString("cmwap_result", result).commit();
	}
}
