/*
 * Stand-in for the UC game SDK's NetworkUtil: the phone-bill channel is China Mobile's, so it is
 * offered only with a China Mobile SIM (operator 46000, 46002 or 46007).
 */
package cn.uc.gamesdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

public class NetworkUtil {

	public static boolean supportsMobileCharge(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && Arrays.asList("46000", "46002", "46007").contains(tm.getSimOperator());
	}
}
