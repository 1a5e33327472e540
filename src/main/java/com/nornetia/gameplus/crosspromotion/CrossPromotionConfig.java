/*
 * Keeps cross-promotion settings in static fields shared by all callers.
 * requestCrossPromotionConfig fetches them asynchronously through GLRequestExecutor. On a 200
 * answer the background thread overwrites every field and then notifies the handler, after which
 * the getters return the new values. A failed request changes nothing and sends no message.
 * resetCrossPromotionConfig returns every field to its initial default.
 */
package com.nornetia.gameplus.crosspromotion;

import android.os.Handler;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.Map;

/**
 * 交叉推广配置，登录后从 push.php?action=pushconfig 获取。回答的 data 对象：
 * <pre>
 * showadafterlogin            "1" 或 true：登录后显示广告页
 * adwebaddressafterlogin      登录后广告页地址
 * showadbeforeexitgame        "1" 或 true：退出游戏时在浏览器中打开广告
 * adwebaddressbeforeexitgame  退出广告地址
 * adshowingtime               推送广告显示的秒数
 * adshowinginterval           两次拉取推送广告之间的秒数
 * </pre>
 * 秒数缺少、不是数字或不大于 0 时使用默认值（5 秒、30 秒）。
 */
public class CrossPromotionConfig {

	/**
	 * The Message.what value sent to the caller's handler once the fields are updated.
	 */
	public static final int MSG_CONFIG_LOADED = 10001;
	private static final int DEFAULT_SHOWING_TIME = 5;
	private static final int DEFAULT_SHOWING_INTERVAL = 30;

	private static boolean showAdAfterLogin = false;
	private static String adWebAddressAfterLogin = null;
	private static boolean showAdBeforeExitGame = false;
	private static String adWebAddressBeforeExitGame = null;
	private static int adShowingTime = DEFAULT_SHOWING_TIME;
	private static int adShowingInterval = DEFAULT_SHOWING_INTERVAL;

	/**
	 * 获取配置，成功后向 handler 发送 10001。
	 */
	public static void requestCrossPromotionConfig(final Handler handler) {
		GLRequestExecutor.doAsync(new GLRequest(RequestConstant.fetchPushConfig()) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// data holds the JSON text of the data object, because toMap stores non-string
				// values as JSON text. If it is null or not an object, each getValue below returns
				// null.
				String data = (String) map.get("data");
				// Every field is rewritten on each success. A key missing from a new answer
				// therefore gives false, null or the default, not an earlier value.
				showAdAfterLogin = isTrue(JsonUtils.getValue(data, "showadafterlogin"));
				adWebAddressAfterLogin = JsonUtils.getValue(data, "adwebaddressafterlogin");
				showAdBeforeExitGame = isTrue(JsonUtils.getValue(data, "showadbeforeexitgame"));
				adWebAddressBeforeExitGame = JsonUtils.getValue(data, "adwebaddressbeforeexitgame");
				// For example, "adshowingtime":"12" or 12 gives 12, while "0", "-3", "1.5" or a
				// missing key gives 5.
				adShowingTime = seconds(JsonUtils.getValue(data, "adshowingtime"), DEFAULT_SHOWING_TIME);
				adShowingInterval = seconds(JsonUtils.getValue(data, "adshowinginterval"), DEFAULT_SHOWING_INTERVAL);
				// The message is sent only after all fields are set, so the handler reads a
				// complete configuration. It is processed on the handler's own Looper thread.
				handler.sendMessage(handler.obtainMessage(MSG_CONFIG_LOADED));
			}
		});
	}

	/**
	 * These values match the field initializers, so after a reset the getters answer as if nothing
	 * had been fetched.
	 */
	public static void resetCrossPromotionConfig() {
		showAdAfterLogin = false;
		adWebAddressAfterLogin = null;
		showAdBeforeExitGame = false;
		adWebAddressBeforeExitGame = null;
		adShowingTime = DEFAULT_SHOWING_TIME;
		adShowingInterval = DEFAULT_SHOWING_INTERVAL;
	}

	public static boolean isShowAdAfterLogin() {
		return showAdAfterLogin;
	}

	public static String getAdWebAddressAfterLogin() {
		return adWebAddressAfterLogin;
	}

	public static boolean isShowAdBeforeExitGame() {
		return showAdBeforeExitGame;
	}

	public static String getAdWebAddressBeforeExitGame() {
		return adWebAddressBeforeExitGame;
	}

	public static int getAdShowingTime() {
		return adShowingTime;
	}

	public static int getAdShowingInterval() {
		return adShowingInterval;
	}

	private static boolean isTrue(String value) {
		// For example, JSON true becomes "true" and counts as true, "1" or 1 counts as true, and
		// "yes" or null counts as false.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	private static int seconds(String value, int defaultValue) {
		try {
			// parseInt(null) throws NumberFormatException, so a missing key also falls back to the
			// default.
			int n = Integer.parseInt(value);
			return n > 0 ? n : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
