/*
 * Computes, for one index and data date, the number of submitted report rows per bank whose
 * history was modified both before and after the status BACKOUT_TIME. It writes one row per bank
 * to the index's target table. Subsystem and frequency are not fixed here; they are taken from the
 * reports configured for objects that appear as banks. calc picks the table and step from the
 * index record and lists report/bank/caliber rows with missSql. It then queries historySql once
 * per row, tallies hits per BANK_ID in resultMap, and inserts the totals.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 缺报告 服务实现类
 * </p>
 */
@Service
public class MissingReportService implements IIndexCalcService {

    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    /**
     * Runs one historySql query for each missSql row and one insert for each distinct BANK_ID, all
     * bound to the same dataDate. If selectById returns null, the getTableName call below throws
     * NullPointerException.
     */
    @Override
    public void calc(String indexId, String dataDate) {
        String targetTableName = "data_zb_data";
        // Becomes FILL when the index record's fill flag is Y; written as CURRENT_STEP on every
        // inserted row.
        String currentStep = "FINISH";
        //从指标信息中看是否能获取到指标表名
        DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(indexId);
        if (!StringUtil.isNullValue(indexInfo.getTableName())) {
            targetTableName = indexInfo.getTableName();
        }
        if (StringUtil.isY(indexInfo.getFillFlag())) {
            currentStep = "FILL";
        }

        //查询缺报表
        String missSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
                "FROM beehive_ti_reports i " +
                "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND " +
                "s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND " +
                "i.data_date=b.data_date AND s.bank_id = b.bank_id " +
                " INNER JOIN BEEHIVE_CALIBER c on " +
                " i.REPORT_ID=c.REPORT_ID AND " +
                " i.data_date>c.START_DATE " +
                " AND " +
                " i.data_date<c.END_DATE " +
                " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , " +
                "case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))" +
                "\tINNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
                "WHERE i.SS_ID in (SELECT r.ss_id " +
                "from BEEHIVE_TI_BANKS b " +
                "INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  " +
                "INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id " +
                "group by r.ss_id) " +
                "AND r.report_freqence in (SELECT r.report_freqence from BEEHIVE_TI_BANKS b  " +
                "INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  " +
                "INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.report_freqence) " +
                "AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  " +
                "AND (s.INPUT_STATUS = 'SUBMITED') " +
                "AND i.DATA_DATE = ?";
        // Subsystem and frequency are each taken from a set, not a fixed value. The sets hold
        // every ss_id and every report_freqence of reports configured for an object whose id
        // equals a BANK_ID in BEEHIVE_TI_BANKS exactly, over all dates. The GROUP BY only removes
        // duplicates. Rows still need SUBMITED status, BACKOUT_TIME after INNER_LAST_DATE, and a
        // caliber strictly enclosing the date. The object join compares the bank id with object_id
        // cut at the first '-': 'B01-2' gives instr 4, 4-1 = 3, 'B01'.
        List<Map<String, Object>> reportInfos = JdbcSupportDAO.getJdbcTemplate().queryForList(missSql, dataDate);

        //符合两边所返回的BANK_ID的行的进行下一步查询
        String historySql = "SELECT " +
                "    dh.* "+
                "FROM " +
                "    BEEHIVE_DATA_HISTORY dh " +
                "        INNER JOIN " +
                "    beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
                "        INNER JOIN " +
                "    BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' " +
                "        INNER JOIN " +
                "    beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND " +
                "    s.data_date=b.data_date AND s.bank_id=b.bank_id " +
                "        INNER JOIN " +
                "    BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID " +
                "        AND ro.CALIBER_ID = '${CALIBER_ID}' " +
                "    left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "WHERE " +
                "   dh.REPORT_ID = '${REPORT_ID}' " +
                "AND dh.DATA_DATE=? " +
                "AND " +
                "   s.BACKOUT_TIME > b.INNER_LAST_DATE " +
                "AND" +
                "    dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 " +
                "then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}')" +
                " end)) " +
                "AND " +
                "dh.MODIFY_TIME > s.BACKOUT_TIME" +
                " AND EXISTS(" +
                "SELECT " +
                "    dh.* " +
                "FROM " +
                "    BEEHIVE_DATA_HISTORY dh " +
                "        INNER JOIN " +
                "    beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
                "        INNER JOIN " +
                "    BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' " +
                "        INNER JOIN " +
                "    beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND " +
                "    s.data_date=b2.data_date AND s.bank_id=b2.bank_id " +
                "        INNER JOIN " +
                "    BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID " +
                "        AND ro.CALIBER_ID = '${CALIBER_ID}' " +
                "    left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "WHERE " +
                "   dh.REPORT_ID = '${REPORT_ID}' " +
                "AND dh.DATA_DATE=? " +
                "AND " +
                "   s.BACKOUT_TIME > b2.INNER_LAST_DATE " +
                "AND" +
                "    dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 " +
                "then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}')" +
                " end)) " +
                "AND " +
                "dh.MODIFY_TIME < s.BACKOUT_TIME" +
                ")";
        String sql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values " +
                "(?,?,?,?,?)";
        Map<String,Object> sqlParams=new HashMap<>();
        sqlParams.put("tableName", targetTableName);
        // Keyed by the BANK_ID value as returned, so distinct object ids sharing a prefix, such as
        // 'B01-2' and 'B01-3', get separate counts.
        Map<Object,Integer> resultMap = new HashMap<>();
        // Each row is the substitution map for historySql's ${REPORT_ID}, ${CALIBER_ID} and
        // ${BANK_ID}, and dataDate is bound to both ? marks. Rows come back when history for that
        // report, bank prefix and date was changed after BACKOUT_TIME and some history for the
        // same report, bank and date was changed before it. RD_<report id> must exist as a table,
        // or the query fails.
        for (Map<String, Object> reportInfo : reportInfos) {
            // Stores 0 the first time a bank is seen, so it is written even if none of its rows
            // has history hits.
            if (StringUtil.isEmpty(resultMap.get(reportInfo.get("BANK_ID")))){
                resultMap.put(String.valueOf(reportInfo.get("BANK_ID")),0);
            }
            reportInfo.put("DATA_DATE",dataDate);
            //查询历史表（依次）对应的数据 reportInfo
            List<Map<String, Object>> historys=JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historySql,reportInfo), dataDate, dataDate);
            // A report row adds one at most: rows for 'B01' returning 3, 0 and 2 history rows
            // leave its count at 2.
            if (historys.size()>0){
                resultMap.put(String.valueOf(reportInfo.get("BANK_ID")),resultMap.get(String.valueOf(reportInfo.get("BANK_ID"))) + 1);
            }
        }
        //结果写入目标表 objectId-单位；v0-该单位的计数
        for (Map.Entry<Object, Integer> entry : resultMap.entrySet()){
            // Each bank becomes one insert with OBJECT_ID set to the key and V0 to its count as
            // text, e.g. ('FINISH', indexId, dataDate, 'B01', '2'); ${tableName} is filled from
            // sqlParams.
            JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(sql,sqlParams),
                    currentStep, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

}
