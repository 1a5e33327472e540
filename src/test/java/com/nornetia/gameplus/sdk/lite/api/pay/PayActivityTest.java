/*
 * Drives PayActivity under Robolectric. Each test starts it with a "url" extra that points at the
 * test server's pay page. It then takes the object the activity registers on its web view as the
 * "gameplus" JavaScript interface and calls its methods the way the page's script would. The
 * result the activity finishes with depends on whether that bridge reported a payment before back
 * was pressed.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.nornetia.gameplus.TestSupport;
import com.nornetia.gameplus.sdk.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** J11: the web pay activity a game starts with a URL, its page's bridge and its pay_result. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	private String url;

	@Before
	public void setUp() {
		url = TestSupport.server().url() + "/index.php?c=pay";
	}

	@Test
	public void loadsTheUrlShowsThePageTitleAndBackFinishesWithPayResult() {
		PayActivity pay = start();
		WebView page = (WebView) pay.findViewById(R.id.gl_webview);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		bridge(pay).setPageTitle("充值中心");
		// The title change is applied through the main looper, so it shows only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = (TextView) pay.findViewById(R.id.title);
		assertEquals("充值中心", title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());

		// With no web history to go back to, back finishes the activity; no payment was reported,
		// so the result is RESULT_OK carrying PAY_CANCLED.
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals(PayActivity.PAY_CANCLED, shadowOf(pay).getResultIntent().getIntExtra("pay_result", -1));
	}

	@Test
	public void backGoesBackInThePageFirstAndReportsAPaidCharge() {
		PayActivity pay = start();
		ShadowWebView page = shadowOf((WebView) pay.findViewById(R.id.gl_webview));
		// While the page can go back, the back button navigates the web view once and leaves the
		// activity open.
		page.setCanGoBack(true);
		pay.findViewById(R.id.back).performClick();
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(pay.isFinishing());

		// Reporting a G-coin payment makes the next finish carry PAY_FINISHED instead.
		bridge(pay).paySuccessInGCoin();
		page.setCanGoBack(false);
		pay.findViewById(R.id.back).performClick();
		assertTrue(pay.isFinishing());
		assertEquals(PayActivity.PAY_FINISHED, shadowOf(pay).getResultIntent().getIntExtra("pay_result", -1));
	}

	@Test
	public void bridgeSendsSmsOnlyForServicePagesThroughItsAnnotatedMethods() throws Exception {
		PayActivity pay = start();
		// Target SDK 17 is the level from which only @JavascriptInterface methods are exposed to
		// page scripts, hence the annotation check.
		assertEquals(17, pay.getApplicationInfo().targetSdkVersion);
		assertTrue(PayActivity.class.getMethod("sendSms", String.class, String.class).isAnnotationPresent(JavascriptInterface.class));
		WebView page = (WebView) pay.findViewById(R.id.gl_webview);
		// Starting the server's own page lets sendSms send and answer "1"; a page from another
		// host answers "0" and sends nothing.
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		assertEquals("1", bridge(pay).sendSms("13800138000", "pay 10"));
		assertEquals("pay 10", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://other.example/pay", null);
		assertEquals("0", bridge(pay).sendSms("13800138000", "pay 10"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	private PayActivity start() {
		Intent intent = new Intent().putExtra("url", url);
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	private static PayActivity bridge(PayActivity pay) {
		return (PayActivity) shadowOf((WebView) pay.findViewById(R.id.gl_webview)).getJavascriptInterface("gameplus");
	}
}
