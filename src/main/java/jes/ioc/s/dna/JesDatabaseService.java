/*
 * Spring service that compares a live database schema with an XML description of tables, builds or
 * runs the SQL that closes the gap, and exports schema, views and table data as XML downloads.
 * Schema is read through JdbcSupportDAO's template and database info, with ClassifyByTableName
 * supplying columns, keys and rows and a per-database GeneralDataBaseSql supplying indexes;
 * notContaince turns one table into a <table> element, and exportToXml gathers those elements.
 * Uploaded XML is parsed through createReader. compareXml yields a Difference, which
 * differenceToList flattens into display rows; createSqlscript and executeSqlScript act on one row
 * by its differenceType label, while allSqlscript writes paired update and restore scripts into a
 * zip. Configuration items of subsystem DNA choose which table prefixes are left out of the schema
 * export and which are included in the data export.
 */
package jes.ioc.s.dna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletResponse;

import jes.dna.db.manage.DataBaseSqlManage;
import jes.dna.db.manage.FieldTypeManage;
import jes.dna.db.manage.GeneralDataBaseSql;
import jes.dna.model.Difference;
import jes.dna.model.DifferenceOfField;
import jes.dna.model.DifferenceOfTable;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.dna.tools.AnalyzeXML;
import jes.dna.tools.ClassifyByTableName;
import jes.dna.tools.CompareForTable;
import jes.dna.tools.GeneralSqlscript;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.entity.SubSystemConfig;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.DBType;
import jes.subsystem.dao.SubSystemConfigMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.ZipUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 
 * ClassName: JesDatabaseService <br/>
 * Function: dna服务. <br/>
 *
 */
@Service
public class JesDatabaseService {
	private static final Logger logger = Logger.getLogger(JesDatabaseService.class);
	/**
	 * Shared XML helper used to parse uploaded documents, build SQL from them and stream generated
	 * documents to the response.
	 */
	AnalyzeXML analyzeXML = new AnalyzeXML();
	@Autowired
	private SubSystemConfigMapper subSystemConfigMapper;
	/**
	 * Shared helper that groups table names and reads a table's columns, primary key and row data
	 * by name.
	 */
	ClassifyByTableName tableNameClassify = new ClassifyByTableName();
	/**
	 * Id of the tree root; group nodes whose name has no '_', and the view group, hang from it.
	 */
	private static final String ROOT = "__ROOT__";

	/**
	 * getJesDataTables:(根据表名字称生成数据库表的分组信息). <br/>
	 *
	 * @return
	 */
	public TreeModel getJesDataTables() {
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		// 获取表

		List<Map<String, Object>> tables =
				jdbcTemplate.queryForList(JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(),
						databaseInfo.getSchema(), ""));
		// 获取视图
		List<Map<String, Object>> views =
				jdbcTemplate.queryForList(JdbcUtil.getViewSql(JdbcSupportDAO.getDbType(),
						databaseInfo.getSchema(), ""));
		// 获取初始化表
		List<String> intTables =
				jdbcTemplate.queryForList(
						"SELECT INFO_KEY FROM jes_dev_info WHERE INFO_TYPE='TABLE_NEED_INIT_DATA' AND SS_ID='DNA'",
						String.class);

