/*
 * Writes and reads three prompt names as a Properties file, using UserStorage's package-private
 * save and load.
 */
package com.nornetia.gameplus.local;

import com.nornetia.gameplus.config.Config;

import java.io.File;
import java.util.Properties;

/**
 * 最近登录的三个帐号（登录框的帐号提示），保存在 Config.FILE_LOCAL 下的文件中。
 */
public class UserPromptStorage {

	private static final File FILE = new File(Config.FILE_LOCAL, "userprompt");

	public static class UserPrompt {
		public String firstUser = "";
		public String secondUser = "";
		public String thirdUser = "";
	}

	public static void store(String firstUser, String secondUser, String thirdUser) {
		Properties p = new Properties();
		// Properties rejects null values, so all three names must be non-null; pass "" for an
		// empty slot.
		p.setProperty("first", firstUser);
		p.setProperty("second", secondUser);
		p.setProperty("third", thirdUser);
		UserStorage.save(FILE, p);
	}

	/** 没有保存过时返回 null；字段不为 null */
	public static UserPrompt restore() {
		Properties p = UserStorage.load(FILE);
		if (p == null) {
			return null;
		}
		UserPrompt prompt = new UserPrompt();
		// A missing key reads as "", which is why the fields are never null.
		prompt.firstUser = p.getProperty("first", "");
		prompt.secondUser = p.getProperty("second", "");
		prompt.thirdUser = p.getProperty("third", "");
		return prompt;
	}
}
