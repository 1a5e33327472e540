package com.nornetia.gameplus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.snda.woa.android.OpenAPI;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: the game-server stand-in, a clean SDK state, and time for the jobs to run. */
public final class TestSupport {

	private TestSupport() {
	}

	/** The game-server stand-in, emptied, with Config pointed at it; the SDK's own state cleared. */
	public static GameServer server() {
		GameServer server = GameServer.shared();
		server.reset();
		server.pointConfig();
		GamePlus.setUserId(null);
		GamePlus.setUserSid(null);
		GamePlus.setLogin(false);
		CrossPromotionConfig.resetCrossPromotionConfig();
		OpenAPI.clearAutoLoginData(null);
		UnityPlayer.sent.clear();
		return server;
	}

	/** Runs the main looper on the fake clock and gives the request threads real time. */
	public static void settle(long fakeMillis) {
		for (long t = 0; t < fakeMillis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(10);
		}
	}

	/** Runs the main looper until the condition holds, for 10 s of real time at the most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
