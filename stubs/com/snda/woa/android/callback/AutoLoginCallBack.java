/* Stand-in for the SDO (Shanda woa) sign-in SDK's auto-login callback; see OpenAPI. */
package com.snda.woa.android.callback;

public interface AutoLoginCallBack {

	/** code 0: signed in, sessionId is the SDO session to verify on the game server. */
	void callBack(int code, String message, String sessionId);
}
