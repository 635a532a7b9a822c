/*
 * Grades banks on their quarterly regulatory non-site (subsystem R1104) submissions for one data
 * date and stores one grade per bank object. The index configuration decides the target table and
 * the state written to each row. Two report-level queries split late submissions into those before
 * and after the audit deadline. A per-report history query then assigns 1 or 2 to the first group
 * and 3 to the second. All grades are held in a map until every query has run and are then
 * inserted one row per bank.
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
 * 一般错报率（季报，1104非现场）
 */
@Service
public class LevelErrorReportQAndRService implements IIndexCalcService {
    /**指标配置service*/
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;
    
    /**
     * Because the inserts happen only after all reads, a failing query stops the method before any
     * row is written. Calling it twice for the same index and date inserts a second set of rows;
     * nothing here removes the first.
     */
    @Override
    public void calc(String indexId, String dataDate) {
        // Used unless the index configuration names a table or sets the fill flag to Y.
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        List<Map<String, Object>> list = null;
        List<Map<String, Object>> countMap = null;
        //获取指标配置信息
        DnaIndexInfo nbi = dnaIndexInfoService.selectById(indexId);
        //若配置有配置结果保存表，则写入配置的表
        if (!StringUtil.isNullValue(nbi.getTableName()))
            tableName = nbi.getTableName();
        //上报类型为认可表外填报，则写入的结果数据状态为填报
        if (StringUtil.isY(nbi.getFillFlag()))
            currentState = "FILL";
        
        String preDataDate = Frequence.getInstance(dataDate,
                FrequenceType.getTypeByString(nbi.getFreq())).prev()
                .getDataDate();
        //规则
        // - 数据状态为退回修改
        // - 行列组合回改后被修改过
        
        // 等级1：提交时间晚于内部截止日期且早于审核截止日期
        String rid = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
                + "FROM beehive_ti_reports i "
                + "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
                + "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id "
                + "INNER JOIN BEEHIVE_TASK_INSTANCE ti ON i.ss_id=ti.ss_id "
                + " AND i.task_template_id=ti.task_template_id "
                + " AND i.data_date=ti.data_date "
                + "INNER JOIN beehive_caliber c "
                + " on i.REPORT_ID=c.REPORT_ID "
                + "AND  i.data_date>c.START_DATE "
                + " AND  i.data_date<c.END_DATE "
                + " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
                + "	INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
                + "WHERE i.SS_ID ='R1104' "
                + " AND r.report_freqence ='Q' "
                + " AND ( s.SUBMIT_TIME > b.INNER_LAST_DATE ) AND ( s.SUBMIT_TIME < ti.SYS_AUD_DEADLINE ) "
                + " AND (s.INPUT_STATUS = 'SUBMITED')" + " AND i.DATA_DATE = ?";
        // 等级2：提交时间晚于审核截止日期
        String rank2RID = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
                + "FROM beehive_ti_reports i "
                + "INNER JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
                + "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND s.bank_id = b.bank_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date "
                + "INNER JOIN BEEHIVE_TASK_INSTANCE ti ON i.ss_id=ti.ss_id AND i.task_template_id=ti.task_template_id "
                + " AND i.data_date=ti.data_date " 
                + "INNER JOIN BEEHIVE_CALIBER c on "
                + " i.REPORT_ID=c.REPORT_ID "
                + "AND  i.data_date>c.START_DATE "
                + " AND  i.data_date<c.END_DATE " 
                + " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
                + "	INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
                + "WHERE i.SS_ID ='R1104' "
                + " AND r.report_freqence ='Q' "
                + " AND ( s.SUBMIT_TIME > ti.SYS_AUD_DEADLINE ) "
                + "AND (s.INPUT_STATUS = 'SUBMITED')" + " AND i.DATA_DATE = ?";
        // This returns one row per qualifying report, bank object and caliber, so the same bank
        // can come back several times. The bank match uses the object ID up to its first '-', so
        // "B01-2" pairs with bank "B01". The full object ID becomes the key of the result map.
        list = (List<Map<String, Object>>) JdbcSupportDAO.getJdbcTemplate().queryForList(rid, dataDate);
        // 修改次数
        String rowrid = "SELECT count(distinct dh.MODIFY_TIME)-1 MODIFY_TIMES FROM BEEHIVE_DATA_HISTORY dh "
                + "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
                + "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date "
                + "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' "
                + "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' "
                + "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
                + "where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE=? and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) "
                + "and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.MODIFY_TIME > s.BACKOUT_TIME group by dh.BANK_ID";
        // 错报记录
        String rowrid2 = "SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh "
                + "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
                + "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' "
                + "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date "
                + "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' "
                + "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
                + "where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE=? and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end))  "
                + "and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.MODIFY_TIME > s.BACKOUT_TIME";
        
        // The ${tableName} placeholder shares its name with the params key that holds the chosen
        // table. The row values are bound positionally as CURRENT_STEP, INDEX_ID, DATA_DATE,
        // OBJECT_ID, V0.
        String insertSql = "INSERT INTO "
                + "${tableName} "
                + "(CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tableName", tableName);
        params.put("PRE_DATA_DATE", preDataDate);
        params.put("currentState", currentState);
        params.put("indexId", indexId);
        params.put("dataDate", dataDate);
        
