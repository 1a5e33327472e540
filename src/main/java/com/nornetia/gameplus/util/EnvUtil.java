/*
 * Caches the locale language for the request headers.
 */
package com.nornetia.gameplus.util;

import android.content.Context;

/**
 * 请求头需要的环境信息。
 */
public class EnvUtil {

	private static String language = null;

	public static void initEnv(Context ctx) {
		// Called for its side effect: it fills ManifestUtil's cached market code when it is still
		// null.
		ManifestUtil.getMarketCode(ctx);
		language = ctx.getResources().getConfiguration().locale.getLanguage();
	}

	/** 当前语言，initEnv 之前为 null */
	public static String getLanguage() {
		return language;
	}
}
