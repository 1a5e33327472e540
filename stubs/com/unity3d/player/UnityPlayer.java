/*
 * Stand-in for the Unity engine's UnityPlayer: only UnitySendMessage, which the SDK calls to tell a
 * Unity game about logins and closed dialogs. It logs each message and keeps the last ones in
 * sent ("obj.method:msg") so a test can see them.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

	private static final int KEEP = 100;

	/** The last messages sent, oldest first, as "obj.method:msg". */
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String obj, String method, String msg) {
		String entry = obj + "." + method + ":" + msg;
		Log.i("UnityPlayer", "UnitySendMessage " + entry);
		synchronized (sent) {
			sent.add(entry);
			while (sent.size() > KEEP) {
				sent.remove(0);
			}
		}
	}
}
