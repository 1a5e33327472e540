/*
 * Exercises the charge dialog that GLChargeUI opens over a plain game activity. It covers the
 * G-coin and RMB forms, which take a dismiss callback, and the Unity form, which signs the request
 * itself and may be called from a game thread. Each test then takes the PayWebDialog registered on
 * the dialog's web view as "gameplus" and calls its bridge methods as the page would, idling the
 * main looper where a call posts its work. setUp registers game g9 with secret secret9 and sid
 * sid9, values that reappear in every expected URL, signature and pay-app extra.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.TestSupport;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.sdk.lite.api.GLChargeUI;
import com.nornetia.gameplus.util.MD5Util;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9: the charge dialog in its three forms, and its page's JS bridge ("gameplus") as a page calls it. */
@RunWith(RobolectricTestRunner.class)
public class PayWebDialogTest {

	private GameServer server;
	private Activity game;
	/**
	 * Each dismissal adds the result map the dialog reported, so the list size counts dismissals.
	 */
	private final List<Map<?, ?>> dismissed = new ArrayList<Map<?, ?>>();

	@Before
	public void setUp() {
		server = TestSupport.server();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.registerGame(game, "g9", "secret9");
		GamePlus.setUserSid("sid9");
		// Static support flags for the Unity and apk-pay paths; setUp sets them each time, so
		// every test runs with both on.
		Assembly.supportUnity3D = true;
		Assembly.supportApkPay = true;
	}

	@Test
	public void gCoinFormLoadsTheChargePageAndCloseButtonDismisses() {
		GLChargeUI.rechargeGCoinInGame(game, "ord1", "http://game.example/notify?a=1", "SIGN1", 10f, 5f, callback());
		PayWebDialog dialog = (PayWebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The notify URL is percent-encoded, the float arguments appear as 10.0 and 5.0, and the
		// G-coin form sends its amount as g.
		assertEquals(server.url() + "/index.php?c=newrechargegame&gameid=g9&notifyurl=http%3A%2F%2Fgame.example%2Fnotify%3Fa%3D1"
				+ "&signmsg=SIGN1&ordersngame=ord1&sid=sid9&rate=10.0&g=5.0", loadedUrl(dialog));

		dialog.findViewById(R.id.gl_button_close).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, dismissed.size());
		// With Unity support on, closing also sends GLChargeDismiss to the Unity game object.
		assertTrue(UnityPlayer.sent.contains("gameplus_obj.GLChargeDismiss:"));
	}

	@Test
	public void rmbFormsSendMoneyAndUnityFormSignsAndShowsOnTheMainThread() throws Exception {
		GLChargeUI.rechargeRMBCoinInGame(game, "ord2", "http://n", "SIGN2", 1f, 6f, callback());
		// The RMB form sends its amount as money rather than g.
		assertTrue(loadedUrl(ShadowDialog.getLatestDialog()).endsWith("&ordersngame=ord2&sid=sid9&rate=1.0&money=6.0"));

		// The Unity form is called from another thread; its dialog appears only once the main
		// looper runs the work it posted.
		Thread gameThread = new Thread(new Runnable() {
			public void run() {
				GLChargeUI.rechargeRMBCoinInUnityGame(game, "Ord3", "http://N", 2f, 7f);
			}
		});
		gameThread.start();
		gameThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		String sign = MD5Util.md5("g9http://nord3secret9").toUpperCase();
		assertEquals(server.url() + "/index.php?c=newrechargegame&gameid=g9&notifyurl=http%3A%2F%2FN&signmsg=" + sign
				+ "&ordersngame=Ord3&sid=sid9&rate=2.0&money=7.0", loadedUrl(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void bridgeAlertsTogglesTheCloseButtonAndClosesTheDialog() {
		PayWebDialog dialog = open();
		PayWebDialog bridge = bridge(dialog);
		// alert shows its text as a toast, posted to the main thread.
		bridge.alert("paid 10");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("paid 10", ShadowToast.getTextOfLatestToast());

		View close = dialog.findViewById(R.id.gl_button_close);
		// INVISIBLE keeps the button's space in the layout; showCloseButton makes it VISIBLE
		// again.
		bridge.hideCloseButton();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, close.getVisibility());
		bridge.showCloseButton();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, close.getVisibility());

		// Closing from the page also fires the dismiss callback exactly once.
		bridge.closeDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, dismissed.size());
	}

