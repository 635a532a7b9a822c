/*
 * Serves the database-model page: the table tree, column and key lookups, and XML export of
 * structure, data and views, with most work handed to JesDatabaseService and TableDataService. An
 * uploaded structure file is stored as a blob in dna_file_compare under a generated file key.
 * importToXml creates that table on first use, stores each upload and returns the key with the
 * diff rows. compareFromBinary, createSqlscript, allSqlscript and executeSqlScript take the key
 * back, and getInputStream reloads the stored bytes. A second flow saves an upload to a temp path
 * that xmlToSqlLoad accepts only after isUploadedXmlPath approves it.
 */
package jes.ioc.web.c.dna;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.dna.model.Difference;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.ioc.s.dna.JesDatabaseService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.model.TreeModel;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.TableDataService;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * JesDatabase系统数据的数据模型操作和导入导出相关的controller
 *
 */
@Controller
public class JesDatabaseController {

	private static final Logger logger = Logger.getLogger(JesDatabaseController.class);
	@Autowired
	private JesDatabaseService jesDatabaseService;
	@Autowired
	private TableDataService tableDataService;

	/**
	 * 数据库管理界面获取。
	 * @param map {@link ModelMap}
	 * @return {@link String}
	 */
	@RequestMapping(value = "jesDatabase.do", params = "f=DNA.0101")
	public String getSystemTable(ModelMap map) {
		map.put("", "");
		// The template is merged against the same map, so entries put into it before this line are
		// visible to the template.
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/jesDatabase.js", map));
		return "nojspDownload";
	}

	/**
	 * 获取树结点集合。
	 * @return {@link TreeModel}
	 */
	@ResponseBody
	@RequestMapping(value = "getTreeModel.ajax", params = "f=DNA.0101.getTreeModel")
	public TreeModel getTreeModel() {
		return jesDatabaseService.getJesDataTables();
	}

