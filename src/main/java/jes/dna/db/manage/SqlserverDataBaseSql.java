/*
 * Builds SQL Server statements as strings for creating a table, attaching table and column
 * descriptions, altering a column, and adding or dropping a primary key constraint. It also reads
 * a table's existing indexes from the database. getIndex is the only method here that runs a
 * query: it builds the index SQL through JdbcUtil from the current DatabaseInfo and executes it
 * with JdbcSupportDAO's JdbcTemplate. getNumber supplies the "(size,scale)" suffix used by the
 * create and alter statements, so column sizes are rendered the same way in both.
 */
package jes.dna.db.manage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.TableIndex;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;

public class SqlserverDataBaseSql extends GeneralDataBaseSql {

	/**
	 * Each column is rendered as name, mapped type, size suffix and nullability, and ends with a
	 * comma. The table name is lower-cased here, but column names are kept as given.
	 */
	@Override
	public String getCreatTableSql(Table table) {
		List<Field> fields = table.getFields();
		Key key = table.getKey();
		String tableName = table.getName();

		StringBuffer createSql = new StringBuffer();
		createSql.append("CREATE TABLE " + tableName.toLowerCase() + " (");
		for (Field f : fields) {
			createSql.append(" " + f.getColumnName() + " ");
			// 字段类型要重新匹配转换
			createSql
					.append(" "
							+ FieldTypeManage.getDBFieldType(getDbType(),
									f.getTypeName()));
			String number = getNumber(f.getSize(), f.getScale(),
					f.getTypeName());
			createSql.append(number);
			// 非空
			createSql.append(" " + (f.getNullable() == 0 ? "NOT NULL" : "NULL")
					+ ",");
		}
		// 无主键则去掉末尾逗号，有主键则加入主键
		if (null == key) {
			// With no key, the comma after the last column is removed. For columns id and name
			// this turns "... name NVARCHAR(20) NULL," into "... name NVARCHAR(20) NULL" before
			// the ")" is added.
			createSql.replace(createSql.length() - 1, createSql.length(), "");

		} else {
			// With a key, the comma is kept so the clause from createTableWithKey follows the last
			// column.
			createSql.append(createTableWithKey(tableName, key));
		}
		createSql.append(")");
		return createSql.toString();
	}

	@Override
	public String updateTableComment(String tableName, String remark) {
		StringBuffer updateCommentSql = new StringBuffer();
		// Adds the MS_Description extended property at table level, with both level2 arguments
		// NULL. The remark goes through escapeLiteral before it is placed in the quoted literal.
		updateCommentSql
				.append("EXECUTE sp_addextendedproperty   N'MS_Description','"
						+ escapeLiteral(remark)
						+ "',N'user',N'dbo',N'table',N'"
						+ tableName.toLowerCase() + "',NULL,NULL");
		return updateCommentSql.toString();

	}

	@Override
	public String updateColumnComment(Field field, String tableName) {
		StringBuffer updateCommentSql = new StringBuffer();

		// Adds the same property at column level, so both the table name and the column name are
		// required.
		updateCommentSql.append("EXECUTE sp_addextendedproperty   N'MS_Description','"
				+ escapeLiteral(field.getRemark())
				+ "',N'user',N'dbo',N'table',N'"
				+ tableName
				+ "',N'column',N'"
				+ field.getColumnName()
				+ "'");

		return updateCommentSql.toString();
	}

