/*
 * Manages indicator definitions stored in jes_index_info. It builds navigation trees from them and
 * from theme dictionary entries, moves them in and out of spreadsheets, and calculates their
 * values into result tables. Calculation enters through calcIndex or calcIndexValue, which call
 * indexCalc. indexCalc first deletes that date's old rows, then runs one of four methods chosen by
 * the init type: a SQL insert, a named IIndexCalcService bean, an MVEL formula evaluated per
 * object and value column, or a grouped sum over child indicators. It then records
 * LAST_EXCUTE_DATE and any error text on the definition row, can roll values up an object tree,
 * and can add zero rows for objects with no data.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.dna.model.IndexCalcException;
import jes.ioc.dao.dna.DataZbDataMapper;
import jes.ioc.dao.dna.DnaIndexCalcWaysMapper;
import jes.ioc.dao.dna.DnaIndexGroupMapper;
import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.dao.dna.DnaIndexMetaMapper;
import jes.ioc.entity.dna.DnaIndexCalcWays;
import jes.ioc.entity.dna.DnaIndexGroup;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexInfoExt;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexMetaKey;
import jes.pub.entity.Dictionary;
import jes.pub.entity.DictionaryKey;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.model.TreeNodeOperator;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Entry;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.mvel2.MVEL;
import org.mvel2.MvelContext;
import org.mvel2.MvelContextManager;
import org.mvel2.integration.VariableResolver;
import org.mvel2.integration.VariableResolverFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.stereotype.Service;

/**
 * 指标定义service
 *
 */
@Service
public class DnaIndexInfoService {
    // excel二次导入显示列名
    private List<String> headNameTexts = ListUtil.makeList("对象", "指标编号", "指标名称", "上级指标编号", "科目", "主题", "频度", "币种", "包含指标数",
            "开始日期","结束日期" ,"数据类型", "部门", "业务线", "数据表","值0","值1","值2","值3","值4","值5","值6","值7","值8","值9");
    // excel二次导入jes_index_info表字段名列表
    private List<String> headNames = ListUtil.makeList("OBJECT_INFO", "INDEX_CODE", "INDEX_NAME", "PARENT_CODE","KM_FLAG",
            "SUBJECT_TYPE", "FREQ", "CURR_FLAG", "VALUE_NUMBERS","START_DATE","END_DATE","DATA_TYPE", "OWNER_DEPT",
            "BUS_TYPE", "TABLE_NAME","V0","V1","V2","V3","V4","V5","V6","V7","V8","V9");
    /**
     * Dictionary type that addThemeKeyValue, isDuplKey and deleteThemeKeyValue use as part of the
     * key; it is the same literal that getThemeKeyValue and the tree builders query.
     */
    private static String dictType = "JES_INDEX_SUBJECT";
    /**
     * Subsystem id written on every theme dictionary row that addThemeKeyValue creates.
     */
    private static String ssId = "BSYS";
    /**
     * Source of IIndexCalcService beans, looked up by bean name both for listing and for the JAVA
     * calculation type.
     */
    @Autowired
    private ApplicationContext applicationContext;

    private static final Logger logger = Logger.getLogger(DnaIndexInfoService.class);
    /**
     * Instance used only for the table and column metadata queries; all other SQL in this service
     * goes through the static JdbcSupportDAO.getJdbcTemplate().
     */
    @Autowired
    private JdbcSupportDAO jdbcSupportDAO;
    @Autowired
    private DictionaryMapper dictionaryMapper;
    @Autowired
    private DnaIndexInfoMapper dnaIndexInfoMapper;
    /**
     * Runs the per-entity callbacks of addDnaIndexInfo and updateDnaIndexInfo over a whole list.
     */
    @Autowired
    private MybatisBatchDAO mybatisBatchDAO;
    @Autowired
    private DnaIndexGroupMapper dnaIndexGroupMapper;
    @Autowired
    private DataZbDataMapper dataZbDataMapper;
    /**
     * Looked up with meta type OBJECT_ID and the indicator's object name; the row it returns
     * carries the object SQL that the formula, summary and default-fill steps execute.
     */
    @Autowired
    private DnaIndexMetaMapper dnaIndexMetaMapper;
    @Autowired
    private AsynRunner asynRunner;
    @Autowired
    private DnaIndexCalcWaysMapper dnaIndexCalcWaysMapper;
    @Autowired
    private ExcelExportService excelExportService;

    /**
     * Builds the tree for one theme in two passes. The first pass adds the top-level indicators
     * from selectPdnaIndexInfoByQuery. The second adds every indicator of the theme under its
     * trimmed parent code, so the parents from the first pass are already present when children
     * are added. Because the parent code is trimmed, every row of the second query needs a
     * non-null parent code.
     */
    public TreeModel makeDnaTreeModel(String theme) {
        TreeModel tree = new TreeModel();
        List<DnaIndexInfo> indexes = this.dnaIndexInfoMapper.selectPdnaIndexInfoByQuery(theme);
        for (DnaIndexInfo index : indexes) {
            tree.addNode(getTreeNodeModel(index), index.getParentCode());
        }
        indexes = this.dnaIndexInfoMapper.selectAllByQuery(theme);
        for (DnaIndexInfo index : indexes) {
            tree.addNode(getTreeNodeModel(index), index.getParentCode().trim());
        }
        return tree;
    }

    /**
     * Root nodes are the theme dictionary values, with id and text both set to the value. An
     * indicator with an empty parent code hangs under the theme node whose value equals its
     * subject type; any other indicator hangs under its parent. Node text here is the plain name,
     * not the bracketed form that getTreeNodeModel produces.
     */
    public TreeModel makeDnaTreeModel() {
        TreeModel tree = new TreeModel();
        List<Entry<String, String>> themes = this.dictionaryMapper.selectByType("JES_INDEX_SUBJECT");
        for (Entry<String, String> e : themes) {
            TreeNodeModel treeNodeModel = new TreeNodeModel();
            treeNodeModel.setId(e.getValue());
            treeNodeModel.setText(e.getValue());
            tree.addNode(treeNodeModel, null);
        }
        List<DnaIndexInfo> indices = this.dnaIndexInfoMapper.selectAll();
        for (DnaIndexInfo index : indices) {
            TreeNodeModel treeNodeModel = new TreeNodeModel();
            treeNodeModel.setId(index.getIndexCode());
            treeNodeModel.setText(index.getIndexName());
            tree.addNode(treeNodeModel, StringUtil.isEmpty(index.getParentCode()) ? index.getSubjectType() : index.getParentCode());
        }
        return tree;
    }

    private TreeNodeModel getTreeNodeModel(DnaIndexInfo index) {
        TreeNodeModel treeNode = new TreeNodeModel();
        treeNode.setId(index.getIndexCode());
        // Text is the bracketed code followed by the name. Code A01 with name Loans gives
        // "[A01]Loans", and an empty name gives just "[A01]".
        treeNode.setText("[" + index.getIndexCode() + "]" + (StringUtil.isEmpty(index.getIndexName()) ? "" : index.getIndexName()));
        treeNode.setIconCls("star-full-icon");
        return treeNode;
    }

    public List<DnaIndexInfo> getPdnaIndexInfo() {
        return this.dnaIndexInfoMapper.selectPdnaIndexInfo();
    }

    public List<DnaIndexInfo> selectByPId(String id) {
        return this.dnaIndexInfoMapper.selectByPId(id);
    }

