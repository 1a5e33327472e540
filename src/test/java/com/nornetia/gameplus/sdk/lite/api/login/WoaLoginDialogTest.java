/*
 * Tests WoaLoginDialog as opened by GLLoginUI.show. It covers account login, remembered accounts
 * with auto-login, input checks, the phone quick login, the agreement page, the security card
 * prompt and dismissal. show() resets user, opens the dialog and picks the last WoaLoginDialog
 * from Robolectric's list of shown dialogs. setUp deletes stored credentials and clears
 * preferences. tearDown sets Assembly.needAutoLogin back to true because one test turns it off.
 */
package com.nornetia.gameplus.sdk.lite.api.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.TestSupport;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.local.UserStorage;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.sdk.lite.api.GLLoginUI;
import com.nornetia.gameplus.sdk.lite.api.GLSignoutHelper;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4: the SDO login dialog a game opens with GLLoginUI.show. */
@RunWith(RobolectricTestRunner.class)
public class WoaLoginDialogTest {

	private GameServer server;
	private Activity game;
	private GLUser user;

	private final GLUserCB cb = new GLUserCB() {
		public void onSuccess(GLUser u) {
			user = u;
		}

		public void onFailure(String message) {
		}
	};

	@After
	public void tearDown() {
		// The flag is static, so it is restored even when the test that turns it off fails.
		Assembly.needAutoLogin = true;
	}

	@Before
	public void setUp() {
		server = TestSupport.server();
		// Removes any stored account, so show() neither fills in nor auto-logs in an account from
		// an earlier test.
		UserStorage.delete();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.registerGame(game, "g7", "secret");
		PreferenceManager.getDefaultSharedPreferences(game).edit().clear().commit();
	}

