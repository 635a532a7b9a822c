/*
 * Builds catalog queries for oracle, db2 and sqlserver, with mysql as the default branch. Each
 * query returns columns under shared aliases so callers can read one result shape. Schema, table
 * and column names pass through escapeValue and go into quoted literals. escapeValue and the like
 * operator read the current database type from JdbcSupportDAO. makeSqlCondition turns "f."
 * parameters into AND clauses. blobUpdate and getCount run statements through a supplied data
 * source or JdbcTemplate.
 */
package jes.utils;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * JDBC 工具：各类数据库的目录查询 SQL、查询条件拼装、BLOB 写入、计数、字符串值转义。
 */
public class JdbcUtil {

	/** 条件参数的列名部分："列名" 或 "别名.列名" */
	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

	/**
	 * 表名列表，单列 TABLE_NAME。condition 以 " and " 开头 (db2 时列名为 TABNAME)，可为空串。
	 */
	public static String getTablesSql(DBType dbType, String schema, String condition) {
		String s = escapeValue(schema);
		String sql;
		switch (dbType) {
		case oracle:
			sql = "SELECT TABLE_NAME FROM ALL_TABLES WHERE OWNER='" + s + "'";
			break;
		case db2:
			sql = "SELECT TABNAME AS TABLE_NAME FROM SYSCAT.TABLES WHERE TABSCHEMA='" + s + "' AND TYPE='T'";
			break;
		case sqlserver:
			sql = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='" + s + "' AND TABLE_TYPE='BASE TABLE'";
			break;
		default:
			// The default branch covers mysql and any other type. mysqlSchema turns a blank schema
			// into DATABASE().
			sql = "SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA=" + mysqlSchema(s)
					+ " AND TABLE_TYPE='BASE TABLE'";
		}
		// The condition is appended straight after the last filter, which is why it must start
		// with " and ". A null condition adds nothing. In db2 the condition must use TABNAME
		// because an alias is not visible in WHERE. For example, " and TABLE_NAME like 'A%'" ends
		// up just before " ORDER BY TABLE_NAME".
		return sql + (condition == null ? "" : condition) + " ORDER BY TABLE_NAME";
	}

	/**
	 * 表名及表注释，列 TABLE_NAME, COMMENTS (依此顺序)。condition 为不带 "and" 的条件表达式
	 * (可用别名 t 或直接写 TABLE_NAME)，可为空串。
	 */
	public static String getTableWithCommentSql(DBType dbType, String schema, String condition) {
		String s = escapeValue(schema);
		String inner;
		switch (dbType) {
		case oracle:
			inner = "SELECT TABLE_NAME, COMMENTS FROM ALL_TAB_COMMENTS WHERE OWNER='" + s + "' AND TABLE_TYPE='TABLE'";
			break;
		case db2:
			inner = "SELECT TABNAME AS TABLE_NAME, REMARKS AS COMMENTS FROM SYSCAT.TABLES WHERE TABSCHEMA='" + s
					+ "' AND TYPE='T'";
			break;
		case sqlserver:
			// Table descriptions are MS_Description extended properties with minor_id 0, which
			// marks the table itself. The LEFT JOIN keeps tables without one, leaving COMMENTS
			// null. The cast turns the sql_variant value into text.
			inner = "SELECT tb.name AS TABLE_NAME, CAST(p.value AS NVARCHAR(4000)) AS COMMENTS FROM sys.tables tb"
					+ " LEFT JOIN sys.extended_properties p ON p.major_id=tb.object_id AND p.minor_id=0"
					+ " AND p.name='MS_Description' WHERE SCHEMA_NAME(tb.schema_id)='" + s + "'";
			break;
		default:
			inner = "SELECT TABLE_NAME, TABLE_COMMENT AS COMMENTS FROM information_schema.TABLES WHERE TABLE_SCHEMA="
					+ mysqlSchema(s) + " AND TABLE_TYPE='BASE TABLE'";
		}
		// The derived table t lets the condition use the aliased TABLE_NAME and COMMENTS the same
		// way on every database. WHERE 1=1 lets it be attached with AND. The parentheses keep an
		// OR inside the condition from widening the filter. For example, "TABLE_NAME LIKE 'A%'"
		// becomes "WHERE 1=1 AND (TABLE_NAME LIKE 'A%')".
		String sql = "SELECT t.TABLE_NAME, t.COMMENTS FROM (" + inner + ") t WHERE 1=1";
		if (StringUtil.isNotBlank(condition)) {
			sql += " AND (" + condition + ")";
		}
		return sql + " ORDER BY t.TABLE_NAME";
	}