    public List<DnaIndexInfo> selectchildren(String pid) {
        return this.dnaIndexInfoMapper.selectChildren(pid);
    }

    public void removeDnaIndexInfo(String id) {
        this.dnaIndexInfoMapper.removeDnaIndexInfo(id);
    }

    public DnaIndexInfo selectById(String id) {
        return this.dnaIndexInfoMapper.selectById(id);
    }

    public int editDnaIndexInfo(DnaIndexInfo dii) {
        return this.dnaIndexInfoMapper.updateByPrimaryKey(dii);
    }

    // 数据导出到excel
    public void data2Excel(HttpServletResponse response) {

        // Only indicators that have a parent code are exported, ordered by code. The column order
        // is the same as headNames and headNameTexts, so a re-imported sheet lines up cell by cell
        // with headNames in getDnaIndexInfoFromRow.
        String sql = "SELECT OBJECT_INFO,INDEX_CODE,INDEX_NAME,PARENT_CODE,KM_FLAG,SUBJECT_TYPE,FREQ,CURR_FLAG,VALUE_NUMBERS,START_DATE,END_DATE," +
                "DATA_TYPE,OWNER_DEPT,BUS_TYPE,TABLE_NAME,V0,V1,V2,V3,V4,V5,V6,V7,V8,V9 FROM jes_index_info WHERE PARENT_CODE IS NOT NULL ORDER BY INDEX_CODE";

        // The exported file is named with today's date from DateUtil followed by the fixed suffix.
        excelExportService.export(sql, response, DateUtil.getToday() + "_指标定义", headNameTexts, headNames);

    }

    private HSSFCellStyle getStyle(HSSFWorkbook workbook) {
        HSSFCellStyle style = workbook.createCellStyle();
        HSSFFont font = workbook.createFont();
        font.setFontHeightInPoints((short) 10);
        font.setFontName("黑体");
        style.setFont(font);
        return style;
    }

    private String toCellValue(int i, DnaIndexInfo idi) {
        if (i == 0)
            return idi.getIndexCode();
        if (i == 1)
            return idi.getIndexName();
        if (i == 2)
            return idi.getParentCode();
        if (i == 3)
            return idi.getKmFlag();
        if (i == 4)
            return idi.getSubjectType();
        if (i == 5)
            return idi.getFreq();
        // default_curr
        if (i == 6)
            return idi.getDefaultCurr();
        if (i == 7)
            return String.valueOf(idi.getValueNumbers());
        if (i == 8)
            return idi.getStartDate();
        if (i == 9)
            return idi.getEndDate();
        if (i == 12)
            return idi.getV0();
        if (i == 13)
            return idi.getV1();
        if (i == 14)
            return idi.getV2();
        if (i == 15)
            return idi.getV3();
		if (i == 16)
            return idi.getV4();
		if (i == 17)
            return idi.getV5();
		if (i == 18)
            return idi.getV6();
		if (i == 19)
            return idi.getV7();
		if (i == 20)
            return idi.getV8();
		if (i == 21)
            return idi.getV9();
        if (i == 22)
            return idi.getDataType();
        if (i == 25)
            return idi.getOwnerDept();
        if (i == 26)
            return idi.getvEx1();
        if (i == 27)
            return idi.getvEx2();
        if (i == 28)
            return idi.getvEx3();
        if (i == 29)
            return idi.getvEx4();
        if (i == 30)
            return idi.getvEx5();
        return "";
    }

    /**
     * Upserts every data row of every sheet, always skipping row 0 as the header. num starts as
     * the sum of getLastRowNum per sheet, minus rows that are physically absent; count adds up the
     * rows each statement affected. For example, a sheet with lastRowNum 5 and one absent row
     * gives num 4; if three statements affect one row each, the message reports 3 imported and 1
     * failed. A null workbook reports 0 imported.
     */
    public String importDnaIndexInfoExcel(Workbook workbook) {
        int count = 0, num = 0;
        if (null != workbook) {
            int sheetNumber = workbook.getNumberOfSheets();
            for (int i = 0; i < sheetNumber; i++) {
                Sheet sheet = workbook.getSheetAt(i);
                // 逐行添加或更新DnaIndexInfo
                int rowNumber = sheet.getLastRowNum();
                num += rowNumber;
                for (int j = 1; j <= rowNumber; j++) {
                    Row row = sheet.getRow(j);
                    // Absent rows are subtracted from num so that they are not reported as
                    // failures.
                    if (row == null) {
                        num--;
                        continue;
                    }
                    Map<String, Object> index = getDnaIndexInfoFromRow(row);
                    // excuteIndex returns the JdbcTemplate update count, or 0 when the statement
                    // failed, so a failed row adds nothing to count.
                    count += excuteIndex(index);
                }
            }
        }
        // 反馈信息处理
        if (num - count > 0) {
            return String.format("成功导入%s条记录,失败%s条记录", count, num - count);
        } else {
            return String.format("成功导入%s条记录", count);
        }
    }

    /**
     * Chooses between INSERT and UPDATE by asking the mapper whether an indicator with this code
     * already exists. A missing INDEX_CODE key becomes the string "null" through String.valueOf.
     * Database errors are logged with the code and swallowed, returning 0.
     */
    private int excuteIndex(Map<String, Object> index) {
        int i = 0;
        String indexCode = String.valueOf(index.get("INDEX_CODE"));
        String sql = getInsertSql(index);
        // A non-empty selectById result means the row exists, so the INSERT text built above is
        // replaced by an UPDATE keyed on the same code.
        if (!StringUtil.isEmpty(this.dnaIndexInfoMapper.selectById(indexCode))) {
            sql = getUpdateSql(index, indexCode);
        }
        try {
            i = JdbcSupportDAO.getJdbcTemplate().update(sql);
        } catch (DataAccessException e) {
            logger.error("指标号为:" + indexCode + "执行失败", e);
        }
        return i;
    }

    /**
     * Builds a literal INSERT that uses the map keys as column names and the quoted values as
     * literals, walking one entry set so that columns and values stay in the same order. For
     * example, {INDEX_CODE=A1, INDEX_NAME=O'Neil} gives INSERT INTO jes_index_info
     * (INDEX_CODE,INDEX_NAME) VALUES ('A1','O''Neil'); the column order follows HashMap iteration.
     * Empty values are written as ''.
     */
    private String getInsertSql(Map<String, Object> index) {
        String sql = "INSERT INTO jes_index_info (";
        StringBuffer param = new StringBuffer();
        StringBuffer values = new StringBuffer();
        for (Map.Entry<String, Object> e : index.entrySet()) {
            param.append("," + e.getKey());
            if (StringUtil.isEmpty(e.getValue())) {
                values.append(",''");
                continue;
            }
            // 单引号转义
            values.append(",'" + String.valueOf(e.getValue()).replace("'", "''") + "'");
        }
        // substring(1) drops the leading comma from both lists; this needs at least one map entry.
        return sql + param.substring(1) + ") VALUES (" + values.substring(1) + ")";
    }

    /**
     * Sets every column in the map, INDEX_CODE included, to its quoted value (empty values become
     * ''). The WHERE clause matches the code read by excuteIndex, with single quotes doubled.
     */
    private String getUpdateSql(Map<String, Object> index, String indexCode) {
        String sql = "UPDATE jes_index_info SET ";
        StringBuffer values = new StringBuffer();
        for (Map.Entry<String, Object> e : index.entrySet()) {
            values.append("," + e.getKey() + "=");
            if (StringUtil.isEmpty(e.getValue())) {
                values.append("''");
            } else {
                values.append("'" + String.valueOf(e.getValue()).replace("'", "''") + "'");
            }
            values.append("");
        }
        return sql + values.substring(1) + " WHERE INDEX_CODE = '" + indexCode.replace("'", "''") + "'";
    }

