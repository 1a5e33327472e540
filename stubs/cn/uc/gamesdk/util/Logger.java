/*
 * Stand-in for the UC game SDK's Logger: writes to the Android log with the type, code or module
 * of the entry. Debug entries are written only while the level is DEBUG.
 */
package cn.uc.gamesdk.util;

import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.UCLogLevel;

public class Logger {

	private static UCLogLevel level = UCLogLevel.DEBUG;

	public static void setLevel(UCLogLevel logLevel) {
		level = logLevel;
	}

	public static void debug(String tag, String msg) {
		if (level == UCLogLevel.DEBUG) {
			Log.d(tag, msg);
		}
	}

	/** An entry of a type (LogCode.TYPE_…) with a code (LogCode.CODE_…). */
	public static void log(String tag, String msg, Context ctx, int type, int code) {
		Log.e(tag, "[" + type + "/" + code + "] " + msg);
	}

	/** An error of a module (LogCode.MODULE_…) of a type (LogCode.TYPE_…). */
	public static void error(String tag, String msg, Context ctx, int module, int type) {
		Log.e(tag, "[" + module + "/" + type + "] " + msg);
	}
}