	/**
	 * Each returned row describes one column of one index. Rows that share an INDNAME are merged
	 * into a single TableIndex.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, TableIndex> getIndex(String tableName) {
		DatabaseInfo dbConfig = JdbcSupportDAO.getDatabaseInfo();
		String schema = dbConfig.getSchema();
		String sql = JdbcUtil.getIndexSql(dbConfig.getDbType(),
				schema, tableName);
		List<Map<String, Object>> indexList = JdbcSupportDAO
				.getJdbcTemplate().queryForList(sql);
		Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();
		for (Map<String, Object> index : indexList) {
			String indexName = (String) index.get("INDNAME");
			// Rows whose Key_name is PRIMARY are skipped, so the primary key never appears in the
			// result.
			if ("PRIMARY".equals(index.get("Key_name"))) {
				continue;
			} else {
				TableIndex tabIndex = new TableIndex();
				Map<Integer, String> cloumnMap = new HashMap<Integer, String>();
				// The column is keyed by its position within the index. For example, rows
				// (IDX_A,1,COL1) and (IDX_A,2,COL2) give {1=COL1, 2=COL2}.
				cloumnMap.put(
						Integer.parseInt(index.get("COLUMN_POSITION").toString()),
						index.get("COLUMN_NAME").toString());
				tabIndex.setColumnMap(cloumnMap);
				// The unique flag is set only when Non_unique equals the string "0" or "1". Any
				// other value leaves the TableIndex default.
				if ("0".equals(index.get("Non_unique"))) {
					tabIndex.setUnique(true);
				} else if ("1".equals(index.get("Non_unique"))) {
					tabIndex.setUnique(false);
				}
				// For later rows of an index that is already in the map, only the columns are
				// merged. The unique flag set by the first row stays.
				if (indexMap.containsKey(indexName)) {
					indexMap.get(indexName).getColumnMap().putAll(cloumnMap);
				} else {
					indexMap.put(indexName, tabIndex);
				}
			}
		}
		return indexMap;
	}

	/**
	 * Produces the same statement as getModityFieldSql: the full type, size and nullability are
	 * restated. The type is mapped with the literal "sqlserver" rather than getDbType().
	 */
	@Override
	public String getModiryColumnIsNull(String tablename, Field sysField) {

		return "ALTER TABLE "+tablename+" ALTER COLUMN "
		+ sysField.getColumnName()
		+ " "
		+ FieldTypeManage.getDBFieldType("sqlserver",sysField.getTypeName())
		+ getNumber(sysField.getSize(), sysField.getScale(),
				sysField.getTypeName()) + (sysField.getNullable() == 0 ? " NOT NULL" : " NULL")+";";
	}

	@Override
	public String getModityFieldSql(String tablename, Field sysField) {
		return "ALTER TABLE "+tablename+" ALTER COLUMN "
		+ sysField.getColumnName()
		+ " "
		+ FieldTypeManage.getDBFieldType("sqlserver",sysField.getTypeName())
		+ getNumber(sysField.getSize(), sysField.getScale(),
				sysField.getTypeName()) + (sysField.getNullable() == 0 ? " NOT NULL" : " NULL")+";";
	}
	
	@Override
	public String getDropKeySql(String tablename, Key sysKey) {
		// Drops a constraint by the key's name. It has effect only if the key was created under
		// that name.
		return "ALTER TABLE "+tablename+" DROP CONSTRAINT "+sysKey.getName()+";";
	}

	@Override
	public String getAddKeySql(String tablename, Key sysKey) {
		StringBuffer sb=new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(tablename);
		sb.append(" ADD CONSTRAINT ");
		sb.append(sysKey.getName());
		sb.append("  PRIMARY KEY(");
		// The key's fields are appended in their string form between the parentheses.
		sb.append(sysKey.getFields());
		sb.append(");");
		return sb.toString();
	}

	/**
	 * Returns "(size,scale)" when scale is above zero, "(size)" when it is zero, and "" when size
	 * is zero or less. For example, 10 and 2 give "(10,2)", 20 and 0 give "(20)". Type names BLOB
	 * and CLOB, matched exactly, never get a suffix.
	 */
	public static String getNumber(long size, int scale, String type) {
		if ("BLOB".equals(type) || "CLOB".equals(type)) {
			return "";
		} else {
			if (size > 0) {
				return "(" + size + (scale > 0 ? "," + scale : "") + ")";
			}

		}
		return "";
	}
}
