/*
 * Reads an exported schema XML document into Table, Field, Key and TableIndex models, and turns
 * those models or schema differences into SQL text through a GeneralSqlscript generator. The
 * document has a root holding table, view and exportInfo children, and each table holds field, key
 * and index elements. The table readers call the field, key and index parsers once per table
 * element, and the general* methods look up a table or field that way before handing it to the
 * generator. toXMl walks a Difference and appends each generated statement to a message element as
 * a child named after its kind. generalXmlFile writes a document to a temporary file and streams
 * it to an HTTP response as a download.
 */
package jes.dna.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.dna.db.manage.FieldTypeManage;
import jes.dna.db.manage.GeneralDataBaseSql;
import jes.dna.model.Difference;
import jes.dna.model.DifferenceOfField;
import jes.dna.model.DifferenceOfTable;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.ioc.entity.dna.TableIndex;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * @title: 解析XML
 */
public class AnalyzeXML {
	private final static Logger logger = Logger.getLogger(AnalyzeXML.class);

	/**
	 * Shared SQL generator used by the delegating general* methods and the index helpers; toXMl
	 * creates its own instance instead, and the methods that build a second AnalyzeXML still use
	 * this one for generation.
	 */
	GeneralSqlscript gss = new GeneralSqlscript();

	/**
	 * Builds one Table per table child of the root, in document order; fields go through the
	 * public getXMLField(Element), so type names are kept as written rather than mapped for a
	 * database type.
	 */
	public List<Table> getXMLTable(Document document) {
		Element root = document.getRootElement();
		List<Table> tables = new ArrayList<Table>();
		for (Iterator<Element> table = root.elementIterator("table"); table
				.hasNext();) {
			Element eTable = (Element) table.next();
			Table t = new Table();
			t.setName(eTable.attributeValue("name"));
			t.setFields(getXMLField(eTable));
			t.setKey(getXMLKey(eTable));
			t.setIndex(getXMLIndex(eTable));
			tables.add(t);
		}
		return tables;
	}

	/**
	 * Returns null for a null document and an empty string when no exportInfo/databaseName element
	 * exists; otherwise it returns the text of the last databaseName found, since each match
	 * overwrites dbtype.
	 */
	public String getXMlDBtype(Document document) {
		String dbtype = "";
		if (document != null) {
			Element root = document.getRootElement();
			for (Iterator<Element> exportInfo = root
					.elementIterator("exportInfo"); exportInfo.hasNext();) {
				Element element = (Element) exportInfo.next();
				Iterator<Element> databaseName = element
						.elementIterator("databaseName");
				while (databaseName.hasNext()) {
					Element element2 = (Element) databaseName.next();
					dbtype = element2.getText();
				}
			}
			return dbtype;
		} else {
			return null;
		}
	}

	/**
	 * Lower-cases the name attribute and compares it exactly with tablename, so a tablename
	 * containing capitals never matches; for example, attribute USER_INFO matches only
	 * "user_info". With several matches the last one wins, and with none an empty Table without a
	 * name is returned rather than null.
	 */
	public Table getSingleXMLTable(Document document, String tablename) {
		Element root = document.getRootElement();
		Table table = new Table();
		for (Iterator<Element> xmltable = root.elementIterator("table"); xmltable
				.hasNext();) {
			Element eTable = (Element) xmltable.next();
			if (eTable.attributeValue("name").toLowerCase().equals(tablename)) {
				table.setName(eTable.attributeValue("name"));
				table.setFields(getXMLField(eTable));
				table.setKey(getXMLKey(eTable));
				table.setIndex(getXMLIndex(eTable));
			}
		}
		return table;
	}