        // Holds bank object ID to grade. A 0 means the bank was flagged by a deadline query
        // without matching history. A 1 or 2 reflects how often data changed after a backout, and
        // a 3 marks history on a report submitted after the audit deadline.
        Map<String, Object> rs = new HashMap<String, Object>();
        for (Map<String, Object> map : list) {
            if (StringUtil.isEmpty(rs.get(map.get("BANK_ID")))) {
                // This gives a flagged bank a row of 0 even if none of its history queries returns
                // anything.
                rs.put(String.valueOf(map.get("BANK_ID")), 0);
            }
            // 替换日期
            map.put("DATA_DATE", dataDate);
            // 找记录
            List<Map<String, Object>> times = JdbcSupportDAO.getJdbcTemplate()
                    .queryForList(StringUtil.makeTruthString(rowrid, map), dataDate);
            // The single-bank filter plus GROUP BY yields at most one row per call. It counts only
            // changes later than a backout that followed the internal deadline, and the count is
            // distinct modification times minus one. For example, 2 times give 1 and grade 1; 4
            // times give 3 and grade 2.
            for (Map<String, Object> map1 : times) {
                // Only a MODIFY_TIMES whose text is "1" gives grade 1, and any other
                // returned row gives 2. When a bank has several reports, the last one that returns
                // a row decides, except that a 1 never replaces a 2.
                if ("1".equals(String.valueOf(map1.get("MODIFY_TIMES")))) {
                    // This check on a boxed Integer keeps a grade 2 from an earlier report of the
                    // same bank. A grade 3 is not set until the next loop.
                    if (!Integer.valueOf(2).equals(rs.get(String.valueOf(map.get("BANK_ID"))))) {
                        rs.put(String.valueOf(map.get("BANK_ID")), 1);
                    }
                } else {
                    rs.put(String.valueOf(map.get("BANK_ID")), 2);
                }
            }
        }
        
        // 等级2
        countMap = (List<Map<String, Object>>) JdbcSupportDAO.getJdbcTemplate().queryForList(rank2RID, dataDate);
        // This loop runs second so its grade 3 wins over any 1 or 2 already stored. Banks new to
        // the map start at 0.
        for (Map<String, Object> map : countMap) {
            if (StringUtil.isEmpty(rs.get(map.get("BANK_ID")))) {
                rs.put(String.valueOf(map.get("BANK_ID")), 0);
            }
            // 替换日期
            map.put("DATA_DATE", dataDate);
            // 找记录
            List<Map<String, Object>> rows = JdbcSupportDAO
                    .getJdbcTemplate().queryForList(StringUtil.makeTruthString(rowrid2, map), dataDate);
            // Even a single change after such a backout is enough to set grade 3; the number of
            // rows does not matter.
            if (rows.size() > 0) {
                rs.put(String.valueOf(map.get("BANK_ID")), 3);
            }
        }
        // 数据导入到指定表
        for (Map.Entry<String, Object> entry : rs.entrySet()) {
            params.put("objectId", entry.getKey());
            params.put("v0", String.valueOf(entry.getValue()));
            // There is one insert per map entry, in HashMap order, which is not fixed. V0 receives
            // the grade as a string such as "0".
            JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, params),
                    currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()));
        }
    }
}
