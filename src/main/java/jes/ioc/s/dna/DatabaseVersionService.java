/*
 * Takes snapshots of table, column and index metadata from either a configured external data
 * source or the local database, and stores them in the dna_* tables under a new version id.
 * getDbTableInfo first clears any rows held under that id and inserts the version row. For each
 * table it reads columns and indexes through JDBC metadata (getFieldInfo, getIndexField,
 * getIndexInfo) and writes them at once through the batch* helpers; the collected table rows are
 * written after the loop. updateDbTableInfo re-reads a single local table into an existing
 * version, and refreshLoginVersionId copies the current version id into the login session.
 */
package jes.ioc.s.dna;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jes.ioc.dao.dna.DnaFieldInfoMapper;
import jes.ioc.dao.dna.DnaIndexFieldMapper;
import jes.ioc.dao.dna.DnaTableIndexMapper;
import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaTableVersionMapper;
import jes.ioc.dao.dna.SsDataSourceMapper;
import jes.ioc.entity.dna.DnaFieldInfoWithBLOBs;
import jes.ioc.entity.dna.DnaIndexField;
import jes.ioc.entity.dna.DnaTableIndexKey;
import jes.ioc.entity.dna.DnaTableInfoWithBLOBs;
import jes.ioc.entity.dna.DnaTableVersion;
import jes.ioc.entity.dna.SsDataSource;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.tools.EasyMap;
import jes.tools.JesDatasourceFactory;
import jes.utils.DateUtil;
import jes.utils.EncryptUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class DatabaseVersionService {

    private static final Logger logger = Logger.getLogger(DatabaseVersionService.class);

    /**
     * Read once when the class is initialised, so LOCAL names the database type in use at startup.
     */
    private static DBType dbType = JdbcSupportDAO.getDbType();

    /**
     * The data-source name recorded for local snapshots. It contains "_", which is why
     * getDbTableInfo checks for it before splitting an id.
     */
    private final static String LOCAL = "local_"+dbType;

    @Autowired
    private JesDatabaseService jesDatabaseService;

    @Autowired
    private SsDataSourceMapper ssDataSourceMapper;

    @Autowired
    private DataSourceService dataSourceService;

    @Autowired
    private DnaTableVersionMapper dnaTableVersionMapper;

    @Autowired
    private DnaTableInfoMapper dnaTableInfoMapper;

    @Autowired
    private DnaFieldInfoMapper dnaFieldInfoMapper;

    @Autowired
    private DnaTableIndexMapper dnaTableIndexMapper;

    @Autowired
    private DnaIndexFieldMapper dnaIndexFieldMapper;

    /**
     * Runs the batched mapper calls that the batch* helpers below describe.
     */
    @Autowired
    private MybatisBatchDAO batchDAO;

    /**
     * Returns every row of jes_datasource as column-name maps.
     */
    public List<Map<String, Object>> getDataSourceList() {
        List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList("select * from jes_datasource");
        return list;
    }

    public Object getDbTableInfo(String dsId) {
        Connection conn = null;
        Statement stm = null;
        ResultSet rs = null;

        // Tables whose lower-cased name starts with one of these prefixes get that prefix as their
        // layer, and all others get "sys". For example, "BDM_ORDER" becomes "bdm_order" with layer
        // "bdm".
        String baseTablePrefix = JesConfig.getConfigValue("DAMP.BASE_TABLE_PREFIX", "bdm");
        String sumTablePrefix = JesConfig.getConfigValue("DAMP.SUMMARY_TABLE_PREFIX", "pdm");
        String driverClass = null;
        String url = null;
        String username = null;
        String pwd = "";
        String dsType = null;
        String tableSchema = null;
        String sql = "";

        // An id with two or more "_"-separated parts selects a configured source keyed by its
        // first two parts, so "a_b" looks up keys "a" and "b". An id with no "_", or the name
        // recorded for local snapshots (LOCAL), snapshots the local database.
        String[] ss = LOCAL.equals(dsId) ? new String[] { dsId } : dsId.split("_");
        List<DnaTableInfoWithBLOBs> tableInfoList = new ArrayList<DnaTableInfoWithBLOBs>();
        
        DnaTableVersion version = new DnaTableVersion();
        try {
            // A whole number is given a ".0" suffix, so "3" becomes "3.0", the same text that
            // Double gives for the parsed value stored on the version row.
            String versionId = dataSourceService.getNextVersion().getVersionId().toString();
            if (versionId.indexOf(".") == -1) {
                versionId += ".0";
            }

            version.setStartTime(DateUtil.getToday());
            version.setVersionId(Double.parseDouble(versionId));
            // Rows already stored under this version id are deleted, so running the snapshot again
            // replaces them instead of adding a second copy.
            JdbcSupportDAO.getJdbcTemplate().update("delete from dna_table_version where version_id = ? ", versionId);
            JdbcSupportDAO.getJdbcTemplate().update("delete from dna_table_info where version_id = ? ", versionId);
            JdbcSupportDAO.getJdbcTemplate().update("delete from dna_field_info where version_id = ? ", versionId);
            JdbcSupportDAO.getJdbcTemplate().update("delete from dna_table_index where version_id = ? ", versionId);
            JdbcSupportDAO.getJdbcTemplate().update("delete from dna_index_field where version_id = ? ", versionId);
            // External source: the first two id parts are the keys of its SsDataSource row.
            if (ss.length > 1) {
            	
                SsDataSource ssDataSource = ssDataSourceMapper.selectByPrimaryKeys(ss[0],ss[1]);
                // getConnection returns null for a dsType other than JDBC or JNDI. The failure is
                // then caught below and reported as a failed result.
                conn = getConnection(ssDataSource.getDriverName(), ssDataSource.getNameOrUrl(), ssDataSource.getJdbcUsername(), ssDataSource.getJdbcPassword(),
                    ssDataSource.getDsType());
                stm = conn.createStatement();
                // An Oracle schema is its user (the OWNER of its tables); the others take the database named in the URL.
                tableSchema = getDBType(ssDataSource.getDriverName()) == DBType.oracle ? ssDataSource.getJdbcUsername().toUpperCase()
                    : getSchema(ssDataSource.getNameOrUrl());
                // sql is empty, so no extra condition is added and every table of the schema is
                // read. The local branch, by contrast, keeps only tables with the two prefixes.
                String tableWithCommentSql = JdbcUtil.getTableWithCommentSql(getDBType(ssDataSource.getDriverName()), tableSchema, sql);
                rs = stm.executeQuery(tableWithCommentSql);
                version.setDatasource(dsId);
                // The version row is written before any table is read, so field and index rows
                // never exist without it.
                dnaTableVersionMapper.insert(version);

                while (rs.next()) {

                    DnaTableInfoWithBLOBs info = new DnaTableInfoWithBLOBs();
                    // The name is kept exactly as the database reports it for the metadata
                    // lookups, while the stored rows use lower case.
                    String tableNameBefore = rs.getString(1);
                    String tableName = tableNameBefore.toLowerCase();
                    info.setVersionId(versionId);
                    info.setTableName(tableName);
                    info.setTableDescription(rs.getString(2));
                    info.setTableLayer(tableName.startsWith(baseTablePrefix) ? baseTablePrefix : tableName
                        .startsWith(sumTablePrefix) ? sumTablePrefix : "sys");
                    tableInfoList.add(info);
                    // Field and index rows are inserted table by table. Table rows are only
                    // collected here and are inserted once, after the loop.
                    List<DnaFieldInfoWithBLOBs> fieldList = getFieldInfo(conn, tableSchema, tableNameBefore, versionId);
                    batchInsertFieldInfo(fieldList);
                    List<DnaIndexField> indexFieldList = getIndexField(conn, tableNameBefore, versionId, tableSchema);
                    List<DnaTableIndexKey> indexList = getIndexInfo(conn, tableNameBefore, versionId, tableSchema);
                    batchInsertIndexField(indexFieldList);
                    batchInsertTableIndex(indexList);
                }
            } else {
                // This connection comes from the shared JdbcTemplate's DataSource and is closed in
                // the finally block, like the external one.
                conn = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
                tableSchema =JdbcSupportDAO.getDatabaseInfo().getSchema();
                // Only tables whose upper-cased name starts with either prefix are returned, so no
                // local table gets the "sys" layer.
                List<Map<String, Object>> mapList = JdbcSupportDAO.getJdbcTemplate().queryForList(
                    JdbcUtil.getTableWithCommentSql(JdbcSupportDAO.getDbType(), JdbcSupportDAO.getDatabaseInfo().getSchema()," UPPER(t.TABLE_NAME) like '"+baseTablePrefix.toUpperCase()+"%' or  UPPER(t.TABLE_NAME) like '"+sumTablePrefix.toUpperCase()+"%'"));
   
                version.setDatasource(LOCAL);
                dnaTableVersionMapper.insert(version);
                for (Map<String, Object> map : mapList) {
                    DnaTableInfoWithBLOBs info = new DnaTableInfoWithBLOBs();
                	// TABLE_NAME and COMMENTS are the column keys this code reads from the rows
                	// built by getTableWithCommentSql.
                	String tableNameBefore = StringUtil.trim(map.get("TABLE_NAME"));
                    String tableName = tableNameBefore.toLowerCase();
                    info.setVersionId(versionId);
                    info.setTableName(tableName);
                    info.setTableDescription(StringUtil.trim(map.get("COMMENTS")));
                    info.setTableLayer(tableName.startsWith(baseTablePrefix) ? baseTablePrefix : tableName
                        .startsWith(sumTablePrefix) ? sumTablePrefix : "sys");
                    tableInfoList.add(info);

                    List<DnaFieldInfoWithBLOBs> fieldList = getFieldInfo(conn, tableSchema, tableNameBefore, versionId);
                    List<DnaIndexField> indexFieldList = getIndexField(conn, tableNameBefore, versionId, tableSchema);
                    List<DnaTableIndexKey> indexList = getIndexInfo(conn, tableNameBefore, versionId, tableSchema);
                    batchInsertFieldInfo(fieldList);
                    batchInsertTableIndex(indexList);
                    batchInsertIndexField(indexFieldList);
                }

            }
            batchInsertTable(tableInfoList, LOCAL);
            // Runs after the inserts, so the session picks up the version that was just recorded.
            refreshLoginVersionId();
            // The same object is reused to update the version one below this one (3.0 → 2.0). Its
            // end time becomes this snapshot's start day. Start time and data source are set to
            // null so the selective update leaves those columns unchanged.
            version.setEndTime(version.getStartTime());
            version.setVersionId(version.getVersionId() - 1);
            version.setStartTime(null);
            version.setDatasource(null);
            dnaTableVersionMapper.updateByPrimaryKeySelective(version);
        } catch (Exception e) {
            logger.error("配置数据库连接参数时出现的异常：", e);
            return new EasyResult4FormSubmit(true, "操作失败");
        } finally {
            closConnection(conn, stm, rs);
        }
        return new EasyResult4FormSubmit(true, "操作成功");
    }

    /**
     * Publishes the current model version to the logged-in session under
     * "dna_dataModel_versionId". It falls back to "1" when there is no current version or its id
     * is blank.
     */
    public void refreshLoginVersionId() {

        String versionId = "";
        DnaTableVersion dnaTableVersion = dnaTableVersionMapper.getCurrentVersion();
        if (dnaTableVersion == null || StringUtil.isBlank(StringUtil.trim(dnaTableVersion.getVersionId()))) {
            versionId = "1";
        } else {
            versionId = StringUtil.trim(dnaTableVersion.getVersionId());
        }
        LoginManager.getLogin().setAttribute("dna_dataModel_versionId", versionId);

    }

    /**
     * Re-reads one local table into a version that already exists; a blank versionId falls back to
     * the next version. The lookup compares upper(TABLE_NAME) with tableName as given, so a name
     * such as "BDM_X" matches a stored table, while "bdm_x" does not.
     */
    public Object updateDbTableInfo(String versionId, String tableName) {
        Connection conn = null;
        Statement stm = null;
        ResultSet rs = null;

        String sql = "";
        List<DnaTableInfoWithBLOBs> tableInfoList = new ArrayList<DnaTableInfoWithBLOBs>();
        
        try {
            if (StringUtil.isBlank(versionId)) {
                versionId = dataSourceService.getNextVersion().getVersionId().toString();
            }
            List<Map<String, Object>> mapList = JdbcSupportDAO.getJdbcTemplate().queryForList(
                JdbcUtil.getTableWithCommentSql(JdbcSupportDAO.getDbType(), JdbcSupportDAO.getDatabaseInfo().getSchema(),
                	"upper(TABLE_NAME)=?"), tableName);
            if(CollectionUtils.isEmpty(mapList)){
                return new EasyResult4FormSubmit(true, "表["+tableName+"]在数据库中无实体表,请创建!");
            }
            // Only this table's index rows are deleted; they are inserted again below.
            JdbcSupportDAO.getJdbcTemplate().update("delete from dna_table_index where version_id = ? and table_name = ?", versionId, tableName.toLowerCase());
            JdbcSupportDAO.getJdbcTemplate().update("delete from dna_index_field where version_id = ? and table_name = ?", versionId, tableName.toLowerCase());
           
            conn = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
            String tableSchema =JdbcSupportDAO.getDatabaseInfo().getSchema();
            
            // Each row uses the caller's tableName, not the name in the result, so the metadata
            // calls and stored names follow the caller's spelling.
            for (Map<String, Object> map : mapList) {
                DnaTableInfoWithBLOBs info = new DnaTableInfoWithBLOBs();
                String lowerTableName = tableName.toLowerCase();
                info.setVersionId(versionId);
                info.setTableName(lowerTableName);
                info.setTableDescription(StringUtil.trim(map.get("COMMENTS")));
                tableInfoList.add(info);

                List<DnaFieldInfoWithBLOBs> fieldList = getFieldInfo(conn, tableSchema, tableName, versionId);
                List<DnaTableIndexKey> indexList = getIndexInfo(conn, tableName, versionId, tableSchema);
                List<DnaIndexField> indexFieldList = getIndexField(conn, tableName, versionId, tableSchema);
                
                // Fields that already exist are updated in place first. removeAll then drops every
                // entry equal, by the entity's equals, to a row already stored for this version
                // and table, and only the rest are inserted.
                batchUpdateFieldInfo(fieldList);
                EasyMap param=new EasyMap().putValue("f.I.version_id:eq", versionId).
                		                    putValue("f.I.table_name:eq", lowerTableName);
                fieldList.removeAll(dnaFieldInfoMapper.getFieldByParamData(param));
                batchInsertFieldInfo(fieldList);
                batchInsertTableIndex(indexList);
                batchInsertIndexField(indexFieldList);
            }   
            // Table rows are updated, not inserted. The table layer is never set in this path, and
            // the selective update leaves that stored column unchanged.
            batchUpdateTable(tableInfoList, LOCAL);
        } catch (Exception e) {
            logger.error("配置数据库连接参数时出现的异常：", e);
            return new EasyResult4FormSubmit(true, "操作失败");
        } finally {
            closConnection(conn, stm, rs);
        }
        return new EasyResult4FormSubmit(true, "操作成功");
    }

    /**
     * Empties all five dna tables inside one transaction, so either all of them are cleared or
     * none.
     */
    @Transactional
    public String deleteTableInfo() {
        dnaFieldInfoMapper.deleteAll();
        dnaTableIndexMapper.deleteAll();
        dnaTableInfoMapper.deleteAll();
        dnaIndexFieldMapper.deleteAll();
        dnaTableVersionMapper.deleteAll();
        return "success";
    }

    /**
     * Returns the data-source name of the current version, or "" when there is none.
     */
    public String getDataSourceId() {
        DnaTableVersion dnaTableVersion = dnaTableVersionMapper.getCurrentVersion();
        return dnaTableVersion == null ? "" : dnaTableVersion.getDatasource();
    }

    /**
     * Builds one field row per column of the table, read through conn in the given schema.
     * Primary-key columns are flagged "Y". Any failure is rethrown unchecked, so the caller's
     * catch reports it.
     */
    public List<DnaFieldInfoWithBLOBs> getFieldInfo(Connection conn, final String schema, final String tableName, final String versionId) {
        ResultSet rs = null;
        List<DnaFieldInfoWithBLOBs> fields = new ArrayList<DnaFieldInfoWithBLOBs>();

        try {
            // Key columns are read through conn, in the given schema. Column 4 of getPrimaryKeys is
            // COLUMN_NAME.
            HashSet<String> keys=new ConnectionCallback<HashSet<String>>() {
				public HashSet<String> doInConnection(Connection conn) throws SQLException,DataAccessException {
					HashSet<String> keys = new HashSet<String>();
		            ResultSet rs4Key=conn.getMetaData().getPrimaryKeys(conn.getCatalog(), 
		            		schema,tableName);
		            while (rs4Key.next()) {
		                keys.add(rs4Key.getString(4)); 
		            }
		            rs4Key.close(); 
					return keys;
				}
            }.doInConnection(conn);

            // Throwable is swallowed, so a missing Oracle driver class counts as a non-Oracle
            // connection instead of failing.
            boolean isOracle = false; 
            try { 
                // 检查连接Connection是否是OracleConnection的一个包装类 
                isOracle = conn.isWrapperFor(oracle.jdbc.OracleConnection.class);
            } catch (Throwable t) {
            } 
            if (isOracle) {  
                // 将连接Connection对象强制转型成OracleConnection以抽取未被代理包装的连接 
                oracle.jdbc.OracleConnection oraConn = (oracle.jdbc.OracleConnection) conn.unwrap(oracle.jdbc.OracleConnection.class);
                // 调用类OracleConnection中的setRemarksReporting方法 
                oraConn.setRemarksReporting(true);
                rs = oraConn.getMetaData().getColumns("", schema, tableName, null);
            } else {
                // 如果不是，直接调用相关方法
                rs = conn.getMetaData().getColumns("", schema, tableName, null);
            }
            
            while (rs.next()) {
                DnaFieldInfoWithBLOBs fieldInfo = new DnaFieldInfoWithBLOBs();
                fieldInfo.setVersionId(versionId);
                fieldInfo.setFieldDescription(rs.getString("REMARKS"));
                String fieldName=rs.getString("COLUMN_NAME");
                fieldInfo.setFieldName(fieldName);
                fieldInfo.setTableName(tableName.toLowerCase());
                // A null, empty or "0" DECIMAL_DIGITS is stored as "0". For example, a
                // NUMBER(10,2) column keeps "2".
                String maxDigit = rs.getString("DECIMAL_DIGITS");
                fieldInfo.setFieldType(rs.getString("TYPE_NAME"));
                if (null != maxDigit && !maxDigit.equals("") && !maxDigit.equals("0")) {
                    fieldInfo.setMaxDigit(maxDigit);
                } else {
                    fieldInfo.setMaxDigit("0");
                }
                // Only an explicit "NO" marks the column not nullable; "YES" or an empty (unknown)
                // value gives "Y".
                String isNullAble = "NO".equals(rs.getString("IS_NULLABLE")) ? "N" : "Y";
                // Compared by exact text with the key column names, in the case the driver reports
                // them.
                fieldInfo.setFieldKey(keys.contains(fieldName) ? "Y" : "N");
                fieldInfo.setFieldIsnull(isNullAble);
                fieldInfo.setOrdinalPosition(rs.getString("ORDINAL_POSITION"));
                fieldInfo.setMaxLength(rs.getString("COLUMN_SIZE"));
                // Fixed starting flags for every column read from the database.
                fieldInfo.setFaceStatus("1");
                fieldInfo.setIsDoubt("N");
                fieldInfo.setIsLost("N");
                fieldInfo.setHandworkFlag("N");
                
                fields.add(fieldInfo);
            }

        } catch (Exception e) {
            logger.error("配置数据库连接参数时出现的异常：", e);
            logger.error("", e);
            throw new RuntimeException(e);
        } finally {
            // Only the result set is closed; conn belongs to the caller and stays open for the
            // next lookups.
            closConnection(null, null, rs);
        }
        return fields;
    }

    public String getSchema(String url) {
        String schema = url.substring(url.lastIndexOf("/") + 1);
        if (schema.indexOf('?') > 0) {
            schema = schema.substring(0, schema.indexOf('?'));
        }
        return schema;
    }

    public List<Map<String, String>> listVersionNum() {
        return dnaTableVersionMapper.listVersionNum();
    }

    /**
     * A case-sensitive substring test on the driver class name. For example,
     * "com.ibm.db2.jcc.DB2Driver" gives db2 and "oracle.jdbc.OracleDriver" gives oracle; any other
     * name counts as mysql.
     */
    public DBType getDBType(String driverClass) {
        DBType dbType = null;
        if (driverClass.contains("db2")) {
            dbType = DBType.db2;
        } else if (driverClass.contains("oracle")) {
            dbType = DBType.oracle;
        } else {
            dbType = DBType.mysql;
        }
        return dbType;
    }

    public List<Map<String, Object>> getNativeTable() {
        return null;
    }

    public List<Map<String, Object>> getDataSourceTable() {
        DBType dbType = JdbcSupportDAO.getDbType();
        DatabaseInfo info = JdbcSupportDAO.getDatabaseInfo();

        List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(JdbcUtil.getTablesSql(dbType, info.getSchema(), ""));
        return null;
    }

    /**
     * Returns one entry per distinct index name of the table. Passing unique=false asks for all
     * indexes, and approximate=true lets the driver use cached statistics.
     */
    public List<DnaTableIndexKey> getIndexInfo(Connection conn, String tableName, String versionId, String schema) {
        ResultSet rs = null;
        List<DnaTableIndexKey> list = new ArrayList<DnaTableIndexKey>();
        Set<String> indexNameSet = new HashSet<String>();
        String indexName = null;
        try {
            rs = conn.getMetaData().getIndexInfo(null, schema, tableName, false, true);
            while (rs.next()) {
                // TYPE 0 is DatabaseMetaData.tableIndexStatistic, a statistics row rather than an
                // index, so it is skipped.
                if (!rs.getString("TYPE").equals("0")) {
                    indexName = rs.getString("INDEX_NAME");
                    // Metadata has one row per indexed column, so the set keeps each index name
                    // once. HashSet iteration does not keep the driver's order.
                    indexNameSet.add(indexName);
                }
            }
            DnaTableIndexKey index;
            for (String name : indexNameSet) {
                index = new DnaTableIndexKey();
                indexName = name;
                index.setTableName(tableName.toLowerCase());
                index.setIndexName(indexName);
                index.setVersionId(versionId);
                list.add(index);
            }
            return list;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            // closConnection uses only the static logger, so a fresh instance can close the result
            // set.
            DatabaseVersionService mp = new DatabaseVersionService();
            mp.closConnection(null, null, rs);
        }
    }

    /**
     * Returns one entry per indexed column, skipping statistics rows as getIndexInfo does.
     */
    public List<DnaIndexField> getIndexField(Connection conn, String tableName, String versionId, String schema) {
        ResultSet rs = null;
        List<DnaIndexField> list = new ArrayList<DnaIndexField>();
        String indexName = null;
        String ascOrDesc = null;
        try {
            rs = conn.getMetaData().getIndexInfo(null, schema, tableName, false, true);
            while (rs.next()) {
                DnaIndexField field = new DnaIndexField();
                if (!rs.getString("TYPE").equals("0")) {
                    indexName = rs.getString("INDEX_NAME");
                    field.setFieldName(rs.getString("COLUMN_NAME"));
                    field.setIndexName(indexName);
                    field.setTableName(tableName.toLowerCase());
                    field.setVersionId(versionId);
                    // ORDINAL_POSITION here is the column's position within its index.
                    field.setDescend(rs.getString("ORDINAL_POSITION"));
                    ascOrDesc = rs.getString("ASC_OR_DESC");
                    // "D" or "DESC" gives DESC; "A", null (sort order not supported) or anything
                    // else gives ASC.
                    if (null != ascOrDesc && (ascOrDesc.equals("D") || ascOrDesc.equals("DESC"))) {
                        field.setAscOrDesc("DESC");
                    } else {
                        field.setAscOrDesc("ASC");
                    }
                    list.add(field);
                }
            }
        } catch (SQLException e) {
            // A failed read returns the columns collected so far instead of throwing.
            return list;
        } finally {
            DatabaseVersionService mp = new DatabaseVersionService();
            mp.closConnection(null, null, rs);
        }
        return list;
    }

    /**
     * For "JDBC" the stored password is decrypted before connecting. For "JNDI" the url is treated
     * as a JNDI name to look up. Any other type returns null.
     */
    public Connection getConnection(String driverClass, String url, String jdbcUsername, String jdbcPassword, String dsType) throws NamingException, SQLException {
        Connection conn = null;
        if ("JDBC".equals(dsType)) {
            conn = getConnection(driverClass, url, jdbcUsername, EncryptUtil.decrypt(jdbcPassword));
        } else if ("JNDI".equals(dsType)) {
            DataSource datasource = null;
            // JNDI方式创建数据源
            Context ctx = null;
            // A NamingException from creating the context propagates to the caller. Once the
            // context exists, it is closed even when the lookup or connection fails.
            ctx = new InitialContext();
            try {
                datasource = (DataSource) ctx.lookup(url);
                conn = datasource.getConnection();
            } finally {
                ctx.close();
            }
        }

        return conn;
    }

    /**
     * 通过JDBC获取数据库连接对象
     *
     * @param driverClass 数据库连接驱动类名
     * @param url 数据库连接地址
     * @param username 用户名
     * @param password 密码
     * @return 数据库连接对象
     */
    public Connection getConnection(String driverClass, String url, String username, String password) {
        Connection con = null;
        try {
            // A null password returns null without trying to connect. Driver loading or connection
            // errors are logged and also give null.
            if (password != null) {
                Properties props = new Properties();
                props.put("user", username);
                props.put("password", password);
                Class.forName(driverClass);
                con = DriverManager.getConnection(url, username, password);
            }
            return con;
        } catch (Exception e) {
            logger.error("getConnection(String, String, String, String)", e);
            logger.error("配置数据库连接参数时出现的异常：", e);
            return null;
        }
    }

    /**
     * Closes in the reverse order of opening: result set, statement, then connection. Each null is
     * skipped, and each failure is logged so the later resources are still closed.
     */
    public void closConnection(Connection conn, Statement stm, ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                logger.error("ResultSet结果集关闭失败：", e);
            }
        }
        if (stm != null) {
            try {
                stm.close();
            } catch (SQLException e) {
                logger.error("Statement关闭失败：", e);
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                logger.error("数据库关闭失败：", e);
            }
        }
    }

    /**
     * Inserts one table row per list element through the batched DnaTableInfoMapper. The handler
     * supplies the list through getDatas and handles one element per doIt call.
     */
    public void batchInsertTable(final List<DnaTableInfoWithBLOBs> tableInfos, final String dsId) {
        batchDAO.execute(DnaTableInfoMapper.class, new BatchHandler<DnaTableInfoMapper, DnaTableInfoWithBLOBs>() {
            public void doIt(DnaTableInfoMapper mapper, DnaTableInfoWithBLOBs tableInfo) {
                mapper.insert(tableInfo);
            }

            public List<DnaTableInfoWithBLOBs> getDatas() {
                return tableInfos;
            }
        });
    }

    /**
     * Inserts each field row through the batched DnaFieldInfoMapper.
     */
    public void batchInsertFieldInfo(final List<DnaFieldInfoWithBLOBs> fieldList) {
        batchDAO.execute(DnaFieldInfoMapper.class, new BatchHandler<DnaFieldInfoMapper, DnaFieldInfoWithBLOBs>() {
            public void doIt(DnaFieldInfoMapper mapper, DnaFieldInfoWithBLOBs fieldInfo) {
                mapper.insert(fieldInfo);
            }

            public List<DnaFieldInfoWithBLOBs> getDatas() {
                return fieldList;
            }
        });
    }

    /**
     * Updates each table row by key. The selective update leaves columns whose value is null
     * unchanged.
     */
    public void batchUpdateTable(final List<DnaTableInfoWithBLOBs> tableInfos, final String dsId) {
        batchDAO.execute(DnaTableInfoMapper.class, new BatchHandler<DnaTableInfoMapper, DnaTableInfoWithBLOBs>() {
            public void doIt(DnaTableInfoMapper mapper, DnaTableInfoWithBLOBs tableInfo) {
                mapper.updateByPrimaryKeySelective(tableInfo);
            }

            public List<DnaTableInfoWithBLOBs> getDatas() {
                return tableInfos;
            }
        });
    }

    /**
     * Updates each field row by key, leaving null properties unchanged. Rows not yet stored are
     * not created here, which is why updateDbTableInfo inserts the remaining fields afterwards.
     */
    public void batchUpdateFieldInfo(final List<DnaFieldInfoWithBLOBs> fieldList) {
        batchDAO.execute(DnaFieldInfoMapper.class, new BatchHandler<DnaFieldInfoMapper, DnaFieldInfoWithBLOBs>() {
            public void doIt(DnaFieldInfoMapper mapper, DnaFieldInfoWithBLOBs fieldInfo) {
            	
            	mapper.updateByPrimaryKeySelective(fieldInfo);
            }
            
            public List<DnaFieldInfoWithBLOBs> getDatas() {
                return fieldList;
            }
        });
    }

    /**
     * Inserts one row per index name through the batched DnaTableIndexMapper.
     */
    public void batchInsertTableIndex(final List<DnaTableIndexKey> fieldList) {
        batchDAO.execute(DnaTableIndexMapper.class, new BatchHandler<DnaTableIndexMapper, DnaTableIndexKey>() {
            public void doIt(DnaTableIndexMapper mapper, DnaTableIndexKey index) {
                mapper.insert(index);
            }

            public List<DnaTableIndexKey> getDatas() {
                return fieldList;
            }
        });
    }

    /**
     * Inserts one row per indexed column through the batched DnaIndexFieldMapper.
     */
    public void batchInsertIndexField(final List<DnaIndexField> fieldList) {
        batchDAO.execute(DnaIndexFieldMapper.class, new BatchHandler<DnaIndexFieldMapper, DnaIndexField>() {
            public void doIt(DnaIndexFieldMapper mapper, DnaIndexField field) {
                mapper.insert(field);
            }

            public List<DnaIndexField> getDatas() {
                return fieldList;
            }
        });
    }
}
