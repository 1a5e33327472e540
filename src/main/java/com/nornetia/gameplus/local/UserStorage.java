/*
 * Stores one user name and password as a Properties file, and offers the save and load helpers
 * also used by UserPromptStorage.
 */
package com.nornetia.gameplus.local;

import com.nornetia.gameplus.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 记住的登录帐号，保存在 Config.FILE_LOCAL 下的文件中。
 */
public class UserStorage {

	private static final File FILE = new File(Config.FILE_LOCAL, "user");

	public static class UserInfo {
		public String userName;
		public String password;
	}

	public static void store(String userName, String password) {
		Properties p = new Properties();
		// Properties throws NullPointerException on null values, so neither argument may be null.
		p.setProperty("username", userName);
		p.setProperty("password", password);
		save(FILE, p);
	}

	/** 没有保存的帐号时返回 null */
	public static UserInfo restore() {
		Properties p = load(FILE);
		if (p == null) {
			return null;
		}
		UserInfo user = new UserInfo();
		user.userName = p.getProperty("username", "");
		user.password = p.getProperty("password", "");
		return user;
	}

	public static void delete() {
		// This is a no-op if the file does not exist, and the File.delete result is ignored.
		FILE.delete();
	}

	static void save(File file, Properties p) {
		try {
			// Missing parent directories are created first, and an existing file is overwritten.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// IOException is only printed, so callers cannot tell that a save failed.
			e.printStackTrace();
		}
	}

	/** 文件不存在或读不出时返回 null */
	static Properties load(File file) {
		// Both "never saved" and "unreadable" give null, so callers cannot tell them apart.
		if (!file.exists()) {
			return null;
		}
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return p;
	}
}
