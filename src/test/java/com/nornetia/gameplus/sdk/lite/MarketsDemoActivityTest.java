/*
 * Drives MarketsDemoActivity under Robolectric and checks what reaches the GameServer from
 * TestSupport.server(), along with the dialogs and activities that open. Views are found by their
 * visible text or a field's hint, then clicked. The demo field is set by start() and read by
 * screen() and back(), so each flow calls start() before its first tap. tap runs the main looper
 * after every click so that posted work is done before the next lookup. unfreeze sleeps in real
 * time before each login tap whose result the test needs.
 */
package com.nornetia.gameplus.sdk.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.activity.LoginActivity;
import cn.uc.gamesdk.activity.UserMgrActivity;

import com.nornetia.gameplus.TestSupport;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.sdk.lite.api.pay.PayWebDialog;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MarketsDemoActivityTest {

	/**
	 * A fresh server from setUp; the tests read requests from it through await, last, reset and
	 * url.
	 */
	private GameServer server;

	/**
	 * Holds the activity from the latest start(). screen() and back() act on it, so views found
	 * before a later start() belong to an old window.
	 */
	private MarketsDemoActivity demo;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@Test
	public void startsWithTheThreeMarketButtons() {
		// This local hides the demo field, so screen() cannot be used in this test.
		MarketsDemoActivity demo = Robolectric.buildActivity(MarketsDemoActivity.class).setup().get();
		LinearLayout layout = (LinearLayout) demo.findViewById(R.id.mylayout);
		// Exactly three children are expected before any market is chosen. The asserts below fix
		// their labels and their order.
		assertEquals(3, layout.getChildCount());
		assertEquals("盛大通行证", ((Button) layout.getChildAt(0)).getText().toString());
		assertEquals("UC简化版", ((Button) layout.getChildAt(1)).getText().toString());
		assertEquals("一号通简化版", ((Button) layout.getChildAt(2)).getText().toString());
	}

	@Test
	public void lewanRegistersLogsInAndItsChargeButtonOpensTheChargeDialog() throws Exception {
		start();
		tap(screen(), "一号通简化版");
		tap(screen(), "一号通注册");
		type(screen(), "请输入用户名", "alice");
		type(screen(), "请输入密码", "secret");
		tap(screen(), "注册");
		// Registration is checked only by the server seeing /lewanreg.php within the 10000 ms
		// passed to await.
		assertNotNull(server.await("/lewanreg.php", 10000));

		// A new activity is built, so the login part starts from the three initial buttons again.
		start();
		tap(screen(), "一号通简化版");
		tap(screen(), "一号通登录");
		type(screen(), "请输入用户名", "alice");
		type(screen(), "请输入密码", "secret");
		// Placed after the typing and just before the login tap, so the one-second window counted
		// from onStart has passed when the tap lands.
		unfreeze();
		tap(screen(), "登录");
		// The charge button is not yet shown when tap returns, so the test waits for it before
		// tapping it.
		awaitButton("一号通游戏内充值");
		tap(screen(), "一号通游戏内充值");
		assertTrue(ShadowDialog.getLatestDialog() instanceof PayWebDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.gl_webview);
		// The ampersands on both sides require gameid=1001 to be a whole parameter in the middle
		// of the loaded query.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("&gameid=1001&"));
	}

	@Test
	public void sdoPassAndPhoneLoginsLeadToTheChargeButton() throws Exception {
		start();
		sdoPassLogin();

		start();
		tap(screen(), "盛大通行证");
		tap(screen(), "本机号码登录");
		// The phone flow runs inside dialogs, not the activity window, so each step first waits,
		// through dialogWith, for the dialog that shows the wanted text.
		type(dialogWith("手机号码"), "手机号码", "13800138000");
		tap(dialogWith("下一步"), "下一步");
		type(dialogWith("验证码"), "验证码", "1234");
		// The login button is looked up in the dialog that holds the code field typed into just
		// above.
		tap(dialogWith("验证码"), "登录");
		awaitButton("盛大充值");
	}

	@Test
	public void ucLoginLeadsToTheChargeAndAccountSettingsButtons() throws Exception {
		// The default uncaught exception handler is saved here and put back in finally, because
		// the ucLogin flow below can replace it.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		try {
			start();
			tap(screen(), "UC简化版");
			tap(screen(), "UC登录");
			// a tap within 1 s of onStart is ignored
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			unfreeze();
			tap(screen(), "UC登录");
			// Only this second tap, made after unfreeze, may start LoginActivity.
			// getNextStartedActivity consumes the intent, so later checks see only newer starts.
			Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			// Robolectric records a started activity but does not run it, so the test builds
			// LoginActivity from the captured intent.
			Activity uc = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
			type(uc.getWindow().getDecorView(), "UC账号", "carol");
			tap(uc.getWindow().getDecorView(), "登录");
			awaitButton("UC充值");
			tap(screen(), "UC帐号设置");
			Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(UserMgrActivity.class.getName(), settings.getComponent().getClassName());
			tap(screen(), "UC充值");
			assertTrue(ShadowDialog.getLatestDialog() instanceof PayWebDialog);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void backBeforeAChoiceExitsAndAfterOneRestartsTheDemo() throws Exception {
		start();
		// Back with no market chosen: the demo must send /logout.php, finish, and start no other
		// activity.
		back();
		assertNotNull(server.await("/logout.php", 10000));
		assertTrue(demo.isFinishing());
		assertNull(shadowOf(demo).getNextStartedActivity());

		// Clears the recorded requests, so the later null check on /logout.php sees nothing left
		// over from the first half.
		server.reset();
		start();
		sdoPassLogin();
		// Back is pressed only after the login has turned on
		// CrossPromotionConfig.isShowAdBeforeExitGame. The last part of the test depends on that
		// flag.
		TestSupport.await(() -> CrossPromotionConfig.isShowAdBeforeExitGame());
		// After a market has been chosen, back starts MarketsDemoActivity again instead of logging
		// out.
		back();
		Intent restart = shadowOf(demo).getNextStartedActivity();
		assertEquals(MarketsDemoActivity.class.getName(), restart.getComponent().getClassName());
		// Gives any delayed logout request time to arrive before the test asserts that none did.
		TestSupport.settle(500);
		assertNull(server.last("/logout.php"));

		// the restarted demo exits with the ad that the login's config asks for
		start();
		back();
		Intent ad = shadowOf(demo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		// The intent's data must be exactly the server URL followed by /adpage.php?pos=exit.
		assertEquals(server.url() + "/adpage.php?pos=exit", ad.getDataString());
	}

	private void start() {
		// setup() takes the activity through create, start and resume, so each call also restarts
		// the demo's one-second login window.
		demo = Robolectric.buildActivity(MarketsDemoActivity.class).setup().get();
	}

	private void sdoPassLogin() throws Exception {
		tap(screen(), "盛大通行证");
		tap(screen(), "盛大通行证登录");
		type(screen(), "请输入盛大通行证", "bob");
		type(screen(), "请输入密码", "pw");
		unfreeze();
		tap(screen(), "登录");
		awaitButton("盛大充值");
	}

	/** The demo's login buttons answer only a second after onStart or the last login (its real clock). */
	private static void unfreeze() throws InterruptedException {
		Thread.sleep(1000);
	}

	/** The back key as the framework delivers it: down to onKeyDown, its release to onBackPressed. */
	private void back() {
		demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		demo.onBackPressed();
	}

	private View screen() {
		return demo.getWindow().getDecorView();
	}

	/** The window of the dialog that shows the text, once it shows. */
	private static View dialogWith(final String text) throws Exception {
		// Both checks are needed. The latest dialog can be null, or it can be an earlier dialog
		// that lacks the text.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private void awaitButton(final String text) throws Exception {
		TestSupport.await(() -> find(screen(), text) != null);
	}

	private static void tap(View root, String text) {
		View view = find(root, text);
		// The text serves as the assertion message, so a failed lookup names the missing label.
		assertNotNull(text, view);
		// performClick returns true only when a click listener handled the click, so tapping a
		// label with no listener fails the test.
		assertTrue(view.performClick());
		// Runs the work the click posted to the main looper before the next step looks for views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * If no shown view has that hint, find returns null and setText throws a NullPointerException,
	 * which fails the test.
	 */
	private static void type(View root, String hint, String value) {
		((EditText) find(root, hint)).setText(value);
	}

	/** The shown view whose text (a field: its hint) is the text. */
	private static View find(View view, String text) {
		// A hidden or gone view is skipped together with its whole subtree, so a button that
		// exists but is not shown is never matched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView) {
			// EditText extends TextView, so it is tested first. Fields match by hint and never by
			// typed text, which lets type() find a field again after it has been filled.
			CharSequence shown = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
			if (shown != null && text.equals(shown.toString())) {
				return view;
			}
		}
		// Depth-first search in child order. The first match wins, so when two shown views carry
		// the same text, the one earlier in the tree is returned.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
