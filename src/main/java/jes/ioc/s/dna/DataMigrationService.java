/*
 * Reads table definitions and rows from a configured MySQL database and turns them into migration
 * output: DDL and comment scripts written under a migration directory, mysqldump exports, and XML
 * files that carry one INSERT per row keyed by its primary key values. Migration records come from
 * DataMigrationMapper by project and type ("t" for data, "d" for structure). Uploaded XML files
 * then drive the import side: each row is looked up by its key, and rows not found exactly once
 * are inserted, or their INSERT and matching DELETE text is collected. The same upload path
 * rewrites table and column comments through the GeneralDataBaseSql chosen for the current
 * database type.
 */
package jes.ioc.s.dna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.dna.db.manage.DataBaseSqlManage;
import jes.dna.db.manage.GeneralDataBaseSql;
import jes.dna.model.Field;
import jes.dna.tools.AnalyzeXML;
import jes.dna.tools.ClassifyByTableName;
import jes.ioc.dao.dna.DataMigrationMapper;
import jes.ioc.entity.dna.DataMigration;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.xml.sax.SAXException;

@Service
public class DataMigrationService {

	private static final Logger logger =Logger.getLogger( DataMigrationService.class);

	/** 迁移所读的MySQL库、mysqldump命令(可带参数)及脚本目录 (设置, 见jes.properties) */
	private static final String MIG_HOST = JesConfig.getConfigValue("dna.migration.host");
	private static final String MIG_URL = "jdbc:mysql://" + MIG_HOST + ":" + JesConfig.getConfigValue("dna.migration.port") + "/";
	private static final String MIG_DB = JesConfig.getConfigValue("dna.migration.database");
	private static final String MIG_USER = JesConfig.getConfigValue("dna.migration.user");
	private static final String MIG_PASSWORD = JesConfig.getConfigValue("dna.migration.password");
	/**
	 * dataExport splits this value on whitespace, so it may hold the executable followed by extra
	 * arguments.
	 */
	private static final String MYSQLDUMP = JesConfig.getConfigValue("dna.migration.mysqldump");
	/**
	 * Ends with the path separator so that a project id can be appended to it directly to name the
	 * project folder.
	 */
	private static final String MIG_DIR = JesConfig.getConfigValue("dna.migration.dir") + File.separator;

	/**
	 * Supplies migration records per project and type, and counts rows that match a primary-key
	 * map.
	 */
	@Autowired
	private DataMigrationMapper dataMigrationMapper;
	
	@Autowired
	private JdbcSupportDAO jdbcSupportDAO;

	@Autowired
	private JesDatabaseService jesDatabaseService;
	
	 /**
	  * Returns the mysqldump exit code for a non-"d" type, or 0 when the type is "d" and nothing
	  * is exported.
	  */
	 public int updateData(String migType, String filter,String projectId,String tableName){
	     // Reads the table's metadata first, so a table that cannot be read raises
	     // JesDebugException before any folder or file is created.
	     createTableStructure4DB2(tableName,DBType.oracle);
		DataMigration dataMigration=null;
		int exportFlag = 0;
		initCreateFile(projectId);
		// Type "d" stops after the folder and project file exist; any other type is passed to
		// mysqldump as an option in dataExport.
		if( !migType.equals("d")){
			dataMigration=migrationInit(migType, filter, projectId, tableName);
			 exportFlag=dataExport(dataMigration);
		}
		
		return exportFlag;
	}
    
