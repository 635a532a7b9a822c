package jes.dna.model;

/**
 * SQL Server column type names by generic type: CHAR and VARCHAR become NCHAR and NVARCHAR, and
 * BLOB becomes VARBINARY(MAX).
 */
public class SqlServerType {
	public static final String CHAR = "NCHAR"; 
	public static final String VARCHAR = "NVARCHAR"; 
	public static final String NUMBER = "NUMERIC";
	public static final String BLOB = "VARBINARY(MAX)";
	public static final String CLOB = "TEXT";
	public static final String DATE = "DATE";
}
