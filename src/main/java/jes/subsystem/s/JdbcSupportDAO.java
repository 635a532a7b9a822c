/*
 * Holds one JdbcTemplate and the DatabaseInfo in static fields that the constructor fills, so code
 * outside Spring injection reaches the system data source through the static getters. Static
 * helpers run arbitrary SQL and reshape the result into column names or a two-column map; the
 * instance methods pass straight through to the same template.
 */
package jes.subsystem.s;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * 系统数据源的 JDBC 访问。构造时 (容器启动) 即设置静态的 JdbcTemplate 与数据库信息，
 * 供静态方法及类初始化时读取它们的类使用。Bean 定义在 applicationContext.xml 中, 先于扫描到的服务创建。
 */
public class JdbcSupportDAO {

	/**
	 * Null until the constructor runs; creating a second instance replaces both fields.
	 */
	private static JdbcTemplate jdbcTemplate;

	private static DatabaseInfo databaseInfo;

	public JdbcSupportDAO(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
		// Opens one connection at start-up; if the database cannot be reached, the exception
		// aborts bean creation.
		databaseInfo = jdbcTemplate.execute(new ConnectionCallback<DatabaseInfo>() {
			public DatabaseInfo doInConnection(Connection conn) throws SQLException, DataAccessException {
				return new DatabaseInfo(conn);
			}
		});
	}

	public static JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public static DatabaseInfo getDatabaseInfo() {
		return databaseInfo;
	}

	public static DBType getDbType() {
		// Returns null instead of throwing when called before start-up.
		return databaseInfo == null ? null : databaseInfo.getDbType();
	}

	/** sql 结果集的列名 (按列顺序) */
	public static List<String> getFieldName(String sql) {
		// Only metadata is read, no rows; labels are aliases where given.
		return jdbcTemplate.query(sql, new ResultSetExtractor<List<String>>() {
			public List<String> extractData(ResultSet rs) throws SQLException, DataAccessException {
				ResultSetMetaData md = rs.getMetaData();
				List<String> names = new ArrayList<String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					names.add(md.getColumnLabel(i));
				}
				return names;
			}
		});
	}

	/** 以结果集第一列为键、第二列为值的 Map */
	public static Map<String, String> queryForValueMapBy2Column(String sql, Object... args) {
		// A repeated first-column value keeps its first position but takes the last value: rows
		// (a,1), (b,2), (a,3) give {a=3, b=2}. Columns past the second are ignored.
		return jdbcTemplate.query(sql, new ResultSetExtractor<Map<String, String>>() {
			public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
				Map<String, String> map = new LinkedHashMap<String, String>();
				while (rs.next()) {
					map.put(rs.getString(1), rs.getString(2));
				}
				return map;
			}
		}, args);
	}

	public List<Map<String, Object>> queryForList(String sql) {
		return jdbcTemplate.queryForList(sql);
	}

	/**
	 * For statements without parameters, such as DDL; nothing is returned.
	 */
	public void executeSql(String sql) {
		jdbcTemplate.execute(sql);
	}
}
