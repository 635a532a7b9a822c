/*
 * Gives DB2 column type names, with one constant for each standard type name that OracleType also
 * uses.
 */
package jes.dna.model;

/**
 * DB2的字段类型名，FieldTypeManage按标准类型名(字段名)读取。
 */
public class DB2Type {
	public static final String VARCHAR = "VARCHAR";
	public static final String CHAR = "CHAR";
	/**
	 * DB2 spells the standard NUMBER type as DECIMAL.
	 */
	public static final String NUMBER = "DECIMAL";
	public static final String BLOB = "BLOB";
	public static final String CLOB = "CLOB";
	public static final String DATE = "DATE";
}
