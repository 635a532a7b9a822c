/*
 * Spring service for verification-rule configuration records, and for the logs and spreadsheets
 * built from them. It edits configurations through MyBatis mappers, imports and exports them as a
 * 31-column sheet, and runs the selected rules' count SQL, writing one dna_verify_log row per
 * rule. The two export methods read those log rows back per table and date. For each pair they
 * fill the east_verify.xls template through readExcelModel, add one detail sheet per failing rule
 * through createSheet, and save the workbook with writeWorkbook under EXPORT_PATH_NAME. export
 * then streams the single file, or a zip of all the files, into the HTTP response. headNames,
 * dataBaseField and toCellValue share one column order, so an exported sheet can be imported
 * again.
 */
package jes.ioc.s.dna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaFieldInfoMapper;
import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaTableVersionMapper;
import jes.ioc.dao.dna.DnaVerifyConfigMapper;
import jes.ioc.dao.dna.DnaVerifyDefineMapper;
import jes.ioc.dao.dna.DnaVerifyLogMapper;
import jes.ioc.entity.dna.DnaFieldInfo;
import jes.ioc.entity.dna.DnaTableVersion;
import jes.ioc.entity.dna.DnaVerifyConfig;
import jes.ioc.entity.dna.DnaVerifyLog;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.comparator.ComparableComparator;

@Service
public class DnaVerifyConfigService {
    public final static Logger logger = Logger.getLogger(DnaVerifyConfigService.class);

    @Autowired
    private DnaVerifyConfigMapper dnaVerifyConfigMapper;
    @Autowired
    private DnaVerifyLogMapper dnaVerifyLogMapper;
    @Autowired
    private DnaFieldInfoMapper dnaFieldInfoMapper;
    @Autowired
    private DnaTableInfoMapper dnaTableInfoMapper;
    @Autowired
    private DnaVerifyDefineMapper dnaVerifyDefineMapper;
    @Autowired
    private SysSpringJdbcDAO    sysSpringJdbcDAO;
    @Autowired
    private OnlineLogService onlineLogService;
    @Autowired
    private ExcelExportService excelExportService;
    @Autowired
    private DnaTableVersionMapper dnaTableVersionMapper;

    /**
     * Header row written by dataExcel. Entry i labels the value toCellValue(i, ...) returns and
     * lines up with dataBaseField[i]; both arrays hold 31 entries, indexes 0 to 30.
     */
    private final String[] headNames = {"校验公式编号", "表名", "字段", "viewRule", "校验sql", "校验描述",
            "校验类型", "过滤条件", "运行标识", "选中标识", "上次运行时间", "日期字段", "日期格式",
            "角色", "机构", "业务系统", "启用标识","P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9",
            "V1", "V2", "V3", "V4", "V5"};
    /**
     * Database column names in the same order as headNames. ParserExclData stores the value of
     * sheet column j under dataBaseField[j], so an imported file must keep the column order that
     * dataExcel writes.
     */
    private final String[] dataBaseField = {"VERIFY_ID", "TABLE_ID", "COLUMN_ID", "VIEW_RULE", "COUNT_RULE",
            "VERIFY_CONTENT", "RULE_TYPE", "RULE_FILTER", "RUNNING_FLAG",
            "SELECTED_FLAG", "AVERAGE_TIME", "DATA_DATE", "DATE_FORMAT",
            "OWNER_RULE", "NBJGH", "BUS_SS_ID", "ENABLE_FLAG","P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9",
            "V1", "V2", "V3", "V4", "V5"};

    /**
     * Paged query: the RowBounds offset and limit are handed unchanged to the mapper, together
     * with the condition map.
     */
    public List<Map<String, String>> selectByConditionToVerifyConfig(Map<String, String> map, RowBounds bounds) {
        return this.dnaVerifyConfigMapper.selectByConditionToVerifyConfig(map, bounds);
    }

    /**
     * Takes the same kind of condition map as the paged query and returns the mapper's total
     * count.
     */
    public int getCountByConditionToVerifyConfig(Map<String, String> map) {
        return this.dnaVerifyConfigMapper.getCountByConditionToVerifyConfig(map);
    }

