/*
 * Stand-in for the UC game SDK's PayChannel: one pay way of the channel list ("id", "name") and,
 * once parsePaywayMap has read its details, the form PayActivity builds for it: hints ("head",
 * "foot"), card number and password items ("label", "regx", "width" as ArrayList<Integer>) and the
 * amount item ("label", "value" as JSONArray, "unit", "default").
 */
package cn.uc.gamesdk.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayChannel {

	private final int payWayId;

	private final String name;

	private Form form;

	public PayChannel(JSONObject json, Context ctx) {
		payWayId = json.optInt("id");
		name = json.optString("name");
	}

	public int getPayWayId() {
		return payWayId;
	}

	public String getName() {
		return name;
	}

	public Form getForm() {
		return form;
	}

	/** True until parsePaywayMap has read the pay way's details. */
	public boolean isDetailMissing() {
		return form == null;
	}

	/**
	 * Reads the pay way's details: {"hints":{"head","foot"},"cardno":{…},"cardpwd":{…},"amount":{…}}.
	 */
	public void parsePaywayMap(JSONObject json) throws JSONException {
		Form f = new Form();
		JSONObject hints = json.getJSONObject("hints");
		f.hints.put("head", hints.optString("head"));
		f.hints.put("foot", hints.optString("foot"));
		f.cardNoItem = item(json.getJSONObject("cardno"));
		f.cardPwdItem = item(json.getJSONObject("cardpwd"));
		f.amountItem = item(json.getJSONObject("amount"));
		form = f;
	}

	private static Map<String, Object> item(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.get(key));
		}
		JSONArray widths = json.optJSONArray("width");
		if (widths != null) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < widths.length(); i++) {
				list.add(widths.getInt(i));
			}
			map.put("width", list);
		}
		return map;
	}

	/**
	 * The form of a pay way.
	 */
	public static class Form {

		private final Map<String, Object> hints = new HashMap<String, Object>();

		private Map<String, Object> cardNoItem;

		private Map<String, Object> cardPwdItem;

		private Map<String, Object> amountItem;

		public Map<String, Object> getHints() {
			return hints;
		}

		public Map<String, Object> getCardNoItem() {
			return cardNoItem;
		}

		public Map<String, Object> getCardPwdItem() {
			return cardPwdItem;
		}

		public Map<String, Object> getAmountItem() {
			return amountItem;
		}
	}
}
