/*
 * Holds the signed-in user's ID and nickname. Both are set once in the constructor and only read
 * afterwards through getters.
 */
package com.nornetia.gameplus.api;

/**
 * 登录成功后交给游戏的用户信息。
 */
public class GLUser {

	private String userId;
	private String nickname;

	public GLUser(String userId, String nickname) {
		this.userId = userId;
		this.nickname = nickname;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}
}