	/**
	 * 返回一个表的index的映射
	 */
	private Map<String, TableIndex> getXMLIndex(Element xmltable) {
		// Each index element describes one column of an index, keyed by its ordinal_position; a
		// missing ordinal_position or unique attribute throws.
		Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();
		for (Iterator<Element> xmlindex = xmltable.elementIterator("index"); xmlindex
				.hasNext();) {
			Element eIndex = xmlindex.next();
			TableIndex tableIndex = new TableIndex();
			Map<Integer, String> map = new HashMap<Integer, String>();
			map.put(Integer.parseInt(eIndex.attributeValue("ordinal_position")),
					eIndex.attributeValue("column"));
			/**
			 * 复合索引
			 */
			String index_name = eIndex.attributeValue("name");
			tableIndex.setColumnMap(map);
			String unique = eIndex.attributeValue("unique");
			tableIndex.setUnique(unique.equals("true") ? true : false);
			tableIndex.setAscOrDesc(eIndex.attributeValue("ascOrDesc"));
			// Elements sharing an index name are merged into the first TableIndex of that name,
			// and later elements' unique and ascOrDesc values are dropped. For example, (idx_a, 1,
			// a) and (idx_a, 2, b) give one entry idx_a with columns {1=a, 2=b}.
			if (indexMap.containsKey(index_name)) {
				TableIndex tableIndex1 = (TableIndex) indexMap.get(index_name);
				tableIndex1.getColumnMap().putAll(map);

			} else {
				indexMap.put(index_name, tableIndex);
			}
		}
		return indexMap;
	}

	/**
	 * Maps the raw type attribute through FieldTypeManage for the given database type; size,
	 * nullable and decimalDigits are each set only when present, with size parsed as an int.
	 */
	private List<Field> getXMLField(Element xmltable, String dbtype) {
		List<Field> lfeilds = new ArrayList<Field>();
		Field field;
		for (Iterator<Element> feilds = xmltable.elementIterator("field"); feilds
				.hasNext();) {
			Element eField = feilds.next();
			field = new Field();
			field.setColumnName(eField.attributeValue("name"));
			if (eField.attributeValue("size") != null)
				field.setSize(Integer.parseInt(eField.attributeValue("size")));
			if (eField.attributeValue("nullable") != null)
				field.setNullable(Integer.parseInt(eField
						.attributeValue("nullable")));
			if (eField.attributeValue("decimalDigits") != null)
				field.setScale(Integer.parseInt(eField
						.attributeValue("decimalDigits")));
			field.setTypeName(FieldTypeManage.getDBFieldType(dbtype,
					eField.attributeValue("type")));
			lfeilds.add(field);
		}
		return lfeilds;
	}

	/**
	 * Here size is required: Long.parseLong throws NumberFormatException when the size attribute
	 * is missing. Scale is set only when decimalDigits is present and not "0", so decimalDigits 0
	 * leaves scale unset; size is set identically in both branches.
	 */
	public List<Field> getXMLField(Element xmltable) {
		List<Field> lfeilds = new ArrayList<Field>();
		Field field;
		for (Iterator<Element> feilds = xmltable.elementIterator("field"); feilds
				.hasNext();) {
			Element eField = feilds.next();
			field = new Field();
			field.setColumnName(eField.attributeValue("name"));
			if (eField.attributeValue("nullable") != null)
				field.setNullable(Integer.parseInt(eField
						.attributeValue("nullable")));
			if (eField.attributeValue("decimalDigits") != null
					&& !"0".equals(eField.attributeValue("decimalDigits"))) {
				field.setScale(Integer.parseInt(eField
						.attributeValue("decimalDigits")));
				field.setSize(Long.parseLong(eField.attributeValue("size")));
			} else {
				field.setSize(Long.parseLong(eField.attributeValue("size")));
			}
			field.setTypeName(eField.attributeValue("type"));
			lfeilds.add(field);
		}
		return lfeilds;
	}

	/**
	 * Uses a case-sensitive name match; the last matching field element wins, and an empty Field
	 * is returned when none matches.
	 */
	public Field getSingleXMLField(Element xmltable, String fieldName) {
		Field field = new Field();
		for (Iterator<Element> feilds = xmltable.elementIterator("field"); feilds
				.hasNext();) {
			Element eField = feilds.next();
			if (eField.attributeValue("name").equals(fieldName)) {
				field.setColumnName(eField.attributeValue("name"));
				if (eField.attributeValue("size") != null)
					field.setSize(Integer.parseInt(eField
							.attributeValue("size")));
				if (eField.attributeValue("nullable") != null)
					field.setNullable(Integer.parseInt(eField
							.attributeValue("nullable")));
				if (eField.attributeValue("decimalDigits") != null)
					field.setScale(Integer.parseInt(eField
							.attributeValue("decimalDigits")));
				field.setTypeName(eField.attributeValue("type"));
			}
		}
		return field;
	}

