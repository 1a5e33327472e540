/* Stand-in for the SDO (Shanda woa) sign-in SDK's mobile-number login callback; see OpenAPI. */
package com.snda.woa.android.callback;

public interface CustomMobileLoginCallBack {

	/** uuid names the pending phone login that validateCodeLogin continues. */
	void callBack(int code, String message, String uuid, String sessionId);
}
