/* Stand-in for the UC game SDK's UCCallbackListenerNullException: thrown by UCGameSDK when a listener is null. */
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {

	private static final long serialVersionUID = 1L;

	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
