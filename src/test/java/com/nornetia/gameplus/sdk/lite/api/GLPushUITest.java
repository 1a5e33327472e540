/*
 * Exercises GLPushUI, a banner in the activity's content frame. It requests /push.php on a timer,
 * loads the returned ad page into a CommonWebView and becomes visible only after that page reports
 * it has loaded. Also checks the ad view that a GLSndaLoginService login leaves in
 * GLLoginServiceBase.pushAdView. Fake time is moved with idle(), while server answers are awaited
 * through TestSupport.await or short real sleeps. pageLoaded stands in for the page-finished
 * callback, since nothing really loads.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.TestSupport;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.sdk.lite.R;

import gameserver.GameServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: the in-game push-ad banner; and the ad shown after a login. */
@RunWith(RobolectricTestRunner.class)
public class GLPushUITest {

	private GameServer server;
	private Activity game;

	@Before
	public void setUp() {
		server = TestSupport.server();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.registerGame(game, "g7", "secret");
		// The user id 10001 appears in both the push request and the ad page URL checked below.
		GamePlus.setUserId("10001");
	}

	@Test
	public void bannerLoadsTheAdAfterTheIntervalShowsWhenLoadedAndHidesAfterTheShowingTime() throws Exception {
		GLPushUI.start(game, GLPushUI.BOTTOM);
		// idle(0) runs only what is already due, so the banner is attached and hidden but has sent
		// nothing yet.
		idle(0);
		View banner = GLPushUI.view;
		assertSame(game.findViewById(android.R.id.content), banner.getParent());
		assertEquals(View.GONE, banner.getVisibility());

		// At 29000 ms no push request has gone out. The next 1000 ms reach the 30000 ms mark,
		// where the first fetch falls due.
		idle(29000);
		assertNull(server.last("/push.php"));
		final CommonWebView page = (CommonWebView) banner.findViewById(R.id.gl_pushview);
		idle(1000);
		// The server answer is handled outside the fake clock, so the test waits until a URL has
		// been loaded into the page.
		TestSupport.await(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("/push.php?action=pushadv&gameid=g7&userid=10001", server.last("/push.php").uri);
		assertEquals(server.url() + "/adpage.php?pos=push&gameid=g7&userid=10001", shadowOf(page).getLastLoadedUrl());
		// A loaded URL alone does not show the banner; it stays GONE until onPageFinished.
		assertEquals(View.GONE, banner.getVisibility());

		// The reference time for the showing period, which starts at the page load.
		long loaded = SystemClock.uptimeMillis();
		pageLoaded(page);
		idle(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// the slide animations move the fake clock on, so the times are taken from the page load
		idle(loaded + 5900 - SystemClock.uptimeMillis());
		assertEquals(View.VISIBLE, banner.getVisibility());
		idle(1200);
		assertEquals(View.GONE, banner.getVisibility());

		// a second start replaces the banner; stop leaves none
		GLPushUI.start(game, GLPushUI.TOP);
		idle(0);
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The old banner is detached, and the content holds exactly one view: the new banner.
		assertNull(banner.getParent());
		assertEquals(1, content.getChildCount());
		GLPushUI.stop();
		idle(0);
		assertEquals(0, content.getChildCount());
		// The request count right after stop. Neither 90 s of fake time nor a further 300 ms of
		// real time may add a fetch, which shows the timer ended with stop.
		int fetches = server.requests().size();
		idle(90000);
		Thread.sleep(300);
		assertEquals(fetches, server.requests().size());
	}

	@Test
	public void emptyAdUrlLoadsNothingAndTheBannerStaysHidden() throws Exception {
		// The server's push answer now carries an empty ad URL.
		server.pushAdUrl = "";
		GLPushUI.start(game, GLPushUI.TOP);
		idle(30000);
		// The fetch falls due at 30000 ms. The test waits for the server to see it, then sleeps so
		// the answer can be handled before the looper runs.
		TestSupport.await(() -> server.last("/push.php") != null);
		Thread.sleep(300);
		idle(0);
		View banner = GLPushUI.view;
		// No URL was ever loaded into the page, and the banner never became visible.
		assertNull(shadowOf((CommonWebView) banner.findViewById(R.id.gl_pushview)).getLastLoadedUrl());
		assertEquals(View.GONE, banner.getVisibility());
		GLPushUI.stop();
		idle(0);
	}

	@Test
	public void afterALoginTheAdLoadsTheConfiguredUrlShowsWhenLoadedAndCloses() throws Exception {
		// Cleared first because the field is static and may still hold a view from an earlier
		// test. The await then sees only this login's view.
		GLLoginServiceBase.pushAdView = null;
		GLSndaLoginService.loginByPwd(game, "alice", "secret1", null);
		TestSupport.await(() -> GLLoginServiceBase.pushAdView != null);
		View ad = GLLoginServiceBase.pushAdView;
		CommonWebView page = (CommonWebView) ad.findViewById(R.id.gl_webview);
		assertEquals(server.url() + "/adpage.php?pos=afterlogin", shadowOf(page).getLastLoadedUrl());
		// The page URL is loaded, but the view joins the content only once the page has finished.
		assertNull(ad.getParent());

		pageLoaded(page);
		idle(0);
		assertSame(game.findViewById(android.R.id.content), ad.getParent());
		assertEquals(View.VISIBLE, ad.getVisibility());

		ad.findViewById(R.id.gl_ad_button_close).performClick();
		// The close button hides the view at once, with no looper run needed.
		assertEquals(View.GONE, ad.getVisibility());
	}

	/** What the engine does when the page has loaded (a WebView loads nothing under Robolectric). */
	private static void pageLoaded(CommonWebView page) {
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
	}

	private static void idle(long millis) {
		// idleFor moves the paused main looper's clock forward by the given time and runs every
		// task that falls due, so idle(0) runs only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
