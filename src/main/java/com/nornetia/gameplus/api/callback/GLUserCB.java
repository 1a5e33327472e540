/*
 * Success carries a GLUser, while failure carries only a message string.
 */
package com.nornetia.gameplus.api.callback;

import com.nornetia.gameplus.api.GLUser;

/**
 * 登录结果回调
 */
public interface GLUserCB {

	void onSuccess(GLUser user);

	void onFailure(String exceptionMessage);
}