		// Parents are added before their children and are referenced by id: first the root, then
		// one group per classified name with its tables, then the view group with its views.
		TreeModel tm = new TreeModel();
		// 根节点
		TreeNodeModel root = new TreeNodeModel();
		root.setId(ROOT);
		root.setExpanded(true);
		// Root label is the connection URL followed by the schema in brackets, e.g. 'url[SCHEMA]'.
		root.setText(databaseInfo.getUrl() + "[" + databaseInfo.getSchema() + "]");
		tm.addNode(root, null);
		// 根据名字分组
		List<String> tableNames = tableNameClassify.getTableNameClassify(tables);
		for (String tName : tableNames) {
			CheckedTreeNodeModel m2 = new CheckedTreeNodeModel();
			// A group name containing '_' becomes a subgroup under the node with id 'dis_', which
			// is the group for name 'dis', and is labelled by its second segment, e.g. 'dis_abc'
			// shows 'abc'; other names become direct children of the root.
			if (tName.contains("_")) {
				m2.setId(tName + "_");
				m2.setText(tName.split("_")[1]);
				m2.setChecked(false);
				tm.addNode(m2, "dis_");
			} else {
				m2.setChecked(false);
				m2.setId(tName + "_");
				m2.setText(tName);
				tm.addNode(m2, ROOT);
			}

			// A table joins a group when its first two '_' segments equal the group name, or when
			// its first segment alone does and the group is not 'dis'; e.g. 'jes_dev_info' matches
			// group 'jes_dev' and also group 'jes', so it can be listed under both.
			for (Map<String, Object> table : tables) {
				String[] str = table.get("TABLE_NAME").toString().split("_");
				if (str.length > 1 && tName.equals(str[0] + "_" + str[1])
						|| !tName.equals("dis") && tName.equals(str[0])) {
					CheckedTreeNodeModel m3 = new CheckedTreeNodeModel();
					// Pre-checked when the lowercased table name is among the INFO_KEY values
					// flagged TABLE_NEED_INIT_DATA for DNA, so the stored keys only match in lower
					// case.
					m3.setChecked(intTables.contains(table.get("TABLE_NAME").toString()
							.toLowerCase()));
					m3.setId(table.get("TABLE_NAME").toString());
					m3.setText(table.get("TABLE_NAME").toString());
					tm.addNode(m3, tName + "_");
				}
			}
		}
		// Views are collected under a separate unchecked group attached to the root.
		CheckedTreeNodeModel m = new CheckedTreeNodeModel();
		m.setId("view_node");
		m.setText("视图");
		m.setChecked(false);
		tm.addNode(m, ROOT);
		for (Map<String, Object> view : views) {
			CheckedTreeNodeModel m4 = new CheckedTreeNodeModel();
			// View ids carry a trailing '_' like group ids, while table nodes use the bare table
			// name as id.
			m4.setId(view.get("TABLE_NAME") + "_");
			m4.setText(view.get("TABLE_NAME").toString());
			m4.setChecked(false);
			tm.addNode(m4, "view_node");
		}
		return tm;
	}

	/**
	 * getTableColumn:获取jes_dna_db有关表的所有字段信息. <br/>
	 *
	 * @param responseBody
	 * @return
	 */
	public List<Field> getTableColumn(String responseBody) {
		// Column details for one table; notContaince and getDataBaseTable both read fields through
		// here.
		return tableNameClassify.getColumnFeater(responseBody);
	}

	/**
	 * getTableColumnKey:获取jes_dna_db有关表的主键信息. <br/>
	 *
	 * @param responseBody
	 * @return
	 */
	public Key getTableColumnKey(String responseBody) {
		// Primary key of one table; notContaince treats a null result as no primary key.
		return tableNameClassify.getColumnKey(responseBody);
	}

	public String exportToXml(HttpServletResponse response) {
		// Timestamp to the second keeps successive export file names distinct.
		String fileName = "jes_dna_" + DateUtil.getNow("yyMMddHHmmss");
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		Document doc = DocumentHelper.createDocument();
		Element element = doc.addElement("database");
		// XML中头文件信息
		xmlHeardInfo(databaseInfo, element);
		// 从配置项获取条件
		List<SubSystemConfig> configs = subSystemConfigMapper.getAll("DNA");
		// If several DNA_TABLE_PREFIX items exist the last one wins; with none the value stays
		// null and no table is excluded.
		String itemValue = null;
		for (SubSystemConfig config : configs) {
			if (config.getItemId().equals("DNA_TABLE_PREFIX")) {
				itemValue = config.getItemValue();
			}
		}
		// The prefixes become NOT LIKE clauses appended to the table query, so matching tables are
		// left out of the export.
		String condition = getQueryCondition(databaseInfo.getDbType(), itemValue);
		List<Map<String, Object>> tables =
				jdbcTemplate.queryForList(JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(),
						databaseInfo.getSchema(), condition));
		for (Map<String, Object> table : tables) {// 遍历所有表
			String tableName = table.get("TABLE_NAME").toString();
			// Each remaining table becomes one <table> element under the root.
			notContaince(element, tableName);
		}
		return analyzeXML.generalXmlFile(doc, fileName, response);
	}

	/**
	 * 
	 * getQueryCondition:(通过数据库查询条件). <br/>
	 *
	 * @return
	 */
	public String getQueryCondition(DBType dbType, String itemValue) {
		StringBuffer sb = new StringBuffer();
		String column = "TABLE_NAME";
		// The DB2 catalog names the column TABNAME; other database types use TABLE_NAME.
		if (dbType.equals(DBType.db2)) {
			column = "TABNAME";
		}
		// A null or empty value yields an empty string, meaning no extra filter.
		if (null != itemValue && !itemValue.equals("")) {
			// Each comma-separated prefix keeps at most its first two '_' segments:
			// 'jes_dev_x,sys' on a non-DB2 database gives " AND TABLE_NAME NOT LIKE('jes_dev%')
			// AND TABLE_NAME NOT LIKE('sys_%')". Inside LIKE, '_' also matches any single
			// character.
			String[] s = itemValue.split(",");
			for (String st : s) {
				String[] k = st.split("_");
				if (k.length > 1) {
					sb.append(" AND " + column + " NOT LIKE('" + k[0] + "_" + k[1] + "%')");
				} else {
					sb.append(" AND " + column + " NOT LIKE('" + k[0] + "_%')");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Inclusive counterpart of getQueryCondition, always on TABLE_NAME: 'jes_dev,sys' gives " AND
	 * (TABLE_NAME LIKE('jes_dev%') OR TABLE_NAME LIKE('sys_%'))", and null yields an empty string,
	 * so no filter.
	 */
	public String getQueryLike(String itemValue) {
		StringBuffer sb = new StringBuffer();
		if (null != itemValue) {
			String[] s = itemValue.split(",");
			for (String st : s) {
				String[] k = st.split("_");
				// The first prefix opens the group with ' AND (' and later ones are joined with '
				// OR '; the closing parenthesis is appended once the loop ends.
				sb.append(sb.length() == 0 ? " AND (" : " OR ");
				if (k.length > 1) {
					sb.append("TABLE_NAME LIKE('" + k[0] + "_" + k[1] + "%')");
				} else {
					sb.append("TABLE_NAME LIKE('" + k[0] + "_%')");
				}
			}
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 *
	 * xmlHeardInfo:(XML中头文件信息). <br/>
	 *
	 */
	public void xmlHeardInfo(DatabaseInfo databaseInfo, Element element) {
		// 生成xml标签库
		Element exportInfo = element.addElement("exportInfo");
		// Builds the <exportInfo> block holding creation time, database product name, URL and
		// user.
		Element createTime = exportInfo.addElement("createTime");
		createTime.addText(DateUtil.getNowTime());
		Element databaseName = exportInfo.addElement("databaseName");
		databaseName.addText(databaseInfo.getProductName());
		Element url = exportInfo.addElement("url");
		url.addText(databaseInfo.getUrl());
		Element username = exportInfo.addElement("userName");
		// Only the part before the first '@' is kept, e.g. 'app@host' becomes 'app'.
		username.addText(databaseInfo.getUserName().split("@")[0]);
	}

	/**
	 * Renders the table named by responseBody as a <table> element: an optional comment, one
	 * <field> per column, one <key> element, then one <index> element per indexed column.
	 */
	public void notContaince(Element element, String responseBody) {
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		String sql = null;
		// The comment query filters on TABLE_NAME equal to the given name; the comment attribute
		// is written only when the first returned row has a non-blank COMMENTS value.
		sql =
				JdbcUtil.getTableWithCommentSql(databaseInfo.getDbType(), databaseInfo.getSchema(),
						"TABLE_NAME='" +responseBody+"'");
		List<Map<String, Object>> tablesComments = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		// 通过属性值，取出相关表和主键相关字段
		Element table = element.addElement("table");
		table.addAttribute("name", responseBody);// 表名
		if (tablesComments != null
				&& tablesComments.size() > 0
				&& StringUtil.isNotBlank((String) tablesComments.get(0).get("COMMENTS"))) {
			table.addAttribute("comment",(String) tablesComments.get(0).get("COMMENTS"));// 表注释
		}
		List<Field> fields = getTableColumn(responseBody);
		for (Field field : fields) {
			Element colum = table.addElement("field");
			colum.addAttribute("name", field.getColumnName());// 列名
			// Type is written in the standard form that FieldTypeManage derives from the column's
			// type name.
			colum.addAttribute("type", FieldTypeManage.getStandardFieldType(field
					.getTypeName()));// 类型
			// 大小
			if (field.getPrecision() > 0) {
				// Size prefers precision when it is positive, e.g. precision 10 gives size 10; a
				// precision of 0 falls back to the column size.
				colum.addAttribute("size", field.getPrecision() + "");
			} else {
				colum.addAttribute("size", field.getSize() + "");
			}
			// 有效数字位数
			if (field.getScale() > 0) {
				// decimalDigits is written only for a positive scale, so columns with scale 0 omit
				// it.
				colum.addAttribute("decimalDigits", field.getScale() + "");
			}
			// 是否为空
			colum.addAttribute("nullable", field.getNullable() + "");
			if (StringUtil.isNotBlank(field.getRemark())) {
				// 增加字段注释
				colum.addAttribute("comment", field.getRemark());
			}
		}
		// The <key> element is always added; it stays empty when no primary key is found and
		// otherwise holds the text 'name:fields'.
		Element primaryKey = table.addElement("key");// 表主键
		Key k = getTableColumnKey(responseBody);
		String fields2 = "";
		if (null != k) {
			fields2 = k.getName();
			primaryKey.addText(k.getName() + ":" + k.getFields());
		}
		Map<String, TableIndex> indexs = getIndex(responseBody);
		if (indexs != null) {
			for (Entry<String, TableIndex> entry : indexs.entrySet()) {
				String indexName = entry.getKey();
				TableIndex tableIndex = entry.getValue();
				// An index spanning several columns produces one <index> element per column, each
				// repeating the index name and uniqueness and carrying the column map key as
				// ordinal_position; the rows regroup by name.
				for (Entry<Integer, String> cl : tableIndex.getColumnMap().entrySet()) {
					Element primaryKeyRow = table.addElement("index");// 索引
					primaryKeyRow.addAttribute("name", indexName);// 索引名
					primaryKeyRow.addAttribute("unique", String.valueOf(tableIndex.isUnique()));
					primaryKeyRow.addAttribute("ordinal_position", cl.getKey().toString());
					primaryKeyRow.addAttribute("column", cl.getValue());
				}

			}
		}
	}

	/**
	 * Chooses the SQL helper by the string form of the connected database's DBType and asks it for
	 * the table's indexes, keyed by index name.
	 */
	private Map<String, TableIndex> getIndex(String tablename) {
		DBType dbType = JdbcSupportDAO.getDatabaseInfo().getDbType();
		return DataBaseSqlManage.getGeneralDataBaseSql(dbType + "").getIndex(tablename);
	}

	/**
	 * Every external entity or DTD reference resolves to empty content, so parsing never loads the
	 * referenced resource; every method here that reads uploaded XML parses it through this
	 * reader.
	 */
	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}

	/**
	 *
	 * compareXml:对XMl文件中的表于现有表信息进行比较. <br/>
	 *
	 * @param inputStream
	 * @return
	 *
	 */
	public Difference compareXml(InputStream inputStream) {
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		Document document = null;
		List<String> tables = new ArrayList<>();
		// 获取库中的表在XML中做对其
		tables =
				JdbcSupportDAO.getJdbcTemplate()
						.queryForList(
								JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(),
										databaseInfo.getSchema(), ""), String.class);
		SAXReader reader = createReader();
		Difference allDifferences = null;
		CompareForTable compareForTable = new CompareForTable();
		try {
			// Live table names are read first; CompareForTable matches them against the tables
			// parsed from the XML, using the database type recorded in that XML.
			document = reader.read(inputStream);
			String dbType = analyzeXML.getXMlDBtype(document);
			allDifferences =
					compareForTable.compareWithTables(tables, analyzeXML.getXMLTable(document),
							dbType);
		} catch (DocumentException e) {
			// A malformed document is only logged, so the caller receives null.
			logger.error("compareXml(InputStream)", e);
		}
		if (null == allDifferences) {
			return null;
		}
		return allDifferences;
	}

	/**
	 *
	 * getDataBaseTable:创建的专门获取表结构的方法. <br/>
	 *
	 * @return
	 *
	 */
	public List<Table> getDataBaseTable() {
		// 创建表list
		List<Table> tables = new ArrayList<>();
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();

		Connection connection = null;

		try {
			// The connection is opened inside the try and released in finally; if opening it
			// throws SQLException, the error is logged and the empty list is returned.
			connection = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
			List<Map<String, Object>> tabless =
					jdbcTemplate.queryForList(JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(),
							databaseInfo.getSchema(), ""));

			for (Map<String, Object> table : tabless) {

				// Each Table gathers fields, primary key and indexes through the same helpers the
				// XML export uses.
				Table ta = new Table();
				String tableName = table.get("TABLE_NAME").toString();
				ta.setName(tableName);// 表名
				ta.setFields(getTableColumn(tableName));
				ta.setKey(getTableColumnKey(tableName));
				ta.setIndex(getIndex(tableName));
				tables.add(ta);
			}

		} catch (SQLException e) {
			logger.error("获取数据库连接失败！", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					logger.error(connection + "关闭异常！", e);
				}
			}

		}

		return tables;
	}

	/**
	 *
	 * differenceToList:(将从XML和数据库比较得到的差异情况，转换为json放在前台展示). <br/>
	 *
	 */
	public List<Map<String, String>> differenceToList(Difference difference) {
		// Rows go in a fixed order: one row holding only the nextCompare flag, then one row per
		// extra XML table, then for each compared table its key, extra-field, field and index
		// differences.
		List<Map<String, String>> filed = new ArrayList<Map<String, String>>();
		List<DifferenceOfTable> differenceOfTable = difference.getDifferenceOfTable();
		Map<String, String> nextCompare = new HashMap<String, String>();
		nextCompare.put("nextCompare", String.valueOf(difference.isNextCompare()));
		filed.add(nextCompare);
		// 多出表的差异数据
		List<Table> tablesExt = difference.getMoreTables2();
		for (Table tdiff : tablesExt) {
			Map<String, String> field = new HashMap<String, String>();
			// Extra-table names are lowercased, while the other rows keep the name returned by
			// getTable2.
			field.put("tableName", tdiff.getName().toLowerCase());
			field.put("differenceType", "多出表");
			filed.add(field);
		}
		for (DifferenceOfTable differenceofTable : differenceOfTable) {
			// 主键差异
			if (!differenceofTable.isKeyEquals()) {// 如果true 表示主键相等，判断主键是否一致
				// getKey2 fills keyXml and getKey1 fills keySys, each as 'name:fields'; a null key
				// simply leaves its entry out of the row.
				Map<String, String> field = new HashMap<String, String>();
				field.put("tableName", differenceofTable.getTable2().getName());
				if (null != differenceofTable.getKey2()) {
					field.put("keyXml", differenceofTable.getKey2().getName() + ":"
							+ differenceofTable.getKey2().getFields());
				}
				if (null != differenceofTable.getKey1()) {
					field.put("keySys", differenceofTable.getKey1().getName() + ":"
							+ differenceofTable.getKey1().getFields());
				}
				field.put("differenceType", "主键差异");
				filed.add(field);
			}

			// 字段多余差异
			List<Field> moreFieldsOfTable2 = differenceofTable.getMoreFieldsOfTable2();
			for (Field mf : moreFieldsOfTable2) {
				Map<String, String> field = new HashMap<String, String>();
				field.put("tableName", differenceofTable.getTable2().getName());
				field.put("columnName", mf.getColumnName());
				field.put("differenceType", "多出字段");
				filed.add(field);
			}

			// 字段差异存入field
			List<DifferenceOfField> differenceOfFields = differenceofTable.getDifferenceOfFields();
			for (DifferenceOfField differenceOf : differenceOfFields) {
				Map<String, String> diff = getDifferenceOfField(differenceofTable, differenceOf);
				filed.add(diff);
			}

			// 索引差异存入field
			Map<String, TableIndex> index = differenceofTable.getIndexdiff();
			// Each differing index becomes its own row through getDiffIndex.
			for (Entry<String, TableIndex> diffindex : index.entrySet()) {
				filed.add(getDiffIndex(differenceofTable, diffindex));
			}
		}

		// Lists longer than 200 rows are cut to their first 100, so 250 rows return 100 while 180
		// rows return all 180; the nextCompare row stays first either way.
		if (filed.size() > 200) {
			return filed.subList(0, 100);
		}
		return filed;
	}

	/**
	 * 
	 * getDiffIndex:(获取索引差异Map). <br/>
	 *
	 * @param differenceofTable
	 * @param diffindex
	 * @return
	 */
	private Map<String, String> getDiffIndex(DifferenceOfTable differenceofTable,
			Entry<String, TableIndex> diffindex) {
		Map<String, String> field = new HashMap<String, String>();
		field.put("tableName", differenceofTable.getTable2().getName());
		field.put("indexName", diffindex.getKey());
		field.put("differenceType", "缺少索引");
		// The prefix is 'UNIQUE:(' or 'NONUNIQUE:(' depending on the index's uniqueness flag.
		String index = (diffindex.getValue().isUnique() ? "UNIQUE" : "NONUNIQUE") + ":(";
		for (Entry<Integer, String> dd : diffindex.getValue().getColumnMap().entrySet()) {
			index += dd.getValue() + ",";
		}
		// Columns were appended each followed by a comma, and substring drops the last character
		// before ')' is added, so a unique index on a and b gives 'UNIQUE:(a,b)'.
		field.put("diffIndex", index.substring(0, index.length() - 1) + ")");
		return field;
	}

	/**
	 *
	 * getDifferenceOfField:(DifferenceOfField转为Map). <br/>
	 *
	 * @param differenceofTable
	 * @param differenceOf
	 * @return
	 */
	public Map<String, String> getDifferenceOfField(DifferenceOfTable differenceofTable,
			DifferenceOfField differenceOf) {
		Map<String, String> field = new HashMap<String, String>();
		// field1 is the live column and field2 the XML column, matching the Sys and Xml keys of
		// the row.
		Field field1 = differenceOf.getField1();
		Field field2 = differenceOf.getField2();
		field.put("tableName", differenceofTable.getTable2().getName());
		field.put("columnName", field2.getColumnName());
		String typexml = field2.getTypeName();
		// The XML type is checked literally: BLOB and CLOB get no suffix, and other types get the
		// size suffix that GeneralDataBaseSql.getNumber builds from size, scale and type.
		if (typexml.equals("BLOB") || typexml.equals("CLOB")) {
			field.put("typeXml", typexml);
		} else {
			field.put("typeXml", typexml
					+ GeneralDataBaseSql.getNumber(field2.getSize(), field2.getScale(),
							field2.getTypeName()));
		}
		field.put("nullableXml", field2.getNullable() + "");
		String typesys = field1.getTypeName();
		// The live type is first converted to the standard form, so a database-specific
		// large-object type name is recognised before deciding on a suffix.
		if (FieldTypeManage.getStandardFieldType(typesys).matches("CLOB|BLOB")) {
			field.put("typeSys", typesys);
		} else {
			field.put("typeSys", typesys
					+ GeneralDataBaseSql.getNumber(field1.getSize(), field1.getScale(),
							field1.getTypeName()));
		}
		field.put("nullableSys", field1.getNullable() + "");
		field.put("differenceType", "字段差异");
		return field;
	}

	/**
	 *
	 * createSqlscript:(根据差异类型生成SQL语句). <br/>
	 *
	 * @return
	 *
	 */
	public EasyResult4FormSubmit createSqlscript(InputStream in, String tableName,
			String differenceType, String xmlType, String sysType, String keySys,
			String columnName, String xmlNullable, String sysNullable, String keyXml,
			String indexName, String colum) {
		EasyResult4FormSubmit er = new EasyResult4FormSubmit();
		Document document = null;
		SAXReader reader = createReader();
		try {
			// The upload is parsed once; each branch passes it, or only the row's values, to
			// AnalyzeXML to build SQL text that is returned in msg and not executed.
			document = reader.read(in);
			if (differenceType.equals("多出表")) {
				String sql = analyzeXML.generalMoreTableSQL(tableName, document, null);
				er.setMsg(sql);
			} else if (differenceType.equals("多出字段")) {
				String sql =
						analyzeXML.generalMoreFieldSQL(tableName, columnName, xmlNullable,
								sysNullable, document, null);
				er.setMsg(sql);
			} else if (differenceType.equals("字段差异")) {
				String sql =
						analyzeXML.generalModityFieldSQL(tableName, columnName, xmlType, sysType,
								xmlNullable, sysNullable);
				er.setMsg(sql);
			} else if (differenceType.equals("主键差异")) {
				String sql = analyzeXML.generalModityKeySQL(tableName, keyXml, keySys);
				er.setMsg(sql);
			} else if (differenceType.equals("缺少字段")) {
				String sql = analyzeXML.generalDelFieldSQL(tableName, columnName);
				er.setMsg(sql);
			} else if (differenceType.equals("缺少主键")) {
				String sql = analyzeXML.generalDelKeySQL(tableName, keyXml);
				er.setMsg(sql);
			} else if (differenceType.equals("缺少表")) {
				String sql = analyzeXML.generalDelTableSQL(tableName);
				er.setMsg(sql);
			} else if (differenceType.equals("缺少索引")) {
				String sql = analyzeXML.generalCreateIndexSQL(tableName, indexName, colum);
				er.setMsg(sql);
			}
			// A label matching no branch leaves msg unset but still reports success.
			er.setSuccess(true);
		} catch (DocumentException e) {
			logger.warn("createSqlscript(String, String, String, String, String, String, String)", e);
			// Only a parse failure reports failure.
			er.setSuccess(false);
		}

		return er;
	}

	/**
	 *
	 * allSqlscript:(将配置文件支持的表差异语句全部输出). <br/>
	 *
	 * @param response
	 * @param in
	 *
	 */
	public void allSqlscript(HttpServletResponse response, InputStream in) {
		Writer writeUpdate = null;
		Writer writeRestore = null;
		DBType dbType = JdbcSupportDAO.getDbType();
		String userName = JdbcSupportDAO.getDatabaseInfo().getUserName();
		GeneralSqlscript generalSqlscript = new GeneralSqlscript();

		InputStream in2 = null;
		// Scripts are staged in a dnaTemp folder under the temp path, and the zip is later read
		// from that same temp path.
		String inPath = FileUtil.TEMP_PATH_NAME + File.separator;
		String tempFolderPath = inPath + "dnaTemp";
		File tempFolder = new File(tempFolderPath);
		try {
			Difference difference = compareXml(in);
			if (null == difference) {
				// A document that compareXml could not process is answered with HTTP 400.
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			List<Table> tables = difference.getMoreTables2();
			List<DifferenceOfTable> differenceOfTables = difference.getDifferenceOfTable();
			if (!tempFolder.exists()) {
				tempFolder.mkdir();
			}
			// Each statement written to the update file is paired with its reverse in the restore
			// file, written at the same point.
			File fileUpdate =
					new File(tempFolderPath + File.separator + "表结构更新"
							+ DateUtil.getNow("yyyyMMddHHmmss") + ".sql");
			File fileRestore =
					new File(tempFolderPath + File.separator + "表结构恢复"
							+ DateUtil.getNow("yyyyMMddHHmmss") + ".sql");
			// Both scripts are written in GBK encoding.
			writeUpdate = new OutputStreamWriter(new FileOutputStream(fileUpdate), "GBK");
			writeRestore = new OutputStreamWriter(new FileOutputStream(fileRestore), "GBK");
			// 多出表的相关表结构
			for (Table tab : tables) {// 生成建表语句
				writeUpdate.write(generalSqlscript.createTableSql(tab) + ";\r\n");
				// 恢复语句删除表
				writeRestore.write(generalSqlscript.deleteTable(tab.getName()) + "\r\n");
			}
			for (DifferenceOfTable differenceOfTable : differenceOfTables) {
				String tablename = differenceOfTable.getTable2().getName();
				List<Field> moreFieldsOfTable2 = differenceOfTable.getMoreFieldsOfTable2();
				List<DifferenceOfField> differenceOfFields = differenceOfTable.getDifferenceOfFields();
				Map<String, TableIndex> indexs = differenceOfTable.getIndexdiff();
				Key key2 = differenceOfTable.getKey2();
				Key key1 = differenceOfTable.getKey1();
				// key2 comes from the XML and key1 from the database. A missing or different live
				// key is changed to key2 and restored to key1; with no XML key, a live key is
				// dropped and re-added on restore; with neither, nothing is written.
				if (null != key2) {
					if (null == key1 || !key2.equals(key1)) {
						String keysql = generalSqlscript.modityKeySql(tablename, key2, key1); // 主键更新语句
						writeUpdate.write(keysql + "\r\n");
						// 恢复主键
						String keysql2 = generalSqlscript.modityKeySql(tablename, key1, key2);
						writeRestore.write(keysql2 + "\r\n");
						// On DB2 each structural change is followed by a 'reorg table USER.table;'
						// line in both scripts, using the uppercased user name as qualifier.
						if (dbType.equals(DBType.db2)) {
							writeUpdate.write("reorg table " + userName.toUpperCase() + "."
									+ tablename + ";" + "\r\n");
							writeRestore.write("reorg table " + userName.toUpperCase() + "."
									+ tablename + ";" + "\r\n");
						}
					}
				} else {
					if (null != key1) {
						String keysql = generalSqlscript.getDropKeySql(tablename, key1);
						writeUpdate.write(keysql + "\r\n");
						String keysql2 = generalSqlscript.getAddKeySql(tablename, key1);
						writeRestore.write(keysql2 + "\r\n");
						if (dbType.equals(DBType.db2)) {
							writeUpdate.write("reorg table " + userName.toUpperCase() + "."
									+ tablename + ";" + "\r\n");
							writeRestore.write("reorg table " + userName.toUpperCase() + "."
									+ tablename + ";" + "\r\n");
						}
					}
				}
				// Extra XML columns are added in the update script and deleted in the restore
				// script.
				for (Field field : moreFieldsOfTable2) {
					String addCoulmnSql = generalSqlscript.addCoulmnSql(tablename, field);
					writeUpdate.write(addCoulmnSql + "\r\n");
					String delCoulmnSql = generalSqlscript.deleteField(tablename, field.getColumnName());
					writeRestore.write(delCoulmnSql + "\r\n");
					if (dbType.equals(DBType.db2)) {
						writeUpdate.write("reorg table " + userName.toUpperCase() + "."
								+ tablename + ";" + "\r\n");
						writeRestore.write("reorg table " + userName.toUpperCase() + "."
								+ tablename + ";" + "\r\n");
					}
				}
				// Differing columns are changed toward the XML definition, and the restore script
				// carries the statement that reverts them.
				for (DifferenceOfField do2 : differenceOfFields) {
					Field field2 = do2.getField2();
					Field field1 = do2.getField1();
					// 生成表字段变更语句
					String sql = generalSqlscript.modityCoulmnSql(tablename, field1, field2);
					writeUpdate.write(sql + "\r\n");
					String sql2 = generalSqlscript.restoreCoulmnSql(tablename, field1, field2);
					writeRestore.write(sql2 + "\r\n");
					if (dbType.equals(DBType.db2)) {
						writeUpdate.write("reorg table " + userName.toUpperCase() + "."
								+ tablename + ";" + "\r\n");
						writeRestore.write("reorg table " + userName.toUpperCase() + "."
								+ tablename + ";" + "\r\n");
					}
				}
				if (indexs != null) {
					for (Entry<String, TableIndex> index : indexs.entrySet()) {
						// 索引差异
						String indexName = index.getKey();
						boolean unique = index.getValue().isUnique();
						// add index
						String sql = "CREATE ";
						// drop
						String sql2 = "ALTER TABLE " + differenceOfTable.getTable2().getName() + " DROP INDEX " + indexName;
						if (unique) {
							sql += "UNIQUE ";
						}
						// For unique index idx on t(a,b) the update line is 'CREATE UNIQUE  INDEX
						// idx ON t(a,b);' and the restore line is 'ALTER TABLE t DROP INDEX idx;';
						// the trailing comma of the column list is cut before ')'.
						sql += " INDEX " + indexName + " ON " + differenceOfTable.getTable2().getName() + "(";

						for (Entry<Integer, String> columns : index.getValue().getColumnMap().entrySet()) {
							sql += columns.getValue() + ",";
						}
						sql = sql.substring(0, sql.length() - 1) + ")";
						writeUpdate.write(sql + ";\r\n");
						writeRestore.write(sql2 + ";\r\n");
						if (dbType.equals(DBType.db2)) {
							writeUpdate.write("reorg table " + userName.toUpperCase() + "."
									+ tablename + ";" + "\r\n");
							writeRestore.write("reorg table " + userName.toUpperCase() + "."
									+ tablename + ";" + "\r\n");
						}
					}
				}
			}
			// Writers are flushed before zipping so the archive holds the complete scripts; they
			// are closed in finally.
			if (writeUpdate != null) {
				try {
					writeUpdate.flush();
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
			if (writeRestore != null) {
				try {
					writeRestore.flush();
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
			// ZipUtil archives the staging folder, and the archive is then streamed to the client
			// as dnaTemp.zip.
			ZipUtil.zip("", "", tempFolderPath);
			response.addHeader("Content-Disposition", "attachment;filename=dnaTemp.zip");
			in2 = new FileInputStream(inPath + File.separator + "dnaTemp.zip");
			IOUtil.copy(in2, response.getOutputStream());
			response.flushBuffer();

		} catch (Exception e) {
			// Any failure, including I/O on the response, is only logged.
			logger.error("allSqlscript(HttpServletResponse, String)", e);
		} finally {
			if (writeUpdate != null) {
				try {
					writeUpdate.close();
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
			if (writeRestore != null) {
				try {
					writeRestore.close();
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
			try {
				// The caller's input stream is closed here as well.
				in.close();
			} catch (IOException e) {
				logger.error(in + "关闭异常！", e);
			}
			if (in2 != null) {
				try {
					in2.close();
					// The staging folder and zip are removed only when the zip was opened for
					// reading, so a failure before that point leaves them on disk.
					if (!StringUtil.isEmpty(tempFolder) && tempFolder.exists()) {
						FileUtil.deleteDirectory(tempFolder);// 删除该目录及其目录下的所有子目录、文件
						new File(inPath + File.separator + "dnaTemp.zip").delete();// 删除文件
					}
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
		}
	}

	/**
	 *
	 * xmlToSql:将XMl转为sql文件，返回页面下载. <br/>
	 *
	 * @param response
	 * @param in
	 *
	 */
	public void xmlToSql(HttpServletResponse response, InputStream in) {
		Document document = null;
		String fileName = "jes_dna_createTableSql";
		GeneralSqlscript generalSqlscript = new GeneralSqlscript();
		SAXReader reader = createReader();
		Document doc = DocumentHelper.createDocument();
		Element element = doc.addElement("database");

		try {
			// Each table parsed from the upload becomes a CREATE TABLE statement stored under an
			// ADDTABLE entry in a new document.
			document = reader.read(in);
			List<Table> tables = analyzeXML.getXMLTable(document);
			for (Table tab : tables) {
				String createTableSql = generalSqlscript.createTableSql(tab);
				analyzeXML.sqlScriptToXMl("ADDTABLE", createTableSql, element);
			}
		} catch (DocumentException e) {
			// A parse failure is logged, and the empty <database> document is still sent.
			logger.error("xmlToSql(InputStream)", e);
		}
		analyzeXML.generalXmlFile(doc, fileName, response);

	}

	/**
	 * 
	 * exportDataToXml:将指定的表数据导出. <br/>
	 *
	 * @param response
	 * @param tableName
	 *
	 */
	public void exportDataToXml(HttpServletResponse response, String tableName) {
		String fileName = "jes_dna_exportData_" + DateUtil.getNow("yyMMddHHmmss");
		// tableName is a comma-separated list, e.g. 'a,b' exports a then b, each under its own
		// entry holding the rows that getData returns.
		String[] tableNames = tableName.split(",");
		Document doc = DocumentHelper.createDocument();
		Element element = doc.addElement("database");
		for (String tn : tableNames) {
			List<String> data = tableNameClassify.getData(tn);
			analyzeXML.sqlScriptToXMl(tn, data, element);
		}
		analyzeXML.generalXmlFile(doc, fileName, response);
	}

	/**
	 * Synchronized on this service instance, so two script executions never overlap through it;
	 * each branch builds and runs the SQL for one difference row and returns its SQLInfoMessage.
	 */
	public synchronized SQLInfoMessage executeSqlScript(InputStream in, String tableName,
			String differenceType, String xmlType, String sysType, String keySys,
			String columnName, String xmlNullable, String sysNullable, String keyXml,
			String indexName, String colum) {
		DBType dbType = JdbcSupportDAO.getDbType();
		// The schema name is used as the qualifier for the DB2 reorg.
		String userName = JdbcSupportDAO.getDatabaseInfo().getSchema();
		Document document = null;
		SAXReader reader = createReader();
		Document doc = DocumentHelper.createDocument();
		Element element = doc.addElement("database");
		SQLInfoMessage info = null;

		try {
			document = reader.read(in);

			if (differenceType.equals("多出表")) {
				info = analyzeXML.generalMoreTableSQLScript(tableName, document, element);
			} else if (differenceType.equals("多出字段")) {
				info =
						analyzeXML.generalMoreFieldSQLScript(tableName, columnName, xmlNullable,
								sysNullable, document, element);
				// 如果field 为字段差异错误
			} else if (differenceType.equals("字段差异")) {
				info =
						analyzeXML.generalModityFieldSQLScript(tableName, columnName, xmlType,
								sysType, xmlNullable, sysNullable, element);
				// After field, key or index changes on DB2, the table is reorganised through
				// ADMIN_CMD.
				if (DBType.db2.equals(dbType)) {
					reorgTable(tableName, userName);
				}
			} else if (differenceType.equals("主键差异")) {
				info = analyzeXML.generalModityKeySQLScript(tableName, keyXml, keySys);
				if (DBType.db2.equals(dbType)) {
					reorgTable(tableName, userName);
				}
			} else if (differenceType.equals("缺少索引")) {
				info = analyzeXML.generalCreateIndexSQLScript(tableName, indexName, colum);
				if (DBType.db2.equals(dbType)) {
					reorgTable(tableName, userName);
				}
			}
		} catch (Exception e) {
			// Any failure leaves info null; null is also returned for labels without a branch
			// here, such as the delete labels that createSqlscript handles.
			logger.warn("createSqlscript(String, String, String, String, String, String, String)", e);
		} finally {
			// The caller's stream is closed whether or not execution succeeded.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("关闭流失败！", e);
				}
			}
		}
		return info;
	}

	/**
	 * Runs SYSPROC.ADMIN_CMD with 'reorg table SCHEMA.table' on a fresh connection from the
	 * template's data source; errors are logged as warnings and not rethrown, and the connection
	 * is closed in finally.
	 */
	private void reorgTable(String tableName, String userName) {
		Connection connection = null;
		try {
			connection = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
			CallableStatement call =
					connection.prepareCall("{ call SYSPROC.ADMIN_CMD(?)}");
			call.setString(1, "reorg table " + userName.toUpperCase() + "." + tableName);
			call.execute();
			call.close();
		} catch (SQLException e) {
			logger.warn("重组表" + tableName + "失败！", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					logger.error("关闭连接失败！", e);
				}
			}
		}
	}

	/**
	 * 
	 * isConfigExportData:判断系统配置中是否有需要导出数据的表. <br/>
	 *
	 * @return
	 *
	 */
	public boolean isConfigExportData() {
		List<SubSystemConfig> configs = subSystemConfigMapper.getAll("DNA");
		String itemValue = null;
		for (SubSystemConfig config : configs) {
			if (config.getItemId().equals("DNA_TABLE_DATAPREFIX")) {
				itemValue = config.getItemValue();
			}
		}
		// True as soon as a DNA_TABLE_DATAPREFIX item exists, even if its value is empty.
		return itemValue != null;
	}

	/**
	 * 
	 * exportDataToXmlByConfig:将需要导出数据的表，根据配置项导出. <br/>
	 *
	 * @param response
	 *
	 */
	public void exportDataToXmlByConfig(HttpServletResponse response) {
		String fileName = "jes_dna_exportData";
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();

		List<SubSystemConfig> configs = subSystemConfigMapper.getAll("DNA");
		String itemValue = null;
		for (SubSystemConfig config : configs) {
			if (config.getItemId().equals("DNA_TABLE_DATAPREFIX")) {
				itemValue = config.getItemValue();
			}
		}
		// The prefixes become an OR-joined LIKE filter, so only matching tables are exported; with
		// no item the filter is empty and every table in the schema is exported.
		String condition = getQueryLike(itemValue);
		List<Map<String, Object>> tables =
				jdbcTemplate.queryForList(JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(),
						databaseInfo.getSchema(), condition));
		Document doc = DocumentHelper.createDocument();
		Element element = doc.addElement("database");
		for (Map<String, Object> table : tables) {
			// Each table's rows are stored under the table's own name, the layout that
			// executeSqlFromXml reads back.
			List<String> data = tableNameClassify.getData(table.get("TABLE_NAME").toString());
			analyzeXML.sqlScriptToXMl(table.get("TABLE_NAME").toString(), data, element);
		}
		analyzeXML.generalXmlFile(doc, fileName, response);
	}

	/**
	 * Replays a data export: for each child of the root it empties the table named by the name
	 * attribute, then runs each child element's text as one statement.
	 */
	public boolean executeSqlFromXml(InputStream in) {
		Document document = null;
		GeneralSqlscript generalSqlscript = new GeneralSqlscript();
		SAXReader reader = createReader();
		try {
			document = reader.read(in);
			Element root = document.getRootElement();
			Iterator it = root.elementIterator();
			while (it.hasNext()) {
				Element table = (Element) it.next();
				String tname = table.attributeValue("name");
				StringBuilder sql = new StringBuilder();
				// Existing rows are deleted before the file's statements run.
				sql.append("delete  from ").append(tname);
				JdbcSupportDAO.getJdbcTemplate().execute(sql.toString());
				// 执行该表下的每条语句
				Iterator it2 = table.elementIterator();
				while (it2.hasNext()) {
					Element field = (Element) it2.next();
					JdbcSupportDAO.getJdbcTemplate().execute(field.getStringValue());// 整条执行: 值中可有分号
				}
			}
			return true;
		} catch (DocumentException e) {
			logger.error("executeSqlFromXml(InputStream)", e);
			return false;
		} catch (DataAccessException e) {
			logger.error("executeSqlFromXml(InputStream)", e);
			return false;
		}
	}

	public String exportViewToXml(HttpServletResponse response) {
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		// 获取视图
		List<Map<String, Object>> views =
				jdbcTemplate.queryForList(JdbcUtil.getViewSql(JdbcSupportDAO.getDbType(),
						databaseInfo.getSchema(), ""));
		String fileName = "jes_dna_view_" + DateUtil.getNow("yyMMddHHmmss");
		Document doc = DocumentHelper.createDocument();
		Element element = doc.addElement("database");
		xmlHeardInfo(databaseInfo, element);
		// Each view becomes a <view> element named by TABLE_NAME with its VIEW_DEFINITION in
		// CDATA, after the same exportInfo header as the table export.
		for (Map<String, Object> view : views) {
			Element views2 = element.addElement("view");
			views2.addAttribute("name", view.get("TABLE_NAME").toString());
			views2.addCDATA(view.get("VIEW_DEFINITION").toString());
		}
		return analyzeXML.generalXmlFile(doc, fileName, response);
	}

	public String getXmlDBType(InputStream in) {
		Document document = null;
		SAXReader reader = createReader();
		try {
			document = reader.read(in);
		} catch (DocumentException e) {
			logger.error("getXmlDBType(InputStream)", e);
			// null signals a file that could not be parsed.
			return null;
		}
		return analyzeXML.getXMlDBtype(document);
	}

	public int getDifferenceOfViewCount(InputStream inputStream) {
		CompareForTable compareForTable = new CompareForTable();
		Document document = null;
		SAXReader reader = createReader();
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		// 获取视图
		List<Map<String, Object>> views =
				jdbcTemplate.queryForList(JdbcUtil.getViewSql(JdbcSupportDAO.getDbType(),
						databaseInfo.getSchema(), ""));

		List<String> rules = null;
		try {
			document = reader.read(inputStream);
			// View entries read from the XML are compared with the live views, and the count that
			// CompareForTable returns is passed through.
			rules = analyzeXML.getXMlView(document);
		} catch (DocumentException e) {
			logger.error("getDifferenceOfViewCount(InputStream)", e);
			// Unlike the table comparison, a parse failure is rethrown as IllegalArgumentException
			// instead of returning null.
			throw new IllegalArgumentException("视图文件解析失败", e);
		}
		int n = compareForTable.compareView(views, rules);
		return n;

	}
}
