/*
 * Stand-in for the SDO (Shanda woa) sign-in SDK's OpenAPI: the calls the SDK's login dialog and
 * GLSndaLoginService make, nothing else. No network: it signs in from its inputs.
 *
 * Rules:
 * - Every answer goes to the callback ANSWER_DELAY ms later, on the main looper, as after the
 *   SDK's own round trip: the callers show dialogs and toasts from it, and show their progress
 *   dialog after the call returns, before the answer.
 * - A session id is "sdo." + 32 hex digits + "." + account. The game-server stand-in
 *   (autologin.php) takes the account from it; there is no other check.
 * - pwdLogin: blank account or password answers -10801003. Otherwise the account name picks the
 *   flow (case-insensitive prefix):
 *     "card..." -> eCardCallBack(-10801030, guid, three cells such as "B4") - security card;
 *     "ekey..." -> eKeyCallBack(-10801010, guid, 6-digit serial) - dynamic password;
 *     "a8..."   -> eKeyCallBack(-10801020, guid, 6-digit code) - A8 random code;
 *     any other -> callBack(0, session id).
 *   eCardLogin (three non-blank cells) / eKeyLogin (non-blank key) with a guid issued here sign
 *   that account in with callBack(0, session id); else -10801003.
 * - Auto login: pwdLogin's 4th argument (and fastLogin's, for the phone flow it starts) asks to
 *   keep auto-login data: the account, in memory, once the login succeeds. autoLogin signs that
 *   account in (0, new session id) or answers -10801005 when nothing is kept.
 *   clearAutoLoginData forgets it.
 * - Phone: needSendSms is false (this stand-in sends no SMS from the device). fastLogin answers
 *   -10801101 (enter the number). customMobileLogin with a non-blank number answers -10801102
 *   (enter the code) with a new uuid; validateCodeLogin with that uuid and a non-blank code signs
 *   the number in (0, uuid, session id); any other input answers -10801003.
 * - The arguments the callers always pass the same (the other booleans, the int, the extra
 *   String) are taken and ignored. loginFeedBack only logs.
 */
