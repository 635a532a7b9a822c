/*
 * Stand-in: the original MVEL build carried this class, the public mvel2 jar does not.
 * A small working replacement: the named values (indexId, objectId, dataDate, ...) that the
 * index formulas of the current thread read.
 */
package org.mvel2;

import java.util.HashMap;
import java.util.Map;

public class MvelContext {

	private final Map<String, Object> values = new HashMap<String, Object>();

	/** 设置一个上下文值 */
	public MvelContext putValue(String key, Object value) {
		values.put(key, value);
		return this;
	}

	/** 取上下文值, 没有时为 null */
	public Object get(String key) {
		return values.get(key);
	}
}
