/*
 * Stand-in for the UC game SDK's InitManager: init marks the SDK initialized, keeps the game's
 * name (the application label), sets the login and pay addresses in UrlConfig from the game's
 * parameters (the stand-in's sign-in and billing fetch nothing from them) and answers the init
 * listener 0. setContext keeps nothing (nothing reads it).
 */
package cn.uc.gamesdk.service;

import android.content.Context;

import cn.uc.gamesdk.config.UrlConfig;
import cn.uc.gamesdk.session.CallbackRegistry;
import cn.uc.gamesdk.session.GameSession;

public class InitManager {

	private static InitManager instance;

	public boolean isInitialized = false;

	public static synchronized InitManager getInstance() {
		if (instance == null)
			instance = new InitManager();
		return instance;
	}

	public void init(Context ctx, boolean debugMode) {
		GameSession session = GameSession.getInstance();
		session.setGameName(String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager())));
		String query = "?gameId=" + session.getGameId() + "&serverId=" + session.getServerId();
		String base = debugMode ? "http://localhost/uc-sdk-debug" : "http://localhost/uc-sdk";
		UrlConfig.setLoginUrl(base + "/login" + query);
		UrlConfig.setPayUrl(base + "/pay" + query);
		isInitialized = true;
		CallbackRegistry.getInitListener().callback(0, "初始化成功");
	}

	public void setContext(Context ctx) {
	}
}
