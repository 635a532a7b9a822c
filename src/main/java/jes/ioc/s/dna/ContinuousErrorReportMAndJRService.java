/*
 * Computes, for one indicator and data date, whether each bank object kept editing report data
 * after a BACKOUT_TIME in two consecutive periods, and writes one 0/1 row per bank. calc reads the
 * indicator's settings to choose the target table, the step label and the previous period, lists
 * this period's submitted monthly JRTJ reports, queries data history per report for both periods,
 * and folds the results into a per-bank flag before inserting.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *   监管统计模块 - 当月填报连续出错的银行情况
 *   其中  表名：data_zb_data（默认）
 *        引入参数 tableName：表名
 *                currentState：指标状态（FINISH：完成(默认) FILL：填充）
 *
 *   calc(indexId,dataDate) : 计算 - 执行计算指标的逻辑
 *   输出字段：
 *     OBJECT_ID    对象（银行）ID；
 *     V0          指标值，银行是否连续填报错误：0：没有出错 1：出错
 */
@Service
public class ContinuousErrorReportMAndJRService implements IIndexCalcService {

    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    @Override
    public void calc(String indexId, String dataDate) {
        // Defaults hold unless the indicator supplies a table name or its fill flag is Y.
        String tableName = "data_zb_data";  //表名
        String currentState = "FINISH";     //指标状态

        DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(indexId);
        if (!StringUtil.isNullValue(dnaIndexInfo.getTableName())) {
            tableName = dnaIndexInfo.getTableName();
        }
        if (StringUtil.isY(dnaIndexInfo.getFillFlag())) {
            currentState = "FILL";
        }

        // One period back at the indicator's own frequency; this date drives the EXISTS part of
        // sqlB.
        String preDataDate = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(dnaIndexInfo.getFreq())).prev().getDataDate();

        //当期已提交且有退回记录的报表及对应银行、口径
        String sqlA = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
                "FROM beehive_ti_reports i " +
                "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND b.bank_id=s.bank_id " +
                "INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE " +
                " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))" +
                "\tINNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
                "WHERE i.SS_ID ='JRTJ' AND r.report_freqence = 'M' " +
                " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) AND (s.INPUT_STATUS = 'SUBMITED') " +
                "AND i.DATA_DATE = ?";
        // Each row is one report, bank object and caliber; BANK_ID is the config object id,
        // matched to the bank by the part before the first '-': for B01-2, instr gives 4, so
        // substr keeps 3 characters, B01.
        List<Map<String, Object>> cidAndPbocCodes = JdbcSupportDAO.getJdbcTemplate().queryForList(sqlA, dataDate);

        //查找存在连续错误的银行
        String sqlB = "SELECT dh.* " +
                "FROM BEEHIVE_DATA_HISTORY dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id " +
                "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
                "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? " +
                "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "WHERE dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and s.BACKOUT_TIME > b.INNER_LAST_DATE  " +
                "and dh.MODIFY_TIME > s.BACKOUT_TIME AND EXISTS(SELECT dh.* " +
                "FROM BEEHIVE_DATA_HISTORY dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
                "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id " +
                "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? " +
                "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "WHERE dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE  " +
                "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
                "and dh.MODIFY_TIME > s.BACKOUT_TIME)";

        // ${tableName} is a placeholder; the map built below carries the tableName key for it.
        String insertC = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) " +
                "values (?,?,?,?,?)";

        //map 赋值
        Map vClassIdAndPboc = new HashMap<>();
        vClassIdAndPboc.put("tableName", tableName);
        //按银行汇总
        Map resultBank = new HashMap<>();
        // Several rows can share a bank, so results are folded into resultBank keyed by the bank
        // object id.
        for (Map cidAndPbocCode : cidAndPbocCodes) {
            cidAndPbocCode.put("PRE_DATA_DATE", preDataDate);
            //1：出错 0：没出错 初始值为 0
            if (StringUtil.isEmpty(resultBank.get(cidAndPbocCode.get("BANK_ID")))) {
                resultBank.put(String.valueOf(cidAndPbocCode.get("BANK_ID")), 0);
            }
            cidAndPbocCode.put("DATA_DATE", dataDate);
            String bankId = String.valueOf(cidAndPbocCode.get("BANK_ID"));
            String caliberId = String.valueOf(cidAndPbocCode.get("CALIBER_ID"));
            String reportId = String.valueOf(cidAndPbocCode.get("REPORT_ID"));
            // sqlB's ${REPORT_ID} table name matches the REPORT_ID key in the row map. Sixteen
            // binds in text order: the outer query takes caliber twice, report, current date and
            // the bank id four times for its substr/instr expression; the EXISTS subquery repeats
            // this with the previous date, so a match needs late edits in both periods.
            List<Map<String, Object>> dHistory = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(sqlB, cidAndPbocCode),
                    caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
                    caliberId, caliberId, reportId, preDataDate, bankId, bankId, bankId, bankId);
            if (dHistory.size() > 0) {  //说明存在连续错误的银行
                resultBank.put(String.valueOf(cidAndPbocCode.get("BANK_ID")), 1);
            }

        }
        // One insert per bank, flag 0 included; if sqlA returned nothing, no row is written. Bank
        // id and V0 are sent as strings.
        for (Object o : resultBank.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertC, vClassIdAndPboc),
                    currentState, indexId, dataDate, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }
}