	/**
	 * 根据MySQL表元数据生成建表及注释脚本
	 * 
	 * @param tableName
	 * @param dbType
	 * @return
	 */
	private String createTableStructure4DB2(String tableName, DBType dbType) {
		
            // Builds the CREATE TABLE text from JDBC metadata, then the table comment and one
            // column comment per column, and returns them as a single string with CRLF line
            // breaks; any SQLException is logged and rethrown as JesDebugException.
            String tableRemark = null;
		String sql = "create table " + tableName + "(";
		String primarykey = "";
		String remark="";
		String schema = null;
		Connection connection = null;
		try {
			String url = MIG_URL + MIG_DB;
			Properties p = new Properties();
			p.put("remarksReporting", "true");

			p.put("user", MIG_USER);
			p.put("password", MIG_PASSWORD);

			try {
				// A missing driver class is ignored here; DriverManager.getConnection then fails
				// with SQLException if no driver can serve the URL.
				Class.forName("com.mysql.jdbc.Driver");
			} catch (ClassNotFoundException e) {
			}
			connection = DriverManager.getConnection(url, p);
			DatabaseMetaData metaData = connection.getMetaData();
			String[] types = { "TABLE" };
			// Tables and columns are looked up by the upper-cased name, while the primary-key
			// lookup further down uses the name as given.
			ResultSet table = metaData.getTables(null, MIG_DB, tableName.toUpperCase(), types);
			while (table.next()) {
				// If several rows match, the remark of the last one is kept.
				tableRemark = table.getString("REMARKS");
			}
			ResultSet primaryKeys = metaData.getColumns(null, MIG_DB, tableName.toUpperCase(), "%");
			// Each column appends "NAME TYPE[ DEFAULT 'x'][ not null]," so the text always ends in
			// a comma that the primary-key step below either follows or strips.
			while (primaryKeys.next()) {
				sql += primaryKeys.getString("COLUMN_NAME") + " ";
				// Cases 2005 and 2004 emit the type name alone, case 3 adds size and decimal
				// digits, and the default adds the size only.
				switch (primaryKeys.getInt("DATA_TYPE")) {
				case 2005:
					sql += primaryKeys.getString("TYPE_NAME");
					break;
				case 12:
					if (DBType.db2.equals(dbType)) {
						sql += primaryKeys.getString("TYPE_NAME") + "(" + primaryKeys.getInt("COLUMN_SIZE") + ")";
					} else if (DBType.oracle.equals(dbType)) {
						// For Oracle the type name gets "2" appended before the size; for any
						// other type than db2 or oracle this case adds no type at all.
						sql += primaryKeys.getString("TYPE_NAME") + "2" + "(" + primaryKeys.getInt("COLUMN_SIZE") + ")";
					}
					break;
				case 3:
					sql += primaryKeys.getString("TYPE_NAME") + "(" + primaryKeys.getInt("COLUMN_SIZE") + ","
							+ primaryKeys.getInt("DECIMAL_DIGITS") + ")";
					break;
				case 2004:
					sql += primaryKeys.getString("TYPE_NAME");
					break;
				// Types -1 and -4 are written as the fixed names CLOB and BLOB, without a size.
				case -1:
					sql += "CLOB";
					break;
				case -4:
					sql += "BLOB";
					break;
				default:
					sql += primaryKeys.getString("TYPE_NAME") + "(" + primaryKeys.getInt("COLUMN_SIZE") + ")";
					break;
				}
				
				// Each column gives one line such as "COMMENT ON COLUMN T.ID IS 'key';"; an absent
				// remark is written as the text null.
				remark+="COMMENT ON COLUMN "+tableName+"."+primaryKeys.getString("COLUMN_NAME")+" IS '"+primaryKeys.getString("REMARKS")+"';"+"\r\n";

				String defaultValue = primaryKeys.getString("COLUMN_DEF");
				// Quotes around a default are stripped once by the regex and then added again, so
				// "'abc'" and "abc" both become DEFAULT 'abc'.
				if (defaultValue != null && !"NULL".equals(defaultValue)) { // MariaDB: 无默认值为文本NULL, 文字值带引号
					sql += " DEFAULT '" + defaultValue.replaceAll("^'(.*)'$", "$1") + "'";
				}
				switch (primaryKeys.getInt("NULLABLE")) {
				case DatabaseMetaData.columnNoNulls:
					sql += " not null,";
					break;
				default:
					sql += ",";
				}
			}
			table.close();
			primaryKeys.close();
			// Key columns are collected in the order the metadata returns them, e.g. "ID,CODE,".
			ResultSet pirmaryKey = metaData.getPrimaryKeys(null, MIG_DB, tableName);
			String keyStr = "";
			while (pirmaryKey.next()) {
				String columnName = pirmaryKey.getString("COLUMN_NAME");
				primarykey += columnName + ",";
			}
			pirmaryKey.close();
			// Closing the connection again in finally has no further effect, because close on a
			// closed JDBC connection does nothing.
			connection.close();
			// With key columns ID and CODE the text ends "...,CONSTRAINT PK_T PRIMARY
			// KEY(ID,CODE));" and the column list's trailing comma stays before CONSTRAINT.
			if (primarykey.length() > 0) {
				String pkString = "CONSTRAINT PK_" + tableName + " PRIMARY KEY("
						+ primarykey.substring(0, primarykey.length() - 1) + "))";
				sql += pkString + ";";
			}else{
				// With no primary key, the trailing comma of the last column is dropped and the
				// statement is closed.
				sql=sql.substring(0,sql.length()-1);
				sql+=");";
			}
			
			// The table comment is only emitted when the metadata returned a remark.
			if(tableRemark!=null){
				sql+="\r\n"+"comment on table "+tableName+" is '"+tableRemark+"';"+"\r\n";
			}
			
			sql+=remark;
		} catch (SQLException e) {
			logger.error(tableName + "读取表结构失败！", e);
			throw new JesDebugException(String.format("[%s]读取表结构失败", tableName));
		} finally {
			closeConnection(connection);
		}
		return sql;

	}
    
	/**
	 * @param migType
	 * @param filter
	 * @param projectId
	 * @param tableName
	 * @return
	 */
	private DataMigration migrationInit(String migType, String filter, String projectId, String tableName) {
		// Packs the request parameters into the same record type the mapper returns, so dataExport
		// treats single and batch exports alike.
		DataMigration dataMigration = new DataMigration();
		dataMigration.setFilter(filter);
		dataMigration.setMigType(migType);
		dataMigration.setTableName(tableName);
		dataMigration.setProjectId(projectId);
		return dataMigration;
	}
	
