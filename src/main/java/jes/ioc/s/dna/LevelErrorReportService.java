/*
 * Scores each bank for one index and data date by how late its reports were submitted and how much
 * they were edited after being sent back, then writes one result row per bank. calc reads the
 * index settings to choose the target table and step value. It then runs two listing queries over
 * submitted reports, and for each listed report runs a history query whose placeholder names match
 * that row's REPORT_ID, BANK_ID and CALIBER_ID keys. Scores collect in a map keyed by bank. Both
 * passes must finish before any insert, because a later row can raise a bank's score.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.Iterator;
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
 * Keeps no state between calls apart from the injected settings lookup; each calc call builds its
 * own maps.
 */
@Service
public class LevelErrorReportService implements IIndexCalcService {

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	@Override
	public void calc(String indexId, String dataDate) {
		// Default result table, used unless the index record names its own table.
		String tableName = "data_zb_data";
		// Written to CURRENT_STEP; it becomes FILL when the index's fill flag is Y.
		String currentState = "FINISH";

		DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(dnaIndexInfo.getTableName())) {
			tableName = dnaIndexInfo.getTableName();
		}
		if (StringUtil.isY(dnaIndexInfo.getFillFlag())) {
			currentState = "FILL";
		}
		String preDataDate = Frequence.getInstance(dataDate,FrequenceType.getTypeByString(dnaIndexInfo.getFreq())).prev().getDataDate();

		//1	内部截止日之后、审核截止日之前提交的
		String bankSubmittedSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
			"FROM beehive_ti_reports i " +
			"LEFT JOIN beehive_report_status s " +
			"ON s.report_id=i.report_id AND s.ss_id=i.ss_id " +
			"AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
			"INNER JOIN beehive_ti_banks b " +
			"ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id " +
			"INNER JOIN BEEHIVE_TASK_INSTANCE ti " +
			"ON i.ss_id=ti.ss_id  AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date " +
			"INNER JOIN beehive_caliber c  on i.REPORT_ID=c.REPORT_ID " +
			"AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  " +
			"INNER JOIN jxkh_object_config o " +
			"ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
			"INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
			"WHERE i.SS_ID in (" +
			"SELECT r.ss_id from BEEHIVE_TI_BANKS b " +
			"INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  " +
			"INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.ss_id) AND r.report_freqence in (" +
			"SELECT r.report_freqence from BEEHIVE_TI_BANKS b  " +
			"INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  " +
			"INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.report_freqence)" +
			" AND ( s.SUBMIT_TIME > b.INNER_LAST_DATE ) AND ( s.SUBMIT_TIME < ti.SYS_AUD_DEADLINE ) " +
			" AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		//2	超期提交的，有变更项的
		String deadlineSubmittedSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
			"FROM beehive_ti_reports i " + 
			"INNER JOIN beehive_report_status s " + 
			"ON s.report_id=i.report_id AND s.ss_id=i.ss_id " +
			"AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " + 
			"INNER JOIN beehive_ti_banks b " +
			"ON i.ss_id=b.ss_id AND s.bank_id = b.bank_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date " +
			"INNER JOIN BEEHIVE_TASK_INSTANCE ti " +
			"ON i.ss_id=ti.ss_id AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date " +
			"INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  " +
			"INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
			"INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
			"WHERE i.SS_ID in (" +
			"SELECT r.ss_id from BEEHIVE_TI_BANKS b " +
			"INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  " +
			"INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.ss_id) AND r.report_freqence in (" +
			"SELECT r.report_freqence from BEEHIVE_TI_BANKS b  " +
			"INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  " +
			"INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.report_freqence)" +
			" AND ( s.SUBMIT_TIME > ti.SYS_AUD_DEADLINE ) " +
			"AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
				
		// Counts distinct edit timestamps, minus one, over history rows saved after the report was
		// sent back, and only when the send-back came after the bank's internal deadline. Grouping
		// by bank gives at most one row, and no row when no such edit exists. For example, edits
		// at three distinct times give 3 - 1 = 2. The bank filter keeps the part of the object id
		// before the first '-', so "B01-2" is compared as "B01".
		String modifyTimesSql = "SELECT count(distinct dh.MODIFY_TIME)-1 MODIFY_TIMES " +
			"FROM BEEHIVE_DATA_HISTORY dh " +
			"INNER JOIN beehive_report_status s " +
			"ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
			"INNER JOIN beehive_ti_banks b " +
			"ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date " +
			"INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' " +
			"INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID " +
			" AND ro.CALIBER_ID = '${CALIBER_ID}' " +
			"left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
			"where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE=? and dh.BANK_ID = (substr(\'${BANK_ID}\',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) and s.BACKOUT_TIME > b.INNER_LAST_DATE " +
			"and dh.MODIFY_TIME > s.BACKOUT_TIME " +
			"group by dh.BANK_ID";
		// Uses the same send-back and edit-time filters as the count query but returns the rows
		// themselves; only whether any row comes back is used.
		String historyRowsSql = "SELECT dh.* " +
			"FROM BEEHIVE_DATA_HISTORY dh " +
			"INNER JOIN beehive_report_status s " +
			"ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
			"INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' " +
			"INNER JOIN beehive_ti_banks b " +
			"ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date " +
			"INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID " +
			" AND ro.CALIBER_ID = '${CALIBER_ID}' " +
			"left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
			"where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE=? and dh.BANK_ID = (substr(\'${BANK_ID}\',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) " +
			" and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.MODIFY_TIME > s.BACKOUT_TIME";
		
