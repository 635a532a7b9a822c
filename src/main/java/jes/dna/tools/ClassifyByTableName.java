/*
 * Reads table metadata and data from the database behind JdbcSupportDAO and groups table names
 * into prefix categories. Column lists, primary keys and indexes are fetched with SQL built for
 * the current database type. getData renders every row of a table as an INSERT statement, using
 * dataFromTable and isQuotes to format each value by its JDBC type.
 */
package jes.dna.tools;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.dna.db.manage.DataBaseSqlManage;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class ClassifyByTableName {
	
	/**
	 * Derives categories from the text before the first underscore of each TABLE_NAME, adding each
	 * once in first-seen order. Names starting with dis that have a second segment also add
	 * dis_<second segment> ahead of dis; for example, dis_user_info and sys_log give [dis_user,
	 * dis, sys]. A name without an underscore is its own category.
	 */
	public List<String> getTableNameClassify(List<Map<String, Object>> table) {
		List<String> tableClassify = new ArrayList<String>();
		for (Map<String, Object> name : table) {
			String TableName = name.get("TABLE_NAME").toString();
			String[] names = TableName.split("_");
			String name1 = names[0];
			if (name1.equals("dis") && names.length > 1) {
				if (!tableClassify.contains(names[0] + "_" + names[1])) {
					tableClassify.add("dis_" + names[1]);
				} 
			}
			if (!tableClassify.contains(name1)) {
				tableClassify.add(name1);
			}
		}
		return tableClassify;
	}

	/**
	 * Applies the same prefix grouping to plain names, without the dis rule.
	 */
	public List<String> getTableClassify(List<String> table) {
		List<String> tableClassify = new ArrayList<String>();
		for (String name : table) {
			String TableName = name.toString();
			String[] names = TableName.split("_");
			String name1 = names[0];
			if (!tableClassify.contains(name1)) {
				tableClassify.add(name1);
			}
		}
		return tableClassify;
	}

	/**
	 * @param tableName
	 * @dnaName 获取字段列表
	 */

	public List<Field> getColumnFeater(String tableName) {
		// Column rows come from the metadata query JdbcUtil builds for the connected database type
		// and schema; a null NULLABLE value fails to parse as an int.
		DatabaseInfo t =  JdbcSupportDAO.getDatabaseInfo();
		String sql = JdbcUtil.getColumnsSql(t.getDbType(),t.getSchema(),tableName, null);
		List<Map<String, Object>> TableName = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		List<Field> column = new ArrayList<Field>();
		for (Map<String, Object> Column : TableName) {
			Field f = new Field();
			f.setColumnName(String.valueOf(Column.get("COLUMN_NAME")));
			f.setNullable(Integer.parseInt(String.valueOf(Column.get("NULLABLE"))));
			f.setTypeName(String.valueOf(Column.get("DATA_TYPE")).toUpperCase());
			if (Column.get("DATA_LENGTH") !=null) {
			f.setSize(Long.parseLong(String.valueOf(Column.get("DATA_LENGTH"))));
			}
			// A non-null DATA_PRECISION overwrites the size taken from DATA_LENGTH; for example,
			// length 22 and precision 10 give size 10.
			if (Column.get("DATA_PRECISION") != null) {
			f.setSize(Integer.parseInt(String.valueOf(Column.get("DATA_PRECISION"))));
			}
			if (Column.get("DATA_SCALE") != null) {
			f.setScale(Integer.parseInt(String.valueOf(Column.get("DATA_SCALE"))));
			}
			if (Column.get("COLUMN_COMMENT") != null) {
			f.setRemark(Column.get("COLUMN_COMMENT").toString());
			}
			column.add(f);
		}
		return column;
	}

	/**
	 * @param tableName
	 * @dnaName 获取表的KEY
	 */

	public Key getColumnKey(String tableName) {
		Key key = new Key();
		String column = "";
		String keyName = "";
		DatabaseInfo t =  JdbcSupportDAO.getDatabaseInfo();
		String schema = t.getSchema();	
		String sql = JdbcUtil.getPrimeKeySqlOfTable(t.getDbType(), schema, tableName);
		List<Map<String, Object>> Key = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		// Each row holds one key column. The name comes from the last row, and columns are joined
		// with a leading comma that substring(1) strips; for example, rows (PK_T, id) and (PK_T,
		// code) give name PK_T and fields id,code. With no rows, null is returned rather than an
		// empty Key.
		if (Key != null && Key.size() > 0) {
			for (Map<String, Object> Column : Key) {
				keyName = Column.get("CONSTRAINT_NAME").toString();
				column = column + "," + Column.get("COLUMN_NAME").toString();

			}
		}
		if (StringUtil.isNotEmpty(keyName)) {

			key.setName(keyName);
			key.setFields(column.substring(1));
			return key;
		}

		return null;
	
	}

	/**
	 * 为表中的每一行生成一条INSERT语句
	 * 
	 * @param tableName
	 */
	public List<String> getData(final String tableName) {
		// Reads the whole table in one query and builds one statement per row in result order,
		// INSERT INTO table(c1,c2) VALUES (v1,v2). Column names come from the result metadata and
		// values from dataFromTable, with trailing commas cut by substring.
		List<String> Column = (List<String>) JdbcSupportDAO.getJdbcTemplate().query("SELECT * FROM " + tableName,
				new ResultSetExtractor<List<String>>() {

					@Override
					public List<String> extractData(ResultSet rs) throws SQLException, DataAccessException {
						List<String> Column = new ArrayList<String>();
						ResultSetMetaData rsmd = rs.getMetaData();
						int columnCount = rsmd.getColumnCount();
						while (rs.next()) {
							StringBuffer sb = new StringBuffer();
							sb.append("INSERT INTO " + tableName + "(");
							StringBuffer column = new StringBuffer();
							StringBuffer value = new StringBuffer();
							for (int i = 0; i < columnCount; i++) {
								// 结果集中的列从1开始编号,字段类型name
								int dataType = rsmd.getColumnType(i + 1);
								String filedName = rsmd.getColumnName(i + 1);
								column.append(filedName + ",");
								String strValue = dataFromTable(rs, dataType, rsmd.getColumnTypeName(i + 1), filedName);
								value.append(strValue + ",");
							}
							sb.append(column.substring(0, column.length() - 1) + ") VALUES (");
							sb.append(value.substring(0, value.length() - 1) + ")");
							Column.add(sb.toString());
						}
						return Column;
					}

				});
		return Column;
	}

	// 拼写的时候需要考虑单引号的问题，如：xxx'xxx，需要替换成xxx''xxx
	// 根据字段类型拼接各自的值
	public String dataFromTable(ResultSet rs, int type, String name, String field) throws SQLException {
		String strValue = new String();

		// BLOB-family columns, matched on the type name in any case, are always written as null,
		// so their contents are not exported.
		if (isQuotes(type)) {// 类型需要用单引号引起来的，进行以下操作
							// 1.字段类型
							// 2.判断值是否为Null
							// 3.如果不为null,将值中的单引号替换成两个单引号，并且用单引号引起来

			if (name.toUpperCase().equals("BLOB") || name.toUpperCase().equals("LONGBLOB")
					|| name.toUpperCase().equals("MEDIUMBLOB") || name.toUpperCase().equals("TINYBLOB")) {

				strValue = "null";

			} else {

				// Reads by column label, so with repeated column names JDBC returns the first such
				// column's value; SQL NULL becomes the unquoted word null.
				String sss = rs.getString(field);
				if (sss == null) {
					strValue = "null";
				} else {
					sss = JdbcUtil.escapeValue(sss);
					strValue = "'" + sss + "'";
				}
			}

		} else {
			// Numeric types are escaped but left unquoted; for example, 42 stays 42.
			String sss = rs.getString(field);
			if (sss == null) {
				strValue = "null";
			} else {
				sss = JdbcUtil.escapeValue(sss);
				strValue =sss ;
			}
		}
		return strValue;
	}

	// 通过字段类型的数字编码判断是否需要使用单引号引起来
	/*
	 * CHAR1 VARCHAR12 LONGVARCHAR-1 TINYINT-6 SMALLINT5 INTEGER4 BIGINT-5 REAL7
	 * FLOAT6 DOUBLE8 BINARY-2 VARBINARY-3 LONGVARBINARY-4 DATE91 TIME92
	 * TIMESTAMP93
	 */
	public boolean isQuotes(int type) {
		// Only BIGINT, NUMERIC, DECIMAL, INTEGER, FLOAT and DOUBLE are unquoted. Every other code,
		// including SMALLINT, TINYINT, REAL and the date types, is quoted, so a SMALLINT 5 is
		// written as '5'.
		boolean b = true;
		switch (type) {
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.FLOAT:
		case Types.DOUBLE:
			b = false;
		}
		return b;
	}

	public static void main(String[] args) {

		System.out.println("a'b".replaceAll("'", "''"));
	}
	
	public Map<String, TableIndex> getIndex(String tableName) {

		DBType dbType = JdbcSupportDAO.getDatabaseInfo().getDbType();
		// The DBType is turned into a string to pick the database-specific SQL helper that reads
		// the indexes.
		return DataBaseSqlManage.getGeneralDataBaseSql(dbType+"").getIndex(tableName);
	}

}
