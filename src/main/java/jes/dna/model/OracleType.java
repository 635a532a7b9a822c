/*
 * Gives Oracle column type names, with one constant for each standard type name that DB2Type also
 * uses.
 */
package jes.dna.model;

/**
 * Oracle的字段类型名，FieldTypeManage按标准类型名(字段名)读取。
 */
public class OracleType {
	/**
	 * Oracle's variable-length string type is VARCHAR2, not VARCHAR.
	 */
	public static final String VARCHAR = "VARCHAR2";
	public static final String CHAR = "CHAR";
	public static final String NUMBER = "NUMBER";
	public static final String BLOB = "BLOB";
	public static final String CLOB = "CLOB";
	public static final String DATE = "DATE";
}