		// ${tableName} comes from params, and the five values are bound in this order: step, index
		// id, data date, bank key, score.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (" +
			"?,?,?," +
			"?,?)";
		
		List errorList;
		// Keys here must match the insert template's placeholder names; objectId and v0 are
		// overwritten for each bank in the final loop.
		Map params = new HashMap();
		params.put("tableName", tableName);
		params.put("PRE_DATA_DATE", preDataDate);
		params.put("currentState", currentState);
		
		params.put("indexId", indexId);
		params.put("dataDate", dataDate);
		
		// Maps a bank key to its score: 0 when it is listed with no qualifying edits, 1 or 2 from
		// the first pass, 3 from the second.
		Map resultMap = new HashMap();
		//1	内部截止日之后、审核截止日之前提交的
		errorList = JdbcSupportDAO.getJdbcTemplate().queryForList(bankSubmittedSql, new Object[] { dataDate });
		// First pass: reports submitted after the bank's internal deadline but before the audit
		// deadline, limited to subsystems and report frequencies reachable through the bank config
		// table.
		for (Iterator iterator = errorList.iterator(); iterator.hasNext();) {
			Map errorRecord = (Map) iterator.next();
			
			// A bank with no score yet starts at 0, so it still gets a result row when its history
			// query returns nothing.
			if(StringUtil.isEmpty(resultMap.get(errorRecord.get("BANK_ID")))){
				resultMap.put(String.valueOf(errorRecord.get("BANK_ID")), 0);
			}
			
			// DATA_DATE is added next to the placeholder keys; the history query itself binds the
			// date as a parameter.
			errorRecord.put("DATA_DATE", dataDate);
			List updateTimesList = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(modifyTimesSql,errorRecord), new Object[] { dataDate });
			for (Iterator iterator2 = updateTimesList.iterator(); iterator2.hasNext();) {
				Map updateTimesRecord = (Map) iterator2.next();
				// MODIFY_TIMES is compared as text. A count of 1 (two distinct edit times) gives
				// level 1, while 0 or 2 and above fall to the else branch and give 2.
				if("1".equals(String.valueOf(updateTimesRecord.get("MODIFY_TIMES")))){
					//1	退回后修改次数为1
					if (!Integer.valueOf(2).equals(resultMap.get(String.valueOf(errorRecord.get("BANK_ID"))))) {
						// A 2 already set by another report row of the same bank is not lowered to
						// 1.
						resultMap.put(String.valueOf(errorRecord.get("BANK_ID")), 1);
					}
				}else{
					//2	其他修改次数
					resultMap.put(String.valueOf(errorRecord.get("BANK_ID")), 2);
				}
			}
		}
		//2	超期提交的，有变更项的
		errorList = JdbcSupportDAO.getJdbcTemplate().queryForList(deadlineSubmittedSql, new Object[] { dataDate });
		// Second pass: reports submitted after the audit deadline. Scores from the first pass stay
		// unless the history query finds rows.
		for (Iterator iterator = errorList.iterator(); iterator.hasNext();) {
			Map errorRecord = (Map) iterator.next();
			
			// Seeds 0 only when the bank has no score, so a 1 or 2 from the first pass is not
			// reset.
			if(StringUtil.isEmpty(resultMap.get(errorRecord.get("BANK_ID")))){
				resultMap.put(String.valueOf(errorRecord.get("BANK_ID")), 0);
			}
			
			errorRecord.put("DATA_DATE", dataDate);
			List updateRowsList = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyRowsSql,errorRecord), new Object[] { dataDate });
			// Any qualifying history row sets 3, which replaces every earlier score for that bank.
			if(updateRowsList.size() > 0){
				//3	超期提交，且退回后有修改记录
				resultMap.put(String.valueOf(errorRecord.get("BANK_ID")), 3);
			}
		}
		
		//往索引结果表插数据
		for ( Iterator iterator= resultMap.entrySet().iterator(); iterator.hasNext(); ) {
            // The map holds one entry per bank key, so each bank gets one insert; the order of the
            // HashMap iteration is unspecified.
            Map.Entry entry = (Map.Entry) iterator.next();
            params.put("objectId", entry.getKey());
            // v0 is used only to fill the template; the bound score is converted to text the same
            // way.
            params.put("v0", String.valueOf(entry.getValue()));
    		JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql,params),
    				new Object[] { currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()) });
        }
		
	}
}