	private WoaLoginDialog show() {
		// Reset so that a later await on user sees only a result from this opening.
		user = null;
		GLLoginUI.show(game, cb);
		TestSupport.settle(300);
		WoaLoginDialog found = null;
		// Keeps the last match, since earlier openings leave their dialogs in the shown list.
		// Returns null if none matches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof WoaLoginDialog) {
				found = (WoaLoginDialog) d;
			}
		}
		return found;
	}

	/** Opens the account screen and fills it. */
	private void account(Dialog dialog, String name, String pwd, boolean remember) {
		// The username and password fields are filled only after btn_login_snda has been clicked.
		dialog.findViewById(R.id.btn_login_snda).performClick();
		((EditText) dialog.findViewById(R.id.edit_login_username)).setText(name);
		((EditText) dialog.findViewById(R.id.edit_login_password)).setText(pwd);
		((CheckBox) dialog.findViewById(R.id.check_auto_login)).setChecked(remember);
	}

	/** The top dialog, with the text typed into its field. */
	private Dialog top(int field, String text) {
		Dialog top = ShadowDialog.getLatestDialog();
		assertTrue(top.isShowing());
		((EditText) top.findViewById(field)).setText(text);
		return top;
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void accountLoginSignsInWelcomesAndLogs() throws Exception {
		WoaLoginDialog dialog = show();
		assertTrue(GLLoginUI.isShowing());
		account(dialog, "alice", "pw1", true);
		dialog.findViewById(R.id.btn_login).performClick();
		TestSupport.await(() -> user != null);

		assertEquals("alice", user.getNickname());
		assertEquals(user.getUserId(), GamePlus.getUserId());
		assertTrue(GamePlus.isLogin());
		assertTrue(server.hasSession(GamePlus.getUserSid()));
		// The login is also logged to /misc.php with action log_login and the new user id.
		assertTrue(server.await("/misc.php", 5000).uri.contains("action=log_login&userid=" + user.getUserId()));
		// UnityPlayer.sent records outgoing messages; one of them must be GLLoginSuccess for
		// gameplus_obj.
		assertTrue(UnityPlayer.sent.contains("gameplus_obj.GLLoginSuccess:"));
		TestSupport.settle(300);
		assertEquals("alice，欢迎回来！", ((TextView) game.findViewById(R.id.text_welcome)).getText().toString());
		assertFalse(dialog.isShowing());
		assertFalse(GLLoginUI.isShowing());
	}

	@Test
	public void rememberedAccountIsFilledListedAndAutoLoggedInUntilSignout() throws Exception {
		WoaLoginDialog first = show();
		account(first, "bob", "pw2", true);
		first.findViewById(R.id.btn_login).performClick();
		TestSupport.await(() -> user != null);
		String userId = user.getUserId();

		// With auto-login off, opening the dialog only fills in the remembered name and password
		// and lists bob as the first prompt button.
		Assembly.needAutoLogin = false;
		WoaLoginDialog next = show();
		next.findViewById(R.id.btn_login_snda).performClick();
		assertEquals("bob", ((EditText) next.findViewById(R.id.edit_login_username)).getText().toString());
		assertEquals("pw2", ((EditText) next.findViewById(R.id.edit_login_password)).getText().toString());
		ViewGroup prompts = (ViewGroup) next.findViewById(R.id.gl_ll_username_prompts);
		assertEquals("bob", ((Button) prompts.getChildAt(0)).getText().toString());

		Assembly.needAutoLogin = true;
		// With auto-login on, opening the dialog logs in again with nothing typed. That is the
		// second /autologin.php request.
		show();
		TestSupport.await(() -> user != null); // auto login, nothing typed
		assertEquals(userId, user.getUserId());
		assertEquals(2, count("/autologin.php"));

		GLSignoutHelper.signout(game);
		// After signout the dialog neither auto-logs in nor fills in the name, and the request
		// count stays at 2.
		WoaLoginDialog afterSignout = show();
		TestSupport.settle(500);
		assertNull(user);
		assertEquals(2, count("/autologin.php"));
		afterSignout.findViewById(R.id.btn_login_snda).performClick();
		assertEquals("", ((EditText) afterSignout.findViewById(R.id.edit_login_username)).getText().toString());
	}

	private int count(String path) {
		int n = 0;
		for (GameServer.Request r : server.received()) {
			n += r.path.equals(path) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void emptyPasswordIsRefusedWithoutARequest() {
		WoaLoginDialog dialog = show();
		account(dialog, "carol", "", false);
		dialog.findViewById(R.id.btn_login).performClick();
		TestSupport.settle(500);
		assertEquals(game.getString(R.string.gl_woa_err_userandpass_null), toast());
		assertNull(server.last("/autologin.php")); // the first request a login sends
		// The dialog stays open for another try.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void phoneQuickLoginAsksNumberThenCode() throws Exception {
		WoaLoginDialog dialog = show();
		// btn_register opens the phone number dialog on top of the login dialog.
		dialog.findViewById(R.id.btn_register).performClick();
		TestSupport.settle(300);
		// A single space is rejected with the same error as an empty number.
		Dialog number = top(R.id.edit_input_mobile, " ");
		number.findViewById(R.id.button_next).performClick();
		TestSupport.settle(200);
		assertEquals(game.getString(R.string.gl_login_input_mobile_number_error1), toast());
		top(R.id.edit_input_mobile, "13800001111").findViewById(R.id.button_next).performClick();
		TestSupport.settle(300);

		Dialog code = top(R.id.edit_input_code, "");
		assertEquals("13800001111", ((TextView) code.findViewById(R.id.text_mobile)).getText().toString());
		code.findViewById(R.id.button_next).performClick();
		TestSupport.settle(200);
		assertEquals(game.getString(R.string.gl_login_input_code_error1), toast());
		top(R.id.edit_input_code, "123456").findViewById(R.id.button_next).performClick();
		TestSupport.await(() -> user != null);
		assertEquals("13800001111", user.getNickname());
		assertTrue(GamePlus.isLogin());
	}

	@Test
	public void agreementPageAndSecurityCard() throws Exception {
		WoaLoginDialog dialog = show();
		dialog.findViewById(R.id.text_agreement).performClick();
		Dialog agreement = ShadowDialog.getLatestDialog();
		WebView page = (WebView) agreement.findViewById(R.id.gl_web_agreement);
		assertEquals("file:///android_asset/agreement.html", shadowOf(page).getLastLoadedUrl());
		agreement.findViewById(R.id.gl_button_close).performClick();
		assertFalse(agreement.isShowing());

		// With this account, clicking login first shows an AlertDialog titled with the dynamic
		// password card string. The second child of its view is the input field.
		account(dialog, "card.dave", "pw4", false);
		dialog.findViewById(R.id.btn_login).performClick();
		TestSupport.settle(300);
		AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.string.gl_login_dynamic_password_card), shadowOf(card).getTitle().toString());
		// B4C5 is refused with the security card error and sends no /autologin.php request. On the
		// second try, B4C5D6 is accepted and the login completes.
		card((EditText) ((ViewGroup) shadowOf(card).getView()).getChildAt(1), card, "B4C5");
		assertEquals(game.getString(R.string.gl_woa_err_securitycard_wrong), toast());
		assertNull(server.last("/autologin.php"));

		dialog.findViewById(R.id.btn_login).performClick();
		TestSupport.settle(300);
		card = (AlertDialog) ShadowDialog.getLatestDialog();
		card((EditText) ((ViewGroup) shadowOf(card).getView()).getChildAt(1), card, "B4C5D6");
		TestSupport.await(() -> user != null);
		assertEquals("card.dave", user.getNickname());
	}

	private void card(EditText field, AlertDialog card, String text) {
		field.setText(text);
		// The positive button submits whatever the card field holds.
		card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle(300);
	}

	@Test
	public void dismissClosesTheShowingDialogOnceAndTellsUnity() {
		WoaLoginDialog dialog = show();
		assertTrue(GLLoginUI.isShowing());
		GLLoginUI.dismiss();
		shadowOf(game.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(GLLoginUI.isShowing());
		// A second dismiss while nothing is showing sends no second message, so exactly one
		// GLLoginDismiss ends up in UnityPlayer.sent.
		GLLoginUI.dismiss();
		assertEquals(1, UnityPlayer.sent.stream().filter(m -> m.endsWith("GLLoginDismiss:")).count());
	}
}
