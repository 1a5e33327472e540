/*
 * Robolectric tests that drive the SDK facade as a game would: init, sign-in through
 * LoginActivity's form, friend and VIP queries, and the pay screen. setUp resets the shared SDK
 * state by clearing InitManager's initialized flag and nulling GameSession's static instance by
 * reflection. Every listener appends its code and data to answers, so each answer takes two slots.
 * The assertions rely on the calls answering before they return. started pops the next Intent the
 * game activity launched and runs it as a real activity.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.EditText;

import cn.uc.gamesdk.activity.LoginActivity;
import cn.uc.gamesdk.activity.PayActivity;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.service.InitManager;
import cn.uc.gamesdk.session.GameSession;
import cn.uc.gamesdk.ui.dialog.UcAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** J16: UCGameSDK's own calls, as a game makes them. */
@RunWith(RobolectricTestRunner.class)
public class UCGameSDKTest {

	/**
	 * The shared default instance lives across tests, which is why setUp clears the init flag and
	 * the session.
	 */
	private final UCGameSDK sdk = UCGameSDK.defaultSDK();

	private Activity game;

	/**
	 * The handler is saved here and restored in tearDown, so a handler installed during a test
	 * does not reach later tests.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/** Each answer a listener got: its code, then its data. */
	private final List<Object> answers = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// setup() takes the activity to resumed, so it can start other activities.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// the UC SDK as a fresh process has it: not initialized, nobody signed in
		InitManager.getInstance().isInitialized = false;
		// The static field is nulled by name, so GameSession.getInstance() starts without a
		// signed-in user.
		Field session = GameSession.class.getDeclaredField("instance");
		session.setAccessible(true);
		session.set(null, null);
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	@Test
	public void friendsVipAndSidAnswerTheSignedInUser() throws Exception {
		init();
		signIn("dave");
		String sid = GameSession.getInstance().getSession().getSid();
		// Sign-in answers code 0 with the session's sid, and getSid returns the same value.
		assertEquals(Arrays.<Object>asList(0, sid), answers);
		assertEquals(sid, sdk.getSid());
		assertTrue(sid.length() > 0);

		answers.clear();
		sdk.getUCZoneFriendList(game, 2, 20, 1, this.<UCFriendList>listener());
		sdk.isVip(game, this.<Boolean>listener());
		sdk.getVipInfo(game, this.<VipInfo>listener());
		assertEquals(0, answers.get(0));
		UCFriendList friends = (UCFriendList) answers.get(1);
		assertEquals(2, friends.getPageIndex());
		assertEquals(20, friends.getPageSize());
		assertTrue(friends.getFriends().isEmpty());
		// Slots 0 and 1 hold the friend list answer, slots 2 and 3 isVip (0, false), and slots 4
		// and 5 getVipInfo. subList(2, 5) is therefore [0, false, 0].
		assertEquals(Arrays.<Object>asList(0, false, 0), answers.subList(2, 5));
		VipInfo vip = (VipInfo) answers.get(5);
		assertEquals(GameSession.getInstance().getUserId(), vip.getUserId());
		assertTrue(vip.getUserId() > 0);
		assertFalse(vip.isVip());
	}

	@Test
	public void callsAnswerMinus10BeforeInitAndMinus11BeforeSignIn() throws Exception {
		sdk.getUCZoneFriendList(game, 1, 10, 1, this.<UCFriendList>listener());
		sdk.isVip(game, this.<Boolean>listener());
		sdk.getVipInfo(game, this.<VipInfo>listener());
		sdk.login(game, this.<String>listener());
		// Before init, every call answers -10. The query data is null or false, and login's code
		// is the seventh slot; its data is not checked. Login starts no activity.
		assertEquals(Arrays.<Object>asList(-10, null, -10, false, -10, null, -10), answers.subList(0, 7));
		assertEquals(null, shadowOf(game).getNextStartedActivity());

		init();
		answers.clear();
		sdk.getUCZoneFriendList(game, 1, 10, 1, this.<UCFriendList>listener());
		sdk.isVip(game, this.<Boolean>listener());
		sdk.getVipInfo(game, this.<VipInfo>listener());
		// After init but without sign-in, each query answers -11, and getSid gives "".
		assertEquals(Arrays.<Object>asList(-11, null, -11, false, -11, null), answers);
		assertEquals("", sdk.getSid());
	}

