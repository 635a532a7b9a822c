/*
 * Loads jes.properties into a static Properties object once, when the class is initialised, and
 * the two lookups read from that object.
 */
package jes.pub.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 系统设置：读取 classpath 下的 jes.properties (UTF-8)。
 */
public class JesConfig {

	private static final Properties CONFIG = new Properties();

	static {
		InputStream in = JesConfig.class.getClassLoader().getResourceAsStream("jes.properties");
		// A missing file leaves the settings empty, so every lookup returns null or the given
		// default.
		if (in != null) {
			try {
				// A UTF-8 reader is used because Properties.load on a stream assumes ISO-8859-1
				// and would garble non-ASCII values.
				CONFIG.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException e) {
				// Because it is thrown from the static block, it surfaces as
				// ExceptionInInitializerError, and the class cannot be used afterwards.
				throw new IllegalStateException("读取jes.properties失败", e);
			}
		}
	}

	/** 取设置值，未设置时为 null */
	public static String getConfigValue(String key) {
		return CONFIG.getProperty(key);
	}

	/** 取设置值，未设置时为 defaultValue */
	public static String getConfigValue(String key, String defaultValue) {
		return CONFIG.getProperty(key, defaultValue);
	}
}
