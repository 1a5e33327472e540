/* Stand-in for the SDO (Shanda woa) sign-in SDK's account/password callback; see OpenAPI. */
package com.snda.woa.android.callback;

public interface PwdLoginCallBack {

	/** code 0: signed in, sessionId is the SDO session to verify on the game server. */
	void callBack(int code, String message, String sessionId);

	/** -10801030: the account needs its security card; eCard holds the three cells to enter. */
	void eCardCallBack(int code, String message, String guid, String[] eCard);

	/** -10801010 (dynamic password) or -10801020 (A8 random code): ekey is the challenge shown. */
	void eKeyCallBack(int code, String message, String guid, String ekey);

	void verifyCodeCallBack(int code, String message, String sessionId, String data);
}
