/*
 * Calls the login services directly, without the login dialog. It covers GLSndaLoginService
 * password, auto-login and phone flows, GLLewanLoginService register and login,
 * GLUcwebLoginService through LoginActivity, and GLSignoutHelper. Each test gets a fresh server, a
 * game registered as g7 and cleared default preferences. Successes arrive through cb, which stores
 * the GLUser in user, and failures are read as toasts. When a test makes the server refuse a path
 * and later accept it, it clears refused only after every GLRequest thread started since its
 * snapshot has ended.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.uc.gamesdk.activity.LoginActivity;
import cn.uc.gamesdk.activity.UserMgrActivity;
import cn.uc.gamesdk.session.GameSession;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.TestSupport;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.local.UserStorage;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.sdk.lite.MarketsDemoActivity;
import com.nornetia.gameplus.sdk.lite.R;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5-J8: SDO sign-in without the dialog, Lewan, UC, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginServicesTest {

	private GameServer server;
	private Activity game;
	private GLUser user;
	/**
	 * Captured when the test object is built, before the test runs, so that tearDown can put it
	 * back.
	 */
	private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * onFailure does nothing. Failures are checked through toasts, and user stays null.
	 */
	private final GLUserCB cb = new GLUserCB() {
		public void onSuccess(GLUser u) {
			user = u;
		}

		public void onFailure(String message) {
		}
	};

	@Before
	public void setUp() {
		server = TestSupport.server();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.registerGame(game, "g7", "secret");
		// Clears the change_account flag and any other stored preference that an earlier test left
		// behind.
		PreferenceManager.getDefaultSharedPreferences(game).edit().clear().commit();
	}

	@After
	public void tearDown() {
		// UC's initSDK installs a handler that ends the process on any uncaught exception
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private int count(String path) {
		int n = 0;
		for (GameServer.Request r : server.received()) {
			// Compares the path only, so requests with different queries are counted together.
			n += r.path.equals(path) ? 1 : 0;
		}
		return n;
	}

	/** The request threads still running. */
	private static Set<Thread> requestThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		// Scans every live thread and keeps those named GLRequest. A test takes this set first,
		// then waits until the live set holds no thread outside that snapshot.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("GLRequest")) {
				threads.add(t);
			}
		}
		return threads;
	}

	/** The top dialog, with its text typed into the field, after tapping its next button. */
	private void next(int field, String text) {
		Dialog top = ShadowDialog.getLatestDialog();
		assertTrue(top.isShowing());
		((EditText) top.findViewById(field)).setText(text);
		// The settle gives the click's work time to show the next dialog or a toast before the
		// caller checks.
		top.findViewById(R.id.button_next).performClick();
		TestSupport.settle(300);
	}

	@Test
	public void sdoPasswordThenAutoLoginReachTheCallback() throws Exception {
		Set<Thread> running = requestThreads();
		// The first login's /autologin.php request is refused, but it still counts as one of the
		// three checked at the end.
		server.refused.add("/autologin.php");
		GLSndaLoginService.loginByPwd(game, "erin", "pw5", cb);
		TestSupport.await(() -> "refused: /autologin.php".equals(toast()));
		// Waits until no request thread started by this login is still alive before refused is
		// cleared.
		TestSupport.await(() -> running.containsAll(requestThreads()));
		server.refused.clear();

		GLSndaLoginService.loginByPwd(game, "erin", "pw5", cb);
		TestSupport.await(() -> user != null);
		assertEquals("erin", user.getNickname());
		assertEquals(user.getUserId(), GamePlus.getUserId());
		assertTrue(server.hasSession(GamePlus.getUserSid()));
		TestSupport.settle(300);
		assertEquals("erin，欢迎回来！", ((TextView) game.findViewById(R.id.text_welcome)).getText().toString());
		TestSupport.settle(2000);

		String userId = user.getUserId();
		user = null;
		GLSndaLoginService.autoLogin(game, cb);
		TestSupport.await(() -> user != null);
		assertEquals(userId, user.getUserId());
		// Three requests in all: the refused first login, the second login and the autoLogin call.
		assertEquals(3, count("/autologin.php")); // the refused one too
	}

	@Test
	public void sdoEmptyOrBlankPasswordIsRefusedWithoutARequest() {
		// An empty password and one of only spaces give different messages, the null message and
		// the wrong message respectively.
		GLSndaLoginService.loginByPwd(game, "erin", "", cb);
		TestSupport.settle(200);
		assertEquals(game.getString(R.string.gl_woa_err_userandpass_null), toast());
		GLSndaLoginService.loginByPwd(game, "erin", "  ", cb);
		TestSupport.settle(200);
		assertEquals(game.getString(R.string.gl_woa_err_userandpass_wrong), toast());
		// Neither rejected attempt sends a request.
		assertEquals(0, count("/autologin.php"));
	}

	@Test
	public void sdoPhoneLoginAsksNumberThenCode() throws Exception {
		GLSndaLoginService.loginByPhone(game, cb);
		TestSupport.settle(300);
		// An empty number shows the first mobile error and leaves the number dialog on top.
		next(R.id.edit_input_mobile, "");
		assertEquals(game.getString(R.string.gl_login_input_mobile_number_error1), toast());
		next(R.id.edit_input_mobile, "13900002222");
		// The code dialog shows the number entered on the previous step.
		assertEquals("13900002222", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_mobile)).getText().toString());
		next(R.id.edit_input_code, " ");
		assertEquals(game.getString(R.string.gl_login_input_code_error1), toast());
		next(R.id.edit_input_code, "4321");
		TestSupport.await(() -> user != null);
		assertEquals("13900002222", user.getNickname());
		assertTrue(GamePlus.isLogin());
	}

	@Test
	public void lewanRegistersOnceAndLogsInWithTheRightPassword() throws Exception {
		Set<Thread> running = requestThreads();
		// The first registration succeeds. A second one with the same name is refused as taken,
		// whatever its other fields hold.
		GLLewanLoginService.register(game, "frank", "pw6", "f@example.com", "13700003333");
		TestSupport.await(() -> "account frank registered".equals(toast()));
		GLLewanLoginService.register(game, "frank", "other", "", "");
		TestSupport.await(() -> "account frank is taken".equals(toast()));
		TestSupport.await(() -> running.containsAll(requestThreads()));

		// A wrong password gives the server's error toast and never calls onSuccess.
		GLLewanLoginService.login(game, "frank", "wrong", cb);
		TestSupport.await(() -> "wrong account or password".equals(toast()));
		TestSupport.await(() -> running.containsAll(requestThreads()));
		assertNull(user);
		GLLewanLoginService.login(game, "frank", "pw6", cb);
		TestSupport.await(() -> user != null);
		assertEquals("frank", user.getNickname());
		assertTrue(GamePlus.isLogin());
	}

	@Test
	public void ucLoginThroughTheUcScreenThenTheAccountCentre() throws Exception {
		// GameSession's static instance is set to null by reflection, so ucAccountSetting finds no
		// signed-in user and starts nothing.
		Field session = GameSession.class.getDeclaredField("instance");
		session.setAccessible(true);
		session.set(null, null); // no UC user signed in yet
		GLUcwebLoginService.ucAccountSetting(game);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Each ucLogin starts LoginActivity. The test builds that activity from the captured
		// intent, because Robolectric does not run it.
		GLUcwebLoginService.ucLogin(game, cb, 651, 42442, 1118);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		Activity uc = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		// Cancelling finishes the screen and sends no /uclogin.php request.
		uc.findViewById(LoginActivity.ID_CANCEL).performClick();
		assertTrue(uc.isFinishing());
		assertEquals(0, count("/uclogin.php"));

		Set<Thread> running = requestThreads();
		server.refused.add("/uclogin.php");
		GLUcwebLoginService.ucLogin(game, cb, 651, 42442, 1118);
		started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		uc = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		((EditText) uc.findViewById(LoginActivity.ID_ACCOUNT)).setText("gina");
		uc.findViewById(LoginActivity.ID_SIGN_IN).performClick();
		TestSupport.await(() -> "refused: /uclogin.php".equals(toast()));
		TestSupport.await(() -> running.containsAll(requestThreads()));
		server.refused.clear();

		GLUcwebLoginService.ucLogin(game, cb, 651, 42442, 1118);
		started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		uc = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		((EditText) uc.findViewById(LoginActivity.ID_ACCOUNT)).setText("gina");
		uc.findViewById(LoginActivity.ID_SIGN_IN).performClick();
		TestSupport.await(() -> user != null);
		GameServer.Request login = server.last("/uclogin.php");
		// The request sends the session's sid as ucsid, and the server's answer names the account
		// that getUcAccount reports.
		assertEquals(GameSession.getInstance().getSession().getSid(), login.query.get("ucsid"));
		assertTrue(login.answer.contains("\"ucid\":\"" + GLUcwebLoginService.getUcAccount() + "\""));
		// The nickname is uc followed by that account.
		assertEquals("uc" + GLUcwebLoginService.getUcAccount(), user.getNickname());

		GLUcwebLoginService.ucAccountSetting(game);
		started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserMgrActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void signoutClearsTheLoginAndGoesToTheExitActivity() throws Exception {
		GLSndaLoginService.loginByPwd(game, "hank", "pw7", cb);
		TestSupport.await(() -> user != null);
		// Stores credentials so the check below can show that signout removes them.
		UserStorage.store("hank", "pw7");
		// Sets where signout goes next; the started intent must name this class.
		CommonOperation.setExitToActivity(MarketsDemoActivity.class);

		GLSignoutHelper.signout(game);
		assertFalse(GamePlus.isLogin());
		assertNull(GamePlus.getUserId());
		assertNull(GamePlus.getUserSid());
		assertNull(UserStorage.restore());
		// Signout leaves change_account set to true in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("change_account", false));
		Intent exit = shadowOf(game).getNextStartedActivity();
		assertEquals(MarketsDemoActivity.class.getName(), exit.getComponent().getClassName());

		user = null;
		GLSndaLoginService.autoLogin(game, cb); // skipped after sign-out
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("change_account", false).commit();
		GLSndaLoginService.autoLogin(game, cb); // and the SDK's auto-login data is gone
		TestSupport.settle(1000);
		assertNull(user);
		// Only the first password login reached /autologin.php, so neither of the two later calls
		// sent a request.
		assertEquals(1, count("/autologin.php"));
	}

	@Test
	public void signoutToAClassStartsItOnTopAndUnitySignoutToAMissingClassStartsNothing() {
		GamePlus.setLogin(true);
		GLSignoutHelper.signout(game, MarketsDemoActivity.class);
		Intent back = shadowOf(game).getNextStartedActivity();
		assertEquals(MarketsDemoActivity.class.getName(), back.getComponent().getClassName());
		// The mask checks only FLAG_ACTIVITY_CLEAR_TOP; other flags on the intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertFalse(GamePlus.isLogin());

		GamePlus.setLogin(true);
		// A class name that cannot be found still clears the login, but no activity is started.
		GLSignoutHelper.unitySignout(game, "no.such.Class");
		assertFalse(GamePlus.isLogin());
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
