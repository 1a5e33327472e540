/*
 * Stand-in for the UC game SDK's CallbackRegistry (named cn.uc.gamesdk.session.CallbackRegistry by
 * UCGameSDK and cn.uc.gamesdk.model.CallbackRegistry by PayActivity; this one class serves both, so
 * the pay listener UCGameSDK.pay registers is the one PayActivity answers): the listeners of the
 * last call of each kind. Nothing calls the game's own-account sign-in, so it is not kept.
 */
package cn.uc.gamesdk.session;

import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;

public class CallbackRegistry {

	private static UCCallbackListener<String> initListener;

	private static UCCallbackListener<String> loginListener;

	private static UCCallbackListener<OrderInfo> payListener;

	private static UCCallbackListener<UCFriendList> friendListListener;

	private static UCCallbackListener<Boolean> isVipListener;

	private static UCCallbackListener<VipInfo> vipInfoListener;

	private static UCCallbackListener<String> userCenterListener;

	public static UCCallbackListener<String> getInitListener() {
		return initListener;
	}

	public static void setInitListener(UCCallbackListener<String> listener) {
		initListener = listener;
	}

	public static UCCallbackListener<String> getLoginListener() {
		return loginListener;
	}

	public static void setLoginListener(UCCallbackListener<String> listener) {
		loginListener = listener;
	}

	public static void setGameUserLogin(IGameUserLogin login) {
	}

	public static UCCallbackListener<OrderInfo> getPayListener() {
		return payListener;
	}

	/** The same listener as getPayListener (PayActivity's name for it). */
	public static UCCallbackListener<OrderInfo> getPayCallback() {
		return payListener;
	}

	public static void setPayListener(UCCallbackListener<OrderInfo> listener) {
		payListener = listener;
	}

	public static UCCallbackListener<UCFriendList> getFriendListListener() {
		return friendListListener;
	}

	public static void setFriendListListener(UCCallbackListener<UCFriendList> listener) {
		friendListListener = listener;
	}

	public static UCCallbackListener<Boolean> getIsVipListener() {
		return isVipListener;
	}

	public static void setIsVipListener(UCCallbackListener<Boolean> listener) {
		isVipListener = listener;
	}

	public static UCCallbackListener<VipInfo> getVipInfoListener() {
		return vipInfoListener;
	}

	public static void setVipInfoListener(UCCallbackListener<VipInfo> listener) {
		vipInfoListener = listener;
	}

	public static UCCallbackListener<String> getUserCenterListener() {
		return userCenterListener;
	}

	public static void setUserCenterListener(UCCallbackListener<String> listener) {
		userCenterListener = listener;
	}
}