	/**
	 * Returns the first Field of the already parsed table whose column name equals name exactly,
	 * or null when none does.
	 */
	public Field getSingleXMLField(Table table, String name) {
		Field field = null;
		for (Field f : table.getFields()) {
			String n = f.getColumnName();
			if (n.equals(name)) {
				return f;
			}
		}
		return field;
	}

	/**
	 * Parses the text of key elements with GeneralDataBaseSql.getEntityKey. Only the last key
	 * element counts, and a table without one yields an empty Key rather than null.
	 */
	public Key getXMLKey(Element xmltable) {
		Key key = new Key();
		for (Iterator<Element> keys = xmltable.elementIterator("key"); keys
				.hasNext();) {
			Element k = keys.next();
			key = GeneralDataBaseSql.getEntityKey(k.getText());
		}
		return key;
	}

	/**
	 * Looks the table up in the document through a fresh AnalyzeXML and passes it to the shared
	 * generator; tablename must be lower case for the lookup to match.
	 */
	public SQLInfoMessage generalMoreTableSQLScript(String tablename,
			Document document, Element eMessage) {
		AnalyzeXML ax = new AnalyzeXML();
		Table table = ax.getSingleXMLTable(document, tablename);
		SQLInfoMessage message = gss.createTable(table);
		return message;
	}

	public String generalMoreTableSQL(String tablename, Document document,
			Element eMessage) {
		AnalyzeXML ax = new AnalyzeXML();
		Table table = ax.getSingleXMLTable(document, tablename);
		String garage = gss.createTableSql(table);
		return garage;
	}

	/**
	 * The ADD COLUMN statement targets xmlTableName, the same name used to find the table; the
	 * field comes from the parsed Table, so it is null when no column has that name.
	 */
	public SQLInfoMessage generalMoreFieldSQLScript(String xmlTableName,
			String filedName, String tablename, String keystr,
			Document document, Element eMessage) {
		AnalyzeXML ax = new AnalyzeXML();
		Table xmltable = ax.getSingleXMLTable(document, xmlTableName);
		Field field = ax.getSingleXMLField(xmltable, filedName);
		SQLInfoMessage message = gss.addCoulmn(xmlTableName, field);
		return message;
	}

	public String generalMoreFieldSQL(String xmlTableName, String filedName,
			String tablename, String keystr, Document document, Element eMessage) {
		AnalyzeXML ax = new AnalyzeXML();
		Table xmltable = ax.getSingleXMLTable(document, xmlTableName);
		Field field = ax.getSingleXMLField(xmltable, filedName);
		String garage = gss.addCoulmnSql(xmlTableName, field);
		return garage;
	}

	public SQLInfoMessage generalModityFieldSQLScript(String tableName,
			String oldFieldName, String newFieldName, String fieldtype,
			String fieldsize, String fieldprecision, Element eMessage) {
		SQLInfoMessage message = gss.modityCoulmn(tableName, oldFieldName,
				newFieldName, fieldtype, fieldsize, fieldprecision);
		return message;
	}

	public String generalModityFieldSQL(String tableName, String oldFieldName,
			String newFieldName, String fieldtype, String fieldsize,
			String fieldprecision) {
		String garage = gss.modityCoulmnSql(tableName, oldFieldName,
				newFieldName, fieldtype, fieldsize, fieldprecision);
		return garage;
	}

	public SQLInfoMessage generalModityKeySQLScript(String tableName,
			String newKeyStr, String oldKeyStr) {
		SQLInfoMessage message = gss.modityKey(tableName, newKeyStr, oldKeyStr);
		return message;
	}

	/**
	 * Both key strings are parsed into Key objects first, and the generator receives the new key
	 * before the old one.
	 */
	public String generalModityKeySQL(String tableName, String newKeyStr,
			String oldKeyStr) {
		String garage = gss.modityKeySql(tableName ,
				GeneralDataBaseSql.getEntityKey(newKeyStr) ,
				GeneralDataBaseSql.getEntityKey(oldKeyStr) );
		return garage;
	}