    /**
     * Accepts one ID or a comma-separated list and deletes them in order. Any ID that deletes no
     * row is turned into an exception, so the method returns false at the first miss. With "A,B,C"
     * where B matches nothing, A's delete has already run, B fails and C is never tried.
     */
    public boolean removeDnaVerifyConfig(String verifyId) {
        boolean flag = true;
        try {
            String[] ids = verifyId.split(",");
            for (int i = 0; i < ids.length; i++) {
                int f = this.dnaVerifyConfigMapper.removeDnaVerifyConfig(ids[i]);
                // A zero affected-row count is routed into the same catch block as a real database
                // error, so both end in false.
                if (f == 0) {
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            logger.error("方法:removeDnaVerifyConfig,参数:" + verifyId + "删除校验公式错误!");
            flag = false;
        }
        return flag;
    }

    /**
     * Changes the selected flag for a set of tables and rule types. The caller's map is modified:
     * two IN-list keys are added before it goes to the mapper. Any exception becomes a failed
     * EasyResult4FormSubmit instead of being thrown.
     */
    public Object updateGjSelectFlag(Map<String, String> parameterMap) {
        try {
            // Only when isNew is "Y" does the no-argument updateSelectedFlag run, and it runs
            // before the filtered update below.
            if("Y".equals(parameterMap.get("isNew"))){//isNew为Y的时候
                this.dnaVerifyConfigMapper.updateSelectedFlag();
            }
            // The comma lists are turned into quoted IN lists, e.g. tableId "T1,T2" becomes
            // "'T1','T2'". A blank value gives "".
            parameterMap.put("f.TABLE_ID:in", strToIn(parameterMap.get("tableId")));
            parameterMap.put("f.RULE_TYPE:in", strToIn(parameterMap.get("ruleType")));
            this.dnaVerifyConfigMapper.updateSelectFlagByParam(parameterMap);
        } catch (Exception e) {
            logger.error("updateGjSelectFlag(Map<String,String>) - exception ignored", e);
            return new EasyResult4FormSubmit(false, "操作失败");
        }
        return new EasyResult4FormSubmit(true, "操作成功");
    }

    /**
     * Builds a SQL IN-list body from a comma-separated string. Each piece goes through
     * JdbcUtil.escapeValue and is wrapped in single quotes. Blank input, or any exception during
     * the build, gives an empty string.
     */
    private String strToIn(String s){
        try {
            String tableIn = "";
            if(StringUtil.isNotBlank(s)){
                for(String str : s.split(",")){
                    tableIn += ",'"+JdbcUtil.escapeValue(str)+"'";
                }
                // Each piece is added with a leading comma, so the first character is dropped:
                // "a,b" builds ",'a','b'" and returns "'a','b'".
                tableIn = tableIn.substring(1);
            }
            return tableIn;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds a new configuration from request parameters and inserts it. The result object carries
     * a success flag; insert errors such as a duplicate key are caught, logged and reported as
     * "保存失败" instead of being thrown.
     */
    public Object insertVerifyConfig(Map<String, String> parameterMap) {
        try {
            DnaVerifyConfig verify = new DnaVerifyConfig();
            // The verify ID is busSsId, tableId, columnId and ruleType joined by underscores, e.g.
            // "S1_T_C_R". A missing parameter appears as the text "null" inside the ID.
            verify.setVerifyId(parameterMap.get("busSsId") + "_" + parameterMap.get("tableId") + "_" + parameterMap.get("columnId") + "_" + parameterMap.get("ruleType"));
            verify.setTableId(parameterMap.get("tableId"));
            verify.setColumnId(parameterMap.get("columnId"));
            verify.setRuleType(parameterMap.get("ruleType"));
            verify.setRuleFilter(parameterMap.get("ruleFilter"));
            // The verify content goes through StringUtil.makeTruthString with the whole parameter
            // map. This is the same helper the run and export paths use to put date keys into the
            // count SQL.
            verify.setVerifyContent(StringUtil.makeTruthString(parameterMap.get("verifyContent"), parameterMap));
            verify.setCountRule(parameterMap.get("countRule"));
            verify.setBusSsId(parameterMap.get("busSsId"));
            // The request key is dateField, but it is stored in the dataDate property, which
            // appears as DATA_DATE in the spreadsheet layout.
            verify.setDataDate(parameterMap.get("dateField"));
            verify.setDateFormat(parameterMap.get("dateFormat"));
            verify.setP1(parameterMap.get("p1"));
            verify.setP2(parameterMap.get("p2"));
            verify.setP3(parameterMap.get("p3"));
            verify.setP4(parameterMap.get("p4"));
            verify.setP5(parameterMap.get("p5"));
            verify.setP6(parameterMap.get("p6"));
            verify.setP7(parameterMap.get("p7"));
            verify.setP8(parameterMap.get("p8"));
            verify.setP9(parameterMap.get("p9"));
            verify.setV1(parameterMap.get("v1"));
            verify.setV2(parameterMap.get("v2"));
            verify.setV3(parameterMap.get("v3"));
            verify.setV4(parameterMap.get("v4"));
            verify.setV5(parameterMap.get("v5"));
            // All three flags are forced to "Y" whatever the request holds. A new rule is
            // therefore enabled, selected and picked up by runVerifyCofigBySelectFlag.
            verify.setEnableFlag("Y");
            verify.setSelectedFlag("Y");
            verify.setRunningFlag("Y");
            this.dnaVerifyConfigMapper.insert(verify);
        } catch (Exception e) {
            logger.error("insertVerifyConfig(Map<String,String>) - exception ignored", e);
            return new EasyResult4FormSubmit(false, "保存失败");
        }
        return new EasyResult4FormSubmit(true, "保存成功");
    }

    /**
     * Returns the fields of one table from the current metadata version, each description prefixed
     * with its field name. With no current version an empty list is returned and the field mapper
     * is never called.
     */
    public List<DnaFieldInfo> getColumnByTableName(String tableName) {
        DnaTableVersion dnaTableVersion = dnaTableVersionMapper.getCurrentVersion();
        if (dnaTableVersion == null) return new ArrayList<DnaFieldInfo>();// 尚无元数据版本
        // The version id is passed as Double.toString of its double value, so a version of 3 is
        // sent as the string "3.0".
        List<DnaFieldInfo> list =  this.dnaFieldInfoMapper.getColumnByTableNameVersion(tableName,Double.toString(dnaTableVersion.getVersionId().doubleValue()));
        if(list!=null){
            for(DnaFieldInfo item : list){
                // The label becomes "[NAME] description", or "[NAME] NAME" when StringUtil.nvl
                // finds no description. For example "[AMT] Amount" or "[AMT] AMT".
                item.setFieldDescription("["+item.getFieldName()+"] "+StringUtil.nvl(item.getFieldDescription(),item.getFieldName()));
            }
        }
        return list;
    }

    /**
     * Lists the tables of the current metadata version and rewrites each row's TABLE_DESCRIPTION
     * in place into the "[TABLE_NAME] text" form. With no version an empty list is returned.
     */
    public List<Map<String, String>> getTableInfo() {
        DnaTableVersion dnaTableVersion = dnaTableVersionMapper.getCurrentVersion();
        if (dnaTableVersion == null) return new ArrayList<Map<String, String>>();// 尚无元数据版本
        List<Map<String, String>> tableInfo = this.dnaTableInfoMapper.selectAllCurrentVersion(Double.toString(dnaTableVersion.getVersionId().doubleValue()));
        for (Map<String, String> map : tableInfo) {
            // A description that StringUtil.isNullValue treats as empty is replaced by the table
            // name, giving "[T] T".
            map.put("TABLE_DESCRIPTION", "["+map.get("TABLE_NAME")+"] "+ (StringUtil.isNullValue(map.get("TABLE_DESCRIPTION")) ? map.get("TABLE_NAME") : map.get("TABLE_DESCRIPTION") ) );
        }
        return tableInfo;
    }

    /**
     * Same field mapping as insertVerifyConfig, but it ends in mapper.update. The verify ID is not
     * read from the request; it is rebuilt from busSsId, tableId, columnId and ruleType. The three
     * flags are again set to "Y".
     */
    public Object updateVerifyConfig(Map<String, String> parameterMap) {
        try {
            DnaVerifyConfig verify = new DnaVerifyConfig();
            verify.setVerifyId(parameterMap.get("busSsId") + "_" + parameterMap.get("tableId") + "_" + parameterMap.get("columnId") + "_" + parameterMap.get("ruleType"));
            verify.setTableId(parameterMap.get("tableId"));
            verify.setColumnId(parameterMap.get("columnId"));
            verify.setRuleType(parameterMap.get("ruleType"));
            verify.setRuleFilter(parameterMap.get("ruleFilter"));
            verify.setVerifyContent(StringUtil.makeTruthString(parameterMap.get("verifyContent"), parameterMap));
            verify.setCountRule(parameterMap.get("countRule"));
            verify.setBusSsId(parameterMap.get("busSsId"));
            verify.setDataDate(parameterMap.get("dateField"));
            verify.setDateFormat(parameterMap.get("dateFormat"));
            verify.setP1(parameterMap.get("p1"));
            verify.setP2(parameterMap.get("p2"));
            verify.setP3(parameterMap.get("p3"));
            verify.setP4(parameterMap.get("p4"));
            verify.setP5(parameterMap.get("p5"));
            verify.setP6(parameterMap.get("p6"));
            verify.setP7(parameterMap.get("p7"));
            verify.setP8(parameterMap.get("p8"));
            verify.setP9(parameterMap.get("p9"));
            verify.setV1(parameterMap.get("v1"));
            verify.setV2(parameterMap.get("v2"));
            verify.setV3(parameterMap.get("v3"));
            verify.setV4(parameterMap.get("v4"));
            verify.setV5(parameterMap.get("v5"));
            verify.setEnableFlag("Y");
            verify.setSelectedFlag("Y");
            verify.setRunningFlag("Y");
            this.dnaVerifyConfigMapper.update(verify);
        } catch (Exception e) {
            logger.error("updateVerifyConfig(Map<String,String>) - exception ignored", e);
            return new EasyResult4FormSubmit(false, "保存失败");
        }
        return new EasyResult4FormSubmit(true, "保存成功");
    }

    /**
     * Passes both IDs to the mapper and returns its raw result as Object.
     */
    public Object updateNorYSelectFlag(String tableId, String columnId) {
        return this.dnaVerifyConfigMapper.updateNorYSelectedFlag(tableId, columnId);
    }

    /**
     * Delegates with no filter and returns the mapper's result unchanged.
     */
    public Object updateSelectFlag() {
        return this.dnaVerifyConfigMapper.updateSelectedFlag();
    }

    /**
     * 运行校验公式
     */
    public Object runVerifyCofig4Djob(String schedDate, String businedx) {
        // The current login's thread UUID becomes the first argument of every insertOnlineLog call
        // in this run.
        String currentTimeStamp = LoginManager.getLogin().getThreadUuid();
        return runVerifyCofigBySelectFlag(schedDate,currentTimeStamp);
    }

    /**
     * 运行校验公式
     */
    public Object runVerifyCofigBySelectFlag(String date,String currentTimeStamp) {
        // verifyDate keeps the date as given, with dashes; the stripped copy in date gives the
        // digits-only form. The two fill the YYYY-MM-DD and YYYYMMDD keys of each count rule.
        String verifyDate = date;
        date = date.replace("-", "");
        // One timestamp is taken per run. It is stored as the logId of every log row written
        // below, so all rows of one run share a logId; exportQueryData2 later groups and sorts
        // runs by it.
        String logTime = DateUtil.getNowTime();//日志时间
        onlineLogService.insertOnlineLog(currentTimeStamp, "校验时间["+logTime+"] :源数据校验开始.", LoginManager.getUserId());
        try {
            // The mapper returns only configurations picked by the selected flag. The running flag
            // is checked again per record inside the loop.
            List<DnaVerifyConfig> list = this.dnaVerifyConfigMapper.getVerifyConfigBySelectedFlag();
            for (DnaVerifyConfig dnaVerifyConfig : list) {
                // Records whose running flag StringUtil.isY does not accept are skipped silently:
                // no log row and no online message.
                if(StringUtil.isY(dnaVerifyConfig.getRunningFlag())){
                    DnaVerifyLog vlog = new DnaVerifyLog();
                    vlog.setLogId(logTime);
                    vlog.setVerifyId(dnaVerifyConfig.getVerifyId());
                    vlog.setRuleType(dnaVerifyConfig.getRuleType());
                    vlog.setVerifyContent(dnaVerifyConfig.getVerifyContent());
                    vlog.setStartTime(DateUtil.getNowTime());
                    vlog.setTableId(dnaVerifyConfig.getTableId());
                    vlog.setColumnId(dnaVerifyConfig.getColumnId());
                    vlog.setBusSsId(dnaVerifyConfig.getBusSsId());
                    // The running server is recorded as the fixed text "-".
                    vlog.setRunningServer("-");
                    vlog.setStartTime(DateUtil.getNowTime());
                    vlog.setDataDate(verifyDate);
                    // The rule's count SQL gets both date forms through makeTruthString and is run
                    // with queryForLong. The number becomes countOfRecord, which the exports later
                    // treat as the error count for this rule. A failing SQL throws into the catch
                    // below and stops every remaining rule.
                    vlog.setCountOfRecord(toDecimal(JdbcSupportDAO.getJdbcTemplate().queryForLong(StringUtil.makeTruthString(dnaVerifyConfig.getCountRule(), new EasyMap().putValue("YYYYMMDD", date).putValue("YYYY-MM-DD", verifyDate)))));
                    vlog.setEndTime(DateUtil.getNowTime());
                    //往日志表插入
                    this.dnaVerifyLogMapper.insertVerifyLog(vlog);
                    onlineLogService.insertOnlineLog(currentTimeStamp, "数据日期:" + verifyDate + ";表名:" + vlog.getTableId()
                            + ";列名:" + vlog.getColumnId() + ";校验类型:" + vlog.getVerifyContent() + ";错误数:" + vlog.getCountOfRecord() + ";", LoginManager.getUserId() + ";");
                }
            }
        } catch (Exception e) {
            // The failure message reuses the run's logTime, so it matches the start message of the
            // same run.
            onlineLogService.insertOnlineLog(currentTimeStamp, "校验时间["+logTime+"] :源数据校验发生错误!.", LoginManager.getUserId());
            logger.error("方法:[runVerifyCofigBySelectFlag]错误", e);
            return new EasyResult4FormSubmit(false, "运行失败!");
        }
        // The completion message is written only when every selected rule ran without an
        // exception.
        onlineLogService.insertOnlineLog(currentTimeStamp, "校验时间["+logTime+"] :源数据校验完成.", LoginManager.getUserId());
        return new EasyResult4FormSubmit(true, "运行完成!");
    }

    /**
     * Exports every configuration into a one-sheet workbook: a styled header row from headNames,
     * then one row per record with 31 text cells filled by toCellValue. The workbook is returned,
     * not written anywhere.
     */
    public HSSFWorkbook dataExcel() {
        List<DnaVerifyConfig> verifyConfigs = this.dnaVerifyConfigMapper.selectAll();
        HSSFWorkbook wb = new HSSFWorkbook();// 创建工作薄
        HSSFSheet sheet = wb.createSheet("校验公式");// 创建工作表
        HSSFRow row = sheet.createRow((int) 0);// 创建工作表的第一行
        for (int i = 0; i < headNames.length; i++) {// 创建表头单元格并设置值
            HSSFCell cell = row.createCell(i);
            cell.setCellValue(headNames[i]);
            cell.setCellStyle(getStyle(wb));
        }
        int count = 1;
        for (DnaVerifyConfig dnaVerifyConfig : verifyConfigs) {// 循环将每条记录插入Excel文件
            // Data rows start at index 1 because row 0 holds the header.
            row = sheet.createRow(count++);
            for (int icol = 0; icol < headNames.length; icol++) {// 创建单元格
                HSSFCell cell = row.createCell(icol);
                // 按列序号取出对应字段的值
                String value = toCellValue(icol, dnaVerifyConfig);
                cell.setCellValue(value);
            }
        }
        return wb;
    }

    /**
     * Creates a new style with a 10-point font of the named face on each call. dataExcel calls it
     * once per header cell.
     */
    private HSSFCellStyle getStyle(HSSFWorkbook wb) {
        HSSFCellStyle style = wb.createCellStyle();
        HSSFFont font = wb.createFont();
        font.setFontHeightInPoints((short) 10);
        font.setFontName("黑体");// 设置字体大小 字体名称
        style.setFont(font);
        return style;
    }

    /**
     * Maps a column index to the getter used for that column. The branches must stay in the same
     * order as headNames and dataBaseField. Any index outside 0 to 30 gives an empty string.
     */
    private String toCellValue(int cellindx, DnaVerifyConfig t) {
        if (cellindx == 0) {
            return t.getVerifyId();
        } else if (cellindx == 1) {
            return t.getTableId();
        } else if (cellindx == 2) {
            return t.getColumnId();
        } else if (cellindx == 3) {
            return t.getViewRule();
        } else if (cellindx == 4) {
            return t.getCountRule();
        } else if (cellindx == 5) {
            return t.getVerifyContent();
        } else if (cellindx == 6) {
            return t.getRuleType();
        } else if (cellindx == 7) {
            return t.getRuleFilter();
        } else if (cellindx == 8) {
            return t.getRunningFlag();
        } else if (cellindx == 9) {
            return t.getSelectedFlag();
        } else if (cellindx == 10) {
            return t.getAverageTime();
        } else if (cellindx == 11) {
            return t.getDataDate();
        } else if (cellindx == 12) {
            return t.getDateFormat();
        } else if (cellindx == 13) {
            return t.getOwnerRule();
        } else if (cellindx == 14) {
            return t.getNbjgh();
        } else if (cellindx == 15) {
            return t.getBusSsId();
        } else if (cellindx == 16) {
            return t.getEnableFlag();
        } else if (cellindx == 17) {
            return t.getP1();
        }  else if (cellindx == 18) {
            return t.getP2();
        }  else if (cellindx == 19) {
            return t.getP3();
        }  else if (cellindx == 20) {
            return t.getP4();
        }  else if (cellindx == 21) {
            return t.getP5();
        }  else if (cellindx == 22) {
            return t.getP6();
        }  else if (cellindx == 23) {
            return t.getP7();
        }  else if (cellindx == 24) {
            return t.getP8();
        }  else if (cellindx == 25) {
            return t.getP9();
        }  else if (cellindx == 26) {
            return t.getV1();
        } else if (cellindx == 27) {
            return t.getV2();
        } else if (cellindx == 28) {
            return t.getV3();
        } else if (cellindx == 29) {
            return t.getV4();
        } else if (cellindx == 30) {
            return t.getV5();
        }
        return "";
    }

    /**
     * 导出
     */
    public void exportQueryData(final HttpServletResponse response, Map<String, String> parameter) {
        // Builds one report workbook per table/date pair of logged rules, counting only log rows
        // with V1 "Y" and a positive count. An empty result is answered with an alert script;
        // otherwise the files go to export.
        try {
            // Sets the row limit for each detail sheet and is shown in the summary as
            // extraRecordCount. It comes from configuration key DNA.DNA_VERIFY_DATA, default "10".
            // A non-numeric value throws and ends in the last catch, which only logs.
            int maxRecord = new Integer(JesConfig.getConfigValue("DNA.DNA_VERIFY_DATA", "10"));
            // Holds the temp file names written by writeWorkbook. Whether it is empty decides
            // between the alert script and the download.
            List<String> fileMap = new ArrayList<String>();
            // The request's table filter arrives as f.table_name:eq and is passed on as
            // f.table_id:eq, next to the rule-type filter, to select the table/date pairs.
            EasyMap map = new EasyMap()
                    .putValue("f.table_id:eq", parameter.get("f.table_name:eq"))
                    .putValue("f.rule_type:eq", parameter.get("f.rule_type:eq"));
            Map<String, String> tableMap = getTableDataMap();
            List<Map<String, String>> verifyLog = getTableInfo(map);
            Map<String, String> bugType = getDictMap();
            // One parameter map serves every pair. All four keys are overwritten on each pass, so
            // no filter carries over from the previous pair.
            Map<String, Object> queryParams = new HashMap<String, Object>();
            for (Map<String, String> stringStringMap : verifyLog) {
                String tableId = stringStringMap.get("TABLE_ID");
                String date = stringStringMap.get("DATA_DATE");
                queryParams.put("f.table_id:eq", tableId);
                queryParams.put("f.data_Date:eq", date);
                queryParams.put("f.v1:eq", "Y");
                queryParams.put("f.count_of_record:gt", "0");
                List<DnaVerifyLog> list = this.dnaVerifyLogMapper.getVerifyData(queryParams);
                // A pair with no qualifying rows produces no workbook and no file.
                if (CollectionUtils.isEmpty(list))
                    continue;
                //校验信息统计excel表的excel data
                String sql = "select 1 from " + tableId;
                String query = "select max(t.count_of_record) from dna_verify_log t where t.table_id = ? and t.data_date = ? and t.v1 = 'Y' ";
                String sum = "select sum(t.count_of_record) from dna_verify_log t where t.table_id = ? and t.data_date = ? and t.v1 = 'Y' ";
                // count is the denominator for every rate below: the row count that
                // JdbcUtil.getCount reports for a plain select over the whole table. It is not
                // limited to the data date.
                BigDecimal count = toDecimal(JdbcUtil.getCount(sql, JdbcSupportDAO.getJdbcTemplate()));// 数据条数
                // Largest and total error counts among the V1 "Y" log rows of this table and date.
                // toDecimal turns a null aggregate into zero.
                BigDecimal maxcount = toDecimal(JdbcSupportDAO.getJdbcTemplate().queryForObject(query, Long.class, tableId, date));// 最大错误数
                BigDecimal sumCount = toDecimal(JdbcSupportDAO.getJdbcTemplate().queryForObject(sum, Long.class, tableId, date));// 总错误数
                // Maps FIELD_NAME to FIELD_DESCRIPTION for this table. Every label below falls
                // back to the raw column ID when no description exists.
                Map<String, String> column = getColumnMap(tableId);
                List<Map<String, Object>> excelData = new ArrayList<Map<String, Object>>();
                Map<String, Object> tableInfo = new LinkedHashMap<String, Object>();// 装载校验信息统计所用的表
                // setx collects the distinct column labels and sety the distinct rule-type labels.
                // Their sizes become columnCount and ruleCount and are also used as divisors in
                // the summary rates.
                Set<String> setx = new HashSet<String>();
                Set<String> sety = new HashSet<String>();
                List<BigDecimal> errordata = new ArrayList<BigDecimal>();
                for (DnaVerifyLog dnaVerifyLog : list) {
                    BigDecimal countn = toDecimal(dnaVerifyLog.getCountOfRecord());
                    Map<String, Object> dataExcel = new LinkedHashMap<String, Object>();
                    dataExcel.put("字段名",
                            StringUtil.nvlFilterNUll(column.get(dnaVerifyLog.getColumnId()), dnaVerifyLog.getColumnId()));
                    setx.add(StringUtil.nvlFilterNUll(column.get(dnaVerifyLog.getColumnId()), dnaVerifyLog.getColumnId()));
                    dataExcel.put("校验类型", StringUtil.nvlFilterNUll(bugType.get(dnaVerifyLog.getRuleType()), dnaVerifyLog.getRuleType()));
                    sety.add(StringUtil.nvlFilterNUll(bugType.get(dnaVerifyLog.getRuleType()), dnaVerifyLog.getRuleType()));
                    dataExcel.put("错误条数", dnaVerifyLog.getCountOfRecord());
                    errordata.add(dnaVerifyLog.getCountOfRecord());
                    // Per-rule rate: 25 errors over 1000 rows gives 0.0250, times 100 is 2.5000,
                    // shown as "2.5000%". maxv caps it at 100, and a zero row count gives "0%"
                    // because div returns zero.
                    dataExcel.put("错误率",
                            this.maxv(mul(div(countn, count, 4), toDecimal(100))) + "%");
                    // Shows the log's own verify content, or the dictionary text for its rule type
                    // when the content is empty.
                    dataExcel.put("校验类型说明", StringUtil.nvlFilterNUll(dnaVerifyLog.getVerifyContent(), bugType.get(dnaVerifyLog.getRuleType())));
                    excelData.add(dataExcel);
                }
                Collections.sort(errordata, new ComparableComparator());
                //封装校验信息统计excel表的excel data
                tableInfo.put("tableNameCN", tableMap.get(tableId));
                tableInfo.put("dataDate", date);
                // The ssId placeholder always receives the literal "DNA".
                tableInfo.put("ssId", "DNA");
                tableInfo.put("runDate", DateUtil.getToday());
                tableInfo.put("tableName", tableId);
                tableInfo.put("totalCount", count);
                tableInfo.put("columnCount", setx.size());
                tableInfo.put("ruleCount", sety.size());
                tableInfo.put("extraRecordCount", maxRecord);
                // Range from the worst single rule to all rules together. With max 40, sum 100 and
                // 1000 rows the text is "4.0000%~10.0000%".
                tableInfo.put("recordCount",
                        this.maxv(mul(div(maxcount, count, 4), toDecimal("100"))) + "%~" + this.maxv(mul(div(sumCount, count, 4), toDecimal("100"))) + "%");
                // The lower bound divides the largest count by rows times distinct columns: 40 /
                // (1000 × 2) is 0.0200, shown as 2.0000%. The upper bound is the same sum/count
                // value as in recordCount.
                tableInfo.put("recordColumnCount",
                        this.maxv(mul(div(maxcount, mul(count, toDecimal(setx.size())), 4), toDecimal("100"))) + "%~" + this.maxv(mul(div(sumCount, count, 4), toDecimal("100"))) + "%");
                // Total errors over rows times distinct rule types: 100 / (1000 × 4) gives
                // 2.5000%.
                tableInfo.put("recordRuleCount",
                        this.maxv(mul(div(sumCount, mul(count, toDecimal(sety.size())), 4), toDecimal("100"))) + "%");
                //创建校验信息统计表
                HSSFWorkbook wb = readExcelModel(tableInfo, excelData);
                //单个校验报告 excel表创建
                for (DnaVerifyLog dnaVerifyLog : list) {
                    // The count rule is fetched by verify ID and column ID, and the exact
                    // uppercase text COUNT(*) is replaced by *. This turns the count query into a
                    // row query: "SELECT COUNT(*) FROM T WHERE X IS NULL" becomes "SELECT * FROM T
                    // WHERE X IS NULL".
                    String mysql = dnaVerifyConfigMapper.getCountRuleByVreifyId(dnaVerifyLog.getVerifyId(), dnaVerifyLog.getColumnId()).getCountRule();
                    mysql = mysql.replace("COUNT(*)", "*");
                    // The date keys are filled from the log row's own data date, as the run did,
                    // so the detail rows match the counted ones.
                    mysql = StringUtil.makeTruthString(mysql, new EasyMap().putValue("YYYYMMDD", dnaVerifyLog.getDataDate().replace("-", ""))
                            .putValue("YYYY-MM-DD", dnaVerifyLog.getDataDate()));
                    try {
                        // The sheet name is the column label and the rule label joined by "_". Two
                        // log rows that give the same name write into the same sheet, because
                        // createSheet reuses a sheet it finds by name.
                        String sheetName = StringUtil.nvlFilterNUll(column.get(dnaVerifyLog.getColumnId()), dnaVerifyLog.getColumnId()) + "_" + StringUtil.nvlFilterNUll(bugType.get(dnaVerifyLog.getRuleType()), dnaVerifyLog.getRuleType());
                        // The query's column names are read first and turned into display titles.
                        // Cells are still read by the raw names, while headers show the
                        // descriptions.
                        List<String> titleNames = JdbcSupportDAO.getFieldName(mysql);
                        List<String> titlesDisplay = new LinkedList<String>();
                        for (String it : titleNames) {
                            titlesDisplay.add(StringUtil.nvlFilterNUll(column.get(it), it));
                        }
                        // The checked column's display label is passed as redColumn, so that
                        // column's header and cells get the red fill from getColorStyle.
                        createSheet(mysql, sheetName, wb, titlesDisplay, titleNames, maxRecord,StringUtil.nvlFilterNUll(column.get(dnaVerifyLog.getColumnId()),dnaVerifyLog.getColumnId()));
                    } catch (Exception e) {
                        logger.error("sql=" + mysql);
                    }
                }
                // The file is named tableId_date.xls under EXPORT_PATH_NAME, and its name is added
                // to fileMap only if the write succeeds.
                writeWorkbook(wb, tableId + "_" + date, fileMap);
            }
            if (CollectionUtils.isEmpty(fileMap)) {
                response.setContentType("text/html;charset=UTF-8");
                try {
                    // The response is an HTML script that shows an alert and closes the window,
                    // instead of a file.
                    response.getWriter().println("<script>alert('无错误的数据或没有配置规则');window.close();</script>");
                    response.flushBuffer();
                } catch (IOException e) {
                    logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
                }
            } else {
                // One file is streamed directly; two or more go into a zip named verify_ plus the
                // current full timestamp.
                export(response, "verify_" + DateUtil.getFullTimeStamp(), fileMap);
            }
        } catch (java.io.FileNotFoundException e) {
            // Reached when a file being opened is missing, mainly the template read in
            // readExcelModel.
            response.setContentType("text/html;charset=UTF-8");
            try {
                response.getWriter().println("<script>alert('缺失east_verify.xls模板');window.close();</script>");
                response.flushBuffer();
            } catch (IOException e1) {
                logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e1);
            }
            logger.error("exportQueryDatas(HttpServletResponse,String)", e);
        } catch (Exception e) {
            // Any other failure is only logged, and the response is left without a body.
            logger.error("exportQueryDatas(HttpServletResponse,String)", e);
        }
    }

    /**
     * Maps each TABLE_NAME in dna_table_info to its description, or to the name itself when the
     * description is empty, with both values trimmed. This query has no version filter; a name
     * that appears twice keeps the later row's text.
     */
    public Map<String, String> getTableDataMap() {
        List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(" SELECT TABLE_NAME AS ID, TABLE_DESCRIPTION AS TEXT FROM dna_table_info");
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map<String, Object> row : list) {
            map.put(StringUtil.trim(row.get("ID")), StringUtil.nvlFilterNUll(StringUtil.trim(row.get("TEXT")), StringUtil.trim(row.get("ID"))));
        }
        return map;
    }

    /**
     * Returns the table/date pairs the export loops over, each row read through its TABLE_ID and
     * DATA_DATE keys.
     */
    public List<Map<String, String>> getTableInfo(Map<String, String> map) {
        return this.dnaVerifyLogMapper.getTableId(map);
    }

    /**
     * Turns the mapper's key/value rows into a rule-type dictionary in query order. A repeated key
     * keeps the later value.
     */
    public Map<String, String> getDictMap() {
        List<Map<String, Object>> list = this.dnaVerifyDefineMapper.getInfoKey();
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map<String, Object> stringObjectMap : list) {
            map.put((String) stringObjectMap.get("key"), (String) stringObjectMap.get("value"));
        }
        return map;
    }

    public BigDecimal toDecimal(Object number) {
        // The conversion goes through the value's string form: Long 25 becomes "25" and then 25.
        // null becomes ZERO, and a non-numeric value throws NumberFormatException.
        return number == null ? BigDecimal.ZERO : new BigDecimal(number + "");
    }

    /**
     * Reads FIELD_NAME/FIELD_DESCRIPTION pairs for one table, with the table name bound as a
     * parameter, and with no version filter.
     */
    private Map<String, String> getColumnMap(String id) {
        return JdbcSupportDAO.queryForValueMapBy2Column(
                "SELECT FIELD_NAME,FIELD_DESCRIPTION FROM dna_field_info WHERE TABLE_NAME = ? ", id);
    }


    /**
     * 两个数相除
     */
    public BigDecimal div(BigDecimal num1, BigDecimal num2, int scale) {
        // Returns zero instead of throwing when either value is null or the divisor is zero.
        // Otherwise it rounds half-up at the given scale: 2/3 at scale 4 is 0.6667.
        if (num1 == null || num2 == null || num2.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        return num1.divide(num2, scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 两个数相乘
     */
    public BigDecimal mul(BigDecimal num1, BigDecimal num2) {
        // A null on either side gives zero, so a missing count cannot break the rate formulas.
        if (num1 == null || num2 == null) {
            return BigDecimal.ZERO;
        }
        return num1.multiply(num2);
    }
    /**
     * Caps percentages at 100: 150.0000 becomes 100, while exactly 100 and negative values pass
     * through unchanged. null becomes zero.
     */
    public BigDecimal maxv(BigDecimal x) {
        if (x == null) return BigDecimal.ZERO;
        if (x.compareTo(new BigDecimal("100")) == 1) {
            return new BigDecimal("100");
        }
        return x;
    }

    public HSSFWorkbook readExcelModel(Map<String, Object> tableInfo, List<Map<String, Object>> excelData) throws Exception {
        int rows = 0;
        // The template path is FileUtil.TEMP_PATH_NAME plus the name that
        // sysSpringJdbcDAO.getFileEx returns for the "EAST2" and east_verify.xls arguments.
        String uri = FileUtil.TEMP_PATH_NAME + sysSpringJdbcDAO.getFileEx("EAST2", "east_verify.xls");
        InputStream tin = new FileInputStream(new File(uri));
        HSSFWorkbook workbook;
        try {
            // The stream is closed in finally whether parsing succeeds or not. The cast assumes
            // the template is an HSSF (.xls) workbook.
            workbook = (HSSFWorkbook) WorkbookFactory.create(tin);// 创建对Excel工作簿文件的引用
        } finally {
            tin.close();
        }
        HSSFSheet sheet = workbook.getSheetAt(0);
        // Scans the rows present in the first sheet and replaces placeholder cells with text from
        // tableInfo. The loop stops after 16 rows, so placeholders must sit near the top.
        for (Row r : sheet) {
            Iterator<Cell> itc = r.iterator();
            while (itc.hasNext()) {
                Cell c = itc.next();
                String value = c.toString();
                // This placeholder is matched by substring, and the whole cell becomes the table
                // name plus a fixed suffix. Every other placeholder must fill its cell exactly.
                if (value.indexOf("${tableNameCN}") > -1) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("tableNameCN")) + "-校验信息统计");
                } else if ("${dataDate}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("dataDate")));
                } else if ("${ssId}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("ssId")));
                } else if ("${runDate}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("runDate")));
                } else if ("${tableName}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("tableName")));
                } else if ("${totalCount}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("totalCount")));
                } else if ("${columnCount}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("columnCount")));
                } else if ("${ruleCount}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("ruleCount")));
                } else if ("${extraRecordCount}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("extraRecordCount")));
                } else if ("${recordCount}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("recordCount")));
                } else if ("${recordColumnCount}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("recordColumnCount")));
                } else if ("${recordRuleCount}".equals(value)) {
                    c.setCellValue(StringUtil.trim(tableInfo.get("recordRuleCount")));
                }
            }
            // rows counts processed rows before this check. It passes 14 after the 16th row, so
            // that row is the last one scanned.
            if (rows > 14) {
                break;
            } else {
                rows++;
            }
        }
        // A single data style is created and shared by all data cells, rather than one style per
        // cell.
        HSSFCellStyle style = getDataStyle(workbook);
        // Data rows start at index 14, the 15th sheet row. createRow replaces any template row
        // already at that index.
        int count = 14;
        for (Map<String, Object> aExcelData : excelData) { // 循环将每条记录插入Excel文件
            HSSFRow row = sheet.createRow(count++);
            // Writes six cells per entry, indexes 0 to 5. setCellValue returns "" for index 0, so
            // the first column stays blank.
            for (int icol = 0; icol <= 5; icol++) { // 创建单元格
                HSSFCell cell = row.createCell(icol);
                // 按列序号取出对应的值
                String value = setCellValue(icol, aExcelData);
                cell.setCellValue(value);
                cell.setCellStyle(style);
            }
        }
        return workbook;
    }

    /**
     * Data-cell style: left aligned, thin border on all four sides, 12-point named font at normal
     * weight. Being static, it works with any workbook passed in.
     */
    public static HSSFCellStyle getDataStyle(HSSFWorkbook wb) {//样式定义
        HSSFCellStyle style = wb.createCellStyle();// 设置单元格格式
        style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        HSSFFont font2 = wb.createFont();// 应用字体
        font2.setFontName("宋体");
        font2.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        font2.setFontHeightInPoints((short) 12);
        style.setFont(font2);
        return style;
    }

    /**
     * Maps a data-column index to its key in the entry map, values trimmed by StringUtil.trim.
     * Entries built by exportQueryData2 carry 适用条数 instead of 校验类型说明, so column 5 there gets
     * whatever trim makes of null.
     */
    private String setCellValue(int cellindx, Map<String, Object> map) {
        if (cellindx == 1) {
            return StringUtil.trim(map.get("字段名"));
        } else if (cellindx == 2) {
            return StringUtil.trim(map.get("校验类型"));
        } else if (cellindx == 3) {
            return StringUtil.trim(map.get("错误条数"));
        } else if (cellindx == 4) {
            return StringUtil.trim(map.get("错误率"));
        } else if (cellindx == 5) {
            return StringUtil.trim(map.get("校验类型说明"));
        }
        return "";
    }


    public void createSheet(final String sql, final String sheetName,
                            final HSSFWorkbook wb, final List<String> titleNames,
                            final List<String> titleFields, final int max_export_num,final String redColumn) {

        // The red style is made once per call and shared by every highlighted data cell. makeTitle
        // makes its own styles for each header.
        final HSSFCellStyle cellstyle =getColorStyle(wb);
        // The query runs inside a ConnectionCallback, so the statement and result set are handled
        // on a connection supplied by the JdbcTemplate. The extractor writes rows straight into
        // the workbook as they are read.
        JdbcSupportDAO.getJdbcTemplate().execute(new ConnectionCallback<Object>() {
            @Override
            public Object doInConnection(Connection con) throws SQLException, DataAccessException {
                // 在数据库连接回调方法中将resultset 交个excel导出类处理
                ResultSetExtractor<Object> extractor = new ResultSetExtractor<Object>() {
                    @Override
                    public Object extractData(ResultSet rs) throws SQLException,
                            DataAccessException {
                        // Counts data rows. The header is always row 0, so the first data row is
                        // index 1.
                        int row_index = 0;
                        try {
                            List<String> titles = titleNames;
                            // With no titles given, the result set's column labels become the
                            // header.
                            if (titleNames == null) {
                                titles = new ArrayList<String>();
                                ResultSetMetaData meta = rs.getMetaData();
                                for (int i = 1; i <= meta.getColumnCount(); i++) {
                                    titles.add(meta.getColumnLabel(i));
                                }
                            }
                            // 生成一个表格
                            HSSFSheet sheet = wb.getSheet(sheetName);
                            if (sheet == null) {
                                sheet = wb.createSheet(sheetName);
                            }
                            // 设置表头
                            makeTitle(titles, sheet,redColumn);
                            while (rs.next()) {
                                HSSFRow row = sheet.createRow(++row_index);
                                // Without field names, cells are read by position 1 to n; with
                                // them, each cell is read by column name in titleFields order.
                                // titles must then have at least as many entries as titleFields
                                // for the red-column check.
                                if (CollectionUtils.isEmpty(titleFields)) {
                                    for (int i = 0; i < titles.size(); i++) {
                                        HSSFCell cell = row.createCell(i);
                                        cell.setCellValue(new HSSFRichTextString(rs.getString(i + 1)));
                                        if(null!=redColumn&&redColumn.equals(titles.get(i))){
                                            cell.setCellStyle(cellstyle);
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < titleFields.size(); i++) {
                                        HSSFCell cell = row.createCell(i);
                                        cell.setCellValue(new HSSFRichTextString(rs.getString(titleFields.get(i))));
                                        if(null!=redColumn&&redColumn.equals(titles.get(i))){
                                            cell.setCellStyle(cellstyle);
                                        }
                                    }
                                }
                                // When row_index reaches a multiple of 65535, a further sheet
                                // named sheetName plus that index is created and given its own
                                // header.
                                if (row_index % 65535 == 0) {
                                    sheet = wb.createSheet(sheetName + row_index);
                                    makeTitle(titles, sheet,redColumn);
                                }
                                // The limit is checked after the row is written: with
                                // max_export_num 10, rows 1 to 11 are written and the loop then
                                // stops. Zero or a negative value means no limit.
                                if (max_export_num > 0 && row_index > max_export_num) {
                                    break;
                                }

                            }

                        } catch (Exception e) {
                            // Any error while filling is logged and swallowed, so the sheet keeps
                            // the rows written so far.
                            logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
                        }
                        return null;
                    }
                };
                // A forward-only, read-only statement with fetch size 1000 reads large results in
                // batches instead of loading them at once.
                PreparedStatement ps = con.prepareStatement(sql,
                        ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY);
                try {
                    ps.setFetchSize(1000);
                    ResultSet rs = ps.executeQuery();
                    try {
                        extractor.extractData(rs);
                    } catch (Exception e) {
                        logger.error("ps.setFetchSize", e);
                    } finally {
                        // The result set is closed before the statement, each in its own finally,
                        // even when extraction fails.
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
                return null;
            }
        });
    }

    /**
     * Sends the report files in EXPORT_PATH_NAME. A list of one name is streamed as that .xls
     * file; a longer list becomes one zip with an entry per name. Both exporters call this only
     * with a non-empty list, and any failure is answered with an alert script that includes the
     * exception message.
     */
    public void export(HttpServletResponse response, String fileName, List<String> fileArray) {
        try {
            if (1 >= fileArray.size()) {
                String exportFileName = fileArray.get(0);
                response.setContentType("application/bin");
                response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(exportFileName, "UTF-8"));
                // Reads from the same directory that writeWorkbook writes to, so a name in the
                // list refers to a file already written there.
                FileInputStream in = new FileInputStream(new File(EXPORT_PATH_NAME + exportFileName));
                try {
                    IOUtil.copy(in, response.getOutputStream());
                } finally {
                    in.close();
                }
                response.flushBuffer();
            } else {
                ZipOutputStream out = null;
                try {
                    response.setContentType("application/bin");
                    // A null base name is written literally as "null", giving "null.zip".
                    fileName = fileName == null ? "null" : fileName;
                    response.addHeader("Content-Disposition",
                            "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8")
                                    + ".zip");
                    out = new ZipOutputStream(response.getOutputStream());
                } catch (IOException e) {
                    logger.error("导出数据失败：", e);
                }
                for (String name : fileArray) {
                    // Each zip entry is named after its temp file. Reading and copying the file
                    // content is left to ExcelExportService.writeZipEntry.
                    ZipEntry zEntry = new ZipEntry(name);
                    excelExportService.writeZipEntry(name, out, zEntry);
                }
                try {
                    // Closing the zip stream finishes the archive; without it the client would
                    // receive an incomplete zip.
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    logger.error("导出数据失败：", e);
                }
            }
        }catch (Exception ex) {
            response.setContentType("text/html;charset=UTF-8");
            try {
                // The exception message is put into the alert script as it is, inside single
                // quotes.
                response.getWriter().println("<script>alert('生成文件失败.失败原因："+ex.getMessage()+"');window.close();</script>");
                response.flushBuffer();
            } catch (IOException e1) {
                logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e1);
            }
        }
    }

    // 临时文件保存路径
    private static final String EXPORT_PATH_NAME = FileUtil.TEMP_PATH_NAME + File.separator + "export" + File.separator;

    static {
        //准备目录
        File path = new File(EXPORT_PATH_NAME);
        // Runs once when the class loads. mkdir creates only the last directory level and its
        // result is not checked, so TEMP_PATH_NAME must already exist.
        if (!path.exists()) {
            path.mkdir();
        }
    }
    /**
     * 生成标题
     */
    public void makeTitle(List<String> titles, HSSFSheet sheet,String redColumn) {
        // Creates bold centred styles for row 0 of the sheet. The cell whose title equals
        // redColumn gets the red style instead. Both styles are new on every call.
        HSSFCellStyle titleStyle = sheet.getWorkbook().createCellStyle();
        HSSFFont f = sheet.getWorkbook().createFont();
        f.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD); //字体加粗
        titleStyle.setFont(f);
        titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        HSSFCellStyle cellstyle=getColorStyle(sheet.getWorkbook());
        HSSFRow row = sheet.createRow(0);
        for (int i = 0; i < titles.size(); i++) {
            HSSFCell cell = row.createCell(i);
            cell.setCellValue(new HSSFRichTextString(titles.get(i)));
            if(null!=redColumn&&redColumn.equals(titles.get(i))){
                cell.setCellStyle(cellstyle);
            }else {
                cell.setCellStyle(titleStyle);
            }
        }
    }