	/**
	 * 视图列表，列 TABLE_NAME (视图名), VIEW_DEFINITION。condition 以 " and " 开头，可为空串。
	 */
	public static String getViewSql(DBType dbType, String schema, String condition) {
		String s = escapeValue(schema);
		String sql;
		switch (dbType) {
		case oracle:
			sql = "SELECT VIEW_NAME AS TABLE_NAME, TEXT AS VIEW_DEFINITION FROM ALL_VIEWS WHERE OWNER='" + s + "'";
			break;
		case db2:
			sql = "SELECT VIEWNAME AS TABLE_NAME, TEXT AS VIEW_DEFINITION FROM SYSCAT.VIEWS WHERE VIEWSCHEMA='" + s + "'";
			break;
		case sqlserver:
			sql = "SELECT TABLE_NAME, VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA='" + s + "'";
			break;
		default:
			sql = "SELECT TABLE_NAME, VIEW_DEFINITION FROM information_schema.VIEWS WHERE TABLE_SCHEMA=" + mysqlSchema(s);
		}
		// No ORDER BY is added here, so the condition is the last text of the statement.
		return sql + (condition == null ? "" : condition);
	}

	/**
	 * 表的字段，按字段顺序。列 COLUMN_NAME, NULLABLE (1 可空/0 非空), DATA_TYPE, DATA_LENGTH,
	 * DATA_PRECISION, DATA_SCALE, COLUMN_COMMENT。columnName 为 null 时取全部字段。表名不区分大小写。
	 */
	public static String getColumnsSql(DBType dbType, String schema, String tableName, String columnName) {
		String s = escapeValue(schema);
		String t = escapeValue(tableName);
		String c = columnName == null ? null : escapeValue(columnName);
		switch (dbType) {
		case oracle:
			// Oracle stores unquoted names in upper case, hence UPPER on the table and column
			// values. NULLABLE 'Y' becomes 1. The LEFT JOIN on owner, table and column keeps
			// columns that have no comment.
			return "SELECT c.COLUMN_NAME, DECODE(c.NULLABLE,'Y',1,0) AS NULLABLE, c.DATA_TYPE, c.DATA_LENGTH,"
					+ " c.DATA_PRECISION, c.DATA_SCALE, m.COMMENTS AS COLUMN_COMMENT FROM ALL_TAB_COLUMNS c"
					+ " LEFT JOIN ALL_COL_COMMENTS m ON m.OWNER=c.OWNER AND m.TABLE_NAME=c.TABLE_NAME"
					+ " AND m.COLUMN_NAME=c.COLUMN_NAME WHERE c.OWNER='" + s + "' AND c.TABLE_NAME=UPPER('" + t + "')"
					+ (c == null ? "" : " AND c.COLUMN_NAME=UPPER('" + c + "')") + " ORDER BY c.COLUMN_ID";
		case db2:
			// DATA_PRECISION is a typed NULL, so db2 returns the same seven columns as the other
			// databases.
			return "SELECT COLNAME AS COLUMN_NAME, CASE NULLS WHEN 'Y' THEN 1 ELSE 0 END AS NULLABLE,"
					+ " TYPENAME AS DATA_TYPE, LENGTH AS DATA_LENGTH, CAST(NULL AS INTEGER) AS DATA_PRECISION,"
					+ " SCALE AS DATA_SCALE, REMARKS AS COLUMN_COMMENT FROM SYSCAT.COLUMNS WHERE TABSCHEMA='" + s
					+ "' AND TABNAME=UPPER('" + t + "')" + (c == null ? "" : " AND COLNAME=UPPER('" + c + "')")
					+ " ORDER BY COLNO";
		case sqlserver:
			// Names are compared without UPPER, so matching follows the database collation. Column
			// comments are found by matching the property's minor_id to the column's ColumnId.
			return "SELECT c.COLUMN_NAME, CASE c.IS_NULLABLE WHEN 'YES' THEN 1 ELSE 0 END AS NULLABLE, c.DATA_TYPE,"
					+ " c.CHARACTER_MAXIMUM_LENGTH AS DATA_LENGTH, c.NUMERIC_PRECISION AS DATA_PRECISION,"
					+ " c.NUMERIC_SCALE AS DATA_SCALE, CAST(p.value AS NVARCHAR(4000)) AS COLUMN_COMMENT"
					+ " FROM INFORMATION_SCHEMA.COLUMNS c LEFT JOIN sys.extended_properties p"
					+ " ON p.major_id=OBJECT_ID(c.TABLE_SCHEMA+'.'+c.TABLE_NAME)"
					+ " AND p.minor_id=COLUMNPROPERTY(p.major_id,c.COLUMN_NAME,'ColumnId') AND p.name='MS_Description'"
					+ " WHERE c.TABLE_SCHEMA='" + s + "' AND c.TABLE_NAME='" + t + "'"
					+ (c == null ? "" : " AND c.COLUMN_NAME='" + c + "'") + " ORDER BY c.ORDINAL_POSITION";
		default:
			// UPPER on both sides makes the table and column lookup ignore case whatever case the
			// names were stored in.
			return "SELECT COLUMN_NAME, CASE IS_NULLABLE WHEN 'YES' THEN 1 ELSE 0 END AS NULLABLE, DATA_TYPE,"
					+ " CHARACTER_MAXIMUM_LENGTH AS DATA_LENGTH, NUMERIC_PRECISION AS DATA_PRECISION,"
					+ " NUMERIC_SCALE AS DATA_SCALE, COLUMN_COMMENT FROM information_schema.COLUMNS WHERE TABLE_SCHEMA="
					+ mysqlSchema(s) + " AND UPPER(TABLE_NAME)=UPPER('" + t + "')"
					+ (c == null ? "" : " AND UPPER(COLUMN_NAME)=UPPER('" + c + "')") + " ORDER BY ORDINAL_POSITION";
		}
	}

