/*
 * Two-string key, dictionary type plus key, that Dictionary extends, so a full entry can be used
 * wherever a key is expected.
 */
package jes.pub.entity;

/**
 * jes_dictionary 的主键: 字典类型 + 字典键。
 */
public class DictionaryKey {

	private String dictType;

	private String dictKey;

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public String getDictKey() {
		return dictKey;
	}

	public void setDictKey(String dictKey) {
		this.dictKey = dictKey;
	}
}
