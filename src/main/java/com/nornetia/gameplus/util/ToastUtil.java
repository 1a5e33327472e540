/*
 * Shows Toast messages from any thread. Every overload ends in the three-argument form, which
 * posts to the main Looper.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息。Toast 总是交给主线程显示，所以请求线程中也可以调用。
 */
public class ToastUtil {

	public static void showMessage(Context ctx, String message) {
		showMessage(ctx, message, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context ctx, int resId) {
		// The string is resolved on the calling thread before posting; only the Toast itself runs
		// on the main thread.
		showMessage(ctx, ctx.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context ctx, int resId, int duration) {
		showMessage(ctx, ctx.getString(resId), duration);
	}

	public static void showMessage(final Context ctx, final String message, final int duration) {
		// Posting returns at once, so the Toast is not yet visible when this method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, message, duration).show();
			}
		});
	}
}
