/* Stand-in for the UC game SDK's DeviceUtil: a line describing the device (maker, model, Android version, screen size). */
package cn.uc.gamesdk.service;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtil {

	public static String getDeviceInfo(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return Build.MANUFACTURER + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE
				+ ";" + dm.widthPixels + "x" + dm.heightPixels;
	}
}
