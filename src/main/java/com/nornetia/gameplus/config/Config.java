/*
 * Holds the network and storage settings: three server base addresses as mutable static strings,
 * the home page built from the web domain, and a tree of cache directories under a GamePlus folder
 * on external storage. The File constants are fixed when the class first loads, using the external
 * storage directory at that moment. They are only paths; nothing here creates the folders.
 */
package com.nornetia.gameplus.config;

import android.os.Environment;

import java.io.File;

public class Config {

	/** 应用ID */
	public static final String APP_ID = "YOUR_APP_ID";

	/** 内部测试环境 */

	public static String DOMAIN = "http://qa.service.example";

	/**
	 * Not final. getHomeUri and BaseWebActivity's JavaScript origin check read it on every call,
	 * so a change takes effect at once.
	 */
	public static String WEB_DOMAIN = "http://m.qa.service.example";
	public static String PUSH_DOMAIN = "http://qa.push.service.example";

	/** 主地址 */
	public static String getHomeUri() {
		// Joined with no separator handling, so WEB_DOMAIN must not end with a slash.
		return WEB_DOMAIN + "/index.php";
	}
	
	/** SD卡路径 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	/** Gameplus存储基本路径 */
	public static final File FILE_LOCAL = new File(FILE_SDCARD, "GamePlus");

	/** 存放任务图标 */
	public static final File FILE_IMAGE_TASKS = new File(FILE_LOCAL, "images/tasks");
	/** 存放成就图片 */
	public static final File FILE_ACHIEVEMENTS = new File(FILE_LOCAL, "images/achievements");
	/** 存放排行榜图标 */
	public static final File FILE_LEADERBOARDS = new File(FILE_LOCAL, "images/leaderboards");
	/** 存放用户头像 */
	public static final File FILE_PORTRAITS = new File(FILE_LOCAL, "images/portraits");
	/** 存放游戏图标 */
	public static final File FILE_ICONS_GAMES = new File(FILE_LOCAL, "images/icons");
	/** 存放游戏首页游戏图片 */
	public static final File FILE_PIC_GAMES = new File(FILE_LOCAL, "images/pics");
	/** 存放广告内容 */
	public static final File FILE_PIC_ADVERT = new File(FILE_LOCAL, "images/adv");
	/** 存放公告内容 */
	public static final File FILE_PIC_NOTICE = new File(FILE_LOCAL, "images/notices");
	/** 存放游戏截图 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");

	/** 存放apk文件 */
	public static final File FILE_APK_FILES = new File(FILE_LOCAL, "apkfiles");

	/** 推送service */
	public static final File FILE_PUSH = new File(FILE_LOCAL, "pushservice");
	/** 推送service 记录PUSH时间信息 */
	public static final File FILE_PUSH_TIME = new File(FILE_LOCAL, "pushservice/time");
	/** 推送service 记录本地已缓存的PUSH INTENT */
	public static final File FILE_PUSH_INTENT = new File(FILE_LOCAL, "pushservice/intent");
	
}
