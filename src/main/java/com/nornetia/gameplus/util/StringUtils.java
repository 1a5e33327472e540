/*
 * Two null-safe emptiness checks. " " is blank but not null, and "" is both.
 */
package com.nornetia.gameplus.util;

public class StringUtils {

	/** null 或只有空白 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** null 或空串 */
	public static boolean isNull(String text) {
		return text == null || text.length() == 0;
	}
}
