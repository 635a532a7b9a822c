/*
 * Grades the monthly R1104 report filing of each bank for one data date and writes the grade as an
 * index value. calc loads the index settings, then queries banks that submitted before the task's
 * SYS_AUD_DEADLINE (but after INNER_LAST_DATE) and banks that submitted after it. Each row drives
 * a history query whose report, bank and caliber placeholders come from that row, and the result
 * is kept per object id. The after-deadline pass runs last and can overwrite earlier grades, and
 * the inserts follow once both passes finish.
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

@Service
public class LevelErrorReportMAndRService implements IIndexCalcService{

	/**
	 * Supplies the index settings (table name, fill flag, frequency) that calc reads first.
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	/**
	 * currentDate fills every DATA_DATE parameter and the DATA_DATE column of the inserted rows.
	 * Earlier rows for the date are not removed first.
	 */
	@Override
	public void calc(String indexId, String currentDate) {
		// Without a table name on the index, rows go to the default table. A Y fill flag writes
		// FILL instead of FINISH as CURRENT_STEP.
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		DnaIndexInfo info = this.dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName())) {
			tableName = info.getTableName();
		}
		if (StringUtil.isY(info.getFillFlag())) {
			currentState = "FILL";
		}
		String dataDate = Frequence.getInstance(currentDate, FrequenceType.getTypeByString(info.getFreq())).prev().getDataDate();
		
		// Joins a config object to the bank by the text before the first '-' in its id, or the
		// whole id if it has no '-'. "X7-10" has instr 3, so substr takes 2 characters, "X7".
		String sqlBankList = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
                "FROM beehive_ti_reports i " +
                "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id " +
                "AND i.data_date=b.data_date  AND s.bank_id = b.bank_id " +
                "INNER JOIN BEEHIVE_TASK_INSTANCE ti ON i.ss_id=ti.ss_id  AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date " +
                "INNER JOIN beehive_caliber c  on i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE " +
                " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  " +
                "instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
                "INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
                "WHERE i.SS_ID ='R1104'  AND r.report_freqence ='M'  AND ( s.SUBMIT_TIME > b.INNER_LAST_DATE ) AND ( s.SUBMIT_TIME < ti.SYS_AUD_DEADLINE )  " +
                "AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		
		// Same joins, but the status row is required and the submit time must be after
		// SYS_AUD_DEADLINE.
		String sqlFinishList = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
                "FROM beehive_ti_reports i " +
                "INNER JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND s.bank_id = b.bank_id " +
                "AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date " +
                "INNER JOIN BEEHIVE_TASK_INSTANCE ti ON i.ss_id=ti.ss_id AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date " +
                "INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE " +
                " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  " +
                "instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
                "INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
                "WHERE i.SS_ID ='R1104'  AND r.report_freqence ='M' AND ( s.SUBMIT_TIME > ti.SYS_AUD_DEADLINE ) " +
                "AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		
		List list = JdbcSupportDAO.getJdbcTemplate().queryForList(sqlBankList, new Object[]{currentDate});
		// Returns at most one row, because the count is grouped by bank. Three distinct edit times
		// after the backout give 3-1=2. Edits count only if the backout came after
		// INNER_LAST_DATE, and only on rows and columns of the caliber. The per-report table
		// RD_${REPORT_ID} must exist for the query to run.
		String sqlModifyTimes = "SELECT count(distinct dh.MODIFY_TIME)-1 MODIFY_TIMES " +
                "FROM BEEHIVE_DATA_HISTORY dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date " +
                "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' " +
                "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' " +
                "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE=? " +
                "and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  " +
                "instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) " +
                "and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.MODIFY_TIME > s.BACKOUT_TIME " +
                "group by dh.BANK_ID";
		
		// The deadline loop asks only whether this returns any row.
		String sqlHistory = "SELECT dh.* " +
                "FROM BEEHIVE_DATA_HISTORY dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
                "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date " +
                "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' " +
                "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE=? " +
                "and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  " +
                "instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) " +
                " and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.MODIFY_TIME > s.BACKOUT_TIME";

		// ${tableName} is the only part filled by substitution, and the values are bound as
		// parameters.
		String sqlInsert = "INSERT INTO ${tableName} (CURRENT_STEP," +
                "INDEX_ID,DATA_DATE,OBJECT_ID," +
                "V0) " +
                "values (?," +
                "?,?,?," +
                "?)";
		
		Map map = new HashMap();
        map.put("tableName", tableName);
        map.put("PRE_DATA_DATE",dataDate);
        map.put("currentState",currentState);
        map.put("indexId",indexId);
        map.put("dataDate",currentDate);
        
        // bank id -> level: 0 default, 1 or 2 from MODIFY_TIMES, 3 history after the audit deadline
        Map bankStatus = new HashMap();
        
        // A bank can occur once per report, so its grade builds up across its reports. Keys keep
        // the full object id, suffix included.
        for(Map dataEntity:  (List<Map>)list){
        	// Sets 0 only if no grade exists yet, so an earlier 1 or 2 survives.
        	if (StringUtil.isEmpty(bankStatus.get(dataEntity.get("BANK_ID")))) {
        		bankStatus.put(String.valueOf(dataEntity.get("BANK_ID")), 0);
        	}
        	dataEntity.put("DATA_DATE", currentDate);
        	// This row supplies REPORT_ID, BANK_ID and CALIBER_ID to the count text. An empty
        	// result keeps the current grade.
        	for(Map dataEntity2: (List<Map>)(List)JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(sqlModifyTimes, dataEntity), new Object[]{currentDate})){
        		// A count of 1 yields 1 unless another report already gave 2.
        		if ("1".equals(String.valueOf(dataEntity2.get("MODIFY_TIMES")))) {
        			if (!Integer.valueOf(2).equals(bankStatus.get(String.valueOf(dataEntity.get("BANK_ID"))))) {
        				bankStatus.put(String.valueOf(dataEntity.get("BANK_ID")), 1);
        			}
        		} else {
        			// Every other count, including 0, yields 2.
        			bankStatus.put(String.valueOf(dataEntity.get("BANK_ID")), 2);
        		}
        	}
        }
        
        // Runs after the first pass, so a 3 here is final. New objects start at 0.
        for(Map dataEntity: (List<Map>)(List)JdbcSupportDAO.getJdbcTemplate().queryForList(sqlFinishList, new Object[]{currentDate})){
        	if (StringUtil.isEmpty(bankStatus.get(dataEntity.get("BANK_ID")))) {
        		bankStatus.put(String.valueOf(dataEntity.get("BANK_ID")), 0);
        	}
        	dataEntity.put("DATA_DATE", currentDate);
        	// Any returned history row sets 3, and none leaves the grade alone.
        	if (JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(sqlHistory, dataEntity), new Object[]{currentDate}).size() > 0) {
    			bankStatus.put(String.valueOf(dataEntity.get("BANK_ID")), 3);
        	}
        }
        
        // Writes one row per object id, with its grade as a string. With an empty map, nothing is
        // inserted.
        for(Object entry: bankStatus.entrySet()) {
        	map.put("objectId", ((Map.Entry) entry).getKey());
        	map.put("v0", String.valueOf(((Map.Entry) entry).getValue()));
        	JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(sqlInsert, map),
        			new Object[]{currentState, indexId, currentDate, ((Map.Entry) entry).getKey(), String.valueOf(((Map.Entry) entry).getValue())});
        }
	}

}