    public void writeWorkbook(Workbook workbook, String fileName, List<String> fileArray) {
        // The .xls extension is always added, so callers pass a base name such as "T1_" plus the
        // date.
        fileName += ".xls";
        FileOutputStream fos = null;
        try {
            // An existing file with the same name is overwritten. Two reports that give the same
            // name share one file.
            fos = new FileOutputStream(EXPORT_PATH_NAME + fileName);
            workbook.write(fos);
            // The name is recorded only after a successful write, so a failed file never reaches
            // export.
            fileArray.add(fileName);
            fos.close();
            // Setting fos to null after closing keeps the finally block from closing the stream a
            // second time. If the write fails, finally does the close.
            fos = null;
        } catch (Exception e) {
           logger.error("数据导出写入临时文件失败：",e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    logger.error("数据导出写入临时文件失败：", e);
                }
            }
        }
    }
    /**
     * Imports configurations from the first sheet of an uploaded workbook. Row 0 is the header and
     * each later row becomes one map keyed by dataBaseField. Rows are then split into updates and
     * inserts, and every row is attempted even after a failure. Only format and IO errors are
     * caught here; other runtime exceptions propagate to the caller.
     */
    public String ParserExclData(InputStream inputStream) {
        List<Map<String,String>> allDataList = null ;
        InputStream fin = null;
        List<Map<String,String>> rowDataList = new ArrayList<Map<String,String>>();
        boolean failed = false;
        try {
            // 创建对Excel工作簿文件的引用
            Workbook wb = WorkbookFactory.create(inputStream);
            // 创建对工作表的引用。
            Sheet sheet = wb.getSheetAt(0);
            Row row = sheet.getRow(0); //标题行
            //循环读取数据
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                Row rows = sheet.getRow(i); // 行
                // Missing rows are logged with their index and skipped.
                if (null == rows) {
                    logger.error(i + "此行数据为空!!!");
                    continue;
                }
                Map<String,String> rowData = new HashMap<String,String>();
                //循环读取一行数据
                for (int j = 0; j <= rows.getLastCellNum(); j++) {
                    //取出标题单元格
                    if(null != row.getCell(j)){
                        Cell cell = rows.getCell(j);
                        if (null != cell) {
                            //取出单元格数据
                            String value = Poi4ExcelUtil.getCellValue(cell);
                            rowData.put(dataBaseField[j],value);
                        }
                    }
                }
                rowDataList.add(rowData);
            }
            List<Map<String,String>> updateDataList = new ArrayList<Map<String,String>>();
            List<Map<String,String>> insertDataList = new ArrayList<Map<String,String>>();
            List<DnaVerifyConfig> tableToTablelDate = this.dnaVerifyConfigMapper.selectAllConfig();
            Map<String,DnaVerifyConfig> map = new HashMap<String,DnaVerifyConfig>() ;
            for (DnaVerifyConfig dnaVerifyConfig : tableToTablelDate) {
                // The key is the plain concatenation of column ID, table ID and verify ID, e.g.
                // "C" + "T" + "X" gives "CTX". Two different triples that concatenate to the same
                // text share one key.
                map.put(dnaVerifyConfig.getColumnId()+dnaVerifyConfig.getTableId()+dnaVerifyConfig.getVerifyId() , dnaVerifyConfig) ;
            }
            for (int i = 0 ; i<rowDataList.size(); i++) {
                // An imported row is built into its key the same way. A missing value appears as
                // "null" in the key, so such a row will most likely fall into the insert list.
                if(map.containsKey(rowDataList.get(i).get("COLUMN_ID")+rowDataList.get(i).get("TABLE_ID")+rowDataList.get(i).get("VERIFY_ID"))){
                    updateDataList.add(rowDataList.get(i)) ;
                }else {
                    insertDataList.add(rowDataList.get(i)) ;
                }
            }
            // All updates run before any insert. `failed |=` records any false result and
            // processing continues.
            if( updateDataList != null ){
                for (int i = 0 ; i< updateDataList.size(); i++) {
                    failed |= !updateExelDate(updateDataList.get(i)) ;
                }
            }
            if( insertDataList != null ){
                for (int i = 0 ; i< insertDataList.size(); i++) {
                    failed |= !insertExelDate(insertDataList.get(i)) ;
                }
            }
        } catch (InvalidFormatException e) {
            logger.error("模板解析失败：",e);
            return "导入数据失败!!";
        } catch (IOException e) {
            logger.error("模板解析失败：",e);
            return "导入数据失败!!";
        }
        // One failed row is enough to report failure for the whole import, even though the other
        // rows were already written.
        return failed ? "导入数据失败!!" : "导入数据成功!!";
    }

    /**
     * 根据字段id和表id及校验公式编号修改数据
     * @param map
     */
    private boolean updateExelDate(Map<String,String> map){
        // Copies all 31 imported values onto a new entity, flags included, unlike
        // updateVerifyConfig, which forces them to "Y". Mapper errors are logged and reported as
        // false.
        DnaVerifyConfig dnaVerifyConfig = new DnaVerifyConfig() ;
        dnaVerifyConfig.setVerifyId(map.get("VERIFY_ID"));
        dnaVerifyConfig.setAverageTime(map.get("AVERAGE_TIME"));
        dnaVerifyConfig.setBusSsId(map.get("BUS_SS_ID"));
        dnaVerifyConfig.setTableId(map.get("TABLE_ID"));
        dnaVerifyConfig.setColumnId(map.get("COLUMN_ID"));
        dnaVerifyConfig.setViewRule(map.get("VIEW_RULE"));
        dnaVerifyConfig.setRuleType(map.get("RULE_TYPE"));
        dnaVerifyConfig.setRuleFilter(map.get("RULE_FILTER"));
        dnaVerifyConfig.setVerifyContent(map.get("VERIFY_CONTENT"));
        dnaVerifyConfig.setCountRule(map.get("COUNT_RULE"));
        dnaVerifyConfig.setDataDate(map.get("DATA_DATE"));
        dnaVerifyConfig.setDateFormat(map.get("DATE_FORMAT"));
        dnaVerifyConfig.setRunningFlag(map.get("RUNNING_FLAG"));
        dnaVerifyConfig.setSelectedFlag(map.get("SELECTED_FLAG"));
        dnaVerifyConfig.setOwnerRule(map.get("OWNER_RULE"));
        dnaVerifyConfig.setNbjgh(map.get("NBJGH"));
        dnaVerifyConfig.setEnableFlag(map.get("ENABLE_FLAG"));
        dnaVerifyConfig.setP1(map.get("P1"));
        dnaVerifyConfig.setP2(map.get("P2"));
        dnaVerifyConfig.setP3(map.get("P3"));
        dnaVerifyConfig.setP4(map.get("P4"));
        dnaVerifyConfig.setP5(map.get("P5"));
        dnaVerifyConfig.setP6(map.get("P6"));
        dnaVerifyConfig.setP7(map.get("P7"));
        dnaVerifyConfig.setP8(map.get("P8"));
        dnaVerifyConfig.setP9(map.get("P9"));
        dnaVerifyConfig.setV1(map.get("V1"));
        dnaVerifyConfig.setV2(map.get("V2"));
        dnaVerifyConfig.setV3(map.get("V3"));
        dnaVerifyConfig.setV4(map.get("V4"));
        dnaVerifyConfig.setV5(map.get("V5"));
        try {
            this.dnaVerifyConfigMapper.update(dnaVerifyConfig);
        } catch (Exception e) {
            logger.error("数据导入失败" ,e);
            return false;
        }
        return true;
    }
    /**
     * 添加数据
     * @param map
     */
    private boolean insertExelDate(Map<String,String> map){
        // Same mapping as updateExelDate, but it inserts. After a successful insert the mapper's
        // affected-row count is written to the online log as the start of the message text.
        DnaVerifyConfig dnaVerifyConfig = new DnaVerifyConfig() ;
        dnaVerifyConfig.setVerifyId(map.get("VERIFY_ID"));
        dnaVerifyConfig.setAverageTime(map.get("AVERAGE_TIME"));
        dnaVerifyConfig.setBusSsId(map.get("BUS_SS_ID"));
        dnaVerifyConfig.setTableId(map.get("TABLE_ID"));
        dnaVerifyConfig.setColumnId(map.get("COLUMN_ID"));
        dnaVerifyConfig.setViewRule(map.get("VIEW_RULE"));
        dnaVerifyConfig.setRuleType(map.get("RULE_TYPE"));
        dnaVerifyConfig.setRuleFilter(map.get("RULE_FILTER"));
        dnaVerifyConfig.setVerifyContent(map.get("VERIFY_CONTENT"));
        dnaVerifyConfig.setCountRule(map.get("COUNT_RULE"));
        dnaVerifyConfig.setDataDate(map.get("DATA_DATE"));
        dnaVerifyConfig.setDateFormat(map.get("DATE_FORMAT"));
        dnaVerifyConfig.setRunningFlag(map.get("RUNNING_FLAG"));
        dnaVerifyConfig.setSelectedFlag(map.get("SELECTED_FLAG"));
        dnaVerifyConfig.setOwnerRule(map.get("OWNER_RULE"));
        dnaVerifyConfig.setNbjgh(map.get("NBJGH"));
        dnaVerifyConfig.setEnableFlag(map.get("ENABLE_FLAG"));
        dnaVerifyConfig.setP1(map.get("P1"));
        dnaVerifyConfig.setP2(map.get("P2"));
        dnaVerifyConfig.setP3(map.get("P3"));
        dnaVerifyConfig.setP4(map.get("P4"));
        dnaVerifyConfig.setP5(map.get("P5"));
        dnaVerifyConfig.setP6(map.get("P6"));
        dnaVerifyConfig.setP7(map.get("P7"));
        dnaVerifyConfig.setP8(map.get("P8"));
        dnaVerifyConfig.setP9(map.get("P9"));
        dnaVerifyConfig.setV1(map.get("V1"));
        dnaVerifyConfig.setV2(map.get("V2"));
        dnaVerifyConfig.setV3(map.get("V3"));
        dnaVerifyConfig.setV4(map.get("V4"));
        dnaVerifyConfig.setV5(map.get("V5"));
        try {
            int count = this.dnaVerifyConfigMapper.insert(dnaVerifyConfig);
            onlineLogService.insertOnlineLog(count+"数据导入成功！！");
        } catch (Exception e) {
            logger.error("数据导入失败" , e);
            return false;
        }
        return true;
    }



    /**
     * Centred style with a solid red fill, used for the column being checked. A new style is
     * created on each call.
     */
    public HSSFCellStyle getColorStyle(HSSFWorkbook wb) {
        HSSFCellStyle style=wb.createCellStyle();
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        style.setFillForegroundColor(HSSFColor.RED.index);
        return  style;
    }

    /**
     * Passes the business system, ID and status to the log mapper and returns its result
     * unchanged.
     */
    public Object updateSelectFlagdnaVerifyLog(String busSs, String id, String status) {
        return this.dnaVerifyLogMapper.updateSelectFlagdnaVerifyLog(busSs,id,status);
    }


    /**
     * 导出
     */
    public void exportQueryData2(final HttpServletResponse response, Map<String, String> parameter) {
        // Like exportQueryData, but it picks whole runs by logId for the requested date and
        // tables. It then builds one workbook per chosen run instead of per table/date pair.
        try {
            int maxRecord = new Integer(JesConfig.getConfigValue("DNA.DNA_VERIFY_DATA", "10"));
            List<String> fileMap = new ArrayList<String>();// 存放需要导出文件临时文件的名称,用来压缩成一个压缩包来导出
            Map<String, String> tableMap = getTableDataMap();
            //用来存放对应类型的表
            Map<String, List<DnaVerifyLog>> rLogMap = new HashMap<String, List<DnaVerifyLog>> ();
            //用来存放所有选择表的数据
            List<DnaVerifyLog> list = new ArrayList<DnaVerifyLog>();
            // runTime chooses how many runs per table are exported. A missing parameter throws and
            // ends in the last catch, which only logs.
            int runTime =Integer.valueOf(parameter.get("runTime").toString()) ;
            EasyMap map = new EasyMap()
                    .putValue("f.DATA_DATE:eq", parameter.get("dataDate"));
            map.putValue("f.TABLE_ID:in", parameter.get("tableIds"));
            // Distinct log rows for the date and tables are grouped by table ID in rLogMap, one
            // list per table.
            List<DnaVerifyLog> verifyLog = dnaVerifyLogMapper.getVerifyDistinctDataList(map);
            if(verifyLog != null && verifyLog.size()>0){
                for(DnaVerifyLog logs : verifyLog){
                    String tableName = logs.getTableId();
                    if(!rLogMap.containsKey(tableName)){
                        rLogMap.put(tableName, new ArrayList<DnaVerifyLog>());
                    }
                    List<DnaVerifyLog> niaoNiao = rLogMap.get(tableName);
                    niaoNiao.add(logs);
                }
            }
            // 按日志编号倒序，最近一次运行排在前面
            Comparator<DnaVerifyLog> comparator = new Comparator<DnaVerifyLog>(){
                // Compares logIds in reverse string order, so the greatest logId comes first after
                // sorting.
                public int compare(DnaVerifyLog o1,DnaVerifyLog o2){
                    return o2.getLogId().compareTo(o1.getLogId());
                }
            };
            for(String tableName : rLogMap.keySet()){
                List<DnaVerifyLog> verify = rLogMap.get(tableName);
                Collections.sort(verify, comparator);

                // runTime 2 takes the two first runs if a table has at least two; runTime 0 takes
                // all runs. Any other value, or 2 with only one run, takes just the first: a table
                // with one run under runTime 2 still exports that run.
                if(runTime==2 && verify.size() >= 2){
                    list.add(verify.get(0));
                    list.add(verify.get(1));
                }else if(runTime==0){
                    list.addAll(verify);
                }else{
                    if (verify.size() >= 1) {
                        list.add(verify.get(0));
                    }
                }

            }

            for(DnaVerifyLog row:list){
                // The rule-type dictionary is read again for each selected run.
                Map<String, String> bugType = getDictMap();
                Map<String, Object> queryParams = new HashMap<String, Object>();
                String tableId = row.getTableId();
                String date = row.getDataDate();
                queryParams.put("f.table_id:eq", tableId);
                queryParams.put("f.data_Date:eq", date);
                // Filtering by logId instead of V1 limits the rows to the one run being exported.
                queryParams.put("f.log_id:eq", row.getLogId());
                queryParams.put("f.count_of_record:gt", "0");
                List<DnaVerifyLog> verifyDataList = this.dnaVerifyLogMapper.getVerifyData(queryParams);
                if (!CollectionUtils.isEmpty(verifyDataList)){

                    //校验信息统计excel表的excel data
                    String sql = "select 1 from " + row.getTableId();
                    // The max and sum are also limited to this run's logId, so the rates describe
                    // that run alone.
                    String query = "select max(t.count_of_record) from dna_verify_log t where t.table_id = ? and t.data_date = ? and t.log_id = ? ";
                    String sum = "select sum(t.count_of_record) from dna_verify_log t where t.table_id = ? and t.data_date = ? and t.log_id = ? ";
                    BigDecimal count =toDecimal(JdbcUtil.getCount(sql, JdbcSupportDAO.getJdbcTemplate()));// 数据条数
                    BigDecimal maxcount =toDecimal(JdbcSupportDAO.getJdbcTemplate().queryForObject(query, Long.class,row.getTableId(), row.getDataDate(), row.getLogId()));// 最大错误数
                    BigDecimal sumCount = toDecimal(JdbcSupportDAO.getJdbcTemplate().queryForObject(sum, Long.class, row.getTableId(), row.getDataDate(), row.getLogId()));// 总错误数
                    Map<String, String> column = getColumnMap(row.getTableId());
                    List<Map<String, Object>> excelList = new ArrayList<Map<String, Object>>();
                    Map<String, Object> tableInfo = new LinkedHashMap<String, Object>();// 装载校验信息统计所用的表
                    Set<String> setx = new HashSet<String>();
                    Set<String> sety = new HashSet<String>();
                    List<BigDecimal> errordata = new ArrayList<BigDecimal>();
                    for (DnaVerifyLog verifyLog2 : verifyDataList) {
                        BigDecimal countn = toDecimal(verifyLog2.getCountOfRecord());
                        Map<String, Object> dataExcel = new LinkedHashMap<String, Object>();
                        dataExcel.put("字段名", StringUtil.nvlFilterNUll(column.get(verifyLog2.getColumnId()), verifyLog2.getColumnId()));
                        setx.add(StringUtil.nvlFilterNUll(column.get(verifyLog2.getColumnId()), verifyLog2.getColumnId()));
                        dataExcel.put("校验类型", StringUtil.nvlFilterNUll(bugType.get(verifyLog2.getRuleType()), verifyLog2.getRuleType()));
                        sety.add(StringUtil.nvlFilterNUll(bugType.get(verifyLog2.getRuleType()), verifyLog2.getRuleType()));
                        dataExcel.put("错误条数", verifyLog2.getCountOfRecord());
                        errordata.add(verifyLog2.getCountOfRecord());
                        dataExcel.put("错误率", this.maxv(mul(div(countn, count, 4), toDecimal(100))) + "%");
                        // These entries carry 适用条数 as an empty string and no 校验类型说明, which changes
                        // what readExcelModel writes in column 5.
                        dataExcel.put("适用条数", "");
                        excelList.add(dataExcel);
                    }
                    Collections.sort(errordata, new ComparableComparator());
                    //封装校验信息统计excel表的excel data
                    tableInfo.put("tableNameCN", tableMap.get(row.getTableId()));
                    tableInfo.put("dataDate", row.getDataDate());
                    tableInfo.put("ssId", "DNA");
                    // The runDate placeholder shows the run's logId instead of today's date.
                    tableInfo.put("runDate", row.getLogId());
                    tableInfo.put("tableName", row.getTableId());
                    tableInfo.put("totalCount", count);
                    tableInfo.put("columnCount", setx.size());
                    tableInfo.put("ruleCount", sety.size());
                    tableInfo.put("extraRecordCount", maxRecord);
                    tableInfo.put("recordCount", maxv(mul(div(maxcount, count, 4), toDecimal("100"))) + "%~"
                            + this.maxv(mul(div(sumCount, count, 4), toDecimal("100"))) + "%");
                    tableInfo.put("recordColumnCount", this.maxv(mul(div(maxcount, mul(count, toDecimal(setx.size())), 4), toDecimal("100")))
                            + "%~" + this.maxv(mul(div(sumCount, count, 4), toDecimal("100"))) + "%");
                    tableInfo.put("recordRuleCount", this.maxv(mul(div(sumCount, mul(count, toDecimal(sety.size())), 4), toDecimal("100"))) + "%");
                    //创建校验信息统计表
                    HSSFWorkbook wb=readExcelModel(tableInfo,excelList);
                    //单个校验报告 excel表创建
                    for (DnaVerifyLog verifyLog2 : verifyDataList) {
                        // Same transformation as in exportQueryData: the count rule for this
                        // verify ID and column has its COUNT(*) replaced by *, then gets the
                        // data-date keys.
                        String mysql = dnaVerifyConfigMapper.getCountRuleByVreifyId(verifyLog2.getVerifyId(),verifyLog2.getColumnId()).getCountRule();
                        mysql = mysql.replace("COUNT(*)", "*");
                        mysql = StringUtil.makeTruthString(mysql, new EasyMap().putValue("YYYYMMDD", verifyLog2.getDataDate().replace("-", ""))
                                .putValue("YYYY-MM-DD", verifyLog2.getDataDate()));
                        try {
                            String sheetName = StringUtil.nvlFilterNUll(column.get(verifyLog2.getColumnId()), verifyLog2.getColumnId())
                                    + "_" + StringUtil.nvlFilterNUll(bugType.get(verifyLog2.getRuleType()), verifyLog2.getRuleType());
                            //取得查询数据的字段名list
                            List<String> titleNames = JdbcSupportDAO.getFieldName(mysql);
                            List<String> titlesDisplay = new LinkedList<String>();
                            //返回 字段名与表字段描述之间的对应关系
                            for (String it : titleNames) {
                                titlesDisplay.add(StringUtil.nvlFilterNUll(column.get(it), it));
                            }
                            createSheet(mysql, sheetName, wb, titlesDisplay, titleNames,maxRecord,StringUtil.nvlFilterNUll(column.get(verifyLog2.getColumnId()), verifyLog2.getColumnId()));
                        } catch (Exception e) {
                            logger.error("sql=" + mysql);
                        }
                    }
                    String dataDate = row.getLogId();
                    //直接作为文件名不合法--去空格去冒号
                    dataDate = dataDate.replace(" ", "").replace(":", "");
                    writeWorkbook(wb,row.getTableId() + "_" +dataDate , fileMap);
                }
            }

            // Same ending as exportQueryData: an alert when no file was written, otherwise one
            // file or a zip through export.
            if (CollectionUtils.isEmpty(fileMap)) {
                response.setContentType("text/html;charset=UTF-8");
                try {
                    response.getWriter().println("<script>alert('无错误的数据或没有配置规则');window.close();</script>");
                    response.flushBuffer();
                } catch (IOException e) {
                    logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
                }
            } else {
                export(response, "verify_" + DateUtil.getFullTimeStamp(), fileMap);
            }
        } catch (java.io.FileNotFoundException e) {
            response.setContentType("text/html;charset=UTF-8");
            try {
                response.getWriter().println("<script>alert('缺失east_verify.xls模板');window.close();</script>");
                response.flushBuffer();
            } catch (IOException e1) {
                logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e1);
            }
            logger.error("exportQueryDatas(HttpServletResponse,String)", e);
        } catch (Exception e) {
            logger.error("exportQueryDatas(HttpServletResponse,String)", e);
        }
    }
}
