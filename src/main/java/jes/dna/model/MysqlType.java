/*
 * MySQL column type names by generic type: NUMBER becomes DECIMAL, BLOB becomes LONGBLOB and CLOB
 * becomes TEXT.
 */
package jes.dna.model;

public class MysqlType {

	public static final String VARCHAR = "VARCHAR"; 
	public static final String CHAR = "CHAR"; 
	public static final String NUMBER = "DECIMAL";
	public static final String BLOB = "LONGBLOB";
	public static final String CLOB = "TEXT";
	public static final String DATE = "DATE";
}
