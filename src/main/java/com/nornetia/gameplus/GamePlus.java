/*
 * Keeps the SDK's process-wide session in static fields: game id and secret key come from
 * registerGame, while user id, session id, login flag and login name are set by other code through
 * setters. registerGame must run first, because it stores the Context that exitGamePlus later
 * passes to the browser opener, and it starts environment setup and the activation check.
 * Activation calls the server until a success reply has been recorded in private preferences, and
 * that record is written on the main thread. exitGamePlus resets the session fields at once, but
 * the session id is cleared only when the logout reply arrives.
 */
package com.nornetia.gameplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.util.EnvUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.ManifestUtil;

import java.util.Map;

public class GamePlus {
	public static final String VERSION = "1.0.0.0";

	/** 系统编号 */
	public static final String SDK_ID = "1";// SDK编号
	public static final String GAME_PLUS_ID = "GamePlus";// Game+产品编号

	private static String userId = null;
	private static String userSid = null;
	private static String gameId = null;
	private static String secretKey = null;
	private static String woaLoginName = null;
	private static boolean login = false;
	/** 全局静态变量，供非Activity类使用 */
	private static Context mContext = null;

	/**
	 * 应用信息注册
	 * 
	 * @param context
	 * @param gameId
	 * @param secretKey
	 */
	public static void registerGame(Context context, String gameId, String secretKey) {
		// All three arguments are required; the message names only the id and key, but a null
		// context also throws here.
		if (context == null || gameId == null || secretKey == null) {
			throw new IllegalArgumentException("Game id or Game secret key is null.");
		}

		GamePlus.gameId = gameId;
		GamePlus.secretKey = secretKey;
		// Kept so that exitGamePlus can open the exit ad without a Context argument; exitGamePlus
		// does not clear it.
		GamePlus.mContext = context;
		EnvUtil.initEnv(context);// 环境信息
		// Runs after environment setup, and reads the market code from the manifest before it
		// decides whether to contact the server.
		GLGameActivator.activate(context, gameId);// 游戏激活
	}

	public static void exitGamePlus() {
		// The exit ad needs both the cross-promotion setting and the build switch in Assembly; it
		// opens before the logout request is sent.
		if (CrossPromotionConfig.isShowAdBeforeExitGame() && Assembly.supportShowAdBeforeExitGame) {
			CommonOperation.openInBrowser(mContext, CrossPromotionConfig.getAdWebAddressBeforeExitGame());
		}

		// 发起登出的请求。如收到的请求为成功或失败均将userSid置为null。
		GLRequest req = new GLRequest(RequestConstant.logout()) {

			@Override
			protected void onSuccess(Map<?, ?> data) {
				userSid = null;
			}

			@Override
			protected void onFailure(Map<?, ?> data) {
				userSid = null;
			}
		};
		// The request is asynchronous, so the fields below are reset before any reply; userSid is
		// left for the two callbacks, which clear it on success or failure alike.
		GLRequestExecutor.doAsync(req);

		// 所有变量置为null。
		userId = null;
		login = false;
		// Game id and key are cleared too, so registerGame must be called again before another
		// session.
		gameId = null;
		secretKey = null;
		woaLoginName = null;

		// 退插屏信息
		CrossPromotionConfig.resetCrossPromotionConfig();
	}

	/**
	 * 获取玩家ID
	 * 
	 * @return
	 */
	public static String getUserId() {
		return userId;
	}

	public static String getUserSid() {
		return userSid;
	}

	public static String getGameId() {
		return gameId;
	}

	public static String getSecretKey() {
		return secretKey;
	}

	public static void setUserId(String value) {
		GamePlus.userId = value;
	}

	public static void setUserSid(String value) {
		GamePlus.userSid = value;
	}

	public static void setLogin(boolean value) {
		GamePlus.login = value;
	}

	/**
	 * 用于记录用户登录状态
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		return login;
	}

	public static void setWoaLoginName(String woaLoginName) {
		GamePlus.woaLoginName = woaLoginName;
	}

	public static String getWoaLoginName() {
		return woaLoginName;
	}

	public static String getMarketCode() {
		return ManifestUtil.getMarketCode();
	}

	/**
	 * Reports the first activation of this game to the server and records success as the "active"
	 * flag in the "gamelive" preferences.
	 */
	private static class GLGameActivator {

		private static final int ACTIVATE_SUCCESS = 0;
		/**
		 * Created on the first activate call and reused after that; the handler writes through
		 * editor, so activate must run before any ACTIVATE_SUCCESS message arrives.
		 */
		private static SharedPreferences preferences;
		private static SharedPreferences.Editor editor;
		/**
		 * Bound to the main looper, so the preference write runs on the main thread whatever
		 * thread delivers the request callback.
		 */
		private static Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ACTIVATE_SUCCESS: {
					editor.putBoolean("active", true);
					// commit writes synchronously. Only a success reply sets the flag, so after a
					// failed request the next activate call tries again.
					editor.commit();
					break;
				}
				default:
					break;
				}
			}
		};

		public static void activate(Context act, String gameId) {
			// Runs on every call, even when the game is already activated.
			ManifestUtil.initMarketCode(act);
			if (preferences == null || editor == null) {
				preferences = act.getSharedPreferences("gamelive", Context.MODE_PRIVATE);// 保存为私有文件
				editor = preferences.edit();
			}
			// Defaults to false, so a fresh install or cleared app data sends the activation
			// request again.
			if (!preferences.getBoolean("active", false)) {
				String imei = IMEIUtil.getImei(act);
				String marketCode = ManifestUtil.getMarketCode(act);
				// The activation URI carries the game id, the device IMEI and the market code;
				// only onSuccess is overridden here.
				GLRequest req = new GLRequest(RequestConstant.gameActivateUri(gameId, imei, marketCode)) {

					@Override
					protected void onSuccess(Map<?, ?> data) {
						mHandler.sendMessage(mHandler.obtainMessage(ACTIVATE_SUCCESS));
					}

				};
				GLRequestExecutor.doAsync(req);
			}
		}

	}

}
