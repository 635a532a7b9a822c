/*
 * Builds a tree of table names for the DNA table browser and holds helpers for opening and closing
 * database connections and for choosing a DBType from a driver name. userTableTree picks a version
 * and a root title, which is either the local database URL or a configured data source. It gets
 * that version's table names from DataSourceService and passes them to greneralTree. greneralTree
 * groups the names under the categories that ClassifyByTableName returns. getConnectionByType
 * sends JDBC requests to getConnection and does JNDI lookups itself, and closConnection releases
 * what those connections produce.
 */
package jes.ioc.web.c.dna;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import jes.dna.tools.ClassifyByTableName;
import jes.ioc.dao.dna.SsDataSourceMapper;
import jes.ioc.entity.dna.DnaTableVersion;
import jes.ioc.entity.dna.SsDataSource;
import jes.ioc.s.dna.DataSourceService;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.DBType;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.EncryptUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**DNA相关
 */
@SuppressWarnings("unchecked")
@Controller
public class DataSourceController {

	@Autowired
	private SsDataSourceMapper dataSourceMapper;
	@Autowired
	private ExcelExportService excelExportService;
	@Autowired
	private SysSpringJdbcDAO sysSpringJdbcDAO;
	@Autowired
	private SsDataSourceMapper ssDataSourceMapper;
	@Autowired
	private DataSourceService dataSourceService;




	/**
	 * 查询指定数据源下的全部表               
	 */
	@ResponseBody
	@RequestMapping(value = "dataSourceTreeStore.ajax", params = "f=DNA.0301.dataSourceTreeStore")
	public TreeModel userTableTree(@RequestParam("dataSourceId") String databaseId,@RequestParam("flag")String flag,@RequestParam(value = "versionNum",required = false)String vId){
		Connection connection=null;
		// Defaults to version "1" when there is no current version and no versionNum parameter.
		String vId1="1";//版本号
		String vId2="--V:";
		// databaseId is expected as "ssId_dsName", the form
		// DatabaseVersionController.listDataSource gives. When flag is "Y", ids[0] and ids[1] are
		// read at the primary-key lookup below, so the value must contain an underscore.
		String []ids=databaseId.split("_");
		DnaTableVersion version1=dataSourceService.getCurrentVerison();//获取当前使用版本
		List<SsDataSource> list=dataSourceMapper.getAll();
		// When the current version's datasource key matches a configured source, flag is forced to
		// "Y" and ids is replaced, so the request's dataSourceId and flag are ignored. For
		// example, a datasource "12_erp" matches ssId "12" and dsName "erp" and gives ids
		// ["12","erp"].
		if(null!=version1){
			vId1=version1.getVersionId()+"";//获取当前版本号
			for(SsDataSource s:list){
				String vNum=s.getSsId()+"_"+s.getDsName();
				if(vNum.equals(version1.getDatasource())){
					flag="Y";
					ids=version1.getDatasource().split("_");
				}
			}
		}
		// An explicit versionNum overrides only the version id. The ids chosen above stay, so the
		// title can name the current version's source with another version's number, e.g. "--V:3".
		if(null!=vId && !vId.equals("")){
			vId1=vId;
		}
		String vVersion=vId2+vId1;
		String title="本地:"+JdbcSupportDAO.getDatabaseInfo().getUrl()+vVersion;
		if(flag.equals("Y")){
			SsDataSource ssds=ssDataSourceMapper.selectByPrimaryKeys(ids[0], ids[1]);//根据版本号查找数据源信息
			title="数据源:"+ssds.getNameOrUrl()+"   "+vVersion;
		}
		// The table list always comes from vId1, the same version shown in the title.
		return this.greneralTree(title,dataSourceService.getTableName(vId1+""));
	}



	/**
	 * 根据数据源配置参数获取数据库连接
	 * @param driverClass 数据源驱动类
	 * @param url 数据源地址
	 * @param username 数据库用户名
	 * @param password 数据库密码
	 * @return
	 */
	public Connection getConnection(String driverClass,String url,String username,String password){
		// Returns null when the driver class is missing or connecting fails. Errors are only
		// logged, so callers must check for null.
		Connection conn = null;
		try {
			Class.forName(driverClass);
			conn = DriverManager.getConnection(url, username, password);
		} catch (Exception e) {
			logger.error("getConnection(String, String, String, String)", e);
			logger.error("配置数据库连接参数时出现的异常：", e);
		}
		return conn;
	}


