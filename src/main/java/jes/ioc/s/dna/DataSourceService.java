/*
 * Imports spreadsheet rows into database tables and exports query results to files. Table names
 * come from the table-list query that JdbcUtil builds for the configured schema. User-supplied
 * table and column names are matched case-insensitively against those lists before any SQL is
 * built. An import reads sheet rows with getDatas, checks headers with fieldIsEqual, and inserts
 * them with generalSql over a Statement the caller owns. Exports write .xls or raw files under a
 * directory, and exportBlob zips each file of that directory into the HTTP response, deleting each
 * one once it is written.
 */
package jes.ioc.s.dna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaTableIndexMapper;
import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaTableVersionMapper;
import jes.ioc.entity.dna.DnaTableVersion;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DataSourceService {

    @Autowired
    private ExcelExportService excelExportService;

    @Autowired
    private DnaTableVersionMapper dnaTableVersionMapper;

    @Autowired
    private DnaTableInfoMapper dnaTableInfoMapper;

    @Autowired
    private DnaTableIndexMapper dnaTableIndexMapper;

    private static final Logger logger = Logger.getLogger(DataSourceService.class);

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAllTable() {

        JdbcTemplate jt = JdbcSupportDAO.getJdbcTemplate();
        DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
        return jt.queryForList(JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(), dbInfo.getSchema(), ""));
    }

    @SuppressWarnings("unchecked")
    public boolean isContanice(String tableName) {

        boolean isTableName = false;
        JdbcTemplate jt = JdbcSupportDAO.getJdbcTemplate();
        DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
        List<Map<String, Object>> list = jt.queryForList(JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(), dbInfo.getSchema(), ""));
        for (Map map : list) {
            String tableNames = map.get("TABLE_NAME").toString();
            if (tableNames.toUpperCase().equals(tableName.toUpperCase())) {
                isTableName = true;
            }
        }
        return isTableName;
    }

    /**
     * Synchronized so concurrent callers run this method one at a time; when the mapper returns
     * nothing or a blank version id, a new unsaved version with id 1 is returned.
     */
    public synchronized DnaTableVersion getNextVersion() {
        DnaTableVersion version = dnaTableVersionMapper.getNextVersion();
        if (version == null || StringUtil.isBlank(StringUtil.trim(version.getVersionId()))) {
            version = new DnaTableVersion();
            version.setVersionId(1d);
        }
        return version;
    }

    /**
     * Null-safe check: a null name or one that is not listed gives false.
     */
    public boolean iscontanice(String tableName) {
        return resolveTableName(tableName) != null;
    }

    /**
     * Returns the column names of a listed table in driver order, or an empty list when the name
     * is not listed or the query fails; the statement stays open for the caller.
     */
    public List<String> getFields(String tablename, Statement statement) {

        ResultSet rs = null;
        List<String> fileds = new ArrayList<String>();
        ResultSetMetaData meta = null;
        // Resolving against the table list means only a listed name, in its catalog spelling, is
        // put into the SQL.
        String table = resolveTableName(tablename);
        if (table == null) {
            logger.error("getFields(String, Statement): unknown table " + tablename);
            return fileds;
        }
        // "where 1=0" returns no rows, only the column metadata
        String sql = "select * from " + table + " where 1=0";
        try {
            rs = statement.executeQuery(sql);
            meta = rs.getMetaData();
            int colnum = meta.getColumnCount();
            for (int i = 1; i <= colnum; i++) {
                fileds.add(meta.getColumnName(i));
            }
        } catch (SQLException e) {
            logger.error("getFields(String, Statement)", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                logger.error("ResultSet结果集关闭失败：", e);
            }
        }
        return fileds;
    }

    /**
     * Maps a user-supplied name to its catalog spelling, e.g. "jes_user" to "JES_USER" when the
     * catalog lists it that way; each call re-runs the table query.
     */
    private String resolveTableName(String tableName) {
        List<String> names = new ArrayList<String>();
        for (Map<String, Object> map : getAllTable()) {
            Object name = map.get("TABLE_NAME");
            if (name != null) {
                names.add(name.toString());
            }
        }
        return findName(names, tableName);
    }

    /**
     * Returns the first case-insensitive match, or null; null entries in the list are skipped.
     */
    private static String findName(List<String> names, String name) {
        if (name == null) {
            return null;
        }
        for (String n : names) {
            if (n != null && n.equalsIgnoreCase(name)) {
                return n;
            }
        }
        return null;
    }

    /**
     * Checks for equal size and that each name in ls appears in fileds ignoring case, so [A, b]
     * against [B, a] gives true; duplicates are not counted, so [a, a] against [a, b] also gives
     * true.
     */
    public boolean fieldIsEqual(List<String> ls, List<String> fileds) {
        boolean flag = true;

        if (ls.size() != fileds.size()) {
            flag = false;
        } else {
            for (String b : ls) {
                boolean f = false;
                for (String a : fileds) {
                    if (b.toUpperCase().equals(a.toUpperCase())) {
                        f = true;
                    }
                }
                if (f == false) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Reads every sheet, treating row 0 of each as the header; rows 1 to getLastRowNum are all
     * added, so a blank row in between becomes a map of empty strings.
     */
    public List<Map<String, String>> getDatas(Workbook workbook, List<String> fieldList) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int k = 0; k < workbook.getNumberOfSheets(); k++) {
            Sheet sheet = workbook.getSheetAt(k);
            int totalRows = sheet.getLastRowNum();
            for (int r = 1; r <= totalRows; r++) {
                list.add(getCell(sheet.getRow(r), fieldList));
            }
        }
        return list;
    }

    /**
     * Cell l is stored under fieldList[l], so the list order must match the sheet's column order;
     * a missing row or cell gives "".
     */
    public Map<String, String> getCell(Row row, List<String> fieldList) {
        Map<String, String> map = new HashMap<String, String>();
        for (int l = 0; l < fieldList.size(); l++) {
            map.put(fieldList.get(l), row == null || row.getCell(l) == null ? "" : row.getCell(l).toString());
        }
        return map;
    }

    /**
     * Loads the DB2 driver, prints the first six columns of each primary-key metadata row for one
     * table, then prints the user's home directory.
     */
    public static void main(String[] args) {

        try {
            Class.forName("com.ibm.db2.jcc.DB2Driver");
            Connection conn = DriverManager.getConnection("jdbc:db2://203.0.113.10:60004/istdevdb", "<db-user>", "<db-password>");
            ResultSet rs = conn.getMetaData().getPrimaryKeys(null, "FEX", "JES_AUTH_ROLE");
            while (rs.next()) {
                System.out.print(rs.getString(1) + "    :   ");
                System.out.print(rs.getString(2) + "    :   ");
                System.out.print(rs.getString(3) + "    :   ");
                System.out.print(rs.getString(4) + "    :   ");
                System.out.print(rs.getString(5) + "    :   ");
                System.out.print(rs.getString(6) + "    :   ");
                System.out.println();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        System.out.println(System.getProperty("user.home"));
    }

    @SuppressWarnings("rawtypes")
    public EasyResult4FormSubmit generalSql(List<Map<String, String>> list, String table_name, Statement statement) {

        String tableName = resolveTableName(table_name);
        // Columns are read once per call so each key can be mapped to its catalog spelling.
        List<String> columns = tableName == null ? new ArrayList<String>() : getFields(tableName, statement);
        for (Map m : list) {
            if (tableName == null) {
                logger.error("generalSql(List<Map<String,String>>, String, Statement): unknown table " + table_name);
                return new EasyResult4FormSubmit(false, StringUtil.jsonFromObject(m) + "此信息已经存在数据中");
            }
            StringBuffer sql = new StringBuffer();
            sql.append("INSERT INTO  " + tableName);
            StringBuffer sql1 = new StringBuffer();
            StringBuffer sql2 = new StringBuffer();
            Set entrys = m.entrySet();
            for (Iterator i = entrys.iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // Null and empty values are left out of the column list, so those columns are
                // omitted from the INSERT.
                if (null != value && !value.equals("")) {
                    // A key that matches no column ends the whole call, which keeps unlisted names
                    // out of the SQL.
                    String column = findName(columns, key);
                    if (column == null) {
                        logger.error("generalSql(List<Map<String,String>>, String, Statement): unknown column " + key);
                        return new EasyResult4FormSubmit(false, StringUtil.jsonFromObject(m) + "此信息已经存在数据中");
                    }
                    sql1.append(column + ",");
                    // Single quotes are doubled, so a value it's becomes 'it''s' inside the
                    // literal.
                    sql2.append("'" + value.replace("'", "''") + "',");
                }
            }
            // A row with no non-empty value has nothing to insert and is skipped.
            if (sql1.length() == 0) {
                continue;
            }
            // The trailing comma of each buffer is cut off: columns A, B with values x, y give
            // INSERT INTO  T ( A,B) VALUES ('x','y').
            sql.append(" ( " + sql1.substring(0, sql1.length() - 1) + ") VALUES (" + sql2.substring(0, sql2.length() - 1)
                    + ")");

            try {
                statement.execute(sql.toString());
            } catch (SQLException e) {
                logger.error("generalSql(List<Map<String,String>>, String, Statement)", e);
                return new EasyResult4FormSubmit(false, StringUtil.jsonFromObject(m) + "此信息已经存在数据中");
            }
        }
        return new EasyResult4FormSubmit(true);
    }

    /**
     * Copies the stream into path/fileName.unkown after creating the directory; a null stream
     * writes nothing, and a non-null stream is closed here whether copying ends or fails.
     */
    public void tempFile(InputStream resultList, String fileName, String path) {

        FileOutputStream fos = null;
        try {
            if (resultList != null) {
                createFileDir(path);
                fos = new FileOutputStream(new File(path + File.separator + fileName + ".unkown"));
                byte[] temp = new byte[400];
                int length = 0;
                // Copies in chunks of up to 400 bytes until read returns -1 at end of stream.
                while ((length = resultList.read(temp)) > 0) {
                    fos.write(temp, 0, length);
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error("tempFile(HttpServletResponse, InputStream)", e);
        } catch (IOException e) {
            logger.error("tempFile(HttpServletResponse, InputStream)", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                logger.error("tempFile(HttpServletResponse, InputStream, String, String)", e);
            }
            try {
                if (resultList != null) {
                    resultList.close();
                }
            } catch (IOException e) {
                logger.error("tempFile(HttpServletResponse, InputStream, String, String)", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void export(List<Map<String, Object>> resultList, String fileName, List<String> titles, List<String> fields,
            String path) {

        HSSFWorkbook wb = new HSSFWorkbook();
        List<String> outputFileNames = new ArrayList<String>();
        try {

            // Without titles, the header and column order come from the first record's key set, so
            // an empty list with null titles fails on get(0) and is only logged.
            List<String> recordKeys = titles == null ? new ArrayList<String>() : titles;
            if (titles == null) {
                recordKeys.addAll(resultList.get(0).keySet());
            }
            HSSFSheet sheet = wb.createSheet();
            makeTitle(recordKeys, sheet);

            int rowNum = 0;
            for (Map<String, Object> map : resultList) {
                rowNum++;
                HSSFRow row = sheet.createRow(rowNum);
                // When fields is given, cells follow fields instead of the header, and a null
                // value under a field throws and ends the export through the catch below.
                if (!CollectionUtils.isEmpty(fields)) {
                    int i = 0;
                    for (String field : fields) {
                        row.createCell(i++).setCellValue(new HSSFRichTextString(map.get(field).toString()));
                    }
                } else {
                    for (int ii = 0; ii < recordKeys.size(); ii++) {
                        row.createCell(ii).setCellValue(
                                new HSSFRichTextString(map.get(recordKeys.get(ii)) == null ? "" : map.get(recordKeys.get(ii))
                                        .toString()));
                    }
                }
            }
            if (rowNum > 0) {
                writeWorkbook(wb, outputFileNames, fileName, path);
            }

        } catch (Exception e) {
            logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
        }
    }

    /**
     * Writes path/fileName.xls and closes the stream even when the write fails; fileName is added
     * to outputFileNames only on success, and errors are logged, not thrown.
     */
    private void writeWorkbook(Workbook wb, List<String> outputFileNames, String fileName, String path) {
        try {
            createFileDir(path);
            FileOutputStream fileOut = new FileOutputStream(path + File.separator + fileName + ".xls");
            try {
                wb.write(fileOut);
                outputFileNames.add(fileName);
            } finally {
                fileOut.close();
            }
        } catch (Exception e) {
            logger.error("数据导出写入临时文件失败：", e);
        }
    }

    /**
     * One bold, centered style is created per call and shared by every header cell.
     */
    private void makeTitle(List<String> titles, HSSFSheet sheet) {
        HSSFCellStyle titleStyle = sheet.getWorkbook().createCellStyle();
        HSSFFont font = sheet.getWorkbook().createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        titleStyle.setFont(font);
        titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        HSSFRow row0 = sheet.createRow(0);
        for (int i = 0; i < titles.size(); i++) {
            HSSFCell cell = row0.createCell(i);
            cell.setCellValue(new HSSFRichTextString(titles.get(i)));
            cell.setCellStyle(titleStyle);
        }
    }

    private void createFileDir(String path) {
        File filePath = new File(path);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
    }

    /**
     * Streams each file directly under the path directory into a zip sent as the attachment
     * fileName.zip; entries are read from path + name, so path needs a trailing separator to reach
     * the files that listFiles returns.
     */
    public void exportBlob(HttpServletResponse response, String fileName, String path) {

        File file = new File(path);

        ZipOutputStream zos = null;
        try {
            response.setContentType("application/bin");
            // The name is URL-encoded as UTF-8 so non-ASCII names survive in the header; a null
            // name becomes "null".
            response.addHeader("Content-Disposition",
                    "attachment;filename=" + URLEncoder.encode(fileName == null ? "null" : fileName, "UTF-8") + ".zip");
            zos = new ZipOutputStream(response.getOutputStream());
        } catch (IOException e) {
            logger.error("导出数据失败：", e);
        }
        for (int i = 0; i < file.listFiles().length; i++) {
            ZipEntry entry = new ZipEntry(file.listFiles()[i].getName());
            FileInputStream fis = null;
            File file2 = null;
            boolean written = false;
            try {
                zos.putNextEntry(entry);
                file2 = new File(path + file.listFiles()[i].getName());
                fis = new FileInputStream(file2);
                // Each file is read into a single buffer sized by available().
                byte[] bs = new byte[fis.available()];
                fis.read(bs);
                zos.write(bs);
                written = true;

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {

                if (fis != null) {
                    fis.close();
                }
                // The file is deleted only after its bytes reached the zip, so a file that failed
                // to copy stays on disk.
                if (written) {
                    file2.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Closing the zip writes its central directory, without which the download is not a
        // readable archive.
        try {
            zos.flush();
            zos.close();
        } catch (IOException e) {
            logger.error("导出数据失败：", e);
        }

    }

    public int countTableVersion(String ds) {
        return 0;
    }

    /**
     * Seeds version 1 for a datasource starting today and returns the mapper's insert result.
     */
    public int initTableVersion(String ds) {
        DnaTableVersion version = new DnaTableVersion();
        version.setDatasource(ds);
        version.setStartTime(DateUtil.getToday());
        version.setVersionId(1d);
        return this.dnaTableVersionMapper.insert(version);
    }

    /**
     * Passes the version id under the key "f.VERSION_ID:eq", which the mapper's table-name query
     * takes as its filter.
     */
    public List<String> getTableName(String versionid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("f.VERSION_ID:eq", versionid);
        return this.dnaTableInfoMapper.getTableNameList(map);
    }

    public DnaTableVersion getCurrentVerison() {
        return dnaTableVersionMapper.getCurrentVersion();
    }
}