	public String generalDelKeySQL(String tableName, String keyStr) {
		String garage = gss.getDropKeySql(tableName,  
				GeneralDataBaseSql.getEntityKey(keyStr)
		);
		return garage;
	}

	public String generalDelTableSQL(String tableName) {
		String result = gss.deleteTable(tableName);
		return result;
	}

	public String generalDelFieldSQL(String tableName, String fieldName) {
		String result = gss.deleteField(tableName, fieldName);
		return result;
	}

	/**
	 * Appends one child element named after the statement kind, for example ADDTABLE, holding the
	 * SQL as plain text.
	 */
	public void sqlScriptToXMl(String typeName, String sql, Element eMessage) {
		Element sqltEmessage = eMessage.addElement(typeName);
		sqltEmessage.addText(sql);
	}

	/**
	 * Groups INSERT statements under a table element carrying the table name; each statement goes
	 * into CDATA, so quotes and angle brackets in data values are kept verbatim.
	 */
	public void sqlScriptToXMl(String tableName, List<String> lTableSql,
			Element eMessage) {
		Element sqlScript = eMessage.addElement("table");
		sqlScript.addAttribute("name", tableName);
		for (String s : lTableSql) {
			Element sqltEmessage = sqlScript.addElement("INSERT");
			sqltEmessage.addCDATA(s);
		}
	}

	/**
	 * Writes the document to <titile>.xml in an xml subfolder of the temp path, indented by four
	 * spaces in UTF-8, then streams that file to the response as an attachment. Returns "error"
	 * when writing or streaming fails, and "success" otherwise.
	 */
	public String generalXmlFile(Document document, String titile,
			HttpServletResponse response) {
		SQLInfoMessage cs = new SQLInfoMessage();
		FileInputStream iis = null;
		File file = null;
		File paths = null;
		String tempPathName = FileUtil.TEMP_PATH_NAME + File.separator + "xml";
		paths = new File(tempPathName);
		paths.mkdirs();
		try {
			file = new File(tempPathName + File.separator + titile + ".xml");
			OutputFormat outputDB = new OutputFormat();
			outputDB.setNewlines(true);
			// 执行换行
			outputDB.setIndent(true);
			outputDB.setIndent("    ");
			outputDB.setEncoding("UTF-8");
			FileOutputStream fos = new FileOutputStream(file);
			// The inner finally closes the file stream even when the XML writer fails, so the
			// IOException reaches the outer catch with the file released.
			try {
				XMLWriter writerAll = new XMLWriter(fos, outputDB);
				writerAll.write(document);
				writerAll.close();
			} finally {
				fos.close();
			}
			cs.setSuccess(true);
		} catch (IOException e) {
			logger.warn("exportToXml(HttpServletResponse) 没有找到文件", e);
			cs.setSuccess(false);
		}
		// Streaming happens only when the file was written; after a write failure the temporary
		// directory is left in place.
		if (cs.isSuccess()) {
			response.addHeader("Content-Disposition",
					"attachment;filename=" + titile + ".xml");
			try {
				iis = new FileInputStream(file);
				IOUtil.copy(iis, response.getOutputStream());
				response.flushBuffer();
			} catch (Exception e) {
				logger.error(
						"generalXmlFile(Document, String, HttpServletResponse)",
						e);
				return "error";
			} finally {
				// Removes the whole temporary xml directory only once the input stream was opened;
				// this runs on both the success path and the streaming-error path.
				if (iis != null) {
					try {
						iis.close();
						if (!StringUtil.isEmpty(paths) && paths.exists()) {
							FileUtil.deleteDirectory(paths);
						}
					} catch (IOException e) {
						logger.error(
								"generalXmlFile(Document, String, HttpServletResponse)",
								e);
					}
				}
			}
			return "success";
		}
		return "error";
	}

