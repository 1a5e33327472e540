/*
 * Stand-in for the UC game SDK's ResponseParser: reads an answer of the billing service,
 * {"state":{"code":1,"msg":"…"},"data":…} (code 1: done). An unreadable answer has code 0.
 */
package cn.uc.gamesdk.model.response;

import org.json.JSONObject;

public class ResponseParser {

	private State state;

	private Object data;

	private boolean readable;

	public ResponseParser(String str) {
		try {
			JSONObject json = new JSONObject(str);
			JSONObject s = json.getJSONObject("state");
			state = new State(s.getInt("code"), s.optString("msg"));
			data = json.opt("data");
			readable = true;
		} catch (Exception e) {
			state = new State(0, "无法解析的应答");
		}
	}

	public State getState() {
		return state;
	}

	/** False when the answer was no such JSON object. */
	public boolean isReadable() {
		return readable;
	}

	/** The answer's data (a JSONObject or JSONArray), or null. */
	public Object getData() {
		return data;
	}

	/**
	 * The state of an answer.
	 */
	public static class State {

		private final int code;

		private final String msg;

		public State(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public int getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}
	}
}
