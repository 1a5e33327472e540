/*
 * Tests the request layer through `GLRequestExecutor.doAsync`, against the `GameServer`.
 * `Recorded` turns each asynchronous request into a blocking call: `run` submits it, then waits up
 * to 10 s on a one-slot queue for whichever of `onSuccess` or `onFailure` fires. The tests check
 * what the server received and what the callbacks were handed: form and query encoding, the header
 * set, a failure with and without a server answer, the cross-promotion config fetch and
 * `JsonUtils` on empty input.
 */
package com.nornetia.gameplus.api.impl.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.TestSupport;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.model.Auth;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.MD5Util;
import com.nornetia.gameplus.util.ManifestUtil;

import gameserver.GameServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The request layer every job rests on, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GLRequestExecutorTest {

	private GameServer server;

	/** A request whose callback is kept: "success" or "failure", then the map. */
	private static class Recorded extends GLRequest {
		/**
		 * With a capacity of one, a second callback for the same request would make `add` throw
		 * `IllegalStateException` on the thread that delivered it.
		 */
		final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(1);

		Recorded(String uri, String method, List<NameValuePair> params) {
			super(uri, method, params);
		}

		protected void onSuccess(Map<?, ?> map) {
			answers.add(new Object[] { "success", map });
		}

		protected void onFailure(Map<?, ?> map) {
			answers.add(new Object[] { "failure", map });
		}

		Object[] run() throws InterruptedException {
			GLRequestExecutor.doAsync(this);
			// A null poll result means neither callback came within 10 s.
			Object[] answer = answers.poll(10, TimeUnit.SECONDS);
			if (answer == null) {
				throw new AssertionError("no callback");
			}
			return answer;
		}
	}

	/**
	 * Pairs the varargs as name, value, name, value; for example `post(u, "a", "1", "b", null)`
	 * sends `a=1` and `b` with a null value. An odd count throws `ArrayIndexOutOfBoundsException`.
	 */
	private static Object[] post(String uri, String... kv) throws InterruptedException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			form.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return new Recorded(uri, "post", form).run();
	}

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@Test
	public void answersReachTheirCallbacks() throws Exception {
		// 200: a post sends its form (UTF-8, a null value as its name only); code, message and data come as Strings
		Object[] answer = post(server.url() + "/lewanreg.php", "username", "小明", "password", "p&w=1", "email", null);
		assertEquals("success", answer[0]);
		Map<?, ?> map = (Map<?, ?>) answer[1];
		assertEquals("00000000", map.get("code"));
		assertEquals("account 小明 registered", map.get("message"));
		GameServer.Request reg = server.last("/lewanreg.php");
		assertEquals("POST", reg.method);
		assertEquals("p&w=1", reg.form.get("password"));
		// The null value reaches the server as an empty string.
		assertEquals("", reg.form.get("email"));

		// a get's typed text and callback address arrive whole in its query
		new Recorded(RequestConstant.findFriendByName("Tom & Jerry"), "get", null).run();
		assertEquals("Tom & Jerry", server.last("/user.php").query.get("keywords"));
		String back = server.url() + "/index.php?c=pay&gameid=g1";
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The callback address carries its own query, which must reach the server undamaged as a
		// single parameter.
		new Recorded(CommonOperation.getMainUri(game, back), "get", null).run();
		assertEquals(back, server.last("/index.php").query.get("callback"));

		// data binds to the SDK's model; a number keeps its value
		map = (Map<?, ?>) post(server.url() + "/lewanlogin.php", "username", "小明", "password", "p&w=1")[1];
		// `bindData` maps the `data` entry onto the `Auth` model.
		Auth auth = JsonUtils.bindData(map.get("data"), Auth.class);
		assertEquals("小明", auth.getLwusername());
		assertEquals(0, auth.getResultcode());
		assertTrue(server.hasSession(auth.getSid()));

		// 400: onFailure with the server's map
		answer = new Recorded(RequestConstant.logout(), "get", null).run();
		assertEquals("failure", answer[0]);
		assertEquals("00000008", ((Map<?, ?>) answer[1]).get("code"));
		assertEquals("not signed in", ((Map<?, ?>) answer[1]).get("message"));

		// no server: onFailure(null)
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		answer = new Recorded("http://127.0.0.1:" + port + "/logout.php", "get", null).run();
		assertEquals("failure", answer[0]);
		assertNull(answer[1]);
	}

	@Test
	public void requestsCarryTheHeadersThatHaveAValue() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ManifestUtil.marketCode = "A028";
		GamePlus.registerGame(game, "g7", "k7");
		new Recorded(RequestConstant.logout(), "get", null).run();
		// With no session id set, the `SID` header is left out entirely rather than sent empty.
		assertNull(server.last("/logout.php").header("SID"));

		GamePlus.setUserSid("s42");
		new Recorded(RequestConstant.logout(), "get", null).run();
		GameServer.Request r = server.last("/logout.php");
		assertEquals("s42", r.header("SID"));
		assertEquals("g7", r.header("GAME-ID"));
		String seed = r.header("GAME-SEED");
		assertEquals(MD5Util.md5("g7" + seed + "k7"), r.header("GAME-SKEY"));
		assertEquals("A028", r.header("GAMELIVE-CHANNEL"));
		assertEquals(GamePlus.SDK_ID, r.header("SDK-ID"));
		assertEquals(GamePlus.VERSION, r.header("GAMELIVE-VERSION"));
		assertEquals("en", r.header("GAMELIVE-LANG"));

		new Recorded(RequestConstant.logout(), "get", null).run();
		assertFalse(seed.equals(server.last("/logout.php").header("GAME-SEED")));
	}

	@Test
	public void crossPromotionConfigIsFetchedAndReset() throws Exception {
		// The interval has a positive default before any config is fetched.
		assertTrue(CrossPromotionConfig.getAdShowingInterval() > 0);
		server.pushConfig.put(GameServer.SHOW_AD_AFTER_LOGIN, 0);
		server.pushConfig.put(GameServer.AD_SHOWING_TIME, 7);
		server.pushConfig.put(GameServer.AD_SHOWING_INTERVAL, 12);
		final List<Integer> messages = new ArrayList<Integer>();
		// The handler runs on the main looper, so messages are seen only while `await` idles that
		// looper.
		CrossPromotionConfig.requestCrossPromotionConfig(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		TestSupport.await(() -> !messages.isEmpty());
		// Exactly one message is sent for the fetch.
		assertEquals(Arrays.asList(10001), messages);
		assertFalse(CrossPromotionConfig.isShowAdAfterLogin());
		assertTrue(CrossPromotionConfig.isShowAdBeforeExitGame());
		// The exit address is filled from the server even though the test did not set it in
		// `pushConfig`.
		assertEquals(server.url() + "/adpage.php?pos=exit", CrossPromotionConfig.getAdWebAddressBeforeExitGame());
		assertEquals(7, CrossPromotionConfig.getAdShowingTime());
		assertEquals(12, CrossPromotionConfig.getAdShowingInterval());

		CrossPromotionConfig.resetCrossPromotionConfig();
		assertFalse(CrossPromotionConfig.isShowAdBeforeExitGame());
		assertNull(CrossPromotionConfig.getAdWebAddressBeforeExitGame());
		// A reset clears the flags and the address, but the interval goes back to a positive
		// default, not to 0.
		assertTrue(CrossPromotionConfig.getAdShowingInterval() > 0);
	}

	@Test
	public void bindDataGivesNullForNoObject() {
		// Null, empty text, a JSON array and truncated JSON all bind to null instead of throwing.
		// A missing key gives a null value.
		assertNull(JsonUtils.bindData(null, Auth.class));
		assertNull(JsonUtils.bindData("", Auth.class));
		assertNull(JsonUtils.bindData("[]", Auth.class));
		assertNull(JsonUtils.bindData("{\"message\":", Auth.class));
		assertNull(JsonUtils.getValue("{\"a\":1}", "b"));
	}
}
