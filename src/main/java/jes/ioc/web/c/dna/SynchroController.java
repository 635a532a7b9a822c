/*
 * Serves a table-structure sync page and turns column edits into DDL script files. getAllTables
 * lists the current database's tables as a two-level tree, grouped by the text before the first
 * underscore. getTableInfo opens its own JDBC connection to a configured Oracle source and returns
 * column metadata as string maps keyed COLUMN_NAME, TYPE_NAME, COLUMN_SIZE, DECIMAL_DIGITS,
 * COLUMN_DEF, NULLABLE and COLUMN_COMMENT. updateTable reads JSON lists in that same key shape and
 * writes three scripts into SCRIPT_DIR: an Oracle one, a copy with NUMBER/VARCHAR2 swapped
 * textually, and a MySQL one from createMysqlFile. The only state shared between requests is the
 * static configuration values and the injected DAO.
 */
package jes.ioc.web.c.dna;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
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

@Controller
public class SynchroController {
	private final static Logger logger = Logger.getLogger(SynchroController.class);
	/** 读取表字段的源库、其模式及同步脚本目录 (设置, 见jes.properties) */
	private static final String SOURCE_SCHEMA = JesConfig.getConfigValue("dna.synchro.schema");
	private static final String SCRIPT_DIR = JesConfig.getConfigValue("dna.synchro.dir");
	@Autowired
	private JdbcSupportDAO jdbcSupportDAO;
	
	/**
	 * 数据库表结构同步页面
	 * */
	@RequestMapping(value = "getDbInfo.do", params = "f=DNA.0404")
	public String getDbInfo(ModelMap map) {
		map.put("","");
		// Renders the vm/dna/synchro.js template with the model map as its context and puts the
		// rendered text under "content" for the "nojsp" view.
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/synchro.js", map));
		return "nojsp";
	}
	
	@RequestMapping(value={"getAllTables.ajax"},params={"f=dna.getAllTables"})
	@ResponseBody
	public TreeModel getAllTables() {
		 String ss = "";
	        // The table query is built for the current database type and schema, and each row it
	        // returns must carry a TABLE_NAME value, which both loops below read.
	        String tableSchema = JdbcSupportDAO.getDatabaseInfo().getSchema();
	        String sql = JdbcUtil.getTableWithCommentSql(JdbcSupportDAO.getDbType(), tableSchema, ss);
	        List<Map<String, Object>> tableRows = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
	        // One group entry per distinct prefix, in order of first appearance, such as "SYS" for
	        // SYS_USER and SYS_ROLE.
	        List<Map<String, String>> preTableList = getPreTableList(tableRows);
	        TreeModel model = null;
		model = new TreeModel();
		// Group nodes are added first with a null parent, so each table node below can name an
		// existing group id as its parent.
		for(Map<String, String> tableRow:preTableList){
			TreeNodeModel node = new TreeNodeModel();
			node.setId(tableRow.get("SS_NAME"));
			node.setText(tableRow.get("SS_NAME"));
			model.addNode(node, null);
		}
		for(Map<String,Object> tableRow:tableRows){
			TreeNodeModel node = new TreeNodeModel();
			node.setId(tableRow.get("TABLE_NAME").toString());
			node.setText(tableRow.get("TABLE_NAME").toString());
			// The parent id is the text before the first underscore, so SYS_USER goes under "SYS".
			// A name with no underscore, such as ORDERS, is its own prefix, so its group node and
			// its table node share the id "ORDERS".
			model.addNode(node, tableRow.get("TABLE_NAME").toString().split("_")[0]);
		}
		return model;
	}

