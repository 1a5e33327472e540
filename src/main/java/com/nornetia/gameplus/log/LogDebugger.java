/*
 * Debug logging under one fixed tag, switched by Assembly.showDebugLog; print and println behave
 * the same.
 */
package com.nornetia.gameplus.log;

import android.util.Log;

import com.nornetia.gameplus.config.Assembly;

/**
 * 调试日志，只在 Assembly.showDebugLog 时输出。
 */
public class LogDebugger {

	private static final String TAG = "gameplus";

	public static void println(String msg) {
		if (Assembly.showDebugLog) {
			// String.valueOf turns a null message into "null" before it reaches Log.d.
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void print(String msg) {
		println(msg);
	}
}