package com.snda.woa.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.snda.woa.android.callback.AutoLoginCallBack;
import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.FastLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class OpenAPI {

	public static final int OK = 0;
	public static final int REJECTED = -10801003;
	public static final int NO_AUTO_LOGIN_DATA = -10801005;
	public static final int NEED_DYNAMIC_PASSWORD = -10801010;
	public static final int NEED_A8_CODE = -10801020;
	public static final int NEED_SECURITY_CARD = -10801030;
	public static final int NEED_MOBILE = -10801101;
	public static final int NEED_CODE = -10801102;

	private static final String TAG = "woa-standin";
	private static final long ANSWER_DELAY = 100;
	private static final Random RANDOM = new Random();

	/** The account auto login signs in, or null. */
	private static String autoLoginAccount;
	/** guid -> account, for security card / dynamic password logins waiting for their key. */
	private static final Map<String, Pending> byGuid = new HashMap<String, Pending>();
	/** uuid -> mobile number, for phone logins waiting for their code. */
	private static final Map<String, Pending> byUuid = new HashMap<String, Pending>();
	/** The keep-auto-login wish of the last fastLogin, for the phone flow it starts. */
	private static boolean phoneKeep;

	private static class Pending {
		final String account;
		final boolean keep;

		Pending(String account, boolean keep) {
			this.account = account;
			this.keep = keep;
		}
	}

	public static void init(Context ctx) {
		Log.i(TAG, "init " + ctx.getPackageName());
	}

	public static synchronized void autoLogin(final AutoLoginCallBack cb, boolean option, Context ctx, String extra) {
		final String account = autoLoginAccount;
		post(new Runnable() {
			public void run() {
				if (account == null) {
					cb.callBack(NO_AUTO_LOGIN_DATA, "no auto-login data", null);
				} else {
					cb.callBack(OK, "auto login: " + account, session(account, false));
				}
			}
		});
	}

	public static synchronized void pwdLogin(final PwdLoginCallBack cb, final String account, String password,
			final boolean keepAutoLogin, boolean option, Context ctx, String extra) {
		if (blank(account) || blank(password)) {
			post(new Runnable() {
				public void run() {
					cb.callBack(REJECTED, "account and password are required", null);
				}
			});
			return;
		}
		final String name = account.toLowerCase();
		final String guid = UUID.randomUUID().toString();
		if (name.startsWith("card")) {
			byGuid.put(guid, new Pending(account, keepAutoLogin));
			final String[] cells = { cell(), cell(), cell() };
			post(new Runnable() {
				public void run() {
					cb.eCardCallBack(NEED_SECURITY_CARD, "security card required", guid, cells);
				}
			});
		} else if (name.startsWith("ekey") || name.startsWith("a8")) {
			byGuid.put(guid, new Pending(account, keepAutoLogin));
			final int code = name.startsWith("ekey") ? NEED_DYNAMIC_PASSWORD : NEED_A8_CODE;
			final String challenge = String.format("%06d", RANDOM.nextInt(1000000));
			post(new Runnable() {
				public void run() {
					cb.eKeyCallBack(code, "dynamic password required", guid, challenge);
				}
			});
		} else {
			post(new Runnable() {
				public void run() {
					cb.callBack(OK, "login success", session(account, keepAutoLogin));
				}
			});
		}
	}

	public static synchronized void eCardLogin(PwdLoginCallBack cb, String guid, String[] keys, Context ctx,
			boolean option, boolean option2) {
		boolean filled = keys != null && keys.length == 3;
		for (int i = 0; filled && i < keys.length; i++) {
			filled = !blank(keys[i]);
		}
		keyLogin(cb, guid, filled);
	}

	public static synchronized void eKeyLogin(PwdLoginCallBack cb, String guid, String key, Context ctx,
			boolean option, boolean option2) {
		keyLogin(cb, guid, !blank(key));
	}

	private static void keyLogin(final PwdLoginCallBack cb, String guid, boolean filled) {
		final Pending p = guid == null ? null : byGuid.get(guid);
		if (p != null && filled) {
			byGuid.remove(guid);
		}
		final boolean ok = p != null && filled;
		post(new Runnable() {
			public void run() {
				if (ok) {
					cb.callBack(OK, "login success", session(p.account, p.keep));
				} else {
					cb.callBack(REJECTED, "security check failed", null);
				}
			}
		});
	}

	public static boolean needSendSms(Context ctx) {
		return false;
	}

	public static synchronized void fastLogin(final FastLoginCallBack cb, boolean option, int mode,
			boolean keepAutoLogin, boolean option2, Context ctx, String extra) {
		phoneKeep = keepAutoLogin;
		post(new Runnable() {
			public void run() {
				cb.callBack(NEED_MOBILE, "enter your mobile number", null, null);
			}
		});
	}

	public static synchronized void customMobileLogin(final CustomMobileLoginCallBack cb, String mobile,
			boolean option, Context ctx, String extra) {
		if (blank(mobile)) {
			post(new Runnable() {
				public void run() {
					cb.callBack(REJECTED, "mobile number is required", null, null);
				}
			});
			return;
		}
		final String uuid = UUID.randomUUID().toString();
		byUuid.put(uuid, new Pending(mobile.trim(), phoneKeep));
		post(new Runnable() {
			public void run() {
				cb.callBack(NEED_CODE, "enter the code sent to your phone", uuid, null);
			}
		});
	}

	public static synchronized void validateCodeLogin(final CustomMobileLoginCallBack cb, final String uuid,
			String code, Context ctx, boolean option) {
		final Pending p = uuid == null ? null : byUuid.get(uuid);
		final boolean ok = p != null && !blank(code);
		if (ok) {
			byUuid.remove(uuid);
		}
		post(new Runnable() {
			public void run() {
				if (ok) {
					cb.callBack(OK, "login success", uuid, session(p.account, p.keep));
				} else {
					cb.callBack(REJECTED, "wrong code", uuid, null);
				}
			}
		});
	}

	public static void loginFeedBack(Context ctx, boolean success, int resultCode, String token) {
		Log.i(TAG, "loginFeedBack success=" + success + " resultcode=" + resultCode + " token=" + token);
	}

	public static synchronized void clearAutoLoginData(Context ctx) {
		autoLoginAccount = null;
	}

	/** A new session for the account; keeps it for auto login when asked. */
	private static synchronized String session(String account, boolean keepAutoLogin) {
		if (keepAutoLogin) {
			autoLoginAccount = account;
		}
		return "sdo." + UUID.randomUUID().toString().replace("-", "") + "." + account;
	}

	private static String cell() {
		return (char) ('A' + RANDOM.nextInt(8)) + "" + (1 + RANDOM.nextInt(8));
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).postDelayed(r, ANSWER_DELAY);
	}
}