	@Test
	public void nullListenersThrow() throws Exception {
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.initSDK(game, UCLogLevel.DEBUG, true, new GameParamInfo(), null));
		init();
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.login(game, null));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.getUCZoneFriendList(game, 1, 10, 1, null));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.isVip(game, null));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.getVipInfo(game, null));
		// init() clears answers at its end, so the throwing calls after it have answered nothing.
		assertTrue(answers.isEmpty());
	}

	@Test
	public void payScreenFollowsFullScreenAndLogLevel() throws Exception {
		init();
		sdk.setFullScreen(true);
		sdk.setLogLevel(UCLogLevel.ERROR);
		Activity pay = openPayScreen();
		assertTrue((pay.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// openPayScreen clears the log first, so each check sees only the log lines of the screen
		// just opened.
		assertTrue(ShadowLog.getLogsForTag("PayActivity").isEmpty());

		sdk.setFullScreen(false);
		sdk.setLogLevel(UCLogLevel.DEBUG);
		pay = openPayScreen();
		assertEquals(0, pay.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertFalse(ShadowLog.getLogsForTag("PayActivity").isEmpty());
	}

	@Test
	public void payWithoutPaymentInfoOpensThePayScreenWithItsMissingInfoNotice() throws Exception {
		init();
		sdk.pay(game, null, this.<cn.uc.gamesdk.info.OrderInfo>listener());
		started(PayActivity.class);
		// Even with null payment info, PayActivity starts and shows a UcAlertDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof UcAlertDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginLayoutModeTurnsTheSignInScreen() throws Exception {
		init();
		sdk.setLoginLayoutMode(game, UCLayoutMode.LANDSCAPE);
		sdk.login(game, this.<String>listener());
		// Each started() call consumes one Intent, so the second check reads the second login's
		// screen.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, started(LoginActivity.class).getRequestedOrientation());
		sdk.setLoginLayoutMode(game, UCLayoutMode.PORTRAIT);
		sdk.login(game, this.<String>listener());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, started(LoginActivity.class).getRequestedOrientation());
	}

	private void init() throws UCCallbackListenerNullException {
		answers.clear();
		GameParamInfo params = new GameParamInfo();
		params.setCpId(651);
		params.setGameId(42442);
		params.setServerId(1118);
		sdk.initSDK(game, UCLogLevel.DEBUG, true, params, this.<String>listener());
		// Init must answer code 0. The answers are then cleared so tests see only later callbacks.
		assertEquals(0, answers.get(0));
		answers.clear();
	}

	private void signIn(String account) throws UCCallbackListenerNullException {
		sdk.login(game, this.<String>listener());
		Activity login = started(LoginActivity.class);
		((EditText) login.findViewById(LoginActivity.ID_ACCOUNT)).setText(account);
		// Clicking sign-in makes the login listener answer 0 and the sid.
		login.findViewById(LoginActivity.ID_SIGN_IN).performClick();
	}

	private Activity openPayScreen() throws UCCallbackListenerNullException {
		ShadowLog.clear();
		sdk.pay(game, new PaymentInfo(), this.<cn.uc.gamesdk.info.OrderInfo>listener());
		return started(PayActivity.class);
	}

	/** The activity the game was asked to start, which must be of the class, started as Android would. */
	private <A extends Activity> A started(Class<A> cls) {
		// This pops the Intent, so the next call sees the following launch.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The activity is built with that Intent and taken through its lifecycle, so its onCreate
		// reads the extras.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private <T> UCCallbackListener<T> listener() {
		return new UCCallbackListener<T>() {
			public void callback(int code, T data) {
				// Code and data are added as two entries, which gives the even/odd layout the
				// assertions index into.
				answers.add(code);
				answers.add(data);
			}
		};
	}
}