	@RequestMapping(value={"getTableInfo.ajax"},params={"f=dna.getTableInfo"})
	@ResponseBody
	public Map<String,Object> getTableInfo(@RequestParam("tableName")String tableName) {
		 Map<String,Object> result = new HashMap<String,Object>();
		 List<Map<String, String>> columns = new ArrayList<Map<String, String>>();
		// 数据库连接字符串
		String url = JesConfig.getConfigValue("dna.synchro.url");
		// 数据库连接属性
		Properties props = new Properties();
		 // 获取信息包括表注释等
		props.put("remarksReporting", "true"); 
		// Connection URL, user and password come from the dna.synchro.* settings, not from the
		// application's own data source.
		props.put("user", JesConfig.getConfigValue("dna.synchro.user"));
		props.put("password", JesConfig.getConfigValue("dna.synchro.password"));
		DatabaseMetaData m = null;
		try {
			// A driver-loading failure is only logged here; the connection attempt below then
			// reports its own error.
			Class.forName("oracle.jdbc.driver.OracleDriver");
		} catch (ClassNotFoundException e1) {
			logger.error("加载oracle驱动失败！"+e1);
			e1.printStackTrace();
		}
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url, props);
		} catch (SQLException e) {
			logger.error(url+"连接获取失败！"+e);
			e.printStackTrace();
		}
		try {
			 m = conn.getMetaData();
		} catch (SQLException e1) {
			logger.error("获取数据库信息失败！"+e1);
			e1.printStackTrace();
		}

		String[] types = {"TABLE"};
		// 在oracle中数据库名参数一定得给FEX，而不是给null或者fex，否则取不到数据
		try {
			// The table name is upper-cased because Oracle stores unquoted identifiers in upper
			// case, and metadata lookups match case-sensitively.
			ResultSet rsTable = m.getTables(null, SOURCE_SCHEMA, tableName.toUpperCase(), types);
			while (rsTable.next()) {
				rsTable.getString("REMARKS");
			}
			// "%" matches every column of the table, and rows come back in the order the driver
			// reports them.
			ResultSet rsColumn = m.getColumns(null, SOURCE_SCHEMA, tableName.toUpperCase(), "%");
			while (rsColumn.next()) {
				Map<String,String> column = new HashMap<String,String>();
				 String columnName = rsColumn.getString("COLUMN_NAME");
				// 列的数据类型
				 String colType = rsColumn.getString("DATA_TYPE");
				// 列的大小
				 String colLarge = rsColumn.getString("COLUMN_SIZE");
				// 列的小数位
				 String colPrecision = rsColumn.getString("DECIMAL_DIGITS");
				// 列得类型
				 String columnType = rsColumn.getString("TYPE_NAME");
				 String columnAnnotation = rsColumn.getString("REMARKS");
				 String val = rsColumn.getString("COLUMN_DEF");
				 String columnDefaultValue = val;
				// 列类型是否可以为null， 0不可为空，1可为空
				 String columnIsNull = Integer.toString(rsColumn.getInt("NULLABLE"));
				column.put("COLUMN_NAME", columnName);
				column.put("DATA_TYPE", colType);
				column.put("TYPE_NAME", columnType);
				column.put("COLUMN_SIZE", colLarge);
				column.put("DECIMAL_DIGITS", colPrecision);
				column.put("TYPE_NAME", columnType);
				// REMARKS is stored under COLUMN_COMMENT, which is the key the update methods read
				// when they generate comment statements.
				column.put("COLUMN_COMMENT", columnAnnotation);
				column.put("COLUMN_DEF", columnDefaultValue);
				column.put("NULLABLE", columnIsNull);
				 columns.add(column);
			}
				
		} catch (SQLException e) {
			logger.error("获取表信息失败！"+e);
			e.printStackTrace();
			// Metadata errors reach the caller as a RuntimeException; the finally block still
			// closes the connection first.
			throw new RuntimeException("获取表信息失败！", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("关闭连接失败！"+e);
				}
			}
		}
			  // The response has the shape {"columnList": [column maps]}.
			  result.put("columnList", columns);
			  
			return result;
	}
	
	/*
	 * 表结构更新
	 * */
	@SuppressWarnings("unchecked")
	@RequestMapping(value={"updateTable.ajax"},params={"f=dna.updateTable"})
	@ResponseBody
	public List<Map<String, String>> updateTable(@RequestParam(value="addColumns")String addColumns,
												 @RequestParam(value="updateColumns")String updateColumns,
												 @RequestParam(value="deleteColumns")String deleteColumns,
												 @RequestParam(value="updateColumnt")String updateColumnt,
												 @RequestParam(value="tableName")String tableName) {
		
		 String sql = "";
		String value = null; 
		    String vString = StringUtil.nvl(value, "");
		    System.out.println(vString);
		 String sqlString = "";
		 // Each JSON argument is parsed into a list of column maps; the drop statements come first
		 // in the script, then adds, then modifications.
		 List<Map<String,String>> deleteMap = StringUtil.listFromjson(deleteColumns);
		 for (Map<String,String> map:deleteMap) {
			    // Each statement ends with ";" and a CRLF so the script can be run statement by
			    // statement.
			    String deleteSql = "alter table "+tableName+" drop column " +map.get("COLUMN_NAME")+";";
			    deleteSql+="\r\n";
			    sqlString +=deleteSql;
			}
			 sql+=sqlString;
			 sqlString="";
		 List<Map<String,String>> addMap = StringUtil.listFromjson(addColumns);
		 // These three lists sort a TYPE_NAME into large-object, character or numeric handling;
		 // any other type is written as given.
		 List<String> testBlobList = new ArrayList<String>(){
			 {
				 add("BLOB");
				 add("CLOB");
				 add("TEXT");
			 }
		 };
		 List<String> testXcharsList = new ArrayList<String>(){
			 {
				 add("CHAR");
				 add("VARCHAR");
				 add("VARCHAR2");
			 }
		 };
		 List<String> testXnumberList = new ArrayList<String>(){
			 {
				 add("NUMBER");
				 add("DECIMAL");
			 }
		 };
		 // Example: {COLUMN_NAME=AGE, TYPE_NAME=NUMBER, COLUMN_SIZE=3, DECIMAL_DIGITS=0,
		 // NULLABLE=0, COLUMN_COMMENT=age} on table T gives "alter table T add AGE NUMBER(3,0) not
		 // null;" followed by "comment on column T.AGE is 'age';".
		 for (Map<String,String> map:addMap) {
			 String addSql = "alter table "+tableName+" add "+map.get("COLUMN_NAME")+" ";
			 if (testBlobList.contains(map.get("TYPE_NAME"))) {
				// TEXT is written as CLOB, while BLOB and CLOB pass through unchanged.
				if ("TEXT".equals(map.get("TYPE_NAME"))) {
					addSql+="CLOB";
				}else {
					addSql+=map.get("TYPE_NAME");
				}
			}else if (testXcharsList.contains(map.get("TYPE_NAME"))) {
				//VARCHAR在oracle中写为VARCHAR2
				if ("VARCHAR".equals(map.get("TYPE_NAME"))) {
					// VARCHAR is rewritten as VARCHAR2(size); CHAR and VARCHAR2 keep their own
					// names.
					addSql+="VARCHAR2("+map.get("COLUMN_SIZE")+")";
				}else{
					addSql+=map.get("TYPE_NAME")+"("+map.get("COLUMN_SIZE")+")";
				}
			}else if (testXnumberList.contains(map.get("TYPE_NAME"))) {
				addSql+=map.get("TYPE_NAME")+"("+map.get("COLUMN_SIZE")+","+map.get("DECIMAL_DIGITS")+")";
			}else {
				addSql+=map.get("TYPE_NAME");
			}
			 // Large-object columns never get a DEFAULT clause, and the default value is inserted
			 // verbatim, so string defaults must already carry their quotes.
			 if (!testBlobList.contains(map.get("TYPE_NAME"))) {
				if (StringUtil.isNotBlank(map.get("COLUMN_DEF"))) {
					addSql +=(" DEFAULT "+map.get("COLUMN_DEF"));
					
				}
			}
			 if ("0".equals(map.get("NULLABLE"))) {
				addSql+=" not null";
			}
			 
			 	// Oracle has no inline column comment, so a separate comment statement is appended
			 	// for every added column.
			 	addSql+=";"+"\r\n"+"comment on column "+tableName+"."+map.get("COLUMN_NAME")+" is '"+map.get("COLUMN_COMMENT")+"';"+"\r\n";
				sqlString +=addSql;
			}
			 sql+=sqlString;
			 sqlString="";
		 List<Map<String,String>> updateMap = StringUtil.listFromjson(updateColumns);
		 List<Map<String,String>> toUpdateMap = StringUtil.listFromjson(updateColumnt);
		 // toUpdateMap holds the current column definitions and updateMap the edited ones, paired
		 // by index, so updateMap must be at least as long as toUpdateMap and in the same order.
		 for (int i=0;i<toUpdateMap.size();i++) {
			 String toUpdateColumnSql = "";
			 // Type, size and precision are compared as strings with null treated as empty, and
			 // any difference among them produces a single modify statement.
			 if (!StringUtil.nvl(toUpdateMap.get(i).get("TYPE_NAME"), "").equals(StringUtil.nvl(updateMap.get(i).get("TYPE_NAME"), "")) 
						|| !StringUtil.nvl(toUpdateMap.get(i).get("COLUMN_SIZE"), "").equals(StringUtil.nvl(updateMap.get(i).get("COLUMN_SIZE"), "")) 
						|| !StringUtil.nvl(toUpdateMap.get(i).get("DECIMAL_DIGITS"), "").equals(StringUtil.nvl(updateMap.get(i).get("DECIMAL_DIGITS"), ""))) {
			String changeSql = "";
					// 数据类型、长度和小数位在一条alter语句中修改
		 changeSql = "alter table "+tableName+" modify "+toUpdateMap.get(i).get("COLUMN_NAME");
		 // With a size, the type is written as TYPE(size) or TYPE(size,digits); without one, it is
		 // written bare. For example, VARCHAR2 with size 50 gives "alter table T modify NAME
		 // VARCHAR2(50);".
		 if (StringUtil.isNotBlank(updateMap.get(i).get("COLUMN_SIZE"))) {
			changeSql +=" "+updateMap.get(i).get("TYPE_NAME")+"("+updateMap.get(i).get("COLUMN_SIZE");
			 if (StringUtil.isNotBlank(updateMap.get(i).get("DECIMAL_DIGITS"))) {
				 	changeSql +=","+updateMap.get(i).get("DECIMAL_DIGITS")+");";
			} else {
				changeSql+=");";
			}
		}else{
			changeSql +=" "+updateMap.get(i).get("TYPE_NAME")+";";
		}
		toUpdateColumnSql+=changeSql;
			}
			 		// Default changes are skipped when the new type is a large-object type.
			 		if (!StringUtil.nvl(toUpdateMap.get(i).get("COLUMN_DEF"), "").equals(StringUtil.nvl(updateMap.get(i).get("COLUMN_DEF"), ""))
			 			&& !testBlobList.contains(updateMap.get(i).get("TYPE_NAME"))) {
			 		toUpdateColumnSql+="\r\n"+"alter table "+tableName+" modify "+toUpdateMap.get(i).get("COLUMN_NAME")
			 														+" default "+updateMap.get(i).get("COLUMN_DEF")+";";
			 		
				}
			 		if (!StringUtil.nvl(toUpdateMap.get(i).get("NULLABLE"), "").equals(StringUtil.nvl(updateMap.get(i).get("NULLABLE"), ""))) {
			 			toUpdateColumnSql+="\r\n"+"alter table "+tableName+" modify "+toUpdateMap.get(i).get("COLUMN_NAME")
																					+" "+replaceNull(updateMap.get(i).get("NULLABLE"))+";";
					}
			 			if (!StringUtil.nvl(toUpdateMap.get(i).get("COLUMN_COMMENT"),"").equals(StringUtil.nvl(updateMap.get(i).get("COLUMN_COMMENT"),""))) {
			 				toUpdateColumnSql+="\r\n"+"comment on column "+tableName+"."+toUpdateMap.get(i).get("COLUMN_NAME")
			 																	+" is '"+updateMap.get(i).get("COLUMN_COMMENT")+"';";
						}
			 			// The rename is emitted last because every statement before it refers to
			 			// the column by its old name.
			 			if (!StringUtil.nvl(toUpdateMap.get(i).get("COLUMN_NAME"), "").equals(StringUtil.nvl(updateMap.get(i).get("COLUMN_NAME"), ""))) {
			 				toUpdateColumnSql+="\r\n"+"alter table "+tableName+" rename column "+toUpdateMap.get(i).get("COLUMN_NAME")
			 																	+" to "+updateMap.get(i).get("COLUMN_NAME")+";";
						}
			 			sqlString +=toUpdateColumnSql;
					}
			sql+=sqlString;
			// The base file name joins today's date, the table name and the current time as
			// HH-mm-ss; the suffixes _O, _D and _M mark the three script variants.
			String oracleName = DateUtil.getToday()+"-"+tableName+"-"+DateUtil.getNow("HH-mm-ss");
			createFile(sql,oracleName+"_O.sql");
			String difName = oracleName+"_D.sql";
			// A plain text replace over the whole Oracle script, so "NUMBER(3,0)" becomes
			// "DECIMAL(3,0)" and "VARCHAR2(50)" becomes "VARCHAR(50)", while types written without
			// parentheses, such as CLOB, stay unchanged.
			String diffrentSql = sql.replace("NUMBER(", "DECIMAL(").replace("VARCHAR2(", "VARCHAR(");
			createFile(diffrentSql, difName);
			String mysqlName = oracleName+"_M.sql";
			// The MySQL script is rebuilt from the parsed lists rather than converted from the
			// Oracle text.
			String mysqlString = createMysqlFile(addMap,toUpdateMap,updateMap,deleteMap,tableName);
			createFile(mysqlString,mysqlName);
		// The scripts exist only as files, and the response body is null.
		return null;
	}

	//字符串转成相应的常量
	private String replaceNull(String columnIsNull) {
		// "0" maps to "not null" and "1" maps to "null"; any other value returns null.
		if ("0".equals(columnIsNull)) {
			return "not null";
		}else if ("1".equals(columnIsNull)) {
			return "null";
		}
		return null;
	}
	
	   /**
	    *在同步脚本目录中创建文件
        * @param content
        * @param fileName
        */
       private void createFile(String content, String fileName) {
    	   // The file name is resolved relative to SCRIPT_DIR.
    	   File f = new File(SCRIPT_DIR, fileName);
    	   // Names that resolve outside the script directory, such as a table name containing
    	   // "../", are logged and not written.
    	   if (!isInsideBaseDir(new File(SCRIPT_DIR), f)) {
    		   logger.error(f+"不在指定目录中！");
    		   return;
    	   }
    	   Writer writer = null;
    	   try {
    		   // The script is written in GBK encoding, and an existing file with the same name is
    		   // overwritten.
    		   writer = new OutputStreamWriter(
    				new FileOutputStream(f),"GBK");
	 		writer.write(content);
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集！",e);
			// Each write failure is logged and rethrown as a RuntimeException, which stops
			// updateTable before it writes any later script.
			throw new RuntimeException("脚本文件写入失败："+f, e);
		} catch (FileNotFoundException e) {
			logger.error(f+"找不到此文件！",e);
			throw new RuntimeException("脚本文件写入失败："+f, e);
		} catch (IOException e) {
			logger.error("读写流失败！",e);
			throw new RuntimeException("脚本文件写入失败："+f, e);
		}finally{
			if (writer!=null) {
				try {
					// The flush and close run in finally even after a failed write, and a failure
					// during close is only logged.
					writer.flush();
					writer.close();
				} catch (IOException e) {
					logger.error("关闭流失败!",e);
				}
			}
		}
		}

       private boolean isInsideBaseDir(File baseDir, File file) {
    	   try {
    		   // Canonical paths resolve ".." segments and symbolic links before the prefix
    		   // comparison.
    		   String basePath = baseDir.getCanonicalPath();
    		   if (!basePath.endsWith(File.separator)) {
    			   // The trailing separator stops a sibling such as /data/scripts2/x from matching
    			   // a base of /data/scripts.
    			   basePath += File.separator;
    		   }
    		   return file.getCanonicalPath().startsWith(basePath);
    	   } catch (IOException e) {
    		   logger.error("获取文件路径失败！",e);
    		   // If either path cannot be resolved, the file is treated as outside the directory.
    		   return false;
    	   }
       }
       
       /**
        * Builds a MySQL-dialect script from the same parsed lists that updateTable uses: drops,
        * then adds, then one full column redefinition for each changed column.
        */
       public String createMysqlFile(List<Map<String,String>> addMap,List<Map<String,String>> updateColumntList,
    		   										List<Map<String,String>> updateMap,List<Map<String,String>> deleteMap,
    		   											String tableName) {
			String sql="";
			for(Map<String,String> map:deleteMap){
					String deleteSql = "alter table "+tableName+" drop column " +map.get("COLUMN_NAME")+";";
					deleteSql+="\r\n";
					 sql+=deleteSql;
				}
			String addSql = "";
			List<String> testBlobList = new ArrayList<String>(){
				 {
					 add("BLOB");
					 add("CLOB");
					 add("TEXT");
				 }
			 };
			 List<String> testXcharsList = new ArrayList<String>(){
				 {
					 add("CHAR");
					 add("VARCHAR");
					 add("VARCHAR2");
				 }
			 };
			 List<String> testXnumberList = new ArrayList<String>(){
				 {
					 add("NUMBER");
					 add("DECIMAL");
				 }
			 };
				 for(Map<String,String> map:addMap){
				addSql = "alter table "+tableName+" add "+map.get("COLUMN_NAME")+" ";
				// BLOB and CLOB both become TEXT, and TEXT stays TEXT.
				if (testBlobList.contains(map.get("TYPE_NAME"))) {
					if ("TEXT".equals(map.get("TYPE_NAME"))) {
						addSql+=map.get("TYPE_NAME");
					}else{
						addSql+="TEXT";
					}
					
				}else if (testXcharsList.contains(map.get("TYPE_NAME"))) {
					// VARCHAR2 becomes VARCHAR(size); CHAR and VARCHAR keep their names.
					if ("VARCHAR2".equals(map.get("TYPE_NAME"))) {
						addSql+="VARCHAR("+map.get("COLUMN_SIZE")+")";
					}else{
						addSql+=map.get("TYPE_NAME")+"("+map.get("COLUMN_SIZE")+")";
					}
					
				}else if (testXnumberList.contains(map.get("TYPE_NAME"))) {
					// NUMBER and DECIMAL are both written as DECIMAL(size,digits).
					addSql+="DECIMAL("+map.get("COLUMN_SIZE")+","+map.get("DECIMAL_DIGITS")+")";
				}else{
					addSql+=map.get("TYPE_NAME");
				}
				
			 // Unlike the Oracle script, NOT NULL comes before DEFAULT here, and DEFAULT is added
			 // even to large-object types.
			 if ("0".equals(map.get("NULLABLE"))) {
					addSql+=" not null";
					}
			 if (StringUtil.isNotBlank(map.get("COLUMN_DEF"))) {
					addSql +=(" DEFAULT "+map.get("COLUMN_DEF"));
				}
			 // The comment is written inline on the column and only when it is not blank.
			 if (StringUtil.isNotBlank(map.get("COLUMN_COMMENT"))){
				 addSql+=" COMMENT '" +map.get("COLUMN_COMMENT")+"'";
			 }
				
				String temp = addSql+";\r\n";
					sql+=temp;
				}
				// Each entry is written as a full CHANGE statement from the old name to the new
				// name with the complete new definition, whatever fields changed, so updateMap
				// must carry every attribute the column should keep. For example, NAME to
				// FULL_NAME as VARCHAR2 size 20 gives "alter table T change NAME FULL_NAME
				// VARCHAR(20);".
				for(int i=0;i<updateColumntList.size();i++) {
					String changeSql = "alter table "+tableName+" change "+updateColumntList.get(i).get("COLUMN_NAME")+" "+updateMap.get(i).get("COLUMN_NAME")+" ";
					if (testBlobList.contains(updateMap.get(i).get("TYPE_NAME"))) {
						if ("TEXT".equals(updateMap.get(i).get("TYPE_NAME"))) {
							changeSql+=updateMap.get(i).get("TYPE_NAME");
						}else{
							changeSql+="TEXT";
						}
						
					}else if (testXcharsList.contains(updateMap.get(i).get("TYPE_NAME"))) {
						if ("VARCHAR2".equals(updateMap.get(i).get("TYPE_NAME"))) {
							changeSql+="VARCHAR("+updateMap.get(i).get("COLUMN_SIZE")+")";
						}else{
							changeSql+=updateMap.get(i).get("TYPE_NAME")+"("+updateMap.get(i).get("COLUMN_SIZE")+")";
						}
						
					}else if (testXnumberList.contains(updateMap.get(i).get("TYPE_NAME"))) {
						changeSql+="DECIMAL("+updateMap.get(i).get("COLUMN_SIZE")+","+updateMap.get(i).get("DECIMAL_DIGITS")+")";
					}else{
						changeSql+=updateMap.get(i).get("TYPE_NAME");
					}
					if ("0".equals(updateMap.get(i).get("NULLABLE"))) {
							changeSql+=" not null";
					}
					if (StringUtil.isNotBlank(updateMap.get(i).get("COLUMN_DEF"))) {
						changeSql +=(" DEFAULT "+updateMap.get(i).get("COLUMN_DEF"));
					}
					if (StringUtil.isNotBlank(updateMap.get(i).get("COLUMN_COMMENT"))){
						 changeSql+=" COMMENT '" +updateMap.get(i).get("COLUMN_COMMENT")+"'";
					 }
					// The += appends the terminator to changeSql and also assigns the result to
					// temp.
					String temp = changeSql+=";\r\n";
					sql+=temp;
				}
				 return sql;
	}

	//对获取的元数据按下划线进行归类
	private List<Map<String,String>> getPreTableList(List<Map<String, Object>> tableRows) {
		// The List.contains check relies on HashMap equality, so two single-entry maps with the
		// same prefix count as duplicates. For example, the names A_X, A_Y and B_Z give
		// [{SS_NAME=A}, {SS_NAME=B}].
		List<Map<String,String>> preTableList = new ArrayList<Map<String,String>>();
		for(Map<String,Object> map:tableRows){
			Map<String,String> preTableMap = new HashMap<String,String>();
			String preTableName = ((String) map.get("TABLE_NAME")).split("_")[0];
			preTableMap.put("SS_NAME", preTableName);
			if (!preTableList.contains(preTableMap)) {
				preTableList.add(preTableMap);
				
			}
		}
		return preTableList;
	}
}
