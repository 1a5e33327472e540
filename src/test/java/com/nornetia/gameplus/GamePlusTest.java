/*
 * Tests `registerGame` and `exitGamePlus` as a game would call them, against the `GameServer`.
 * `setUp` gives each test a fresh game activity whose manifest meta-data names market A000, plus a
 * fixed device id. It also clears cached static state so the activation request goes out as on a
 * new install. The server records each request, so the tests check the exact query and headers the
 * SDK sent and the session it opened or closed.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.sdk.lite.api.GLSndaLoginService;
import com.nornetia.gameplus.util.MD5Util;
import com.nornetia.gameplus.util.ManifestUtil;

import gameserver.GameServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2 registerGame and J3 exitGamePlus, as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class GamePlusTest {

	private GameServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// the game's manifest names its market; the phone has a device id
		Bundle meta = new Bundle();
		meta.putString("MARKET_CODE", "A000");
		// Writes the meta-data into Robolectric's package info for the game's own package.
		// `marketCode` is then nulled so the code reads this value instead of one cached by an
		// earlier test.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
		ManifestUtil.marketCode = null;
		// This device id is the `phoneid` expected in the activation query below.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000042");
		// GLGameActivator keeps the prefs of an earlier test's application: start as a fresh install
		Field prefs = Class.forName("com.nornetia.gameplus.GamePlus$GLGameActivator").getDeclaredField("preferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	@Test
	public void registerGameActivatesOncePerInstall() throws Exception {
		GamePlus.registerGame(game, "g1", "k1");
		final SharedPreferences gamelive = game.getSharedPreferences("gamelive", Context.MODE_PRIVATE);
		// Activation sets `active` in the `gamelive` prefs once its request has been answered, so
		// waiting on the flag waits for the request.
		TestSupport.await(() -> gamelive.getBoolean("active", false));
		// The whole request line is compared, so the parameter order and values must match
		// exactly.
		assertEquals("GET /hz.php?action=active&gameid=g1&phoneid=860000000000042&channelid=A000",
				server.last("/hz.php").toString());
		assertEquals("g1", GamePlus.getGameId());

		GamePlus.registerGame(game, "g1", "k1");
		// Gives a second activation time to happen; the count of `/hz.php` requests staying at 1
		// proves it did not.
		TestSupport.settle(500);
		assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /hz.php")).count());

		try {
			// A null secret is rejected at once with an `IllegalArgumentException`, before any
			// request is made.
			GamePlus.registerGame(game, "g1", null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Game id or Game secret key is null.", e.getMessage());
		}
	}

	@Test
	public void exitAfterLoginEndsTheSessionAndOpensTheExitAd() throws Exception {
		GamePlus.registerGame(game, "g1", "k1");
		GLSndaLoginService.loginByPwd(game, "alice", "secret", new GLUserCB() {
			public void onSuccess(GLUser user) {
			}

			public void onFailure(String message) {
			}
		});
		// Waits for both the login and the fetched cross-promotion config, since the exit ad
		// asserted below needs the config flag set.
		TestSupport.await(() -> GamePlus.isLogin() && CrossPromotionConfig.isShowAdBeforeExitGame());
		String sid = GamePlus.getUserSid();
		assertTrue(server.hasSession(sid));

		// The browser start and the cleared ids and flags are checked right away, while the
		// session id is cleared only after the logout request has been answered.
		GamePlus.exitGamePlus();
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.url() + "/adpage.php?pos=exit", browser.getDataString());
		assertNull(GamePlus.getUserId());
		assertNull(GamePlus.getGameId());
		assertFalse(GamePlus.isLogin());
		assertFalse(CrossPromotionConfig.isShowAdBeforeExitGame());
		TestSupport.await(() -> GamePlus.getUserSid() == null);
		GameServer.Request logout = server.last("/logout.php");
		assertNotNull(logout);
		assertEquals(sid, logout.header("SID"));
		assertEquals("g1", logout.header("GAME-ID"));
		// The key is the MD5 of the game id, the request's seed and the secret, in that order.
		assertEquals(MD5Util.md5("g1" + logout.header("GAME-SEED") + "k1"), logout.header("GAME-SKEY"));
		assertEquals(200, logout.status);
		assertFalse(server.hasSession(sid));
	}

	@Test
	public void exitOpensNoBrowserWhenTheConfigAsksForNoAd() throws Exception {
		// Makes the server's config answer turn off the ad before exit.
		server.pushConfig.put(GameServer.SHOW_AD_BEFORE_EXIT, 0);
		GamePlus.registerGame(game, "g1", "k1");
		GamePlus.setUserId("10001");
		// A user id is set without a login, and the config is requested directly instead of
		// through a login.
		CrossPromotionConfig.requestCrossPromotionConfig(new Handler(Looper.getMainLooper()));
		TestSupport.await(() -> server.last("/push.php") != null);
		// The request is recorded before its answer is applied, so this extra time lets the config
		// take effect before the exit.
		TestSupport.settle(200);
		GamePlus.exitGamePlus();
		assertNull(shadowOf(game).getNextStartedActivity());
		// Even with no ad, the exit still sends a logout.
		assertNotNull(server.await("/logout.php", 5000));
	}
}
