/*
 * Static string helpers. Emptiness checks work on any object's toString, and the null-value and
 * nvl helpers build on the blank check. The class also replaces ${key} placeholders and converts
 * JSON through one shared Jackson mapper, wrapping every JSON failure in a RuntimeException.
 */
package jes.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 字符串工具: 空值判断、${key} 占位替换、JSON 转换。
 */
public class StringUtil {

	/**
	 * Unknown JSON properties are skipped rather than raising an error, so objectFormJson accepts
	 * JSON with extra fields.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Group 1 captures the text between "${" and the first "}", so "${}" looks up the empty key.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

	private StringUtil() {
	}

	/** null 或文本长度为 0 */
	public static boolean isEmpty(Object o) {
		return o == null || o.toString().length() == 0;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/** null 或去掉首尾空白后为空 */
	public static boolean isBlank(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}

	public static boolean isNotBlank(Object o) {
		return !isBlank(o);
	}

	/** 空白或文本 "null" 都算空值 */
	public static boolean isNullValue(Object o) {
		// isBlank short-circuits, so o is non-null when toString is reached. " NULL " also counts
		// as a null value.
		return isBlank(o) || "null".equalsIgnoreCase(o.toString().trim());
	}

	/** 是否为 Y 标志 */
	public static boolean isY(String s) {
		return "Y".equalsIgnoreCase(s);
	}

	/** 去掉首尾空白, null 得 "" */
	public static String trim(Object o) {
		return o == null ? "" : o.toString().trim();
	}

	/** value 为 null 时取 defaultValue */
	public static String nvl(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	/** value 为空值(含文本 "null")时取 defaultValue */
	public static String nvlFilterNUll(String value, String defaultValue) {
		return isNullValue(value) ? defaultValue : value;
	}

	/** 下拉框显示文本: [id] name */
	public static String idNameText(Object id, Object name) {
		return "[" + id + "] " + name;
	}

	/**
	 * Puts delim between elements, and a null element appears as "null". An empty collection gives
	 * "".
	 */
	public static String collectionToDelimitedString(Collection<?> coll, String delim) {
		StringBuilder sb = new StringBuilder();
		for (Object o : coll) {
			if (sb.length() > 0) {
				sb.append(delim);
			}
			sb.append(o);
		}
		return sb.toString();
	}

	/** 把 text 中的 ${key} 换成 params 里的值; map 中没有(或为 null)的占位原样保留 */
	@SuppressWarnings("rawtypes")
	public static String makeTruthString(String text, Map params) {
		if (text == null || params == null) {
			return text;
		}
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = params.get(m.group(1));
			// quoteReplacement keeps "$" and "\" in values literal. A key with no value writes the
			// whole placeholder back, so "${a}-${b}" with {a=1} gives "1-${b}".
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String jsonFromObject(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (Exception e) {
			throw new RuntimeException("对象转JSON失败", e);
		}
	}

	/** JSON 数组转为 List<Map<String,String>>, 数字等标量值转为文本 */
	public static List<Map<String, String>> listFromjson(String json) {
		try {
			// The anonymous TypeReference keeps the generic element type, so Jackson builds Maps
			// and not untyped objects.
			return MAPPER.readValue(json, new TypeReference<List<Map<String, String>>>() {
			});
		} catch (Exception e) {
			throw new RuntimeException("JSON转换失败: " + json, e);
		}
	}

	public static Object objectFormJson(String json, Class<?> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (Exception e) {
			throw new RuntimeException("JSON转换失败: " + json, e);
		}
	}
}
