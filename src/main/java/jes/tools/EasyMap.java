package jes.tools;

import java.util.HashMap;

/**
 * 可链式放值的 HashMap: new EasyMap().putValue("a", 1).putValue("b", 2)。
 * 有意用原始类型, 调用处既当 Map&lt;String,Object&gt; 也当 HashMap&lt;String,String&gt; 用。
 */
@SuppressWarnings({ "rawtypes", "serial" })
public class EasyMap extends HashMap {

	/** 放入键值并返回自身 */
	@SuppressWarnings("unchecked")
	public EasyMap putValue(String key, Object value) {
		put(key, value);
		return this;
	}
}