	/**
	 * @param projectId
	 * @return
	 */
	private File initCreateFile(String projectId) {
		// Ensures MIG_DIR and MIG_DIR/projectId exist and returns MIG_DIR/projectId/projectId.sql,
		// e.g. project "p1" gives p1/p1.sql.
		File target = null;
		File dn = new File(MIG_DIR);
		if (!dn.exists()) {
			// mkdir creates only one level, which is why the base directory is made before the
			// project folder.
			if (!dn.isDirectory()) {
				dn.mkdir();
			}
		}
		String absolutePath = MIG_DIR + projectId;
		File dir = new File(absolutePath);
		if (!dir.exists()) {
			if (!dir.isDirectory()) {
				dir.mkdir();
			}
		}

		try {
			target = new File(absolutePath + File.separator + projectId + ".sql");
			// createNewFile returns false for an existing file without error; on IOException the
			// File is still returned after logging.
			target.createNewFile();
		} catch (IOException e) {
			logger.error(target + "创建失败", e);
		}
		return target;
	}
	
	
	
	/**
	 * @param projectId
	 * @return
	 */
	 public int batchExportDataByProjectId(String projectId) {
		// Exports each data-type ("t") record of the project in turn and returns 0 when all
		// succeed or the list is empty.
		List<DataMigration> migrationLst=null;
		 initCreateFile(projectId);
		 migrationLst=dataMigrationMapper.selectByProjectId(projectId, "t");
		 int exportStatus=0;
			for (DataMigration dataMigration : migrationLst) {
				// After the first non-zero exit code the remaining records are skipped, and that
				// code is returned.
				if(exportStatus==0){
				exportStatus=dataExport(dataMigration);
				}
			}
		 return exportStatus;
	 }
	/**
	 * 调用mysqldump导出表数据
	 * 
	 * @param dataMigration
	 */
	private int dataExport(DataMigration dataMigration) {
		// Runs mysqldump for one table and writes its output to
		// MIG_DIR/projectId/migType_table.sql; the result is the process exit code, or -1 when
		// starting or waiting fails.
		Process p = null;
		int exportStatus=0;
		String migType = dataMigration.getMigType();
		String projectId = dataMigration.getProjectId();
		String tableName = dataMigration.getTableName();
		String absolutePath = MIG_DIR + projectId;
		File target = new File(absolutePath + File.separator + migType + "_" + tableName + ".sql");
		if (!target.exists()) {
			try {
				target.createNewFile();
			} catch (IOException e1) {
			}
		}
		// The configured command is split on whitespace, e.g. "mysqldump --opt" yields two leading
		// arguments.
		List<String> strMysql = new ArrayList<String>(Arrays.asList(MYSQLDUMP.trim().split("\\s+")));
		// The migration type becomes a one-letter option, e.g. "t" becomes "-t"; names stay
		// unquoted and each row gets its own INSERT line.
		strMysql.addAll(Arrays.asList("-h" + MIG_HOST, "-" + migType, "--compact", "--skip-extended-insert", "--skip-quote-names",
				"-u" + MIG_USER, "-p" + MIG_PASSWORD, MIG_DB, tableName));
		if (!StringUtil.isBlank(dataMigration.getFilter())) {
			// The filter text is passed unchanged as mysqldump's --where condition.
			strMysql.add("--where=" + dataMigration.getFilter());
		}
        int status=0;
		try {
			// Standard output goes straight to the target file, replacing its content.
			p = new ProcessBuilder(strMysql).redirectOutput(target).start();
			p.waitFor();
			 status=p.exitValue();
			} catch (IOException | InterruptedException e) {
				logger.error("导出表数据失败！", e);
				// Interruption restores the thread's interrupt flag after the status is set to -1.
				status = -1;
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
			}
		exportStatus=status;
		return exportStatus;
		}

