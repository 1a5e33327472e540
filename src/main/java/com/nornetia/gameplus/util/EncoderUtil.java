/*
 * A URL-encoding wrapper that hides the checked exception from callers.
 */
package com.nornetia.gameplus.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncoderUtil {

	/** UTF-8 URL 编码 */
	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this wrap is not expected to be reached. Spaces encode
			// as "+".
			throw new RuntimeException(e);
		}
	}
}
