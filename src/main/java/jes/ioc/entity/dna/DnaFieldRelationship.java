/*
 * Links a bank-side table and its field (fieldR1) to a field on the other side (fieldR2) within
 * one template. All four values are plain strings with no checking.
 */
package jes.ioc.entity.dna;

public class DnaFieldRelationship {
	/**
	 * 银行方表名
	 */
	private String bankTable;
	
	/**
	 * 模板ID
	 */
	private String templateId;

	/**
	 * 银行方字段
	 */
	private String fieldR1;
	
	/**
	 * 其它方字段
	 */
	private String fieldR2;
	
	public String getBankTable() {
		return bankTable;
	}

	public void setBankTable(String bankTable) {
		this.bankTable = bankTable;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getFieldR1() {
		return fieldR1;
	}

	public void setFieldR1(String fieldR1) {
		this.fieldR1 = fieldR1;
	}

	public String getFieldR2() {
		return fieldR2;
	}

	public void setFieldR2(String fieldR2) {
		this.fieldR2 = fieldR2;
	}
	
	
}
