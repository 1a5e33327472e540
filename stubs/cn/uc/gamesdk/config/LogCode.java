/*
 * Stand-in for the UC game SDK's LogCode (named cn.uc.gamesdk.config.LogCode by UCGameSDK and
 * cn.uc.gamesdk.log.LogCode by PayActivity; this one class serves both): the type, code and module
 * numbers that Logger writes with each entry.
 */
package cn.uc.gamesdk.config;

public class LogCode {

	public static final int TYPE_ERROR = 1;

	public static final int TYPE_CRASH = 2;

	public static final int TYPE_PARSE_ERROR = 3;

	public static final int CODE_API_ERROR = 100;

	public static final int CODE_CRASH = 101;

	public static final int MODULE_CHARGE = 200;
}
