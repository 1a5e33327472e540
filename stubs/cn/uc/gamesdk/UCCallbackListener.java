/* Stand-in for the UC game SDK's UCCallbackListener: the listener every UCGameSDK call answers through (code, data). */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {

	void callback(int code, T data);
}
