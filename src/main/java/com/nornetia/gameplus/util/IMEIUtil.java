/*
 * Returns whatever TelephonyManager.getDeviceId gives for this context, with no caching or
 * fallback.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IMEIUtil {

	/** 设备号 */
	public static String getImei(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
