/* Stand-in for the SDO (Shanda woa) sign-in SDK's phone quick-login callback; see OpenAPI. */
package com.snda.woa.android.callback;

public interface FastLoginCallBack {

	/** uuid names the pending phone login that validateCodeLogin continues. */
	void callBack(int code, String message, String uuid, String sessionId);
}