	/**
	 * @param projectId
	 */
	public  void batchTransformByProjectId(String projectId) {
		// Writes one DDL file per structure-type ("d") record through tableTransform and lists
		// them in the project file.
		File file=initCreateFile(projectId);
		List<DataMigration> migrationLst=dataMigrationMapper.selectByProjectId(projectId, "d");
		String fileContent="";
		for (DataMigration dataMigration : migrationLst) {
		 // Each table adds a line such as "@/mig/p1/d_T1.sql;" because tableTransform returns the
		 // path followed by a semicolon.
		 fileContent+="@"+tableTransform(dataMigration)+"\r\n";
		}
		Writer w = null;
		try {
			// The project file is overwritten in GBK; a JesDebugException thrown by tableTransform
			// leaves it unwritten.
			w = new OutputStreamWriter(new FileOutputStream(file),
					"GBK");
			w.write(fileContent);
		}
		catch (UnsupportedEncodingException eg) {
			logger.error("不支持的字符集！", eg);
		}
		catch (FileNotFoundException efn) {
			logger.error(file + "找不到此文件！", efn);
		}
		catch (IOException ei) {
			logger.error("读写流失败！", ei);
		}
		finally {
			if( w != null ) {
				try {
					w.flush();
					w.close();
				}
				catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
		}
	}
	/**
	 * @param dataMigration
	 */
	private String tableTransform(DataMigration dataMigration) {
		// Writes the Oracle-style DDL of one table to MIG_DIR/projectId/migType_table.sql and
		// returns that path followed by ";".
		String migType = dataMigration.getMigType();
		String projectId = dataMigration.getProjectId();
		String tableName = dataMigration.getTableName();
		String absolutePath = MIG_DIR + projectId;
		File target = new File(absolutePath + File.separator + migType + "_" + tableName + ".sql");
		if (!target.exists()) {
			try {
				target.createNewFile();
			} catch (IOException e1) {
			}
		}
		Writer w = null;
		try {
			// The file is opened and truncated before the DDL is built, so a table whose metadata
			// cannot be read leaves an empty file while the exception propagates.
			w = new OutputStreamWriter(new FileOutputStream(target),
					"GBK");
			     String table=createTableStructure4DB2(tableName,DBType.oracle);
			w.write(table);
		}
		catch (UnsupportedEncodingException eg) {
			logger.error("不支持的字符集！", eg);
		}
		catch (FileNotFoundException efn) {
			logger.error(target + "找不到此文件！", efn);
		}
		catch (IOException ei) {
			logger.error("读写流失败！", ei);
		}
		finally {
			if( w != null ) {
				try {
					w.flush();
					w.close();
				}
				catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
		}
		return target.toString()+";";
	}

	
	public  void AssembleComment() {
		// Gets the table names and comments of the migration database through the application's
		// JdbcTemplate, while column remarks come from a direct connection to the migration
		// server.
		String tableWithCommentSql = JdbcUtil.getTableWithCommentSql(DBType.mysql, MIG_DB, "");
		List<Map<String, Object>> jdbcTemplate = JdbcSupportDAO.getJdbcTemplate().queryForList(tableWithCommentSql);
		String stringCommentSql="";
		// The one connection is reused for every table and closed in finally even if a table
		// fails.
		Connection connection = getConnection();
		try {
			for (Map<String, Object> map : jdbcTemplate) {
				String commnetSql = getCommnetSql((String) map.get("TABLE_NAME"), (String) map.get("COMMENTS"),connection);
				stringCommentSql+="\r\n"+commnetSql;
			}
		} finally {
			closeConnection(connection);
		}
		// The combined script is written to MIG_DIR/mysql123/mysql123.sql in GBK.
		File target=initCreateFile("mysql123");
		Writer w = null;
		try {
			w = new OutputStreamWriter(new FileOutputStream(target),
					"GBK");
			w.write(stringCommentSql);
		}
		catch (UnsupportedEncodingException eg) {
			logger.error("不支持的字符集！", eg);
			eg.printStackTrace();
		}
		catch (FileNotFoundException efn) {
			logger.error(target + "找不到此文件！", efn);
			efn.printStackTrace();
		}
		catch (IOException ei) {
			logger.error("读写流失败！", ei);
			ei.printStackTrace();
		}
		finally {
			if( w != null ) {
				try {
					w.flush();
					w.close();
				}
				catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
		}
	}

	private String getCommnetSql(String tableName,String tableComment,Connection con){
		// Returns "COMMENT ON TABLE T is 'c';" followed by one CRLF-separated COMMENT ON COLUMN
		// line per column.
		String commentSql="";
		try {
			DatabaseMetaData metaData = con.getMetaData();
			ResultSet columnComment = metaData.getColumns(null,MIG_DB, tableName, "%");
			commentSql="COMMENT ON TABLE "+tableName+" is '"+tableComment+"';";
			String commentOnSql="COMMENT ON COLUMN "+tableName+".";
			while(columnComment.next()){
				String columnSql=commentOnSql+columnComment.getString("COLUMN_NAME")+" is  '"+ columnComment.getString("REMARKS")+"';";
				commentSql+="\r\n"+columnSql;
			}
			columnComment.close();
		} catch (SQLException e) {
			// On SQLException the text built so far is returned, so a table may appear with only
			// part of its columns.
			e.printStackTrace();
		}
		return commentSql;
	}
	
	private void closeConnection(Connection connection) {
		// Accepts null so callers can call it from finally whether or not the connection was
		// opened.
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				logger.error("关闭数据库连接失败！", e);
			}
		}
	}

	private Connection getConnection() {
		// The URL asks for UTF-8 and the remarksReporting property is set so that column remarks
		// are returned in metadata.
		String url = MIG_URL + MIG_DB + "?characterEncoding=utf-8";
		Properties p = new Properties();
		p.put("remarksReporting", "true");

		p.put("user", MIG_USER);
		p.put("password", MIG_PASSWORD);

		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			logger.error("加载mysql驱动失败！"+e);
			e.printStackTrace();
		}
		Connection connection;
		try {
			connection = DriverManager.getConnection(url, p);
		} catch (SQLException e) {
			e.printStackTrace();
			// Connection failure is reported by returning null, not by throwing.
			connection=null;
		}
	
	
			return connection;
		}

	/**
	 * 创建禁用外部实体的XML解析器
	 */
	private SAXReader createSaxReader() {
		// External general and parameter entities and external DTD loading are turned off; if a
		// feature cannot be set the error is logged and the reader is returned as configured so
		// far.
		SAXReader sxr = new SAXReader();
		try {
			sxr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sxr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sxr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.error("XML解析器配置失败！", e);
		}
		return sxr;
	}

