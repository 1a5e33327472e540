/*
 * Drives the UC pay screens under Robolectric. Each pay test signs in through the UC login screen,
 * opens the charge dialog and calls the page's JavaScript bridge `gotoUCPay`. It then walks the
 * `PayActivity` screens one at a time, building whichever activity the previous one started.
 * `gotoUCPay` wraps the pay listener the bridge registered, so `payCodes` records each code before
 * it is passed on. Static SDK state that a test changes (`ChargeService.answerPaid`, the
 * `InitManager` flag) is put back in a `finally` block so later tests see the usual values.
 */
package cn.uc.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.uc.gamesdk.R;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.service.ChargeService;
import cn.uc.gamesdk.service.InitManager;
import cn.uc.gamesdk.session.CallbackRegistry;
import cn.uc.gamesdk.ui.dialog.UcAlertDialog;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.TestSupport;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.sdk.lite.api.GLChargeUI;
import com.nornetia.gameplus.sdk.lite.api.GLUcwebLoginService;
import com.nornetia.gameplus.sdk.lite.api.pay.PayWebDialog;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10: the UC pay screens that the charge page opens with gotoUCPay after a UC login. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/**
	 * Reset by `TestSupport.server()` before each test; it records the requests the order checks
	 * read back.
	 */
	private GameServer server;
	private Activity game;
	/**
	 * Saved in `setUp` and restored in `tearDown`, so a default uncaught-exception handler set
	 * during a test does not outlive it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Set by the UC login callback; `ucLogin` polls it through `TestSupport.await` until the login
	 * has finished.
	 */
	private boolean signedIn;
	/** What the pay listener that gotoUCPay registered was told, in order. */
	private final List<Integer> payCodes = new ArrayList<Integer>();

	@Before
	public void setUp() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = TestSupport.server();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The game id registered here is the one the order query is later checked for
		// (`gameid=g10`).
		GamePlus.registerGame(game, "g10", "secret10");
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	@Test
	public void cardChargeShowsTheUnpaidResultAndReturnTellsThePayListener() throws Exception {
		ucLogin();
		// Null arguments make the helper call the no-argument form of `gotoUCPay`.
		PayActivity channels = gotoUCPay(null);
		assertEquals("游戏充值", text(channels, R.id.textTitle));
		// `channel` throws an `AssertionError` when no row carries the name, so these bare calls
		// assert that each channel is listed.
		channel(channels, "U点充值");
		channel(channels, "联通充值卡");
		channel(channels, "电信充值卡");
		channel(channels, "移动充值卡").performClick();

		PayActivity form = next();
		assertEquals("请输入17位卡号", ((EditText) form.findViewById(R.id.detailCardNoEditText)).getHint().toString());
		type(form, R.id.detailCardNoEditText, "1234");
		type(form, R.id.detailCardPwdEditText, "123456789012345678");
		form.findViewById(R.id.buttonCharge).performClick();
		// A card number of the wrong length is refused with a toast before any screen is started,
		// which the next assertion checks.
		assertEquals("您输入的卡号应该为17位", ShadowToast.getTextOfLatestToast());
		assertNull(startedIntent());

		type(form, R.id.detailCardNoEditText, "12345678901234567");
		form.findViewById(R.id.buttonCharge).performClick();
		PayActivity result = next();
		assertEquals("充值提交失败", text(result, R.id.textTitle));
		assertEquals("订单未付款", text(result, R.id.textViewErrorDesc));
		// The unpaid result screen does not notify the pay listener by itself; the code arrives
		// only when Return is tapped.
		assertTrue(payCodes.isEmpty());

		result.findViewById(R.id.btnReturn).performClick();
		assertTrue(result.isFinishing());
		assertEquals("[-500]", payCodes.toString());
		// An unpaid charge never sends an order to the game server.
		assertNull(server.last("/ucweborder.php"));
	}

	@Test
	public void paidChargeIsCommittedToTheGameServerAndContinueGoesBackToTheChannels() throws Exception {
		// A static switch seen by every test, so it is set back to false in `finally` even when an
		// assertion fails.
		ChargeService.answerPaid = true;
		try {
			ucLogin();
			// The three bridge arguments are a notify address, the game's order number and a third
			// value; only `go1` is read back below, as `game_ordersn`.
			PayActivity channels = gotoUCPay(new String[] { "http://game.example/notify", "go1", "10" });
			channel(channels, "移动充值卡").performClick();
			PayActivity form = next();
			type(form, R.id.detailCardNoEditText, "12345678901234567");
			type(form, R.id.detailCardPwdEditText, "123456789012345678");
			form.findViewById(R.id.buttonCharge).performClick();
			PayActivity result = next();
			assertEquals("充值提交成功", text(result, R.id.textTitle));
			assertEquals("50元", text(result, R.id.textViewGameAmount));
			// A paid charge reports code 0 to the listener as soon as the result screen shows,
			// without waiting for a tap.
			assertEquals("[0]", payCodes.toString());

			// The order reaches the game server in the background, so the test waits up to 5 s for
			// it rather than reading `last`.
			GameServer.Request order = server.await("/ucweborder.php", 5000);
			assertEquals(200, order.status);
			assertTrue(order.query.get("ordersn").startsWith("UC"));
			assertEquals("g10", order.query.get("gameid"));
			assertEquals(GamePlus.getUserSid(), order.query.get("sid"));
			assertEquals("go1", order.query.get("game_ordersn"));

			result.findViewById(R.id.btnContinueCharge).performClick();
			// Continue starts the channel list again, and `channel` asserts the card row is back.
			channel(next(), "移动充值卡");
		} finally {
			ChargeService.answerPaid = false;
		}
	}

	@Test
	public void phoneBillIsUnpaidAndUPointsBeyondTheBalanceAreRefused() throws Exception {
		// The SIM operator is set before the login and before the channel list is built.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		ucLogin();
		channel(gotoUCPay(null), "移动手机话费充值").performClick();
		PayActivity bill = next();
		assertEquals("手机话费充值", text(bill, R.id.textTitle));
		bill.findViewById(R.id.buttonCharge).performClick();
		PayActivity result = next();
		assertEquals("充值提交失败", text(result, R.id.textTitle));
		result.findViewById(R.id.btnContinueCharge).performClick();

		channel(next(), "U点充值").performClick();
		PayActivity upoint = next();
		// A balance of 0 means any positive amount, here 100, exceeds it.
		assertEquals("0", text(upoint, R.id.upointbalance));
		type(upoint, R.id.upointamount, "100");
		upoint.findViewById(R.id.buttonCharge).performClick();
		Dialog low = ShadowDialog.getLatestDialog();
		// The refusal shows as a `UcAlertDialog`, and no further screen is started.
		assertTrue(low instanceof UcAlertDialog && low.isShowing());
		assertNull(startedIntent());
	}

	@Test
	public void payBeforeUcInitEndsAtMinusTenAndShowsNothing() throws Exception {
		boolean initialized = InitManager.getInstance().isInitialized;
		// Forces the SDK to look uninitialised; the saved value is restored in `finally` even if
		// `pay` throws.
		InitManager.getInstance().isInitialized = false;
		try {
			UCGameSDK.defaultSDK().pay(game, new PaymentInfo(), new UCCallbackListener<OrderInfo>() {
				public void callback(int code, OrderInfo order) {
					payCodes.add(code);
				}
			});
		} finally {
			InitManager.getInstance().isInitialized = initialized;
		}
		// The assertion follows `pay` with no looper run, so the -10 callback must have been
		// delivered before `pay` returned.
		assertEquals("[-10]", payCodes.toString());
		assertNull(startedIntent());
	}

	/**
	 * Starts the UC login with three numeric arguments, builds the `LoginActivity` from the intent
	 * that call started, types an account and taps sign in. It then waits, at most 10 s of real
	 * time, for `onSuccess`.
	 */
	private void ucLogin() throws Exception {
		GLUcwebLoginService.ucLogin(game, new GLUserCB() {
			public void onSuccess(GLUser user) {
				signedIn = true;
			}

			public void onFailure(String message) {
			}
		}, 651, 42442, 1118);
		// `startedIntent` takes the login intent off the application's queue, so later reads see
		// only screens started after it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startedIntent()).setup().get();
		((EditText) login.findViewById(LoginActivity.ID_ACCOUNT)).setText("ucplayer");
		login.findViewById(LoginActivity.ID_SIGN_IN).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return signedIn;
			}
		});
	}

	/** Opens the charge dialog and calls its page's gotoUCPay (with the page's three arguments, if given). */
	private PayActivity gotoUCPay(String[] args) {
		GLChargeUI.rechargeGCoinInGame(game, "ord10", "http://n", "S", 1f, 1f, null);
		// The charge dialog must be the most recent dialog shown; its web view carries the bridge
		// registered under the name "gameplus".
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(com.nornetia.gameplus.sdk.lite.R.id.gl_webview);
		PayWebDialog bridge = (PayWebDialog) shadowOf(page).getJavascriptInterface("gameplus");
		if (args == null) {
			bridge.gotoUCPay();
		} else {
			bridge.gotoUCPay(args[0], args[1], args[2]);
		}
		// `gotoUCPay` registers the listener, so the wrapping must happen after the bridge call.
		// The wrapper records the code and then forwards it, so the SDK's own handling still runs.
		final UCCallbackListener<OrderInfo> registered = CallbackRegistry.getPayListener();
		CallbackRegistry.setPayListener(new UCCallbackListener<OrderInfo>() {
			public void callback(int code, OrderInfo order) {
				payCodes.add(code);
				registered.callback(code, order);
			}
		});
		// The first screen `gotoUCPay` starts is the channel list.
		return next();
	}

	/** The screen the last one started, once the billing stand-in has answered both. */
	private PayActivity next() {
		// Runs 200 ms of fake time before reading the intent, so a screen started after a request
		// answer has been queued. It runs another 200 ms after setup, so the new screen's own
		// requests are answered.
		TestSupport.settle(200);
		Intent intent = startedIntent();
		assertNotNull(intent);
		PayActivity screen = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		TestSupport.settle(200);
		return screen;
	}

	/**
	 * Builds each row fresh from the adapter instead of reading the list's children, which need
	 * not be laid out under Robolectric. It returns the row's button whose label equals the name,
	 * or throws naming the missing channel.
	 */
	private static Button channel(PayActivity channels, String name) {
		ListView list = channels.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Button button = (Button) list.getAdapter().getView(i, null, list).findViewById(R.id.channelChargeListBtn);
			if (name.equals(button.getText().toString())) {
				return button;
			}
		}
		throw new AssertionError("no channel " + name);
	}

	private static Intent startedIntent() {
		// Each call removes the intent it returns from the queue, so `assertNull(startedIntent())`
		// checks that nothing was started since the last read.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