	/**
	 * 表的主键字段，按键内顺序。列 CONSTRAINT_NAME, COLUMN_NAME。表名不区分大小写。
	 */
	public static String getPrimeKeySqlOfTable(DBType dbType, String schema, String tableName) {
		String s = escapeValue(schema);
		String t = escapeValue(tableName);
		switch (dbType) {
		case oracle:
			// CONSTRAINT_TYPE 'P' selects the primary key, and POSITION orders its columns.
			return "SELECT c.CONSTRAINT_NAME, cc.COLUMN_NAME FROM ALL_CONSTRAINTS c JOIN ALL_CONS_COLUMNS cc"
					+ " ON cc.OWNER=c.OWNER AND cc.CONSTRAINT_NAME=c.CONSTRAINT_NAME WHERE c.CONSTRAINT_TYPE='P'"
					+ " AND c.OWNER='" + s + "' AND c.TABLE_NAME=UPPER('" + t + "') ORDER BY cc.POSITION";
		case db2:
			return "SELECT k.CONSTNAME AS CONSTRAINT_NAME, k.COLNAME AS COLUMN_NAME FROM SYSCAT.KEYCOLUSE k"
					+ " JOIN SYSCAT.TABCONST c ON c.CONSTNAME=k.CONSTNAME AND c.TABSCHEMA=k.TABSCHEMA"
					+ " AND c.TABNAME=k.TABNAME WHERE c.TYPE='P' AND c.TABSCHEMA='" + s + "'"
					+ " AND c.TABNAME=UPPER('" + t + "') ORDER BY k.COLSEQ";
		case sqlserver:
			return "SELECT tc.CONSTRAINT_NAME, k.COLUMN_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc"
					+ " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k ON k.CONSTRAINT_NAME=tc.CONSTRAINT_NAME"
					+ " AND k.TABLE_SCHEMA=tc.TABLE_SCHEMA AND k.TABLE_NAME=tc.TABLE_NAME"
					+ " WHERE tc.CONSTRAINT_TYPE='PRIMARY KEY' AND tc.TABLE_SCHEMA='" + s + "'"
					+ " AND tc.TABLE_NAME='" + t + "' ORDER BY k.ORDINAL_POSITION";
		default:
			// MySQL always names the primary key constraint PRIMARY, so this filter selects only
			// primary key columns.
			return "SELECT CONSTRAINT_NAME, COLUMN_NAME FROM information_schema.KEY_COLUMN_USAGE"
					+ " WHERE CONSTRAINT_NAME='PRIMARY' AND TABLE_SCHEMA=" + mysqlSchema(s)
					+ " AND UPPER(TABLE_NAME)=UPPER('" + t + "') ORDER BY ORDINAL_POSITION";
		}
	}

