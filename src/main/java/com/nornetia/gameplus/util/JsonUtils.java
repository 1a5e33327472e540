/*
 * Gson helpers that treat anything other than a JSON object as "no data" and return null instead
 * of throwing.
 */
package com.nornetia.gameplus.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class JsonUtils {

	private static final Gson GSON = new Gson();

	/**
	 * 用 JSON 对象中同名的键填充一个 clazz 对象。
	 * 
	 * @param json JSON 对象文本
	 * @return null、空串或不是 JSON 对象时返回 null
	 */
	public static <T> T bindData(Object json, Class<T> clazz) {
		JsonElement element = parseObject(json);
		if (element == null) {
			return null;
		}
		try {
			return GSON.fromJson(element, clazz);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * 取 JSON 对象中 key 的值：字符串取其文本，其他值取其 JSON 文本；没有该键或不是 JSON 对象时返回 null。
	 */
	public static String getValue(String json, String key) {
		JsonElement element = parseObject(json);
		if (element == null) {
			return null;
		}
		JsonElement value = element.getAsJsonObject().get(key);
		if (value == null || value.isJsonNull()) {
			return null;
		}
		if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
			return value.getAsString();
		}
		// For example, in {"a":"x","b":1,"c":{"d":2}}, "a" gives "x", "b" gives "1" and "c" gives
		// "{\"d\":2}".
		return value.toString();
	}

	private static JsonElement parseObject(Object json) {
		// Any object is accepted and its toString is parsed, so a StringBuilder or similar works
		// too.
		if (json == null || json.toString().length() == 0) {
			return null;
		}
		try {
			JsonElement element = JsonParser.parseString(json.toString());
			return element.isJsonObject() ? element : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
