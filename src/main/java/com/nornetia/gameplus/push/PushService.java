/*
 * A broadcast receiver that starts GamePushService when both push flags in Assembly are on. Static
 * helpers save the user and game ID for that service, write text files, and send the broadcast
 * that reaches this receiver.
 */
package com.nornetia.gameplus.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 启动后台推送服务 GamePushService 的广播接收器，并保存推送服务需要的用户信息。
 */
public class PushService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both flags must be true; otherwise the broadcast is ignored.
		if (Assembly.needPushNotification && Assembly.supportGamePushFunction) {
			GamePushService.actionStart(context);
		}
	}

	/** 保存当前用户和游戏 ID，GamePushService 从这里读取 */
	public static void saveUserInfo(Context ctx) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences("PushService ", Context.MODE_PRIVATE).edit();
		editor.putString(GamePushService.PREF_USER_ID, GamePlus.getUserId());
		editor.putString(GamePushService.PREF_GAME_ID, GamePlus.getGameId());
		// commit writes synchronously, so the values are stored before this method returns.
		editor.commit();
	}

	public static void writeStringToFile(File file, String content) {
		try {
			file.getParentFile().mkdirs();
			// Parent directories are created first and an existing file is replaced. An
			// IOException is only printed.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 发送本接收器接收的广播 */
	public static void sendBroadcast(Context ctx) {
		// An explicit Intent naming this class, so onReceive runs in this receiver.
		ctx.sendBroadcast(new Intent(ctx, PushService.class));
	}
}
