/*
 * Exports one table and its data as an XML document and imports it back. Export builds the whole
 * document in memory, the table name, the DDL from getCreateSql, then one row element per result
 * row, and writes it to the HTTP response. Import parses such a document with DTDs and external
 * entities refused, creates the table when a probe query fails, then inserts each row with its own
 * parameterized INSERT built from the row's col elements. Import reports its outcome as an
 * EasyResult4FormSubmit instead of throwing.
 */
package jes.subsystem.s;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jes.dna.db.manage.FieldTypeManage;
import jes.dna.model.Field;
import jes.dna.model.Table;
import jes.dna.tools.ClassifyByTableName;
import jes.dna.tools.GeneralSqlscript;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.DBType;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Service;

/**
 * 单表的结构及数据导出为 XML 文件、从该文件导入：
 * &lt;table name="表名"&gt;&lt;create&gt;建表语句&lt;/create&gt;&lt;row&gt;&lt;col name="列名"&gt;值&lt;/col&gt;...&lt;/row&gt;...&lt;/table&gt;。
 * 空值的列带 null="true"，二进制列的值为 Base64 并带 binary="true"。
 */
@Service
public class TableDataService {

	private static final Logger logger = Logger.getLogger(TableDataService.class);

	/** 导出表 tableName 的结构及满足条件 query (为空时全部) 的数据，作为 "表名.xml" 下载 */
	public void download(HttpServletResponse response, String tableName, String query) {
		Document doc = DocumentHelper.createDocument();
		final Element root = doc.addElement("table");
		root.addAttribute("name", tableName);
		// The DDL comes first so import can create the table before inserting rows.
		root.addElement("create").addText(getCreateSql(tableName));
		String sql = "SELECT * FROM " + tableName;
		if (query != null && query.trim().length() > 0) {
			// query is a SQL condition, e.g. "ID > 10" gives SELECT * FROM t WHERE ID > 10.
			sql += " WHERE " + query;
		}
		// processRow is called once per row; the metadata is the same each time.
		JdbcSupportDAO.getJdbcTemplate().query(sql, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				ResultSetMetaData md = rs.getMetaData();
				Element row = root.addElement("row");
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Element col = row.addElement("col");
					col.addAttribute("name", md.getColumnLabel(i));
					int type = md.getColumnType(i);
					// Only these binary types are Base64-encoded; every other type, character LOBs
					// included, is read as a string.
					boolean binary = type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY
							|| type == Types.LONGVARBINARY;
					Object value = binary ? rs.getBytes(i) : rs.getString(i);
					// Marking NULL with an attribute keeps it apart from an empty string, which
					// becomes an empty element.
					if (value == null) {
						col.addAttribute("null", "true");
					} else if (binary) {
						col.addAttribute("binary", "true");
						// Raw bytes cannot be carried as XML text, hence Base64.
						col.addText(Base64.getEncoder().encodeToString((byte[]) value));
					} else {
						col.addText((String) value);
					}
				}
			}
		});
		try {
			response.setContentType("application/bin");
			response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(tableName, "UTF-8") + ".xml");
			// The default OutputFormat adds no indentation or line breaks, so text values are
			// written as they are; import reads them untrimmed.
			XMLWriter writer = new XMLWriter(response.getOutputStream(), new OutputFormat());
			writer.write(doc);
			writer.flush();
			response.flushBuffer();
		} catch (IOException e) {
			// Write failures are only logged, and the response may be incomplete.
			logger.error("导出表" + tableName + "失败", e);
		}
	}

	/** 建表语句：mysql 取数据库给出的语句，其他数据库按字段的标准类型生成 */
	private String getCreateSql(String tableName) {
		// MySQL's own statement uses MySQL syntax, so a file exported there creates its table only
		// on MySQL.
		if (JdbcSupportDAO.getDbType() == DBType.mysql) {
			// "Create Table" is the label of the DDL column in the result of SHOW CREATE TABLE.
			return (String) JdbcSupportDAO.getJdbcTemplate().queryForMap("SHOW CREATE TABLE " + tableName).get("Create Table");
		}
		ClassifyByTableName classify = new ClassifyByTableName();
		List<Field> fields = classify.getColumnFeater(tableName);
		for (Field field : fields) {
			// Converts each type name to a standard type before GeneralSqlscript generates DDL
			// from it.
			field.setTypeName(FieldTypeManage.getStandardFieldType(field.getTypeName()));
		}
		Table table = new Table();
		table.setName(tableName);
		table.setFields(fields);
		table.setKey(classify.getColumnKey(tableName));
		return new GeneralSqlscript().createTableSql(table);
	}

	/** 导入 download 生成的文件：表不存在时先建表，再逐行插入数据 */
	@SuppressWarnings("unchecked")
	public EasyResult4FormSubmit importTableDate(InputStream in) {
		try {
			SAXReader reader = new SAXReader();
			// Refusing any DOCTYPE and external entities means parsing never fetches outside
			// resources; a file with a DOCTYPE fails to parse and is reported as an import
			// failure.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Element root = reader.read(in).getRootElement();
			String tableName = root.attributeValue("name");
			JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
			try {
				// Any data-access error from this probe, not only a missing table, leads to
				// running the stored create statement; if that fails too, the exception ends the
				// import.
				jdbcTemplate.execute("select count(*) from " + tableName);
			} catch (DataAccessException e) {
				jdbcTemplate.execute(root.elementText("create"));
			}
			int count = 0;
			// Each row gets its own column list, so rows may name different columns. Example: col
			// A with text "x" and col B with null="true" give INSERT INTO t(A,B) VALUES(?,?) with
			// args ["x", null].
			for (Element row : (List<Element>) root.elements("row")) {
				StringBuilder names = new StringBuilder();
				StringBuilder marks = new StringBuilder();
				List<Object> args = new ArrayList<Object>();
				for (Element col : (List<Element>) row.elements("col")) {
					names.append(names.length() == 0 ? "" : ",").append(col.attributeValue("name"));
					marks.append(marks.length() == 0 ? "?" : ",?");
					// null="true" is checked first, so it takes precedence over binary.
					if ("true".equals(col.attributeValue("null"))) {
						args.add(null);
					} else if ("true".equals(col.attributeValue("binary"))) {
						// Trimmed because the basic Base64 decoder rejects surrounding whitespace
						// and line breaks.
						args.add(Base64.getDecoder().decode(col.getText().trim()));
					} else {
						// Plain text is kept untrimmed so leading and trailing spaces survive the
						// round trip.
						args.add(col.getText());
					}
				}
				// Rows inserted before a failing one stay inserted unless an enclosing transaction
				// rolls them back; the failure result does not say how many went in.
				jdbcTemplate.update("INSERT INTO " + tableName + "(" + names + ") VALUES(" + marks + ")", args.toArray());
				count++;
			}
			return new EasyResult4FormSubmit(true, "表" + tableName + "导入" + count + "条数据");
		} catch (Exception e) {
			logger.error("导入表数据失败", e);
			// Every failure, whether parse, DDL or insert, becomes a false result carrying the
			// exception message.
			return new EasyResult4FormSubmit(false, "导入失败:" + e.getMessage());
		}
	}
}
