/*
 * Formats the current time as text. Each helper passes a fixed pattern to getNow, which builds a
 * new SimpleDateFormat on every call and uses the default time zone and locale.
 */
package jes.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 当前日期/时间的文本形式。
 */
public class DateUtil {

	private DateUtil() {
	}

	/** 按给定格式(SimpleDateFormat)取当前时间 */
	public static String getNow(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** yyyy-MM-dd */
	public static String getToday() {
		return getNow("yyyy-MM-dd");
	}

	/** yyMMdd */
	public static String getTodayYYMMDD() {
		return getNow("yyMMdd");
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getNowTime() {
		return getNow("yyyy-MM-dd HH:mm:ss");
	}

	/** HHmm */
	public static String getNowHHMM() {
		return getNow("HHmm");
	}

	/** yyyyMMddHHmmssSSS */
	public static String getFullTimeStamp() {
		return getNow("yyyyMMddHHmmssSSS");
	}
}