	/**
	 * Emits statements in a fixed order: new tables first, then for each differing table its key
	 * change, added columns, changed columns and indexes. The side-2 objects are the target, so
	 * table names, added fields and new keys come from table2, field2 and key2.
	 */
	public List<SQLInfoMessage> toXMl(Element eMessage, Difference difference) {
		List<SQLInfoMessage> lSqlInfo = new ArrayList<SQLInfoMessage>();
		List<Table> addTableList = difference.getMoreTables2();
		GeneralSqlscript generalSqlscript = new GeneralSqlscript();
		List<DifferenceOfTable> dot = difference.getDifferenceOfTable();
		for (Table table : addTableList) {
			String lTableSQL = generalSqlscript.createTableSql(table);
			sqlScriptToXMl("ADDTABLE", lTableSQL, eMessage);
		}
		for (DifferenceOfTable differenceOfTable : dot) {
			String tableName = differenceOfTable.getTable2().getName();
			List<Field> addFieldList = differenceOfTable
					.getMoreFieldsOfTable2();
			List<DifferenceOfField> differenceFieldList = differenceOfTable
					.getDifferenceOfFields();
			// 获取复合索引的差异
			Map<String, TableIndex> indexs = differenceOfTable
					.getIndexdiff();
			Key key2 = differenceOfTable.getKey2();
			Key key1 = differenceOfTable.getKey1();
			// If key2 is present and key1 is missing or unequal, a MORDITYKEY statement is built
			// from key2 then key1. If key2 is missing and key1 is present, key1 is dropped. When
			// both are missing or they are equal, nothing is emitted.
			if (null != key2) {
				if (null == key1
						|| !key2.equals(key1)) {
					String garage = generalSqlscript.modityKeySql(
							tableName, key2,
							key1);
					sqlScriptToXMl("MORDITYKEY", garage, eMessage);
				}
			} else if (null != key1) {
				String garage = generalSqlscript
						.getDropKeySql(
								tableName,
								key1);
				sqlScriptToXMl("DROPKEY", garage, eMessage);
			}
		
			for (Field f : addFieldList) {
				String garage = generalSqlscript.addCoulmnSql(
						tableName, f);
				sqlScriptToXMl("ADDFIELD", garage, eMessage);
			}
			for (DifferenceOfField differenceOfField : differenceFieldList) {
				Field f = differenceOfField.getField2();
				String garage = generalSqlscript.modityCoulmnSql(
						tableName, differenceOfField.getField1(), f);
				sqlScriptToXMl("MODITYFIELD", garage, eMessage);
			}
			
			// Each index difference becomes a hand-built CREATE [UNIQUE] INDEX statement, with
			// columns in the column map's iteration order and the trailing comma cut off. For
			// example, unique idx_a on t with {1=a, 2=b} gives "CREATE UNIQUE  INDEX idx_a ON
			// t(a,b)", the double space coming from the two literals.
			if ( indexs != null) {
				for (Map.Entry<String, TableIndex> m : indexs
						.entrySet()) {
					String indexName = m.getKey();
					boolean isUniqueIndex = m.getValue()
							.isUnique();
					String sysSQl = "CREATE ";
					if (isUniqueIndex)
						sysSQl += "UNIQUE ";
					sysSQl += " INDEX " + indexName + " ON "
							+ differenceOfTable.getTable2().getName() + "(";
					for (Map.Entry<Integer, String> m2 : m.getValue()
							.getColumnMap().entrySet()) {
						sysSQl += m2.getValue() + ",";
					}
					sqlScriptToXMl(
							"SYSMOREINDEX",
							sysSQl.substring(0, sysSQl.length() - 1) + ")",
							eMessage);
				}
			}
		}
		return lSqlInfo;
	}

	/**
	 * Collects the name attribute of each view child of the root in document order; a view without
	 * a name throws NullPointerException.
	 */
	public List<String> getXMlView(Document document) {
		List<String> lSviews = new ArrayList<String>();
		Element viewList = document.getRootElement();
		for (Iterator<Element> views = viewList.elementIterator("view"); views
				.hasNext();) {
			Element eviews = views.next();
			lSviews.add(eviews.attributeValue("name").toString());
		}
		return lSviews;
	}

	/**
	 * Delegates to the shared generator; the Script variant below returns a result message instead
	 * of plain SQL text.
	 */
	public String generalCreateIndexSQL(String tableName, String indexName,
			String column) {
		return gss.createIndex(tableName, indexName, column);
	}

	public SQLInfoMessage generalCreateIndexSQLScript(String tableName,
			String indexName, String column) {
		return gss.generalCreateIndexSQLScript(tableName,indexName,column);
	}
}
