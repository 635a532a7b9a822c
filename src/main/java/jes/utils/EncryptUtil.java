package jes.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 数据源密码解密。
 */
public class EncryptUtil {

	private EncryptUtil() {
	}

	/** 存储的密码是 UTF-8 文本的 Base64 编码; null 原样返回 */
	public static String decrypt(String text) {
		return text == null ? null : new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
	}
}
