/*
 * Pairs a bank-side table id with its table name. It is a plain holder with no validation.
 */
package jes.ioc.entity.dna;

/**
 * 银行方 表对应
 */
public class DnaBankTable {
	
	/**
	 * 表id
	 */
    private String systemtableId;
    
    /**
     * 表名
     */
    private String systemtableName;
    
	public String getSystemtableId() {
		return systemtableId;
	}
	public void setSystemtableId(String systemtableId) {
		this.systemtableId = systemtableId;
	}
	public String getSystemtableName() {
		return systemtableName;
	}
	public void setSystemtableName(String systemtableName) {
		this.systemtableName = systemtableName;
	}
    
    

}
