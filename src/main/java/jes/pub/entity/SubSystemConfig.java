/*
 * One subsystem setting as an item id and a value, both plain strings; the value is not converted
 * to any other type.
 */
package jes.pub.entity;

/**
 * 子系统配置项 (jes_sub_system_config)。
 */
public class SubSystemConfig {

	private String itemId;

	private String itemValue;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}
}
