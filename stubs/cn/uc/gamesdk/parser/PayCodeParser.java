/*
 * Stand-in for the UC game SDK's PayCodeParser: reads a charge answer into a PayResult (state code
 * and message, data.orderId). It is a success, i.e. goes on to the result screen, unless the answer
 * was unreadable or asks the user to sign in (-3).
 */
package cn.uc.gamesdk.parser;

import android.content.Context;

import cn.uc.gamesdk.config.LogCode;
import cn.uc.gamesdk.model.response.ResponseParser;
import cn.uc.gamesdk.model.result.PayResult;
import cn.uc.gamesdk.util.Logger;

import org.json.JSONObject;

public class PayCodeParser {

	private static final String TAG = "PayCodeParser";

	public static PayResult parse(String str, Context ctx) {
		ResponseParser parser = new ResponseParser(str);
		String orderId = null;
		if (parser.getData() instanceof JSONObject) {
			orderId = ((JSONObject) parser.getData()).optString("orderId", null);
		}
		PayResult result = new PayResult(parser.getState().getCode(), parser.getState().getMsg(), orderId);
		result.setSuccess(parser.isReadable() && result.getCode() != -3);
		if (!parser.isReadable()) {
			Logger.error(TAG, str + " parse failed", ctx, LogCode.MODULE_CHARGE, LogCode.TYPE_PARSE_ERROR);
		}
		return result;
	}
}
