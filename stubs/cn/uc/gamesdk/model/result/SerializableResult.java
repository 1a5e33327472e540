/* Stand-in for the UC game SDK's SerializableResult: a PayResult's code and message, carried to the result screen. */
package cn.uc.gamesdk.model.result;

import java.io.Serializable;

public class SerializableResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int code;

	private final String message;

	public SerializableResult(PayResult result) {
		code = result.getCode();
		message = result.getMessage();
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