	/**
	 * @param projectIds
	 * @param response
	 * @return
	 */
	public String exportStandardStructure(String projectIds, HttpServletResponse response) {
		AnalyzeXML analyzeXML = new AnalyzeXML();
		// The download name carries a yyMMddHHmmss timestamp.
		String downLoadFileName = "jes_dna_" + DateUtil.getNow("yyMMddHHmmss");
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		Document doc = DocumentHelper.createDocument();
		Element databaseXml = doc.addElement("database");
		
		
		jesDatabaseService.xmlHeardInfo(databaseInfo, databaseXml);
		// Project ids come as a comma-separated list, e.g. "p1,p2".
		String[] targetProjectIds = projectIds.split(",");
		// A set keeps each table once even when several projects list it; its iteration order, and
		// so the table order in the XML, is not fixed.
		Set<String> tableNameSet = new HashSet<>();
		for (String pId : targetProjectIds) {
			List<DataMigration> migrationLst = dataMigrationMapper.selectByProjectId(pId, "d");
			for (DataMigration dataMigration : migrationLst) {
				tableNameSet.add(dataMigration.getTableName());
			}
		}
		for (String tableName : tableNameSet) {
			jesDatabaseService.notContaince(databaseXml, tableName);
		}
		// The document is handed to AnalyzeXML.generalXmlFile together with the response, and its
		// return value is passed on.
		return analyzeXML.generalXmlFile(doc, downLoadFileName, response);
	}

	/**
	 * 导出数据
	 */
	public String exportStandardData(String projectIds, HttpServletResponse response) {
		AnalyzeXML analyzeXML = new AnalyzeXML();
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		// Schema and database type of the application database are used to look up primary keys.
		String schema = databaseInfo.getSchema();
		DBType dbType = databaseInfo.getDbType();
		String downLoadFileName = "jes_dna_exportData_" + DateUtil.getNow("yyMMddHHmmss");
		Document doc = DocumentHelper.createDocument();
		Element databaseXml = doc.addElement("database");
		
		try {
		String[] targetProjectIds = projectIds.split(",");
		for (String pId : targetProjectIds) {
			// Unlike the structure export, no set is used here, so a table listed by two projects
			// is written twice.
			List<DataMigration> migrationLst = dataMigrationMapper.selectByProjectId(pId, "t");
			for (DataMigration dataMigration : migrationLst) {
				String primeKeySql = JdbcUtil.getPrimeKeySqlOfTable(dbType, schema, dataMigration.getTableName());
				// Primary-key column names come from the catalog query built by JdbcUtil, one row
				// per key column.
				List<Map<String, Object>> pklist = JdbcSupportDAO.getJdbcTemplate().queryForList(primeKeySql);
				List<String> primeKeys = new ArrayList<>();
				for (Map<String, Object> map : pklist) {
					primeKeys.add(map.get("COLUMN_NAME").toString());
				}
				List<Map<String, String>> resultSet = getData(dataMigration.getTableName(), dataMigration.getFilter(),
						primeKeys);
				sqlScriptToXMl(dataMigration.getTableName(), resultSet, databaseXml);
			}
		}
		}catch (Exception e) {
			logger.error("导出数据失败！",e);
			return "error";
		}
		return analyzeXML.generalXmlFile(doc, downLoadFileName, response);

	}

	/**
	 * @param tableName
	 * @param filter
	 * @param primeKeys
	 * @return
	 */
	public List<Map<String, String>> getData(String tableName, String filter, List<String> primeKeys) {
		// The filter is appended as a raw WHERE clause, e.g. filter "ID>10" gives "SELECT * FROM T
		// where ID>10".
		String sql = "SELECT * FROM " + tableName;
		final String sqlTableName = tableName;
		if (StringUtil.isNotBlank(filter)) {
			sql += " where " + filter;
		}
		// Tables without a primary key are refused before querying, because each row must be keyed
		// by its key values.
		if (primeKeys.size() == 0) {
			final String msg = String.format("[%s]没有定义主键",tableName);
			logger.error(msg);
			throw new JesDebugException(msg);
		}
		
		// Each row becomes a one-entry map from its key string to an INSERT statement.
		List<Map<String, String>> resultList = JdbcSupportDAO.getJdbcTemplate().query(sql,
				new ResultSetExtractor<List<Map<String, String>>>() {
					@Override
					public List<Map<String, String>> extractData(ResultSet rs) throws SQLException, DataAccessException {
						ClassifyByTableName classifyByTableName = new ClassifyByTableName();
						List<Map<String, String>> arrayList = new ArrayList<>();
						ResultSetMetaData metaData = rs.getMetaData();
						int columnCount = metaData.getColumnCount();
						while (rs.next()) {
							String pkString = "";
							Map<String, String> singleRowMap = new HashMap<String, String>();
							StringBuffer insertRowDataSql = new StringBuffer();
							// The table name in the INSERT is lower-cased, e.g. "INSERT INTO
							// t(ID,NAME) VALUES (1,'a')".
							insertRowDataSql.append("INSERT INTO " + sqlTableName.toLowerCase() + "(");
							StringBuffer key = new StringBuffer();
							StringBuffer value = new StringBuffer();
							for (int i = 0; i < columnCount; i++) {
								int columnType = metaData.getColumnType(i + 1);
								String columnName = metaData.getColumnName(i + 1);
								// The match is case-sensitive, and at least one selected column
								// must match a key name exactly, or pkString stays empty and the
								// substring below throws.
								if (primeKeys.contains(columnName)) {
									pkString += columnName + ":" + rs.getString(columnName) + "|";
								}
								key.append(columnName + ",");
								value.append(classifyByTableName.dataFromTable(rs, columnType,
										metaData.getColumnTypeName(i + 1), columnName) + ",");
							}
							insertRowDataSql.append(key.substring(0, key.length() - 1) + ") VALUES (");
							insertRowDataSql.append(value.substring(0, value.length() - 1) + ")");
							// Key values are joined as "COL:value|", so keys ID=1 and CODE=A give
							// "ID:1|CODE:A" after the trailing bar is dropped.
							singleRowMap.put(pkString.substring(0, pkString.length() - 1), insertRowDataSql.toString());
							arrayList.add(singleRowMap);
						}
						return arrayList;
					}
				});

		return resultList;
	}

