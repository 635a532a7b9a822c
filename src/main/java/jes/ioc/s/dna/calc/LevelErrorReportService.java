/*
 * Computes a per-bank error level for the reports of one data date and writes one row per bank
 * into the index data table. Two report sets are read with the same join shape: reports submitted
 * after the bank's INNER_LAST_DATE but before the task's SYS_AUD_DEADLINE, and reports submitted
 * after that deadline. For the first set, the modification history after a backout sets level 1 or
 * 2. For the second set, a bank with no level gets 0, and any change after backout raises it to 3.
 * The result map is filled by these two loops in that order and only then inserted.
 */
package jes.ioc.s.dna.calc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.IIndexCalcService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Deprecated
public class LevelErrorReportService implements IIndexCalcService {
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    @Override
    public void calc(String indexId, String dataDate) {
        // Defaults used unless the index definition overrides them: rows go to data_zb_data with
        // step FINISH, a non-empty table name replaces the table, and a fill flag of Y writes step
        // FILL instead.
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(indexId);
        if (!StringUtil.isNullValue(dnaIndexInfo.getTableName())) {
            tableName = dnaIndexInfo.getTableName();
        }
        if (StringUtil.isY(dnaIndexInfo.getFillFlag())) {
            currentState = "FILL";
        }
        // Steps back one period from dataDate according to the index frequency.
        String preDataDate = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(dnaIndexInfo.getFreq())).prev().getDataDate();
        /* 计算本期数 */
        String innerLastSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
                "FROM beehive_ti_reports i " +
                "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id " +
                "INNER JOIN BEEHIVE_TASK_INSTANCE ti ON i.ss_id=ti.ss_id  AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date " +
                "INNER JOIN beehive_caliber c  on i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  " +
                "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=" +
                "(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
                "INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
                "WHERE i.SS_ID in (SELECT r.ss_id from BEEHIVE_TI_BANKS b INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.ss_id) " +
                "AND r.report_freqence in (SELECT r.report_freqence from BEEHIVE_TI_BANKS b  INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.report_freqence) " +
                "AND ( s.SUBMIT_TIME > b.INNER_LAST_DATE ) " +
                "AND ( s.SUBMIT_TIME < ti.SYS_AUD_DEADLINE )  " +
                "AND (s.INPUT_STATUS = 'SUBMITED') " +
                "AND i.DATA_DATE = ?";

        // Same shape as innerLastSql, but it keeps submissions made after SYS_AUD_DEADLINE, and
        // the status table is an inner join here.
        String deadlineSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
                "FROM beehive_ti_reports i " +
                "INNER JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND s.bank_id = b.bank_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date " +
                "INNER JOIN BEEHIVE_TASK_INSTANCE ti ON i.ss_id=ti.ss_id AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date " +
                "INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  " +
                "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=" +
                "(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
                "INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
                "WHERE i.SS_ID in (SELECT r.ss_id from BEEHIVE_TI_BANKS b INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.ss_id) " +
                "AND r.report_freqence in (SELECT r.report_freqence from BEEHIVE_TI_BANKS b  INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.report_freqence) " +
                "AND ( s.SUBMIT_TIME > ti.SYS_AUD_DEADLINE ) " +
                "AND (s.INPUT_STATUS = 'SUBMITED') " +
                "AND i.DATA_DATE = ?";

        // Runs innerLastSql, which returns SUBMITED reports of dataDate submitted after the bank's
        // INNER_LAST_DATE and before SYS_AUD_DEADLINE, one row per REPORT_ID, BANK_ID and
        // CALIBER_ID. BANK_ID is the config object id, joined to a bank by its prefix before the
        // first '-', so B01-2 matches bank B01 and an id without '-' must match whole.
        List<Map<String, Object>> rpts = JdbcSupportDAO.getJdbcTemplate().queryForList(innerLastSql, dataDate);

        // Counts distinct modification times after the backout minus one, and only when the
        // backout came after INNER_LAST_DATE, giving one row per bank. For example, edits saved at
        // two distinct times after backout give MODIFY_TIMES 1.
        String historySql = "SELECT count(distinct dh.MODIFY_TIME)-1 MODIFY_TIMES FROM BEEHIVE_DATA_HISTORY dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date " +
                "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
                "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? " +
                "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = " +
                "(substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
                "and s.BACKOUT_TIME > b.INNER_LAST_DATE " +
                "and dh.MODIFY_TIME > s.BACKOUT_TIME " +
                "group by dh.BANK_ID";