	/**
	 * 表的索引，一行一个索引字段 (db2 一行一个索引)。列名按各数据库的读取方：
	 * oracle: INDEX_NAME, UNIQUENESS, COLUMN_NAME, COLUMN_POSITION；
	 * mysql: Key_name, Seq_in_index, Column_name, Non_unique ('0'/'1')；
	 * sqlserver: INDNAME, Key_name (主键为 PRIMARY), COLUMN_POSITION, COLUMN_NAME, Non_unique ('0'/'1')；
	 * db2: INDNAME, UNIQUERULE, COLNAMES。
	 */
	public static String getIndexSql(DBType dbType, String schema, String tableName) {
		String s = escapeValue(schema);
		String t = escapeValue(tableName);
		switch (dbType) {
		case oracle:
			return "SELECT i.INDEX_NAME, i.UNIQUENESS, c.COLUMN_NAME, c.COLUMN_POSITION FROM ALL_INDEXES i"
					+ " JOIN ALL_IND_COLUMNS c ON c.INDEX_OWNER=i.OWNER AND c.INDEX_NAME=i.INDEX_NAME"
					+ " WHERE i.TABLE_OWNER='" + s + "' AND i.TABLE_NAME=UPPER('" + t + "')"
					+ " ORDER BY i.INDEX_NAME, c.COLUMN_POSITION";
		case db2:
			// db2 returns one row per index, with all its column names packed into COLNAMES.
			return "SELECT INDNAME, UNIQUERULE, COLNAMES FROM SYSCAT.INDEXES WHERE TABSCHEMA='" + s
					+ "' AND TABNAME=UPPER('" + t + "')";
		case sqlserver:
			// The Key_name and Non_unique columns mirror the mysql shape. Non_unique inverts
			// is_unique, so a unique index gives '0'. OBJECT_ID resolves the table from
			// "schema.table".
			return "SELECT i.name AS INDNAME, CASE i.is_primary_key WHEN 1 THEN 'PRIMARY' ELSE i.name END AS Key_name,"
					+ " ic.key_ordinal AS COLUMN_POSITION, c.name AS COLUMN_NAME,"
					+ " CASE i.is_unique WHEN 1 THEN '0' ELSE '1' END AS Non_unique FROM sys.indexes i"
					+ " JOIN sys.index_columns ic ON ic.object_id=i.object_id AND ic.index_id=i.index_id"
					+ " JOIN sys.columns c ON c.object_id=ic.object_id AND c.column_id=ic.column_id"
					+ " WHERE i.object_id=OBJECT_ID('" + s + "." + t + "') ORDER BY i.name, ic.key_ordinal";
		default:
			// The numeric NON_UNIQUE becomes the text '0' or '1', the same as the sqlserver
			// branch.
			return "SELECT INDEX_NAME AS Key_name, SEQ_IN_INDEX AS Seq_in_index, COLUMN_NAME AS Column_name,"
					+ " CASE NON_UNIQUE WHEN 0 THEN '0' ELSE '1' END AS Non_unique FROM information_schema.STATISTICS"
					+ " WHERE TABLE_SCHEMA=" + mysqlSchema(s) + " AND UPPER(TABLE_NAME)=UPPER('" + t + "')"
					+ " ORDER BY INDEX_NAME, SEQ_IN_INDEX";
		}
	}

	/** mysql 的模式：未给出时为当前库 */
	private static String mysqlSchema(String escapedSchema) {
		// Expects an already escaped value. A blank schema gives the unquoted DATABASE(), so the
		// server uses the current database. "app" gives "'app'".
		return StringUtil.isBlank(escapedSchema) ? "DATABASE()" : "'" + escapedSchema + "'";
	}

