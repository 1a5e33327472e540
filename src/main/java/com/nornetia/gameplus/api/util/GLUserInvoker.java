/*
 * Links the model layer to the game-facing API. convert dereferences profile directly, so it must
 * not be null.
 */
package com.nornetia.gameplus.api.util;

import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.model.Profile;

public class GLUserInvoker {

	/** 服务器的用户资料转为交给游戏的 GLUser */
	public static GLUser convert(Profile profile) {
		return new GLUser(profile.getUserid(), profile.getNickname());
	}
}