	@Test
	public void sendSmsSkipsInvalidNumbersAndNeedsASimAndAServicePage() {
		PayWebDialog dialog = open();
		PayWebDialog bridge = bridge(dialog);
		// Numbers are comma-separated; 12345 is skipped as invalid, and only 13800138000 gets the
		// message, which still counts as success.
		assertEquals("1", bridge.sendSms("13800138000,12345", "pay 10"));
		assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("pay 10", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Without a ready SIM nothing is sent and the answer is "0".
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("0", bridge.sendSms("13800138000", "pay 10"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		// With the SIM ready again, a page from another host still gets "0".
		started(dialog, "http://other.example/pay");
		assertEquals("0", bridge.sendSms("13800138000", "pay 10"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void clientPayStartsThePayAppOrOffersItsDownload() {
		PayWebDialog bridge = bridge(open());
		// A payload with no paytype starts no activity and opens no further dialog.
		bridge.clientPay("{\"amount\":10}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PayWebDialog);
		assertNull(shadowOf(game).getNextStartedActivity());

		// With a paytype but no pay app installed, a download dialog offers the app; OK closes
		// that dialog and starts a VIEW intent.
		bridge.clientPay("{\"paytype\":\"alipay\"}");
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download instanceof PayDownloadDialog);
		assertEquals(game.getString(R.string.gl_pay_notinstall), ((TextView) download.findViewById(R.id.gl_txt_share_content)).getText().toString());
		download.findViewById(R.id.gl_btn_ok).performClick();
		assertFalse(download.isShowing());
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());

		ComponentName payApp = new ComponentName("com.nornetia.gameplus.pay", "com.nornetia.gameplus.pay.GamePlusPayActivity");
		// Once the pay app's activity resolves, the same call starts it for result, passing the
		// raw JSON as data along with the game id and user sid.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(payApp);
		bridge.clientPay("{\"paytype\":\"alipay\"}");
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(payApp, started.getComponent());
		assertEquals("{\"paytype\":\"alipay\"}", started.getStringExtra("data"));
		assertEquals("g9", started.getStringExtra("gameid"));
		assertEquals("sid9", started.getStringExtra("usersid"));
	}

	private PayWebDialog open() {
		GLChargeUI.rechargeGCoinInGame(game, "ord1", "http://n", "S", 1f, 1f, callback());
		PayWebDialog dialog = (PayWebDialog) ShadowDialog.getLatestDialog();
		// Reporting the loaded URL as started makes the dialog treat its page as a service page,
		// which sendSms requires.
		started(dialog, loadedUrl(dialog));
		return dialog;
	}

	/** The page starts loading, as the web view reports it to its client. */
	private static void started(Dialog dialog, String url) {
		WebView page = (WebView) dialog.findViewById(R.id.gl_webview);
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
	}

	/** The object the dialog hands its page as "gameplus". */
	private static PayWebDialog bridge(PayWebDialog dialog) {
		WebView page = (WebView) dialog.findViewById(R.id.gl_webview);
		return (PayWebDialog) shadowOf(page).getJavascriptInterface("gameplus");
	}

	private static String loadedUrl(Dialog dialog) {
		return shadowOf((WebView) dialog.findViewById(R.id.gl_webview)).getLastLoadedUrl();
	}

	private GLDialogDismissCB callback() {
		return new GLDialogDismissCB() {
			public void onDismiss(Map<?, ?> result) {
				dismissed.add(result);
			}
		};
	}
}
