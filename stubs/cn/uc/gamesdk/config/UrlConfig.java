/* Stand-in for the UC game SDK's UrlConfig: the login and pay addresses that InitManager sets at init. */
package cn.uc.gamesdk.config;

public class UrlConfig {

	private static String loginUrl;

	private static String payUrl;

	public static String getLoginUrl() {
		return loginUrl;
	}

	public static void setLoginUrl(String url) {
		loginUrl = url;
	}

	public static String getPayUrl() {
		return payUrl;
	}

	public static void setPayUrl(String url) {
		payUrl = url;
	}
}
