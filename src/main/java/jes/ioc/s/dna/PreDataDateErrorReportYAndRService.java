/*
 * For one index and data date, this flags each configured reporting object whose previous-period
 * R1104 yearly submission has history rows changed after its backout time and after the current
 * data date. calc reads the index settings, derives the previous period, and collects that
 * period's submitted tasks. It queries each task's history and keeps a 0 or 1 per object. One row
 * per object then goes to the index's output table.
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
 * A Spring bean reached through IIndexCalcService; each calc call works only on local state plus
 * the injected service.
 */
@Service
public class PreDataDateErrorReportYAndRService implements IIndexCalcService {

    /**
     * Source of the index record that fixes output table, step value and frequency.
     */
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    /**
     * The table falls back to data_zb_data and the step to FINISH. The index may name another
     * table, and its fill flag Y selects FILL instead.
     */
    @Override
    public void calc(String INDEX_ID, String DATA_DATE) {
        // 输入参数
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(INDEX_ID);
        if (!StringUtil.isNullValue(indexInfo.getTableName()))
            tableName = indexInfo.getTableName();
        if (StringUtil.isY(indexInfo.getFillFlag())) {
            currentState = "FILL";
        }

        // One step back under the index frequency gives the period whose tasks and history rows
        // are examined.
        String preDataDate = Frequence.getInstance(DATA_DATE, FrequenceType.getTypeByString(indexInfo.getFreq())).prev().getDataDate();
        // 上期已提交填报任务查询

        String preQuerySql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
                "FROM beehive_ti_reports i " +
                "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id  " +
                "INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  " +
                "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 " +
                "then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
                "INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
                "WHERE i.SS_ID ='R1104'  AND r.report_freqence ='Y'  AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') " +
                "AND i.DATA_DATE = ?";

        // The task query keeps R1104 yearly reports of the previous period with status SUBMITED
        // and a backout time past INNER_LAST_DATE. Its WHERE tests on s drop rows the LEFT JOIN
        // left without status. The caliber window must strictly contain the data date. Objects
        // join banks by the part of object_id before the first '-', so 1001-02 maps to 1001, and
        // BANK_ID is the full object_id.
        List<Map<String, Object>> tasks = JdbcSupportDAO.getJdbcTemplate().queryForList(preQuerySql, new Object[]{preDataDate});
        // 待检核规则
        String checkSql = "SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id  " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id " +
                "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
                "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? " +
                "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid" +
                " where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = " +
                "(substr(?,0 , case when instr(?,'-')>0 " +
                "then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME and dh.MODIFY_TIME > ?" +
                " and s.BACKOUT_TIME > b.INNER_LAST_DATE";
        // 输出语句
        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) " +
                "values (?,?,?,?,?)";
        // The map resolves only ${tableName} in insertSql; the row values are passed positionally
        // to update.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("tableName", tableName);
        paramMap.put("currentState", currentState);
        paramMap.put("indexId", INDEX_ID);
        paramMap.put("dataDate", DATA_DATE);

        // 结果
        Map<String, Integer> bankMap = new HashMap<>();
        // 逐条填报任务检核
        for (Map<String, Object> task : tasks) {
            // queryForList gives mutable row maps, so the dates are added and the task is handed
            // to makeTruthString, where its REPORT_ID sits beside the RD_${REPORT_ID} table name
            // that cannot be bound.
            task.put("PRE_DATA_DATE", preDataDate);
            task.put("DATA_DATE", DATA_DATE);
            // The object is seeded with 0 only when nothing is stored yet, so a 1 from an earlier
            // task survives.
            if (StringUtil.isEmpty(bankMap.get(task.get("BANK_ID"))))
                bankMap.put(String.valueOf(task.get("BANK_ID")), 0);
            Object bankId = task.get("BANK_ID");
            // Placeholders are bound in order: caliber twice, report id, previous date, the object
            // id four times for the prefix cut, and DATA_DATE as the MODIFY_TIME lower bound.
            List<Map<String, Object>> result = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(checkSql, task),
                    task.get("CALIBER_ID"), task.get("CALIBER_ID"), task.get("REPORT_ID"), preDataDate,
                    bankId, bankId, bankId, bankId, DATA_DATE);
            // Any history row for the task is enough to set the object to 1.
            if (result.size() > 0) {
                bankMap.put(String.valueOf(task.get("BANK_ID")), 1);
            }
        }
        // 输出结果
        for (Map.Entry<String, Integer> bank : bankMap.entrySet()) {
            paramMap.put("objectId", bank.getKey());
            paramMap.put("v0", String.valueOf(bank.getValue()));
            // Each distinct object key gets one row with V0 as text; an empty task list writes
            // nothing.
            JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, paramMap),
                    currentState, INDEX_ID, DATA_DATE, bank.getKey(), String.valueOf(bank.getValue()));
        }

    }
}
