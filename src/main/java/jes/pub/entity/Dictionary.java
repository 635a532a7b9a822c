/*
 * One dictionary entry: it inherits the type and key fields from DictionaryKey and adds the value
 * and the owning subsystem id.
 */
package jes.pub.entity;

/**
 * jes_dictionary 的一项: 字典值及所属子系统。
 */
public class Dictionary extends DictionaryKey {

	private String dictValue;

	private String ssId;

	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
}
