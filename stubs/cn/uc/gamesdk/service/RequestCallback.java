/*
 * Stand-in for the UC game SDK's RequestCallback: how ChargeService answers. For each answer of a
 * request ChargeService calls checkStatus(step, answer text); the last step's result then picks
 * onSuccess or onError. onPreHandle would see the raw HTTP answer, which the stand-in has not.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.model.result.BaseResult;

import org.apache.http.HttpResponse;

public interface RequestCallback {

	void onSuccess(int current_step, BaseResult obj);

	Object onPreHandle(int current_step, HttpResponse obj);

	void onError(int current_step, BaseResult obj);

	BaseResult checkStatus(int current_step, String str);
}