        // Returns the raw history rows changed after a backout that followed INNER_LAST_DATE; the
        // caller only checks whether any row exists.
        String detailSql = "SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
                "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date " +
                "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? " +
                "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = " +
                "(substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
                " and s.BACKOUT_TIME > b.INNER_LAST_DATE " +
                "and dh.MODIFY_TIME > s.BACKOUT_TIME";

        // ${tableName} is replaced from param when the insert runs, and the five values are bound
        // as parameters.
        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) " +
                "values (?,?,?,?,?)";
        // Holds both the placeholder values and the bound insert values; objectId and v0 are
        // overwritten for each bank in the final loop.
        Map<String, String> param = new HashMap<>();
        param.put("tableName", tableName);
        param.put("PRE_DATA_DATE", preDataDate);
        param.put("currentState", currentState);
        param.put("indexId", indexId);
        param.put("dataDate", dataDate);
        // Maps bank id to level. 0 means a late submission with no changes after backout, 1 means
        // exactly one correction, 2 means any other correction count, and 3 means a late
        // submission with changes after backout.
        Map<String, Integer> result = new HashMap<>();
        for (Map<String, Object> rpt : rpts) {
            // Adds DATA_DATE to the row map that makeTruthString uses for substitution;
            // ${REPORT_ID} in historySql takes this row's REPORT_ID, which selects the RD_ table
            // for that report.
            rpt.put("DATA_DATE", dataDate);
            // The bind order follows the placeholders: caliber for the column join, caliber for
            // the row join, report, date, then bank id four times for the substr/instr prefix
            // expression.
            List<Map<String, Object>> changes = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historySql, rpt),
                    rpt.get("CALIBER_ID"), rpt.get("CALIBER_ID"), rpt.get("REPORT_ID"), dataDate,
                    rpt.get("BANK_ID"), rpt.get("BANK_ID"), rpt.get("BANK_ID"), rpt.get("BANK_ID"));
            for (Map<String, Object> change : changes) {
                // A count of exactly 1 sets level 1 unless the bank already holds 2, and any other
                // count sets 2. Level 2 therefore sticks across a bank's reports: report A with
                // count 1 followed by report B with count 3 gives 2, and B followed by A also
                // stays 2.
                if ("1".equals(String.valueOf(change.get("MODIFY_TIMES")))) {
                    if (!Integer.valueOf(2).equals(result.get(String.valueOf(rpt.get("BANK_ID"))))) {
                        result.put(String.valueOf(rpt.get("BANK_ID")), 1);
                    }
                } else {
                    result.put(String.valueOf(rpt.get("BANK_ID")), 2);
                }
            }

        }

        // This loop must run after the first one, so that 0 only fills banks that still have no
        // level while 3 overrides any earlier level.
        List<Map<String, Object>> deadlineRpts = JdbcSupportDAO.getJdbcTemplate().queryForList(deadlineSql, dataDate);
        for (Map<String, Object> rpt : deadlineRpts) {
            if (StringUtil.isEmpty(result.get(rpt.get("BANK_ID")))){
                result.put(String.valueOf(rpt.get("BANK_ID")), 0);
            }
            rpt.put("DATA_DATE", dataDate);
            List<Map<String, Object>> changes = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(detailSql, rpt),
                    rpt.get("CALIBER_ID"), rpt.get("CALIBER_ID"), rpt.get("REPORT_ID"), dataDate,
                    rpt.get("BANK_ID"), rpt.get("BANK_ID"), rpt.get("BANK_ID"), rpt.get("BANK_ID"));
            // Any history row changed after backout marks the bank 3, whatever its earlier level.
            if (changes.size() > 0) {
                result.put(String.valueOf(rpt.get("BANK_ID")), 3);
            }
        }
        // Inserts one row per bank in result; a bank with no matching report in either set gets no
        // row.
        for (Map.Entry<String, Integer> res : result.entrySet()) {
            param.put("objectId",res.getKey());
            param.put("v0",String.valueOf(res.getValue()));
            JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, param),
                    param.get("currentState"), param.get("indexId"), param.get("dataDate"), param.get("objectId"), param.get("v0"));
        }

    }
}
