package jes.utils;

import java.util.Map;

/**
 * Map 工具。
 */
public class MapUtil {

	private MapUtil() {
	}

	/** 两个 Map 的键值对是否完全相同 (都为 null 也算相同) */
	public static boolean MapCompare(Map<?, ?> a, Map<?, ?> b) {
		return a == null ? b == null : a.equals(b);
	}
}
