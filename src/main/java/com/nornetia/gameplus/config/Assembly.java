/*
 * Build-time feature switches that the rest of the SDK reads as static booleans; for example,
 * exitGamePlus shows its exit ad only when supportShowAdBeforeExitGame is true. None of them is
 * final, so code can change them at run time, but showDebugLog is computed from releaseCode only
 * once, when the class initializes: setting releaseCode to true later leaves showDebugLog true.
 */
package com.nornetia.gameplus.config;

public class Assembly {
	/** 是否发布 */
	public static boolean releaseCode = false;
	/** 是否显示LOG */
	public static boolean showDebugLog = !releaseCode;
	/** 是否显示DEMO */
	public static boolean showDemos = true;
	
	/** 是否支持英文版 */
	public static boolean supportEnglishVersion = false;
	/** 是否自动登陆 */
	public static boolean needAutoLogin = true;
	/** 是否需要定时推送功能 */
	public static boolean needPushNotification = true;
	
	/** 显示更多游戏的图标 */
	public static boolean supportMoreGames = true;
	/** 支持登录提示信息 */
	public static boolean supportShowWelcomeBack = true;
	/** 支持登录后显示插屏广告 */
	public static boolean supportShowAdAfterLogin = true;
	/** 支持退出游戏时显示广告 */
	public static boolean supportShowAdBeforeExitGame = true;
	/** 在游戏运行中弹出推送广告 */
	public static boolean supportShowPushAdInGame = true;
	/** 支持新用户引导功能 */
	public static boolean supportStartGuide = true;
	/** 支持直接安装apk付费方式 */
	public static boolean supportApkPay = true;
	/** 支持游戏后台推送功能 */
	public static boolean supportGamePushFunction = true;
	
	/** UC支付平台demo演示 */
	public static boolean showUcDemo = true;
	/** 乐玩支付平台demo演示 */
	public static boolean showLewanDemo = true;
	
	/** 支持Unity3D */
	public static boolean supportUnity3D = true;
}