	/**
	 * @param tableName
	 * @param list
	 * @param databaseXml
	 */
	public void sqlScriptToXMl(String tableName, List<Map<String, String>> list, Element databaseXml) {
		// Adds one table element with the lower-cased name and one data element per row, e.g.
		// <data pk="ID:1" insert="INSERT INTO t..."/>.
		Element tableXml = databaseXml.addElement("table");
		tableXml.addAttribute("name", tableName.toLowerCase());
		for (Map<String, String> map : list) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				Element dataElement = tableXml.addElement("data");
				dataElement.addAttribute("pk", entry.getKey());
				dataElement.addAttribute("insert", entry.getValue());
			}
		}
	}

	/**
	 * @param request
	 * @return
	 */
	public String updateData(MultipartHttpServletRequest request) {
		// Starts as success; any failed insert or unreadable file sets success to false without
		// stopping the remaining files.
		ExtJsForm4LoadData extJsForm4LoadData = new ExtJsForm4LoadData();
		List<Map<String, String>> list = new ArrayList<>();
		extJsForm4LoadData.setSuccess(true);
		Iterator<String> itr = request.getFileNames();
		while (itr.hasNext()) {
			String fileName = itr.next();
			MultipartFile mpf = request.getFile(fileName);
			InputStream input = null;
			try {
				input = mpf.getInputStream();
				SAXReader sxr = createSaxReader();
				Document doc = sxr.read(input);
				Element root = doc.getRootElement();
				Iterator tableIt = root.elementIterator("table");
				while (tableIt.hasNext()) {
					Element e = (Element) tableIt.next();
					Map<String, String> pk = new HashMap<String, String>();
					String tableName = e.attributeValue("name");
					Iterator dataIt = e.elementIterator("data");
					while (dataIt.hasNext()) {
						Element dataE = (Element) dataIt.next();
						String pkStr = dataE.attributeValue("pk");
						String insertSql = dataE.attributeValue("insert");
						// The key string is parsed back into column/value pairs and the table name
						// is added so the count query knows its table.
						Map<String, String> pkMap = StringToMap(pkStr);
						pkMap.put("tableName", tableName);
						int countByPk = dataMigrationMapper.getCountByPk(pkMap);
						// A row that exists exactly once is skipped; a count of 0 or more than 1
						// leads to an insert attempt.
						if (countByPk == 1) {

						} else {
							try {
								// A failed insert is recorded with table, key and message, and
								// processing continues with the next row.
								jdbcSupportDAO.executeSql(insertSql);
							} catch (Exception ex) {
								extJsForm4LoadData.setSuccess(false);
								Map<String, String> map = new HashMap<>();
								map.put("tableName", tableName);
								map.put("pk", pkStr);
								map.put("errMsg", ex.getMessage());
								list.add(map);
								logger.warn(ex.getMessage());
							}
						}
					}

				}
			} catch (IOException e) {
				logger.error("IO异常！", e);
				extJsForm4LoadData.setSuccess(false);
			} catch (DocumentException e) {
				logger.error("读取文件异常！", e);
				extJsForm4LoadData.setSuccess(false);
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					logger.error("updatedata(MultipartHttpServletRequest)", e);
				}
			}
		}
		// The JSON result lists every failed row, and is empty when all inserts succeeded or were
		// skipped.
		extJsForm4LoadData.setData(list);
		return StringUtil.jsonFromObject(extJsForm4LoadData);
	}

	private Map<String, String> StringToMap(String pkStr) {
		Map<String, String> map = new HashMap<>();
		try {
			// Parses "ID:1|CODE:A" into {ID=1, CODE=A}; only the first two colon-separated parts
			// count, so "T:12:30" yields T=12.
			String[] split = pkStr.split("\\|");
			for (String key : split) {
				String[] spl = key.split(":");
				map.put(spl[0], spl[1]);
			}
		} catch (Exception e) {
			// A pair without a colon or a null input is logged and the pairs parsed before it are
			// returned.
			logger.error(pkStr + "此字符串含有敏感分隔符！", e);
		}
		return map;
	}

	/**
	 * @param request
	 * @return
	 */
	public Map<String,String> gererateDifferentScript(MultipartHttpServletRequest request) {
		
		// Collects INSERT text for rows not found exactly once, and in parallel the DELETE text
		// that would remove them again.
		String fileContent="";
		String resoreContent="";
        
		Iterator<String> itr = request.getFileNames();
		while (itr.hasNext()) {
			String fileName = itr.next();
			MultipartFile mpf = request.getFile(fileName);
			InputStream input = null;
			try {
				input = mpf.getInputStream();
				SAXReader sxr = createSaxReader();
				Document doc = sxr.read(input);
				Element root = doc.getRootElement();
				Iterator tableIt = root.elementIterator("table");
				while (tableIt.hasNext()) {
					Element e = (Element) tableIt.next();
					Map<String, String> pk = new HashMap<String, String>();
					String tableName = e.attributeValue("name");
					Iterator dataIt = e.elementIterator("data");
					while (dataIt.hasNext()) {
						Element dataE = (Element) dataIt.next();
						String pkStr = dataE.attributeValue("pk");
						String insertSql = dataE.attributeValue("insert");
						Map<String, String> pkMap = StringToMap(pkStr);
						pkMap.put("tableName", tableName);
						int countByPk = dataMigrationMapper.getCountByPk(pkMap);
						if (countByPk == 1) {
							
						} else {
							// Each statement is closed with ";" and CRLF so the content can be run
							// as a script.
							fileContent+=insertSql+";"+"\r\n";
							resoreContent+=getResoreContent(tableName,pkMap)+";"+"\r\n";
						}
					}

				}
			} catch (IOException e) {
				logger.error("IO异常！", e);
			} catch (DocumentException e) {
				logger.error("读取文件失败！", e);
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					logger.error("gererateDifferentScript( MultipartHttpServletRequest)", e);
				}
			}
		}
		// Returned under the keys "fileContent" and "resoreContent"; an unreadable upload is
		// logged and contributes nothing.
		Map<String,String> map=new HashMap<>();
		map.put("fileContent", fileContent);
		map.put("resoreContent", resoreContent);
		return map;
	}

	/**
	 * @param tableName
	 * @param pkMap
	 * @return
	 */
	private String getResoreContent(String tableName, Map<String, String> pkMap) {
		// "WHERE 1=1" lets every entry be added as "and K='v' ", e.g. "delete from t WHERE 1=1 and
		// ID='1' ".
		String deleteSql="delete from "+tableName+" WHERE 1=1 ";
		for (Map.Entry<String, String> entry : pkMap.entrySet()) {
			deleteSql+="and "+entry.getKey()+"='"+entry.getValue()+"' ";
		}
		return deleteSql;
	}

	/**
	 * @param response
	 * @param downLoadFileName
	 * @return
	 */
	public String downLoadDiffScript(HttpServletResponse response, String downLoadFileName) {
		// Sends the file at the given path as an attachment and reports the outcome as form-submit
		// JSON.
		EasyResult4FormSubmit submitResult = new EasyResult4FormSubmit();
		
 		InputStream inputStream = null;
 		try {
			// The client sees a name like diff20240101120000.sql, built from the current time, not
			// the server file name.
			String fileName = "diff" + DateUtil.getNow("yyyyMMddHHmmss") + ".sql";
			inputStream = new FileInputStream(downLoadFileName);
			if (inputStream != null) {
				response.setContentType("application/bin");
				// The attachment name is URL-encoded as UTF-8, which is where
				// UnsupportedEncodingException could come from.
				response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
				IOUtil.copy(inputStream, response.getOutputStream());

				inputStream.close();
				response.flushBuffer();
			}
			submitResult.setMsg("数据更新成功！");
			submitResult.setSuccess(true);
		} catch (FileNotFoundException e) {
			logger.error(downLoadFileName + "该文件未找到！", e);
			// A missing file is logged, yet the result still reports success with the same message
			// as a completed download.
			submitResult.setMsg("数据更新成功！");
 			submitResult.setSuccess(true);
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集编码！", e);
			submitResult.setMsg("数据更新失败！");
 			submitResult.setSuccess(false);
		} catch (IOException e) {
			logger.error("io异常！", e);
			submitResult.setMsg("数据更新失败！");
 			submitResult.setSuccess(false);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
		}
 		return StringUtil.jsonFromObject(submitResult);
	}

	/**
	 * @param request
	 * @return 
	 */
	public String updateRemark(MultipartHttpServletRequest request) {
		// Stays "success" unless a comment statement is rejected, then becomes "somefail"; a file
		// that cannot be read returns "fail" at once.
		String titile="success";
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		DBType dbType = databaseInfo.getDbType();
		// The SQL dialect is chosen from the application database type's text form.
		GeneralDataBaseSql generalDataBaseSql = DataBaseSqlManage.getGeneralDataBaseSql(dbType + "");
		Iterator<String> itr = request.getFileNames();
		while (itr.hasNext()) {
			MultipartFile mpf = request.getFile(itr.next());
			InputStream input = null;
			try {
				input = mpf.getInputStream();
				SAXReader sxr = createSaxReader();
				Document doc = sxr.read(input);
				Element root = doc.getRootElement();
				Iterator tableIt = root.elementIterator("table");
				while (tableIt.hasNext()) {
					Element e = (Element) tableIt.next();
					Map<String, String> pk = new HashMap<String, String>();
					String tableName = e.attributeValue("name");
					String commentSql = generalDataBaseSql.updateTableComment(tableName, e.attributeValue("comment"));
					try {
					// The table comment is executed only when the XML gives a non-blank one.
					if (StringUtil.isNotBlank(e.attributeValue("comment"))) {
					jdbcSupportDAO.executeSql(commentSql);
					}
					} catch (org.springframework.jdbc.BadSqlGrammarException ec) {
						 logger.error("updateRemark(MultipartHttpServletRequest request)", ec);
						 titile="somefail";
						 // A rejected table comment skips all column comments of that table.
						 continue;
					}
					Iterator fieldIts = e.elementIterator("field");
					while (fieldIts.hasNext()) {
						Element element = (Element) fieldIts.next();
						Field field = new Field();
						field.setColumnName(element.attributeValue("name"));
						field.setTypeName(element.attributeValue("type"));
						// size and nullable must be integers; a missing or non-numeric value
						// throws NumberFormatException out of this method.
						field.setSize(Integer.parseInt(element.attributeValue("size")));
						if (StringUtil.isNotBlank(element.attributeValue("decimalDigits"))) {
							field.setScale(Integer.parseInt(element.attributeValue("decimalDigits")));
						}
						field.setNullable(Integer.parseInt(element.attributeValue("nullable")));
						field.setRemark(element.attributeValue("comment"));
						// Only fields with a non-blank comment produce a statement; other fields
						// are still parsed above.
						if (StringUtil.isNotBlank(field.getRemark())) {
							String columnSql = generalDataBaseSql.updateColumnComment(field, tableName);
							try {
								jdbcSupportDAO.executeSql(columnSql);
							} catch (org.springframework.jdbc.BadSqlGrammarException ec) {
								 logger.error("updateRemark(MultipartHttpServletRequest request)", ec);
								titile="somefail";
							}
						}
					}

				}
			} catch (IOException e) {
				logger.error("读取文件" + request.getFileNames() + "出现异常！");
				// Files after the one that failed are not processed.
				return "fail";
			} catch (DocumentException e) {
				logger.error("读取文件" + request.getFileNames() + "出现异常！");
				return "fail";
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					logger.error("updateRemark(MultipartHttpServletRequest request)", e);
				}
			}
		}
		return titile;
	}

	/**
	 * @param response
	 * @param request
	 * @return
	 */
	public String generateDifferentRemark(HttpServletResponse response, MultipartHttpServletRequest request) {
		// Produces the same statements as updateRemark as text, each ending in ";" and CRLF,
		// without running them.
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		DBType dbType = databaseInfo.getDbType();
		GeneralDataBaseSql generalDataBaseSql = DataBaseSqlManage.getGeneralDataBaseSql(dbType + "");
		
		String remarkContent="";
		Iterator<String> itr = request.getFileNames();
		while (itr.hasNext()) {
			String fileName = "data_" + DateUtil.getNowHHMM();
			MultipartFile mpf = request.getFile(itr.next());
			InputStream input = null;
			try {
				input = mpf.getInputStream();
				SAXReader sxr = createSaxReader();
				Document doc = sxr.read(input);
				Element root = doc.getRootElement();
				Iterator tableIt = root.elementIterator("table");
				while (tableIt.hasNext()) {
					Element e = (Element) tableIt.next();
					Map<String, String> pk = new HashMap<String, String>();
					String tableName = e.attributeValue("name");
					String tableComment = e.attributeValue("comment");
					if(StringUtil.isNotBlank(tableComment)){
					
					String commentSql = generalDataBaseSql.updateTableComment(tableName, tableComment);
					remarkContent+=commentSql+";"+"\r\n";
					}
					Iterator fieldIts = e.elementIterator("field");
					while (fieldIts.hasNext()) {
						Element element = (Element) fieldIts.next();
						// Fields without a comment are skipped before their numeric attributes are
						// parsed.
						if(StringUtil.isBlank(element.attributeValue("comment"))){
							continue;
						}
						Field field = new Field();
						field.setColumnName(element.attributeValue("name"));
						field.setTypeName(element.attributeValue("type"));
						field.setSize(Integer.parseInt(element.attributeValue("size")));
						if (StringUtil.isNotBlank(element.attributeValue("decimalDigits"))) {
							field.setScale(Integer.parseInt(element.attributeValue("decimalDigits")));
						}
						field.setNullable(Integer.parseInt(element.attributeValue("nullable")));
						field.setRemark(element.attributeValue("comment"));
							String columnSql = generalDataBaseSql.updateColumnComment(field, tableName);
							remarkContent+=columnSql+";"+"\r\n";
					}

				}
			} catch (IOException e) {
				logger.error("读取文件出现异常！", e);
				// Unlike updateRemark, a file that cannot be read raises JesDebugException.
				throw new JesDebugException("读取文件出现异常！");
			} catch (DocumentException e) {
				logger.error("读取文件出现异常！", e);
				throw new JesDebugException("读取文件出现异常！");
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					logger.error("importToXml( HttpServletResponse, MultipartHttpServletRequest)", e);
				}
			}
		}
		// Empty when no table or field in the uploads carries a comment.
		return remarkContent;
	}

	
}