	/**
	 * 关闭connection,Statement,resultSet连接
	 * @param connection
	 * @param Statement
	 * @param resultSet
	 */
	public void closConnection(Connection connection, Statement Statement,ResultSet resultSet){
		// Closes ResultSet, Statement and Connection in that order, each in its own try, so a
		// failing close does not skip the rest. Any argument may be null.
		if (resultSet != null){
			try
			{
				resultSet.close();
			} catch (SQLException localSQLException){logger.error("ResultSet结果集关闭失败：", localSQLException);}

		}
		if (Statement != null){
			try
			{
				Statement.close();
			} catch (SQLException localSQLException){logger.error("Statement关闭失败：", localSQLException);}

		}
		if (connection != null){
			try
			{
				connection.close();
			} catch (SQLException localSQLException){logger.error("数据库关闭失败：", localSQLException);}

		}
	}


	/**
	 * 根据连接方式设置数据库连接参数
	 * TODO 连接类型namingMethod(JNDI,JDBC)
	 * @return
	 */
	public Connection getConnectionByType(String driverClass, String url,String username,String password,String namingMethod) {
		// Any namingMethod other than "JNDI" or "JDBC", including null, returns null. For JNDI,
		// url is used as the lookup name and username/password are not used.
		Connection con=null;
		if("JNDI".equals(namingMethod)){
			try {
				Context ct= new InitialContext();
				// JNDI查找(动态连接池)
				DataSource dataSource=(DataSource)ct.lookup(url);
				con = dataSource.getConnection();
				// Only the naming context is closed here; the returned connection stays open for
				// the caller to close.
				ct.close();
			} catch (Exception e) {
				logger.warn("sqlQuery(String, String, String, String, String, String) - exception ignored", e);
			}
		}
		else if ("JDBC".equals(namingMethod)) {
			// The JDBC password is stored encrypted and is decrypted just before connecting.
			password=EncryptUtil.decrypt(password);
			con =getConnection(driverClass, url, username,password);
		}
		return con;
	}

	/**
	 * A case-sensitive substring test on the driver name, with "db2" checked before "oracle". Any
	 * other driver, e.g. one containing "Oracle" in capitals, falls back to mysql.
	 */
	public DBType getDBType(SsDataSource ds){
		DBType dbType = null;
		if (ds.getDriverName().contains("db2")) 
			dbType = DBType.db2;
		else if (ds.getDriverName().contains("oracle"))
			dbType = DBType.oracle;
		else
			dbType = DBType.mysql;
		return dbType;
	}

	/**
	 * Root node id is "0000". Category nodes get id category+"_" and table nodes use the full
	 * table name as id. Each table is tested against every category.
	 */
	public TreeModel greneralTree(String name,List<String> list){
		TreeModel treeModel=new TreeModel();
		TreeNodeModel nodeModel=new TreeNodeModel();
		ClassifyByTableName classifyByTableName=new ClassifyByTableName();
		List<String> list1=classifyByTableName.getTableClassify(list);
		nodeModel.setId("0000");
		nodeModel.setText(name);
		treeModel.addNode(nodeModel, null);	
		for(String l:list1){//分类
			TreeNodeModel treeNodeModel=new TreeNodeModel();
			treeNodeModel.setId(l+"_");
			treeNodeModel.setText(l);
			treeModel.addNode(treeNodeModel, "0000");
			for(String s:list){
				// A table belongs to a category equal to its first segment or its first two
				// segments. For example, "SYS_USER_ROLE" goes under "SYS" or "SYS_USER", and under
				// both if both are categories.
				String[]lName=s.toString().split("_");
				if(lName.length>1){
					if(l.equals(lName[0]+"_"+lName[1]) || l.equals(lName[0])){
						TreeNodeModel tn=new TreeNodeModel();
						tn.setId(s.toString());
						tn.setText(s.toString());	
						treeModel.addNode(tn,l+"_");					
					}
				}else if(l.equals(lName[0])){
					TreeNodeModel tn=new TreeNodeModel();
					tn.setId(s.toString());
					tn.setText(s.toString());	
					treeModel.addNode(tn, l+"_");	
				}
			}	
		}
		return treeModel;
	}
	private final static Logger logger = Logger.getLogger(DataSourceController.class);
}