    private String getUpdateSql(Map<String, Object> index, boolean b) {
        String sql = "";
        for (Map.Entry<String, Object> e : index.entrySet()) {

        }
        return sql;
    }

    /**
     * Maps cell i to the column name headNames.get(i). Values are read through DataFormatter, so
     * numbers and dates arrive as their displayed text. A row may have at most as many cells as
     * headNames has names (25); a longer row raises IndexOutOfBoundsException.
     */
    private Map<String, Object> getDnaIndexInfoFromRow(Row row) {
        Map<String, Object> dnaIndexInfo = new HashMap<String, Object>();
        DataFormatter formatter = new DataFormatter();
        for (int i = 0; i < row.getLastCellNum(); i++) {
            dnaIndexInfo.put(this.headNames.get(i), formatter.formatCellValue(row.getCell(i)));
        }
        return dnaIndexInfo;
    }

    @SuppressWarnings("unused")
    private String getCellValue(Cell cell) {
        if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) { // todo 日期单元格和小数点内容格式化需实现
            return Double.toString(cell.getNumericCellValue());
        } else {// 读字符串
            return cell.getStringCellValue();
        }
    }

    private Map<String, Integer> updateOrAddDnaIndexInfo(List<DnaIndexInfo> list) {
        List<DnaIndexInfo> indexes = this.dnaIndexInfoMapper.selectAllSubIndex();
        List<String> ids = new LinkedList<String>();
        List<DnaIndexInfo> update = new LinkedList<DnaIndexInfo>();
        List<DnaIndexInfo> insert = new LinkedList<DnaIndexInfo>();
        Map<String, Integer> result = new HashMap<>();
        for (DnaIndexInfo i : indexes) {
            ids.add(i.getIndexCode());
        }
        for (DnaIndexInfo i : list) {
            if (ids.contains(i.getIndexCode())) {
                update.add(i);
            } else {
                insert.add(i);
            }
        }
        if (update.size() > 0) {
            updateDnaIndexInfo(update);
            result.put("update", update.size());
        } else {
            result.put("update", 0);
        }
        if (insert.size() > 0) {
            addDnaIndexInfo(insert);
            result.put("insert", insert.size());
        } else {
            result.put("insert", 0);
        }
        return result;
    }

    /**
     * Hands the list to MybatisBatchDAO: getDatas supplies the entities and doIt inserts each one
     * through the mapper that the DAO passes in.
     */
    public void addDnaIndexInfo(final List<DnaIndexInfo> list) {
        this.mybatisBatchDAO.execute(DnaIndexInfoMapper.class, new BatchHandler<DnaIndexInfoMapper, DnaIndexInfo>() {

            @Override
            public void doIt(DnaIndexInfoMapper mapper, DnaIndexInfo entity) {
                mapper.insert(entity);
            }

            @Override
            public List<DnaIndexInfo> getDatas() {
                return list;
            }
        });
    }

    /**
     * Same batch pattern as addDnaIndexInfo, but each entity goes to updateByPrimaryKey.
     */
    public void updateDnaIndexInfo(final List<DnaIndexInfo> list) {
        this.mybatisBatchDAO.execute(DnaIndexInfoMapper.class, new BatchHandler<DnaIndexInfoMapper, DnaIndexInfo>() {
            @Override
            public void doIt(DnaIndexInfoMapper mapper, DnaIndexInfo entity) {
                mapper.updateByPrimaryKey(entity);
            }

            @Override
            public List<DnaIndexInfo> getDatas() {
                return list;
            }

        });
    }

    /**
     * Returns the key/value entries of the theme dictionary type, the same entries that
     * makeDnaTreeModel() uses as roots.
     */
    public List<Entry<String, String>> getThemeKeyValue() {
        return this.dictionaryMapper.selectByType("JES_INDEX_SUBJECT");
    }

    /**
     * Creates one theme dictionary row from the key, the value, the shared dictType and ssId, and
     * returns the insert count.
     */
    public int addThemeKeyValue(String key, String value) {
        Dictionary dictionary = new Dictionary();
        dictionary.setDictKey(key);
        dictionary.setDictType(DnaIndexInfoService.dictType);
        dictionary.setDictValue(value);
        dictionary.setSsId(DnaIndexInfoService.ssId);
        return this.dictionaryMapper.insert(dictionary);
    }

    /**
     * 查询主键键是否存在
     */
    public boolean isDuplKey(String key) {
        // The dictionary key is the pair (key, dictType), so the same key under another dictionary
        // type does not count as a duplicate.
        DictionaryKey dictionaryKey = new DictionaryKey();
        dictionaryKey.setDictKey(key);
        dictionaryKey.setDictType(DnaIndexInfoService.dictType);
        String dictMax = null;
        Dictionary dict = this.dictionaryMapper.selectByPrimaryKey(dictionaryKey);
        return (dict != null ? true : false);
    }

    /**
     * Deletes the theme dictionary row identified by (key, dictType) and returns the number of
     * rows deleted.
     */
    public int deleteThemeKeyValue(String key) {
        DictionaryKey dictionaryKey = new DictionaryKey();
        dictionaryKey.setDictKey(key);
        dictionaryKey.setDictType(DnaIndexInfoService.dictType);
        return this.dictionaryMapper.deleteByPrimaryKey(dictionaryKey);
    }

    public int changePid(DnaIndexInfo dnaIndexInfo) {
        return this.dnaIndexInfoMapper.updateDnaIndexInfoByselect(dnaIndexInfo);
    }

    public int insertThemeKeyValue(DnaIndexInfo dnaIndexInfo) {
        return this.dnaIndexInfoMapper.insert(dnaIndexInfo);
    }

    public List<DnaIndexInfo> selectByCondition(Map<String, String> map) {
        return this.dnaIndexInfoMapper.selectByCondition(map);
    }

    public List<DnaIndexInfo> selectByCondition2(Map<String, String> map) {
        return this.dnaIndexInfoMapper.selectByCondition2(map);
    }

    public List<DnaIndexInfo> selectByConditionPId(Map<String, String> map) {
        return this.dnaIndexInfoMapper.selectByConditionPId(map);
    }

    public List<Entry<String, String>> getCurrent() {
        return this.dictionaryMapper.selectByType("R1104_CURRENCY");
    }

    /**
     * The aliases are quoted so the result maps use the camelCase keys departId and departName
     * whatever case the database folds to.
     */
    public List<Map<String, Object>> getDepts() {
        return JdbcSupportDAO.getJdbcTemplate().queryForList("select depart_id \"departId\",depart_name \"departName\" from jes_department");
    }

    public int autoCalc(DnaIndexInfo dnaIndexInfo) {
        return this.dnaIndexInfoMapper.autoCalc(dnaIndexInfo);
    }

    public List<Map<String, Object>> getAllTables() {
        // JdbcUtil builds the table-listing SQL for the current database type and schema; the
        // empty string is passed as the name filter.
        return jdbcSupportDAO.queryForList(JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(), JdbcSupportDAO.getDatabaseInfo().getSchema(), ""));
    }

    public List<Map<String, Object>> getColumnByTable(String tableName) {
        return jdbcSupportDAO.queryForList(JdbcUtil.getColumnsSql(JdbcSupportDAO.getDbType(), JdbcSupportDAO.getDatabaseInfo().getSchema(), tableName,
                null));
    }

    public List<DnaIndexGroup> getGroupByPage(int offset, int limit, Map<String, String> paramMap) {
        // RowBounds applies offset and limit paging to the group query.
        return this.dnaIndexGroupMapper.getGroupByPage(new RowBounds(offset, limit), paramMap);
    }

    public boolean isExistIndex(String theme) {
        return this.dnaIndexInfoMapper.countIndexByTheme(theme) > 0;
    }

    /**
     * 返回所有指标计算接口的beanName
     *
     * @return
     */
    public Collection<String> getAllIndexCalcService() {
        // The keys of getBeansOfType are bean names; a JAVA-type indicator stores one of these
        // names as its init define, and excuteJava uses it to find the bean.
        return this.applicationContext.getBeansOfType(IIndexCalcService.class).keySet();
    }

    /**
     * 对单个指标重算
     *
     * @param indexId
     * @param date
     */
    public void recalcIndex(String indexId, String date) {
        this.dnaIndexInfoMapper.reSetIndexByIndexId(indexId);
    }

    /**
     * 清除某个指标关联的中间表所有相关记录
     *
     * @param indexId
     */
    public void clearRecord(String indexId) {
        DnaIndexInfo index = getDnaIndexInfo(indexId);
        clearRecord(index);
    }

    /**
     * Deletes every stored row of the indicator, for all dates, from its own result table or from
     * data_zb_data when none is set.
     */
    public void clearRecord(DnaIndexInfo index) {
        String tableName = "data_zb_data";
        if (StringUtil.isNotEmpty(index.getTableName())) {
            tableName = index.getTableName();
        }
        String sql = "DELETE FROM " + tableName + " WHERE INDEX_ID=?";
        JdbcSupportDAO.getJdbcTemplate().update(sql, index.getIndexCode());
    }

    /**
     * Clears the stored results of every indicator that the mapper returns for the subject and
     * range, then resets the subject's indicators from startDate through the mapper.
     */
    public void recalcIndex(String subject, String startDate, String endDate) {
        List<DnaIndexInfoExt> indices = this.dnaIndexInfoMapper.selectAllByThemeWidthDate(subject, startDate, endDate);
        for (DnaIndexInfoExt index : indices) {
            clearRecord(index);
        }
        this.dnaIndexInfoMapper.reSetIndexBySubject(subject, startDate);
    }

    /**
     * 对单个指标进行计算
     *
     * @param indexId
     * @param date
     * @return
     */
    public boolean calcIndex(String indexId, String date) {
        // Only the first definition that matches the id and date is calculated; no match returns
        // false without touching any table.
        List<DnaIndexInfoExt> indexes = this.dnaIndexInfoMapper.selectByIdWidthDate(indexId, date);
        if (indexes.size() == 0) {
            return false;
        }
        return indexCalc(indexes.get(0), date);

    }

    /**
     * 计算某个主题的所有指标
     *
     * @throws IndexCalcException
     */
    public void calcIndex(String subject, String freq, String date) throws IndexCalcException {
        // Frequence turns the given date into the data date of its period for the stated
        // frequency. That data date is used both to select the subject's indicators and as the
        // calculation date.
        Frequence freqs = Frequence.getInstance(date, FrequenceType.getTypeByString(freq));
        List<DnaIndexInfoExt> indexes = this.dnaIndexInfoMapper.selectAllByThemeWidthDate(subject, freq, freqs.getDataDate());
        calcIndexValue(freqs.getDataDate(), indexes);
    }

    /**
     * 该方法给calcIndex(String subject, String freq, String date)及DNA-INDEXCALC作业调用
     *
     * @param date
     * @param indexes
     * @throws IndexCalcException
     */
    public void calcIndexValue(String date, List<DnaIndexInfoExt> indexes) throws IndexCalcException {
        // Repeats passes over the list until every indicator is done for the date or a pass makes
        // no progress. A total-type parent returns false until its children carry this date, so it
        // can succeed on a later pass. For example, with order [P, C1, C2], pass 1 finishes C1 and
        // C2 (current=2); pass 2 computes P (current=3) and the loop ends. An empty list skips the
        // loop.
        int lastNumber = 0;
        int current = 0;
        while (current < indexes.size()) {
            lastNumber = current;
            current = 0;
            for (DnaIndexInfoExt index : indexes) {
                // Indicators without an init type are never counted in current, so a list
                // containing one cannot reach its size; the loop then ends when a pass repeats the
                // previous count.
                if (StringUtil.isEmpty(index.getInitType())) { // 处理DNA_INDEX_INFO.INIT_TYPE字段为空值的情况
                    logger.info(String.format("指标号为:%s，在数据日期为%s时没有进行计算", index.getIndexCode(), date));
                    continue;
                }
                // Indicators already stamped with this date in memory count as done and are not
                // recomputed on later passes.
                if (date.equals(index.getLastExcuteDate())) {
                    current++;
                    continue;
                }
                try {
                    // Only a true result stamps the in-memory date, so failed indicators are
                    // retried on the next pass.
                    if (indexCalc(index, date)) {
                        index.setLastExcuteDate(date);
                        current++;
                    }
                } catch (Exception e) {
                    logger.error("指标" + index.getIndexCode() + "计算异常", e);
                }
            }
            // If a pass finishes no more indicators than the previous pass, nothing else can
            // succeed and the loop stops.
            if (lastNumber == current) {
                break;
            }
        }
    }

    /**
     * 指标的计算方法
     *
     * @param index
     * @param date
     * @return
     */
    public boolean indexCalc(DnaIndexInfoExt index, String date) {
        String indexId = index.getIndexCode(); // 指标号
        String tableName = index.getTableName(); // 表名
        String type = index.getInitType(); // 计算类型
        String freq = index.getFreq(); // 频度
        String define = index.getInitDefine(); // 初始化定义
        String calcMethod = index.getCalcMethod();  // 是否需要计算进行汇总
        boolean isSuccss = true;
        if (StringUtil.isEmpty(tableName)) {
            tableName = "data_zb_data";
        }
        // 删除原有数据
        JdbcSupportDAO.getJdbcTemplate().update("DELETE FROM " + tableName + " WHERE (INDEX_ID = ? OR INDEX_ID like ? ESCAPE '!') AND DATA_DATE = ?", indexId, indexId.replaceAll("[!_%]", "!$0") + "!_%", date);
        try {
            // 根据不同的计算方式进行执行
            if ("SQL".equals(type)) { // SQL计算方式
                // The define is filled with the date variables from analyticalSql, and then
                // getInsertSql decides whether to wrap it in an INSERT or run it as written.
                String sql = analyticalSql(define, date, freq, indexId);
                excuteSql(getInsertSql(index, date, sql, tableName));
            } else if ("JAVA".equals(type)) {
                // For JAVA indicators the init define holds the bean name of an IIndexCalcService
                // implementation.
                excuteJava(indexId, date, define);
            } else if ("公式".equals(type)) {// 遍历对象计算公式
                isSuccss = excuteFormula(index, date, tableName);
            } else if ("合计".equals(type)) {// 合计子指标
                isSuccss = total(index, date, tableName);
            }
        } catch (Exception e) {
            logger.error("指标" + indexId + "计算失败", e);
            updateLastExcuteDate(indexId, "", type + ":" + e.getMessage());
            return false;
        }
        // 更新最后执行日期
        try {
            // isSuccss can only be false here when the formula or total path reported failure; an
            // empty date marks the indicator as not done for total and calcIndexValue.
            if (isSuccss) {
                updateLastExcuteDate(indexId, date);
            } else {
                updateLastExcuteDate(indexId, "", type + "计算失败");
            }
        } catch (Exception e) {
            logger.error("指标号" + indexId + "计算结果更新失败", e);
        }

        // 汇总到上级对象
        try {
            // Roll-up runs only when the calc method flag is Y. An IndexCalcException records its
            // message but keeps the success result; any other exception turns the result into
            // false.
            if (StringUtil.isY(calcMethod)) {
                excuteSummary(index, tableName, date);
            }
        } catch (IndexCalcException e) {
            updateLastExcuteDate(indexId, "", e.getMessage());
        } catch (Exception e) {
            isSuccss = false;
            logger.error("指标号" + indexId + "汇总失败", e);
            updateLastExcuteDate(indexId, "", e.getMessage());
        }

        // 为未取到数据的对象补充默认值
        excuteNotTackIndexValue(index, date, tableName);
        return isSuccss;
    }

    /*适用于属性值之和*/
    private void excuteSummary(final DnaIndexInfo dnaIndexInfo, final String tableName, final String dataDate) throws IndexCalcException {
        DnaIndexMetaKey key = new DnaIndexMetaKey();
        key.setMetaType("OBJECT_ID");
        key.setObjectName(dnaIndexInfo.getObjectInfo());
        getTreeModel(this.dnaIndexMetaMapper.selectByPrimaryKey(key)).callEachParent(new TreeNodeOperator() {

            @Override
            public void execute(TreeNodeModel tree) {
                String in = "";
                String isFill = dnaIndexInfo.getFillFlag();
                String currentStep = "FINISH";
                // A fill flag of Y writes the roll-up rows with step FILL instead of FINISH, the
                // same rule as the SQL and total paths.
                if (StringUtil.isY(isFill)) {
                    currentStep = "FILL";
                }
                String prepareSql = "INSERT INTO " + tableName + " (CURRENT_STEP,OBJECT_ID,DATA_DATE,INDEX_ID" + getDataAttriString(dnaIndexInfo) + ") ";
                String sql;
                for (TreeNodeModel n : (List<TreeNodeModel>) (List) tree.getChildren()) {
                    in = in + ",'" + n.getId() + "'";
                }
                // A node with no children leaves in empty and gets no row. Otherwise the literal
                // '' that opens the IN list absorbs the leading comma of in.
                if (StringUtil.isNotEmpty(in)) {
                    sql = "SELECT '" + currentStep + "','" + tree.getId() + "','" + quoteLiteral(dataDate) + "','" + dnaIndexInfo.getIndexCode() + "'"
                            + getDataAttriSum(dnaIndexInfo) + " FROM " + tableName + " WHERE INDEX_ID ='" + dnaIndexInfo.getIndexCode()
                            + "' AND DATA_DATE = '" + quoteLiteral(dataDate) + "' AND OBJECT_ID IN (''" + in + ") GROUP BY INDEX_ID";
                    JdbcSupportDAO.getJdbcTemplate().update(prepareSql + sql);
                }

            }

        });
    }

    /**
     * The object SQL must return ID, NAME and PID columns. At least one row needs an empty PID to
     * act as a root; otherwise, and also when the result is empty, JesMetaDataDefineException is
     * thrown with the object name and the SQL.
     */
    private TreeModel getTreeModel(DnaIndexMeta indexMeta) {
        List<Map<String, Object>> result = JdbcSupportDAO.getJdbcTemplate().queryForList(indexMeta.getObjectSql());
        boolean noRoot = true;
        for (Map<String, Object> row : result) {
            if (StringUtil.isEmpty(row.get("PID"))) {
                noRoot = false;
            }
        }
        if (noRoot) {
            throw new JesMetaDataDefineException("indexMeta.ObjectName[" + indexMeta.getObjectName() + "]没有根节点,sql=" + indexMeta.getObjectSql());
        }
        TreeModel tree = new TreeModel();
        for (Map<String, Object> row : result) {
            TreeNodeModel n = new TreeNodeModel();
            n.setId((String) row.get("ID"));
            n.setText((String) row.get("NAME"));
            // Each row becomes a node under its PID; a root row's PID is passed as is.
            tree.addNode(n, (String) row.get("PID"));
        }
        return tree;
    }

    /**
     * 更新最后执行日期
     *
     * @param indexId
     * @param date
     */
    private void updateLastExcuteDate(String indexId, String date) {
        // Passing an empty exception text overwrites any error left by an earlier failed run.
        updateLastExcuteDate(indexId, date, "");
    }

    /**
     * 更新最后执行日期
     *
     * @param indexId
     * @param date
     */
    private void updateLastExcuteDate(final String indexId, final String date, final String exceptionInfo) {
        // All three values are bound as parameters. An empty date is what the total path and
        // calcIndexValue read as "not calculated for this date".
        JdbcSupportDAO.getJdbcTemplate().update("update jes_index_info set LAST_EXCUTE_DATE = ?, EXCEPTION_INFO = ? WHERE INDEX_CODE = ?",
                new PreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement ps) throws SQLException {
                        ps.setString(1, date);
                        ps.setString(2, exceptionInfo);
                        ps.setString(3, indexId);
                    }
                });
    }

    /**
     * Builds the substitution map for a SQL define: indexId, dataDate and date (both the quoted
     * date), freq, startDate (the first day of the date's period), year and month. The date is
     * expected as yyyy-MM-dd, so characters 0–3 give the year and 5–6 the month; a shorter string
     * throws StringIndexOutOfBoundsException. Date values are quote-doubled so they can sit inside
     * quotes in the template.
     */
    private String analyticalSql(String sql, String date, String freq, String indexId) {
        Map<String, String> map = new HashMap<String, String>();
        Frequence freqs = Frequence.getInstance(date, FrequenceType.getTypeByString(freq));
        map.put("indexId", indexId);
        map.put("dataDate", quoteLiteral(date));
        map.put("date", quoteLiteral(date));
        map.put("freq", freq); // 频度
        map.put("startDate", quoteLiteral(freqs.getFirstDate(date))); // 该周期第一天
        map.put("year", quoteLiteral(date.substring(0, 4)));
        map.put("month", quoteLiteral(date.substring(5, 7)));
        return StringUtil.makeTruthString(sql, map);
    }

    /**
     * Sums child indicators per object. Each child's rows for the date are read from the child's
     * own table, all children are joined by UNION ALL, and the result is grouped by OBJECT_ID with
     * sum(Vi) over the parent's value columns. For example, children C1 and C2 with one value
     * column give SELECT 'FINISH','P',date,OBJECT_ID ,sum(V0) from (C1 rows UNION ALL C2 rows)
     * GROUP BY OBJECT_ID.
     */
    private boolean total(DnaIndexInfo index, String date, String tableName) {
        String indexCode = index.getIndexCode();
        String isFill = index.getFillFlag();
        String currentStep = "FINISH";
        if (StringUtil.isY(isFill)) {
            currentStep = "FILL";
        }
        String tableData = "data_zb_data";
        String sql = "";
        String dataAttri = getDataAttriSum(index);
        String indexDataAttri = getDataAttriString(index);
        List<DnaIndexInfo> indexes = this.dnaIndexInfoMapper.selectChildren(indexCode);
        for (DnaIndexInfo indexInfo : indexes) {
            tableData = "data_zb_data";
            if (StringUtil.isNotEmpty(indexInfo.getTableName())) {
                tableData = indexInfo.getTableName();
            }
            // Returns false before writing anything if the date is empty or any child's stored
            // LAST_EXCUTE_DATE differs from the date. calcIndexValue relies on this false result
            // to retry the parent on a later pass.
            if (StringUtil.isEmpty(date) || !date.equals(indexInfo.getLastExcuteDate())) { // 子指标没有生成结果
                return false;
            }
            // The child rows are selected with the parent's value-column count, so each child
            // table must have at least those V columns.
            sql += " UNION ALL SELECT OBJECT_ID" + indexDataAttri + " FROM " + tableData + " WHERE INDEX_ID ='" + indexInfo.getIndexCode()
                    + "' AND DATA_DATE='" + quoteLiteral(date) + "'";
        }
        if (StringUtil.isNotEmpty(sql)) {
            // Drops the first " UNION ALL" (10 characters including the leading space), leaving
            // the first SELECT in front.
            sql = sql
                    .substring("UNION ALL".length() + 1);
        }
        sql = appendInsertSql(index, tableName, "SELECT '" + currentStep + "','" + indexCode + "','" + quoteLiteral(date) + "',OBJECT_ID " + dataAttri + " from ("
                + sql + ") GROUP BY OBJECT_ID");
        JdbcSupportDAO.getJdbcTemplate().update(sql);
        return true;
    }

    /**
     * Doubles single quotes so a value can sit inside a SQL literal; null passes through
     * unchanged. For example, O'B becomes O''B.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // 查询一个指标
    private DnaIndexInfo getDnaIndexInfo(String indexId) {
        return this.dnaIndexInfoMapper.selectById(indexId);
    }

    private void excuteSql(String sql) {
        // 计算指标
        JdbcSupportDAO.getJdbcTemplate().update(sql);
    }

    /**
     * Runs the object SQL and, for every object ID, evaluates the MVEL formula once per value
     * column; it then inserts one row per object through mapToSql. The context is registered on
     * MvelContextManager before the loop, and the resolver reads indexId, objectId, dataDate and
     * dataAttri from it. resultMap is reused: the same Vi keys are overwritten for each object.
     */
    private boolean excuteFormula(final DnaIndexInfoExt index, final String date, final String tableName) {
        String define = index.getInitDefine();
        List<String> attris = getDataAttriList(index);
        final String objectInfo = index.getObjectInfo();
        final Map<String, BigDecimal> resultMap = new HashMap<String, BigDecimal>();
        MvelContext mvel = new MvelContext();
        DnaIndexMetaKey key = new DnaIndexMetaKey();
        key.setMetaType("OBJECT_ID");
        key.setObjectName(objectInfo);
        DnaIndexMeta indexMeta = this.dnaIndexMetaMapper.selectByPrimaryKey(key);
        List<Map<String, Object>> objects = JdbcSupportDAO.getJdbcTemplate().queryForList(indexMeta.getObjectSql());
        mvel.putValue("indexId", index.getIndexCode());
        mvel.putValue("dataDate", date);
        mvel.putValue("freq", index.getFreq());
        mvel.putValue("tableName", tableName);
        MvelContextManager.setContext(mvel);
        for (Map<String, Object> object : objects) {
            mvel.putValue("objectId", object.get("ID"));
            for (String attri : attris) {
                mvel.putValue("dataAttri", attri);
                // The formula result must be a BigDecimal; any other type raises
                // ClassCastException, which indexCalc catches and records as a failure.
                resultMap.put(attri, (BigDecimal) getFormulaResult(define));
            }
            // These rows carry no CURRENT_STEP, unlike the rows written by the SQL, total and
            // roll-up paths.
            excutePreparedSql(mapToSql(resultMap, index.getIndexCode(), (String) object.get("ID"), date, tableName));
        }
        return true;
    }

    /**
     * Binds the strings in preValue first (object id, date, indicator id), then the BigDecimal
     * values, matching the placeholder order that mapToSql builds.
     */
    private void excutePreparedSql(final Map<String, Object> map) {
        JdbcSupportDAO.getJdbcTemplate().update((String) map.get("sql"), new PreparedStatementSetter() {

            @Override
            public void setValues(PreparedStatement ps) throws SQLException {
                int index = 1;
                List<String> preValues = (List<String>) map.get("preValue");
                List<BigDecimal> values = (List<BigDecimal>) map.get("value");
                for (String preValue : preValues) {
                    ps.setString(index, preValue);
                    index++;
                }
                for (BigDecimal value : values) {
                    ps.setBigDecimal(index, value);
                    index++;
                }
            }

        });
    }

    /**
     * Produces the parameterised INSERT plus its two bind lists. For example, {V0=5, V1=7} gives
     * INSERT INTO t(OBJECT_ID,DATA_DATE,INDEX_ID,V0,V1) VALUES (?,?,?,?,?) with value [5,7]; the
     * columns and the values come from one pass over the entry set, so they stay in the same
     * order.
     */
    private Map<String, Object> mapToSql(Map<String, BigDecimal> map, String indexId, String objectId, String date, String tableName) {
        Map<String, Object> result = new HashMap<String, Object>();
        String sql = "INSERT INTO " + tableName + "(OBJECT_ID,DATA_DATE,INDEX_ID";
        StringBuffer column = new StringBuffer();
        StringBuffer values = new StringBuffer();
        List<BigDecimal> value = new ArrayList<BigDecimal>();
        List<String> preValue = ListUtil.makeList(objectId, date, indexId);
        for (Map.Entry<String, BigDecimal> e : map.entrySet()) {
            column.append("," + e.getKey());
            values.append(",?");
            value.add(e.getValue());
        }
        result.put("sql", sql + column + ") VALUES (?,?,?" + values + ")");
        result.put("value", value);
        result.put("preValue", preValue);
        return result;
    }

    /**
     * Evaluates the formula with a resolver factory that reports every name as resolvable. Names
     * starting with $ are indicator codes, read from storage for the current object and value
     * column; every other name resolves to 0. For example, $A + $B for object S1 and column V0
     * adds A's and B's V0 values, each 0 when missing. The caller must set the MvelContextManager
     * context first.
     */
    public Object getFormulaResult(String formula) {
        Object result = MVEL.eval(formula, new VariableResolverFactory() {

            @Override
            public VariableResolver createVariable(String name, Object value) {
                return null;
            }

            @Override
            public VariableResolver createIndexedVariable(int index, String name, Object value) {
                return null;
            }

            @Override
            public VariableResolver createVariable(String name, Object value, Class<?> type) {
                return null;
            }

            @Override
            public VariableResolver createIndexedVariable(int index, String name, Object value, Class<?> type) {
                return null;
            }

            @Override
            public VariableResolver setIndexedVariableResolver(int index, VariableResolver variableResolver) {
                return null;
            }

            @Override
            public VariableResolverFactory getNextFactory() {
                return null;
            }

            @Override
            public VariableResolverFactory setNextFactory(VariableResolverFactory resolverFactory) {
                return null;
            }

            @Override
            public VariableResolver getVariableResolver(final String name) {
                return new VariableResolver() {

                    @Override
                    public String getName() {
                        return null;
                    }

                    @Override
                    public Class getType() {
                        return null;
                    }

                    @Override
                    public void setStaticType(Class type) {

                    }

                    @Override
                    public int getFlags() {
                        return 0;
                    }

                    @Override
                    public Object getValue() {
                        String indexId = (String) MvelContextManager.getContext().get("indexId");
                        String objectId = (String) MvelContextManager.getContext().get("objectId");
                        String currentDate = (String) MvelContextManager.getContext().get("dataDate");
                        String dataAttri = (String) MvelContextManager.getContext().get("dataAttri");
                        String tableName = "data_zb_data";
                        // The text after $ is looked up as an indicator definition; its frequency
                        // and table decide which date and table are queried.
                        if (name.startsWith("$")) {
                            String sql, targetIndexId = name.substring(1);
                            DnaIndexInfo index = DnaIndexInfoService.this.dnaIndexInfoMapper.selectById(targetIndexId);
                            Frequence freqs = Frequence.getInstance(currentDate, FrequenceType.getTypeByString(index.getFreq()));
                            // If the current date is not the data date of the target's period, the
                            // previous period's data date is used instead, so a target with a
                            // coarser frequency supplies its last completed value.
                            if (!currentDate.equals(freqs.getDataDate())) {
                                currentDate = freqs.prev().getDataDate();
                            }
                            if (StringUtil.isNotEmpty(index.getTableName())) {
                                // A target with its own table is read from that table,
                                // lower-cased; otherwise data_zb_data is used.
                                tableName = index.getTableName().toLowerCase();
                            }
                            sql = "SELECT " + dataAttri + " FROM " + tableName + " WHERE INDEX_ID = '" + targetIndexId + "' AND OBJECT_ID='" + objectId
                                    + "' AND DATA_DATE='" + quoteLiteral(currentDate) + "'";
                            // Selects the column named by dataAttri; the first returned value is
                            // used, and no row falls through to zero.
                            List<BigDecimal> temp = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, BigDecimal.class);
                            if (temp.size() > 0) {
                                return temp.get(0);
                            }
                        }
                        return new BigDecimal(0);
                    }

                    @Override
                    public void setValue(Object value) {

                    }

                };
            }

            @Override
            public VariableResolver getIndexedVariableResolver(int index) {
                return null;
            }

            @Override
            public boolean isTarget(String name) {
                return false;
            }

            @Override
            public boolean isResolveable(String name) {
                return true;
            }

            @Override
            public Set<String> getKnownVariables() {
                return null;
            }

            @Override
            public int variableIndexOf(String name) {
                return 0;
            }

            @Override
            public boolean isIndexedFactory() {
                return false;
            }

            @Override
            public boolean tiltFlag() {
                return false;
            }

            @Override
            public void setTiltFlag(boolean tiltFlag) {

            }
        });
        return result;

    }

    /**
     * Chooses by the first word of the raw define. SELECT wraps the substituted sql in an INSERT
     * through appendInsertSql. A define starting with CALL is executed as written, without the
     * substitutions from analyticalSql. Any other first word, including an empty define, returns
     * the substituted sql unchanged.
     */
    private String getInsertSql(DnaIndexInfoExt dnaIndexInfo, String date, String sql, String tableName) {
        String define = dnaIndexInfo.getInitDefine().trim();
        String[] ss = define.split(" ");
        String type = "SELECT";
        if (ss.length > 0) {
            type = ss[0];
        }
        if (type.equalsIgnoreCase("SELECT")) {
            sql = appendInsertSql(dnaIndexInfo, date, tableName, sql);
        } else if (type.equalsIgnoreCase("CALL") || define.equalsIgnoreCase("INSERT")) {
            sql = define;
        }
        return sql;
    }

    /**
     * Prefixes the define's SELECT with the step, indicator code and date as the first three
     * columns. For example, select org, amt from x with one value column gives INSERT INTO t
     * (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) select 'FINISH','A1',date, org, amt from x.
     * The define must therefore select the object id first and then one column per value.
     */
    private String appendInsertSql(DnaIndexInfo dnaIndexInfo, String date, String tableName, String sql) {
        String isFill = dnaIndexInfo.getFillFlag();
        String currentStep = "FINISH";
        if (StringUtil.isY(isFill)) {
            currentStep = "FILL";
        }
        String sqlTemp = insertParams(sql, dnaIndexInfo.getIndexCode(), date, currentStep);
        return "INSERT INTO " + tableName + " (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID" + getDataAttriString(dnaIndexInfo) + ") " + sqlTemp;
    }

    /**
     * Used by the total path, whose SELECT already supplies the step, code and date columns
     * itself.
     */
    private String appendInsertSql(DnaIndexInfo dnaIndexInfo, String tableName, String sql) {
        return "INSERT INTO " + tableName + " (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID" + getDataAttriString(dnaIndexInfo) + ") " + sql;
    }

    /**
     * Keeps the first six characters, the keyword in its original case, then skips seven
     * characters, assuming exactly one separator character after SELECT.
     */
    private String insertParams(String sql, String indexId, String date, String currentStep) {
        String sqlTemp = sql.trim();
        sqlTemp = sqlTemp.substring(0, 6) + " '" + currentStep + "','" + indexId + "','" + quoteLiteral(date) + "',"
                + sqlTemp.substring("SELECT ".length());
        return sqlTemp;
    }

    /**
     * Returns the value-column list. Three value columns give ",V0,V1,V2"; zero is treated as one
     * and gives ",V0"; a negative count gives an empty string.
     */
    private String getDataAttriString(DnaIndexInfo dnaIndexInfo) {
        short valueNumber = dnaIndexInfo.getValueNumbers();
        String temp = "";
        if (valueNumber == 0) { // 为0时至少取一个值
            valueNumber = 1;
        }
        for (int i = 0; i < valueNumber; i++) {
            temp += ",V" + i;
        }
        return temp;
    }

    /**
     * Same column rule as getDataAttriString, returned as names: a count of 2 gives [V0, V1], and
     * 0 gives [V0].
     */
    private List<String> getDataAttriList(DnaIndexInfo dnaIndexInfo) {
        short valueNumber = dnaIndexInfo.getValueNumbers();
        if (0 == valueNumber) { // 为0时至少取一个值
            valueNumber = 1;
        }
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < valueNumber; i++) {
            result.add("V" + i);
        }
        return result;
    }

    /**
     * Same column rule, wrapped in sums: a count of 2 gives ",sum(V0),sum(V1)". Both the roll-up
     * and the total SELECTs use it.
     */
    private String getDataAttriSum(DnaIndexInfo dnaIndexInfo) {
        short valueNumber = dnaIndexInfo.getValueNumbers();
        String temp = "";
        if (valueNumber == 0) { // 为0时至少取一个值
            valueNumber = 1;
        }
        for (int i = 0; i < valueNumber; i++) {
            temp += ",sum(V" + i + ")";
        }
        return temp;
    }

    private void excuteJava(String indexId, String date, String beanId) {
        // The bean named by the init define is looked up among the IIndexCalcService beans,
        // checked with StringUtil.isEmpty, and then called with the indicator code and the date.
        IIndexCalcService indexCalcService = applicationContext.getBeansOfType(IIndexCalcService.class).get(beanId);
        if (!StringUtil.isEmpty(indexCalcService)) {
            indexCalcService.calc(indexId, date);
        }
    }


    public List<Map<String, String>> getListIndexFill(Map<String, String> params) {
        return this.dnaIndexInfoMapper.getListIndexFill(params);
    }

    public List<Map<String, String>> getListIndexInfo(int offset, int limit, Map<String, String> paramMap) {
        return this.dnaIndexInfoMapper.getListIndexInfo(new RowBounds(offset, limit), paramMap);
    }

    public int countListIndexInfo(Map<String, String> paramMap) {
        return this.dnaIndexInfoMapper.countListIndexInfo(paramMap);
    }

    public List<Map<String, String>> getListIndexInfoOfFreq() {
        return this.dnaIndexInfoMapper.getListIndexInfoOfFreq();
    }

    public List<Map<String, String>> getListIndexInfoOfTable(HashMap<String, String> paramMap) {
        // Works on a clone so that the caller's map keeps its filters for the other queries.
        HashMap<String, String> temp = (HashMap<String, String>) paramMap.clone();
        removeParam(temp);
        return this.dnaIndexInfoMapper.getListIndexInfoOfTable(temp);
    }

    public String getMaxIndexTableField(HashMap<String, String> paramMap) {
        HashMap<String, String> temp = (HashMap<String, String>) paramMap.clone();
        removeParam(temp);
        return this.dnaIndexInfoMapper.getMaxIndexTableField(temp);
    }

    /**
     * Removes the five filter keys on DATA_DATE, RES_TYPE, NAME, OBJECT_ID and CURRENT_STEP,
     * leaving the indicator-level filters in the map.
     */
    private void removeParam(HashMap<String, String> paramMap) {
        paramMap.remove("f.d.DATA_DATE:eq");
        paramMap.remove("f.ot.RES_TYPE:in");
        paramMap.remove("f.ot.NAME:like");
        paramMap.remove("f.d.OBJECT_ID:like");
        paramMap.remove("f.d.CURRENT_STEP:eq");
    }

    public int countBaseIndexInfoList(Map<String, String> paramMap) {
        return this.dnaIndexInfoMapper.countBaseIndexInfoList(paramMap);
    }

    public List<DnaIndexInfo> getBaseIndexInfoList(int offset, int limit, Map<String, String> paramMap) {
        return this.dnaIndexInfoMapper.getBaseIndexInfoList(new RowBounds(offset, limit), paramMap);
    }

    /**
     * Builds the tree with the cached theme values as roots, top-level indicators under their
     * subject type, and sub-indicators under their trimmed parent code. The caller's map gains the
     * key f.OBJECT_INFO:eq copied from objectInfo, so both queries filter by object.
     */
    public TreeModel getTreeModel(Map<String, String> paramMap) {
        TreeModel tree = new TreeModel();
        TreeNodeModel treeNodeModel = null;
        List<Map> themes = (List<Map>) (List) DictionaryService.getInstance().getDictListFromCache("JES_INDEX_SUBJECT");
        for (Map e : themes) {
            treeNodeModel = new TreeNodeModel();
            treeNodeModel.setId((String) e.get("value"));
            treeNodeModel.setText((String) e.get("value"));
            tree.addNode(treeNodeModel, null);
        }
        paramMap.put("f.OBJECT_INFO:eq", paramMap.get("objectInfo"));
        List<DnaIndexInfo> indexes = this.dnaIndexInfoMapper.selectByCondition(paramMap);
        for (DnaIndexInfo index : indexes) {
            tree.addNode(getTreeNodeModel(index), index.getSubjectType());
        }
        indexes = this.dnaIndexInfoMapper.selectByConditionSub(paramMap);
        for (DnaIndexInfo index : indexes) {
            tree.addNode(getTreeNodeModel(index), index.getParentCode().trim());
        }
        return tree;
    }

    /*查询计算方式列表*/
    public List<DnaIndexCalcWays> getDnaIndexCalcWays(Map<String, String> params) {
        return this.dnaIndexCalcWaysMapper.selectCalcWays(params);
    }

    /*插入或更新计算方式*/
    public String addOrUpdateIndexCalcWays(DnaIndexCalcWays dnaIndexCalcWays) {
        // The current login user is recorded as modifier before either the insert or the update.
        dnaIndexCalcWays.setModifyUser(LoginManager.getUserId());
        int result = 0;
        try {
            // A missing primary-key row means a new calculation way; it is rejected with a message
            // when calcWaysListByDate already returns a way for the same index and start time.
            if (null == this.dnaIndexCalcWaysMapper.selectByPrimaryKey(dnaIndexCalcWays)) {
                if (this.dnaIndexCalcWaysMapper.calcWaysListByDate(dnaIndexCalcWays.getIndexId(),
                        dnaIndexCalcWays.getStartTime()).size() > 0) {
                    return String.format("计算方式:[%s]的开始时间:%s不能存在已有计算方式的时间段内", dnaIndexCalcWays.getCalcType(), dnaIndexCalcWays.getStartTime());
                }
                result = this.dnaIndexCalcWaysMapper.insert(dnaIndexCalcWays);
            } else {
                // An existing row is updated including its large text columns.
                result = this.dnaIndexCalcWaysMapper.updateByPrimaryKeyWithBLOBs(dnaIndexCalcWays);
            }
        } catch (Exception e) {
            String info = String.format("保存指标号(indexId):%s,开始时间(startTime):%s失败",
                    dnaIndexCalcWays.getIndexId(), dnaIndexCalcWays.getStartTime());
            logger.error(info, e);
            return info;
        }
        // Every outcome is reported as a message string; exceptions are logged and turned into a
        // message that names the index and start time.
        return result > 0 ? "计算方式保存成功" : "计算方式保存失败";
    }

    /*删除计算方式*/
    public String deleteIndexCalcWays(DnaIndexCalcWays dnaIndexCalcWays) {
        int result = 0;
        try {
            // Returns a success or failure message depending on whether any row was deleted;
            // exceptions are logged and reported as a message.
            result = this.dnaIndexCalcWaysMapper.deleteByPrimaryKey(dnaIndexCalcWays);
        } catch (Exception e) {
            String info = String.format("删除指标号(indexId):%s,开始时间(startTime):%s失败",
                    dnaIndexCalcWays.getIndexId(), dnaIndexCalcWays.getStartTime());
            logger.error(info, e);
            return info;
        }
        return result > 0 ? "删除成功" : "删除失败";
    }

    /*为未取到数据的对象插入默认值*/
    private void excuteNotTackIndexValue(DnaIndexInfoExt index, String date, String tableName) {
        String sql = "insert into %s (OBJECT_ID,DATA_DATE,INDEX_ID,V0,CURRENT_STEP) SELECT t.ID,'%s','%s','0','FILL' FROM (%s) t WHERE t.ID not in (%s)";
        // This subquery lists the objects that already have a row for the indicator and date; the
        // outer NOT IN uses it to leave them out.
        String head = String.format("SELECT OBJECT_ID from %s WHERE DATA_DATE = '%s' AND INDEX_ID = '%s'",tableName,quoteLiteral(date),index.getIndexCode());
        DnaIndexMetaKey key = new DnaIndexMetaKey();
        key.setMetaType("OBJECT_ID");
        key.setObjectName(index.getObjectInfo());
        DnaIndexMeta indexMeta = this.dnaIndexMetaMapper.selectByPrimaryKey(key);
        if(StringUtil.isEmpty(indexMeta) || !StringUtil.isY(index.getFillFlag()))return;
        sql = String.format(sql,tableName,quoteLiteral(date),index.getIndexCode(),indexMeta.getObjectSql(),head);
        JdbcSupportDAO.getJdbcTemplate().execute(sql);

    }
}
