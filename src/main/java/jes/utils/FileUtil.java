package jes.utils;

import java.io.File;

/**
 * 临时目录与文件工具。
 */
public class FileUtil {

	/** 临时文件目录 (java.io.tmpdir 下的 jes_temp, 以分隔符结尾) */
	public static final String TEMP_PATH_NAME = System.getProperty("java.io.tmpdir") + File.separator + "jes_temp" + File.separator;

	static {
		new File(TEMP_PATH_NAME).mkdirs();
	}

	private FileUtil() {
	}

	/** 删除目录及其下所有文件和子目录 (也可删单个文件) */
	public static boolean deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDirectory(f);
			}
		}
		return dir.delete();
	}

	/** TEMP_PATH_NAME 下存放系统 ssId 的文件 fileKey 所用的文件名; unique 为 true 时加时间戳前缀 */
	public static String getJesTempFileName(String ssId, String fileKey, boolean unique) {
		return (unique ? System.currentTimeMillis() + "_" : "") + ssId + "_" + fileKey;
	}
}
