/*
 * Stand-in for the UC game SDK's GameSession (named cn.uc.gamesdk.session.GameSession by UCGameSDK
 * and cn.uc.gamesdk.model.GameSession by PayActivity; this one class serves both, so the user who
 * signs in is the one PayActivity sees): the game's parameters from init and the signed-in user.
 * Nothing reads the CP id, pay server id, debug mode or device info, so those are not kept.
 */
package cn.uc.gamesdk.session;

import cn.uc.gamesdk.info.ExInfo;

import java.util.UUID;

public class GameSession {

	private static GameSession instance;

	private int gameId;

	private int serverId;

	private boolean fullScreen;

	private String gameName;

	private ExInfo exInfo;

	/** Null until a user signs in. */
	private SidInfo session;

	private int uid;

	private String accountName;

	public static synchronized GameSession getInstance() {
		if (instance == null)
			instance = new GameSession();
		return instance;
	}

	/**
	 * Signs the account in: a new sid and a user id (> 0) that the account name gives.
	 */
	public void signIn(String account) {
		accountName = account;
		uid = (account.hashCode() & 0x7fffffff) % 1000000000 + 1;
		session = new SidInfo();
		session.setSid(UUID.randomUUID().toString().replace("-", ""), 0);
	}

	/** The signed-in user's session, or null. */
	public SidInfo getSession() {
		return session;
	}

	/** The same as getSession (PayActivity's name for it). */
	public SidInfo getSidInfo() {
		return session;
	}

	public int getUserId() {
		return uid;
	}

	public int getUid() {
		return uid;
	}

	public String getAccountName() {
		return accountName;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setCpId(int cpId) {
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setPayServerId(int payServerId) {
	}

	public void setDebugMode(boolean debugMode) {
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setDeviceInfo(String deviceInfo) {
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public ExInfo getExInfo() {
		return exInfo;
	}

	public void setExInfo(ExInfo exInfo) {
		this.exInfo = exInfo;
	}

	/**
	 * A session id (its lifetime is not kept).
	 */
	public static class SidInfo {

		private String sid;

		public String getSid() {
			return sid;
		}

		public void setSid(String sid, int timeout) {
			this.sid = sid;
		}
	}
}
