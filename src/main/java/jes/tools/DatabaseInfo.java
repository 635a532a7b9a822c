/*
 * Reads the connection's metadata once in the constructor and keeps the URL, user, product name, a
 * database type and a schema for the getters. The type is picked by matching the lowercased
 * product name in a fixed order, and any product not matched is treated as mysql.
 */
package jes.tools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import jes.pub.runtime.DBType;

/**
 * 当前连接的数据库信息：地址、用户、产品名、类型 (按产品名) 及模式 (mysql 为当前库名)。
 */
public class DatabaseInfo {

	private String url;

	private String userName;

	private String productName;

	private DBType dbType;

	private String schema;

	public DatabaseInfo(Connection conn) throws SQLException {
		DatabaseMetaData meta = conn.getMetaData();
		url = meta.getURL();
		userName = meta.getUserName();
		productName = meta.getDatabaseProductName();
		String p = productName.toLowerCase();
		if (p.contains("oracle")) {
			dbType = DBType.oracle;
		} else if (p.startsWith("db2")) {
			dbType = DBType.db2;
		} else if (p.contains("sql server")) {
			dbType = DBType.sqlserver;
		} else {
			dbType = DBType.mysql;
		}
		// In MySQL a database is a catalog, so the catalog name serves as the schema here. Other
		// types use getSchema, fall back to the uppercased user name when it is null, and are
		// trimmed.
		if (dbType == DBType.mysql) {
			schema = conn.getCatalog();
		} else {
			schema = conn.getSchema();
			if (schema == null) {
				schema = userName.toUpperCase();
			}
			schema = schema.trim();
		}
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getProductName() {
		return productName;
	}

	public DBType getDbType() {
		return dbType;
	}

	public String getSchema() {
		return schema;
	}
}