	/**
	 * 把参数中的过滤条件拼入 sql。键形如 "f.别名.列名:操作" 或 "f.列名:操作"，操作为
	 * eq(=) ne(<>) gt(>) ge(>=) lt(<) le(<=) like(包含，mysql 时反斜杠按字面匹配) in(逗号分隔的值，值可已带单引号)。
	 * 每个条件写成 " AND 别名.列名 操作 '值'"，值已转义；空值、非 "f." 的键、不认识的操作不产生条件。
	 * sql 中有 ${condition} 时条件替换它 (无条件时替换为空串)，否则条件接在 sql 末尾。
	 */
	public static String makeSqlCondition(Map<String, ?> params, String sql) {
		// Conditions accumulate in the map's iteration order.
		StringBuilder cond = new StringBuilder();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			String key = e.getKey();
			// lastIndexOf takes the operator after the final colon.
			int colon = key.lastIndexOf(':');
			if (!key.startsWith("f.") || colon < 0 || e.getValue() == null) {
				continue;
			}
			// For example, "f.t.NAME:like" gives the column "t.NAME" and the operator "like". A
			// column not matching COLUMN, or a blank value, is dropped.
			String column = key.substring(2, colon);
			String op = key.substring(colon + 1).toLowerCase();
			String value = String.valueOf(e.getValue());
			if (!COLUMN.matcher(column).matches() || StringUtil.isBlank(value)) {
				continue;
			}
			if ("in".equals(op)) {
				StringBuilder list = new StringBuilder();
				for (String v : value.split(",")) {
					v = v.trim();
					// Items already wrapped in quotes are unwrapped and their doubled quotes
					// undone before escapeValue runs, so quoting is not applied twice. For
					// example, "'a''b', c" becomes IN ('a''b','c').
					if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
						v = v.substring(1, v.length() - 1).replace("''", "'");
					}
					list.append(list.length() == 0 ? "'" : ",'").append(escapeValue(v)).append("'");
				}
				cond.append(" AND ").append(column).append(" IN (").append(list).append(")");
			} else if ("like".equals(op)) {
				if (JdbcSupportDAO.getDbType() == DBType.mysql) {
					// The backslash is doubled here and again by escapeValue. The string literal
					// then reads "\\", which LIKE takes as one literal backslash.
					value = value.replace("\\", "\\\\");
				}
				cond.append(" AND ").append(column).append(" LIKE '%").append(escapeValue(value)).append("%'");
			} else {
				// An unknown operator gives a null sign, and no condition is added.
				String sign = "eq".equals(op) ? "=" : "ne".equals(op) ? "<>" : "gt".equals(op) ? ">"
						: "ge".equals(op) ? ">=" : "lt".equals(op) ? "<" : "le".equals(op) ? "<=" : null;
				if (sign != null) {
					cond.append(" AND ").append(column).append(" ").append(sign).append(" '")
							.append(escapeValue(value)).append("'");
				}
			}
		}
		// Every ${condition} occurrence is replaced, with an empty string when there are no
		// conditions.
		if (sql.contains("${condition}")) {
			return sql.replace("${condition}", cond.toString());
		}
		// Appending requires sql to end where " AND ..." is valid, for example after "WHERE 1=1".
		return sql + cond;
	}

	/**
	 * 用输入流的内容更新表中满足 whereClause 的行的 BLOB 字段，返回更新行数。
	 */
	public static int blobUpdate(DataSource dataSource, String tableName, String field, String whereClause,
			InputStream in) throws SQLException {
		// DataSourceUtils reuses a connection bound to the current Spring transaction.
		// releaseConnection closes the connection only when it is not bound.
		Connection conn = DataSourceUtils.getConnection(dataSource);
		try {
			// The table, field and where clause become part of the statement text, and the stream
			// is the single bound parameter.
			PreparedStatement ps = conn.prepareStatement("UPDATE " + tableName + " SET " + field + "=? WHERE "
					+ whereClause);
			try {
				// No length is given, so the driver reads the stream to its end. The stream is
				// left open for the caller.
				ps.setBinaryStream(1, in);
				return ps.executeUpdate();
			} finally {
				// The nested finally blocks close the statement before the connection is released,
				// even when execution fails.
				ps.close();
			}
		} finally {
			DataSourceUtils.releaseConnection(conn, dataSource);
		}
	}

	/** sql 结果的行数 */
	public static long getCount(String sql, JdbcTemplate jdbcTemplate) {
		// The query is wrapped as a derived table with the alias cnt_t, because some databases
		// require derived tables to be named.
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM (" + sql + ") cnt_t", Long.class);
	}

	/**
	 * 转义放入 SQL 单引号字面量的值：单引号写两次；mysql (反斜杠是转义符) 时反斜杠也写两次。
	 */
	public static String escapeValue(String value) {
		// Null passes through unchanged.
		if (value == null) {
			return null;
		}
		// For example, O'Brien becomes O''Brien. For mysql, C:\x also becomes C:\\x.
		String v = value.replace("'", "''");
		if (JdbcSupportDAO.getDbType() == DBType.mysql) {
			v = v.replace("\\", "\\\\");
		}
		return v;
	}
}