	/**
	 * 获取表结构。
	 * @param text {@link String}表名
	 * @return {@link List} {@link Field}
	 */
	@ResponseBody
	@RequestMapping(value = "getTableColumn.ajax", params = "f=DNA.0101.getTableColumn")
	public List<Field> getTableColumn(@RequestParam("text") String text) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// The column list itself is the response body, serialized by @ResponseBody.
		List<Field> tableOfColumns = this.jesDatabaseService.getTableColumn(text);
		resultMap.put("tableOfColumns", tableOfColumns);
		return tableOfColumns;
	}

	/**
	 * 获取表结构 主键信息。
	 * @param text {@link String}表名
	 * @return {@link Key}
	 */
	@ResponseBody
	@RequestMapping(value = "getTableColumnKey.ajax", params = "f=DNA.0101.getTableColumnKey")
	public Key getTableColumnKey(@RequestParam("text") String text) {
		return this.jesDatabaseService.getTableColumnKey(text);
	}

	/**
	 * 表结构导出为xml格式文件。
	 * @param response {@link HttpServletResponse}
	 * @return {@link String}
	 */
	@ResponseBody
	@RequestMapping(value = "exportToXml.do", params = "f=DNA.0101.exportToXml")
	public String exportToXml(ModelMap map,HttpServletResponse response){
		// The service writes the export into the response itself, so a "success" result returns
		// null and adds no body of its own.
		if(jesDatabaseService.exportToXml(response).equals("success")){
			return null;
		}else{
			map.put("content", "<script>Ext.require('Ext.ux.window.Notification');"
					+ "Ext.onReady(function() {"
					+ "window.parent.jesAlert('生成文件失败，失败原因： ');"
					+ "});</script>");
			// Any other result sends this failure text back as the response body.
			return "生成文件失败";
		}

	}

	/**
	 * xml文件导入并与当前数据库结构文件对比。
	 * @param request {@link MultipartHttpServletRequest}
	 * @return {@link Object}
	 */
	@ResponseBody
	@RequestMapping(value = "importToXml.do", params = "f=DNA.0101.importToXml")
	public Object importToXml(MultipartHttpServletRequest request) {

		// The DDL is chosen by the current database type from getCreatSql and is only run when the
		// probe below fails.
		String sql = getCreatSql(JdbcSupportDAO.getDbType());
		String selectSql = "select count(*) from dna_file_compare";
		try {
			// The count query acts as an existence probe: any exception, such as a missing table,
			// is taken to mean the table must be created.
			JdbcSupportDAO.getJdbcTemplate().execute(selectSql);
		} catch (Exception e) {
			JdbcSupportDAO.getJdbcTemplate().execute(sql);
		}
		MultipartFile multi;
		Iterator<String> fileNames = request.getFileNames();
		InputStream is = null;
		String fileKey = null;
		InputStream is2 = null;
		// Each uploaded file gets its own key and row, but fileKey and is2 are overwritten each
		// pass, so only the last file's key and stream reach getDiffFromCompare. With no files,
		// both stay null and are passed on as null.
		while (fileNames.hasNext()) {
			multi = request.getFile(fileNames.next());
			try {
				is = multi.getInputStream();
				// Key length is 12 timestamp digits plus the first 8 hex characters of a random
				// UUID with hyphens removed, giving 20 characters. That exactly fills the
				// VARCHAR(20) FILE_KEY column in every DDL variant.
				fileKey = DateUtil.getNow("yyMMddHHmmss") + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
				// The row is inserted with just the key first so that blobUpdate can find it by
				// the FILE_KEY condition and write the stream into FILE_BLOB.
				JdbcSupportDAO.getJdbcTemplate().execute("insert into dna_file_compare(FILE_KEY) values('" + fileKey
						+ "')");
				JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), "dna_file_compare", "FILE_BLOB",
						"FILE_KEY='" + fileKey + "'", is);

			} catch (IOException e1) {
				logger.error("读取文件:" + multi.getName() + "发生io异常！", e1);
				// A read failure aborts the whole request with a null body; the finally block
				// still closes the stream.
				return null;
			} catch (SQLException e) {
				logger.error("将文件:" + multi.getName() + "写入dna_file_compare表时发生异常", e);
				// A failed insert or blob write also returns null, and the row may be left without
				// a blob.
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						logger.error("关闭流失败！", e);
					}
				}
			}
			// The compared bytes are re-read from the table by key, since the upload stream was
			// closed in the finally block above.
			is2 = getInputStream(fileKey);
		}
		return getDiffFromCompare(is2, fileKey);
	}

	/**
	 * Returns the CREATE TABLE statement for the given type, with a 20-character key, a
	 * 50-character name and a type-specific blob column. DB2 uses BLOB(104857600), which is 100 ×
	 * 1024 × 1024 bytes. MySQL uses LONGBLOB, Oracle uses BLOB and SQL Server uses VARBINARY(max).
	 */
	private String getCreatSql(DBType dbtype) {

		if (DBType.db2.equals(dbtype)) {

			return "CREATE TABLE DNA_FILE_COMPARE (" + "FILE_KEY VARCHAR(20) NOT NULL," + "FILE_NAME VARCHAR(50),"
					+ "FILE_BLOB BLOB(104857600),"
					+ "PRIMARY KEY (FILE_KEY)" +
					")";
		}

		if (DBType.mysql.equals(dbtype)) {

			return "CREATE TABLE dna_file_compare (" + "FILE_KEY VARCHAR(20) NOT NULL," + "FILE_NAME VARCHAR(50),"
					+ "FILE_BLOB LONGBLOB," + "PRIMARY KEY (FILE_KEY))";
		}

		if (DBType.oracle.equals(dbtype)) {

			return "CREATE TABLE DNA_FILE_COMPARE (" + "FILE_KEY VARCHAR2(20) NOT NULL," + "FILE_NAME VARCHAR2(50),"
					+ "FILE_BLOB BLOB," + "PRIMARY KEY (FILE_KEY))";
		}
		if (DBType.sqlserver.equals(dbtype)) {
			return "CREATE TABLE dna_file_compare (" + "FILE_KEY VARCHAR(20) NOT NULL," +
					"FILE_NAME VARCHAR(50)," + "FILE_BLOB VARBINARY(max)," + "PRIMARY KEY (FILE_KEY))";
		}
		// Any database type other than the four above yields null.
		return null;
	}

	/**
	 * xml文件与当前数据库结构文件对比。
	 * @param fileKey {@link String}
	 * @return {@link Object}
	 */
	@ResponseBody
	@RequestMapping(value = "compareFromBinary.ajax", params = "f=DNA.0101.compare")
	public Object compareFromBinary(@RequestParam("fileKey") String fileKey) {

		// An empty key returns null without touching the table.
		if (StringUtil.isNotEmpty(fileKey)) {
			InputStream is = getInputStream(fileKey);
			return getDiffFromCompare(is, fileKey);
		}
		return null;
	}

	/**
	 * 获取xml和数据库的文件比对的数据。
	 * @param is {@link InputStream}
	 * @param fileKey {@link String}
	 * @return {@link Object}
	 */
	private Object getDiffFromCompare(InputStream is, String fileKey) {

		ExtJsForm4LoadData result = new ExtJsForm4LoadData();

		Object object = null;
		List<Map<String, String>> list = null;
		// compareXml parses the stream into a Difference; the stream is closed right after,
		// whatever the outcome.
		Difference difference = jesDatabaseService.compareXml(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				logger.error("关闭流失败！", e);
			}
		}
		if (null != difference) {
			// The list stays null when there is no difference object, so the response then carries
			// null data.
			list = jesDatabaseService.differenceToList(difference);
		}
		result.setSuccess(true);
		// The file key travels back in the errorMessage field, so the client can send it to the
		// later script and compare endpoints.
		result.setErrorMessage(fileKey);
		result.setData(list);
		return StringUtil.jsonFromObject(result);
	}

	/**
	 * 创建sql脚本。
	 * @param fileKey {@link String}
	 * @param tableName {@link String}
	 * @param dfType {@link String}
	 * @param typeDB {@link String}
	 * @param nullableDB {@link String}
	 * @param keyDB {@link String}
	 * @param columnName {@link String}
	 * @param typeXml {@link String}
	 * @param nullableXml {@link String}
	 * @param keyXml {@link String}
	 * @param indexName {@link String}
	 * @param diffIndex {@link String}
	 * @return {@link EasyResult4FormSubmit}
	 */
	@RequestMapping(value = "createSqlscript.ajax", params = "f=DNA.0101.createSqlscript")
	@ResponseBody
	public EasyResult4FormSubmit createSqlscript(@RequestParam("fileKey") String fileKey,
			@RequestParam("tableName") String tableName,
			@RequestParam("dfType") String dfType,
			@RequestParam("typeDB") String typeDB,
			@RequestParam("nullableDB") String nullableDB,
			@RequestParam("keyDB") String keyDB,
			@RequestParam("columnName") String columnName,
			@RequestParam("typeXml") String typeXml,
			@RequestParam("nullableXml") String nullableXml,
			@RequestParam("keyXml") String keyXml,
			@RequestParam("indexName") String indexName,
			@RequestParam("diffIndex") String diffIndex) {

		// The stored file is reloaded by key; for an unknown key getInputStream returns null, and
		// that null goes to the service. The remaining parameters are passed through unchanged.
		InputStream is = getInputStream(fileKey);
		return jesDatabaseService.createSqlscript(is, tableName, dfType, typeDB, nullableDB, keyDB, columnName,
				typeXml,
				nullableXml, keyXml, indexName, diffIndex);
	}

	/**
	 * 导出全部sql脚本。
	 * @param response {@link HttpServletResponse}
	 * @param fileKey {@link String}
	 * @return {@link EasyResult4FormSubmit}
	 */
	@RequestMapping(value = "allSqlscript.do", params = "f=DNA.0101.allSqlscript")
	@ResponseBody
	public EasyResult4FormSubmit allSqlscript(HttpServletResponse response,
			@RequestParam("fileKey") String fileKey) {

		InputStream is = getInputStream(fileKey);
		// The service writes the script into the response, so the method itself returns null.
		this.jesDatabaseService.allSqlscript(response, is);
		return null;
	}

	/**
	 * 上传xml文件。
	 * @param map {@link ModelMap}
	 * @param response {@link HttpServletResponse}
	 * @param request {@link MultipartHttpServletRequest}
	 * @return {@link String}
	 */
	@ResponseBody
	@RequestMapping(value = "xmlToSqlUpload.do", params = "f=DNA.0101.xmlToSqlUpload")
	public String xmlToSql(ModelMap map, HttpServletResponse response, MultipartHttpServletRequest request) {
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		boolean success = true;
		final String TEMP_PATH_NAME = FileUtil.TEMP_PATH_NAME + "dna";
		// Every file in this request is written to this same path, so a later file replaces an
		// earlier one. The directory part must match the prefix checked in isUploadedXmlPath, or
		// xmlToSqlLoad will reject the path.
		final String changePath = TEMP_PATH_NAME + "\\" + "jes_dna_createTable" + DateUtil.getNow("yyyyMMddhhmmssssss")
				+ ".xml";
		File track = new File(TEMP_PATH_NAME);

		if (!track.exists()) {
			// Creates the dna temp directory on first use so that transferTo has somewhere to
			// write.
			track.mkdirs();
		}
		Iterator<String> fileNames = request.getFileNames();
		MultipartFile multi;
		while (fileNames.hasNext()) {
			multi = request.getFile(fileNames.next());
			try {
				multi.transferTo(new File(changePath));
			} catch (IOException e) {
				logger.error("xmlToSql(ModelMap, HttpServletResponse, MultipartHttpServletRequest)", e);
				// One failed transfer marks the whole result as failed, but the loop still goes on
				// to the other files.
				success = false;
			}
		}
		result.setSuccess(success);
		// The saved path is returned as the message; xmlToSqlLoad later receives it as its path
		// parameter.
		result.setMsg(changePath);
		return StringUtil.jsonFromObject(result);
	}

	/**
	 * xml文件转换为Sql脚本。
	 * @param response {@link HttpServletResponse}
	 * @param path {@link String}
	 * @return {@link String}
	 */
	@ResponseBody
	@RequestMapping(value = "xmlToSqlLoad.do", params = "f=DNA.0101.xmlToSqlLoad")
	public String xmlToSqlLoad(HttpServletResponse response, @RequestParam("path") String path) {
		// Only files that sit directly in the dna temp directory are read; any other path is
		// logged and the request ends with no body.
		if (!isUploadedXmlPath(path)) {
			logger.error("xmlToSqlLoad(HttpServletResponse, String): " + path);
			return null;
		}
		File file = new File(path);
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The service writes the generated SQL into the response from the opened file.
			jesDatabaseService.xmlToSql(response, in);
		} catch (FileNotFoundException e) {
			logger.error("ddd(HttpServletResponse, String)", e);
		} finally {
			// The stream is closed here whether or not the conversion succeeded.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 判断路径是否为xmlToSqlUpload生成的上传文件路径。
	 * @param path {@link String}
	 * @return boolean
	 */
	private boolean isUploadedXmlPath(String path) {
		// Must be built the same way as the directory part of changePath in xmlToSql, including
		// the backslash separator.
		final String prefix = FileUtil.TEMP_PATH_NAME + "dna" + "\\";
		if (path == null || !path.startsWith(prefix)) {
			return false;
		}
		String name = path.substring(prefix.length());
		// The part after the prefix must be a bare, non-empty file name. For example, prefix +
		// "a.xml" passes, while prefix + "..\\a.xml", prefix + "sub/a.xml" and the prefix alone
		// all fail.
		return name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.contains("..");
	}

	/**
	 * 导出表数据为xml文件。
	 * @param tableNames {@link String}
	 * @param response {@link HttpServletResponse}
	 * @return {@link String}
	 */
	@ResponseBody
	@RequestMapping(value = "exportDataToXml.do", params = "f=DNA.0101.exportDataToXml")
	public String exportDataToXml(@RequestParam("tableNames") String tableNames, HttpServletResponse response) {
		// tableNames is passed to the service unchanged, and the service writes the export into
		// the response.
		this.jesDatabaseService.exportDataToXml(response, tableNames);
		return null;
	}

	/**
	 * 执行数据库修改脚本。
	 * @param fileKey {@link String}
	 * @param tableName {@link String}
	 * @param dfType {@link String}
	 * @param typeDB {@link String}
	 * @param nullableDB {@link String}
	 * @param keyDB {@link String}
	 * @param columnName {@link String}
	 * @param typeXml {@link String}
	 * @param nullableXml {@link String}
	 * @param keyXml {@link String}
	 * @param indexName {@link String}
	 * @param diffIndex {@link String}
	 * @return {@link SQLInfoMessage}
	 */
	@ResponseBody
	@RequestMapping(value = "executeSqlScript.ajax", params = "f=DNA.0101.executeSqlScript")
	public SQLInfoMessage executeSqlScript(@RequestParam("fileKey") String fileKey,
			@RequestParam("tableName") String tableName,
			@RequestParam("dfType") String dfType,
			@RequestParam("typeDB") String typeDB,
			@RequestParam("nullableDB") String nullableDB,
			@RequestParam("keyDB") String keyDB,
			@RequestParam("columnName") String columnName,
			@RequestParam("typeXml") String typeXml,
			@RequestParam("nullableXml") String nullableXml,
			@RequestParam("keyXml") String keyXml,
			@RequestParam("indexName") String indexName,
			@RequestParam("diffIndex") String diffIndex) {

		// Same inputs as createSqlscript, but the service runs the change against the database and
		// reports the outcome as an SQLInfoMessage.
		InputStream is = getInputStream(fileKey);
		return this.jesDatabaseService.executeSqlScript(is, tableName, dfType, typeDB, nullableDB, keyDB, columnName,
				typeXml,
				nullableXml, keyXml, indexName, diffIndex);
	}

	/**
	 * 判断是否导出数据。
	 * @return {@link EasyResult4FormSubmit}
	 */
	@ResponseBody
	@RequestMapping(value = "isConfigExportData.ajax", params = "f=DNA.0101.isConfigExportData")
	public EasyResult4FormSubmit isConfigExportData() {
		boolean success = this.jesDatabaseService.isConfigExportData();
		// The service's boolean becomes the success flag of the form result.
		return new EasyResult4FormSubmit(success);
	}

	/**
	 * 根据配置来导出相应的数据。
	 * @param response {@link HttpServletResponse}
	 * @return {@link String}
	 */
	@ResponseBody
	@RequestMapping(value = "exportDataToXmlByConfig", params = "f=DNA.0101.exportDataToXmlByConfig")
	public String exportDataToXmlByConfig(HttpServletResponse response) {
		// The service decides from its configuration what data to export and writes it into the
		// response.
		this.jesDatabaseService.exportDataToXmlByConfig(response);
		return null;
	}

	/**
	 * 上传xml导入数据库中表
	 */
	@ResponseBody
	@RequestMapping(value = "executeSqlFromXml.do", params = "f=DNA.0101.executeSqlFromXml")
	public String executeSqlFromXml(MultipartHttpServletRequest request) {
		// Stays false when no file is sent. Each file overwrites it, so it reflects the last file
		// whose stream opened; an IOException keeps the earlier value.
		boolean success = false;
		Iterator<String> fileNames = request.getFileNames();
		MultipartFile multi;
		while (fileNames.hasNext()) {
			multi = request.getFile(fileNames.next());
			try {
				success = this.jesDatabaseService.executeSqlFromXml(multi.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("executeSqlFromXml(MultipartHttpServletRequest)", e);
			}
		}
		return StringUtil.jsonFromObject(new EasyResult4FormSubmit(success));
	}

	/**
	 * jes当前的视图导出xml
	 * @param response {@link HttpServletResponse}
	 * @return {@link String}
	 */
	@ResponseBody
	@RequestMapping(value = "exportViewToXml", params = "f=DNA.0101.exportViewToXml")
	public String exportViewToXml(HttpServletResponse response) {
		this.jesDatabaseService.exportViewToXml(response);
		return null;
	}

	/**
	 * 上传xml文件并与当前数据库的视图对比。
	 * @param map {@link ModelMap}
	 * @param response {@link HttpServletResponse}
	 * @param request {@link MultipartHttpServletRequest}
	 * @return {@link String}
	 */
	@ResponseBody
	@RequestMapping(value = "compareView.do", params = "f=DNA.0101.compareView")
	public String compareView(ModelMap map, HttpServletResponse response, MultipartHttpServletRequest request) {
		int count = 0;
		Object obj = null;
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		Iterator<String> fileNames = request.getFileNames();
		MultipartFile multi;
		while (fileNames.hasNext()) {
			multi = request.getFile(fileNames.next());
			try {
				// The XML's database type is read from one stream, and the view count from a
				// second getInputStream call on the same part.
				String type = this.jesDatabaseService.getXmlDBType(multi.getInputStream());
				DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
				// The current type's name is compared with the file's type ignoring case. On a
				// mismatch the method returns at once with success true and a message naming both
				// types.
				if (databaseInfo.getDbType().toString().equalsIgnoreCase(type)) {
					// Each matching file replaces the count, so only the last one is reported.
					count = this.jesDatabaseService.getDifferenceOfViewCount(multi.getInputStream());
				} else {
					result.setMsg("当前数据库类型为" + databaseInfo.getDbType() + ",您使用xml文件的数据库类型为" + type);
					result.setSuccess(true);
					return StringUtil.jsonFromObject(result);

				}
			} catch (IOException e) {
				logger.error("compareView(ModelMap, HttpServletResponse, MultipartHttpServletRequest)", e);

			}
		}
		// A zero count gives the no-difference message, and so do a request with no files and one
		// whose reads all failed.
		if (count > 0) {
			result.setMsg("xml文件中多出" + count + "视图");
		} else {
			result.setMsg("没有差异");

		}
		result.setSuccess(true);
		return StringUtil.jsonFromObject(result);

	}

	/**
	 * 导出表结构及数据。
	 * @param tableName {@link String}
	 * @param query {@link String}
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 */
	@RequestMapping(value = "extportTableDate.do", params = "f=DNA.0101")
	public void extportTableDate(@RequestParam("tableName") String tableName,
			@RequestParam("query") String query,
			HttpServletRequest request,
			HttpServletResponse response) {
		// The service writes the download straight into the response, so there is no view or body
		// here.
		this.tableDataService.download(response, tableName, query);
	}

	/**
	 * 导入表结构及数据的文件。
	 * @param file {@link MultipartFile}
	 * @return {@link String}
	 */
	@ResponseBody
	@RequestMapping(value = "importTableDate.do", params = "f=DNA.0101")
	public String importTableDate(@RequestParam("file") MultipartFile file) {
		try {
			// The service's result is returned as a JSON string; a stream read failure gives a
			// failed result with a message instead.
			return StringUtil.jsonFromObject(this.tableDataService.importTableDate(file.getInputStream()));
		} catch (IOException e) {
			logger.error("读取流失败", e);
			return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false,"读取流失败"));
		}
	}

	/**
	 * 获取名称以查询条件开头的表。
	 * @param query {@link String}查询条件
	 * @return {@link List} {@link Map}
	 */
	@ResponseBody
	@RequestMapping(value = "getTableName.ajax", params = "f=DNA.0101")
	public List<Map<String, Object>> getTableName(@RequestParam("query") String query) {
		DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
		// getTablesSql receives the type, the schema and the prefix condition built below.
		return JdbcSupportDAO.getJdbcTemplate().queryForList(
				JdbcUtil.getTablesSql(databaseInfo.getDbType(), databaseInfo.getSchema(),
				getTablesSqlWithCondition(databaseInfo.getDbType(), query)));
	}

	/**
	 * 获取根据所查的数据库类型带上搜索条件的sql。
	 * @param dbType {@link DBType}不同数据库类型
	 * @param query {@link String}查询条件
	 * @return {@link String}
	 */
	private String getTablesSqlWithCondition(DBType dbType, String query) {
		// the condition is escaped (JdbcUtil.escapeValue) so it stays inside the literal
		String escaped = JdbcUtil.escapeValue(query.toUpperCase());
		// The query is upper-cased before escaping, so "sys" becomes " and TABLE_NAME like
		// 'SYS%'". DB2 matches on TABNAME instead.
		String result = " and TABLE_NAME like '" + escaped + "%'";
		if (dbType.equals(DBType.db2)) {
			result = " and TABNAME like '" + escaped + "%'";
		}
		return result;
	}

	/**
	 * 从表中获取文件的流的方法。
	 * @param fileKey {@link String}
	 * @return {@link InputStream}
	 */
	public InputStream getInputStream(String fileKey) {
		// Stays null when no row matches the key or the query fails, and callers pass that null
		// straight on.
		InputStream result = null;
		String name = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection conn = null;
		String sql = "select FILE_NAME,FILE_BLOB from dna_file_compare where FILE_KEY=?";
		try {
			// The connection comes straight from the data source rather than through the template,
			// so it must be closed by hand in the finally block.
			conn = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, fileKey);
			rs = ps.executeQuery();
			// Only the first matching row is read; the key is the primary key, so at most one row
			// can match.
			if (rs.next()) {
				name = rs.getString("FILE_NAME");
				// The blob is copied into memory, so the returned stream stays readable after the
				// result set and connection are closed.
				result = new ByteArrayInputStream(rs.getBytes("FILE_BLOB"));
			}

		} catch (SQLException e1) {
			// The name is set only after a row is read, so a failure before that logs null in
			// place of the name.
			logger.error("DNA_FILE_COMPARE表读取文件" + name + "失败！", e1);
		} finally {
			// Closes the result set, then the statement, then the connection, and each close
			// failure is logged without stopping the next.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				logger.error("结果集关闭失败！", e);
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
					logger.error("blobUpdate", e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.error("blobUpdate", e);
				}
			}
		}
		return result;
	}
}
