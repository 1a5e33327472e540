/*
 * Forces English resources when Assembly.supportEnglishVersion is set.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.nornetia.gameplus.config.Assembly;

import java.util.Locale;

public class LocaleUtil {

	/** 英文版时把界面语言设为英文 */
	public static void initContext(Context ctx) {
		if (Assembly.supportEnglishVersion) {
			Resources res = ctx.getResources();
			Configuration config = res.getConfiguration();
			config.locale = Locale.ENGLISH;
			// This changes the configuration of this context's Resources. Strings loaded before
			// the call keep the earlier language, so call it before reading resources.
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}
}
