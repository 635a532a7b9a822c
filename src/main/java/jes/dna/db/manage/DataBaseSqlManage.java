/*
 * Maps a database type string to its GeneralDataBaseSql subclass and records the string on it with
 * setDbType, which type rendering needs; an unrecognised or null string yields null.
 */
package jes.dna.db.manage;

import jes.pub.runtime.DBType;

/**
*<b>function:</b> 数据库相关操作工厂
*/
public class DataBaseSqlManage {

	public static GeneralDataBaseSql getGeneralDataBaseSql(String dbType) {
		GeneralDataBaseSql gdbs = null;
		if(DBType.db2.toString().equals(dbType)){
			 gdbs = new DB2DataBaseSql();
		}
		else if(DBType.oracle.toString().equals(dbType)){
			gdbs = new OracleDataBaseSql();
		}
		else if(DBType.mysql.toString().equals(dbType)){
			gdbs = new MysqlDataBaseSql();
		}
		else if(DBType.sqlserver.toString().equals(dbType)){
			gdbs = new SqlserverDataBaseSql();
		}
		if(gdbs!=null) {
			gdbs.setDbType(dbType);
		}
		return gdbs;
	}
	public static void main(String[] args) {
		
	}
}
