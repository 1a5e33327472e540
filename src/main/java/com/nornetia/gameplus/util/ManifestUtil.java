/*
 * Reads and caches the market code from the application's manifest meta-data. That code is sent as
 * a request header.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {

	/** 渠道号在 AndroidManifest.xml 中 application 的 meta-data 名 */
	private static final String META_MARKET_CODE = "MARKET_CODE";

	/** 渠道号 */
	public static String marketCode = null;

	/** 从 meta-data 读取渠道号；没有该 meta-data 时保持原值 */
	public static void initMarketCode(Context ctx) {
		String code = getMetaData(ctx, META_MARKET_CODE);
		if (code != null) {
			marketCode = code;
		}
	}

	public static String getMarketCode() {
		return marketCode;
	}

	public static String getMarketCode(Context ctx) {
		// The lookup is lazy. If the meta-data is missing, marketCode stays null and each call
		// reads the manifest again.
		if (marketCode == null) {
			initMarketCode(ctx);
		}
		return marketCode;
	}

	/** application 的 meta-data 字符串，没有时返回 null */
	public static String getMetaData(Context ctx, String name) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getString gives null when the value is not a string, for example a purely
			// numeric meta-data value.
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
