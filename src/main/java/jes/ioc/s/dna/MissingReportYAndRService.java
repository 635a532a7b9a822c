/*
 * Scores each bank by how many yearly R1104 report calibers show submitted data edited after a
 * backout while older edits also exist, then stores one result row per bank. A first query lists
 * report, object and caliber combinations for the data date. A second query per combination checks
 * the data history, and scoreMap sums the hits per bank. Writing waits until the loop ends, so
 * each bank's total is inserted once.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MissingReportYAndRService implements IIndexCalcService {

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	public void calc(String indexId, String dataDate) {

		// The index record may override the target table. A fill flag of Y marks rows FILL instead
		// of FINISH. The record is dereferenced directly, so the index must exist.
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(indexInfo.getTableName())) {
			tableName = indexInfo.getTableName();
		}
		if (StringUtil.isY(indexInfo.getFillFlag())) {
			currentState = "FILL";
		}
		// Limits to SS_ID 'R1104', frequency 'Y', input status SUBMITED and a backout later than
		// the bank's INNER_LAST_DATE. The data date must lie strictly inside the caliber's date
		// range. The part of object_id before the first '-' must equal the bank id; 'X7-A' links
		// to bank 'X7', while an id without '-' must match whole.
		String selectOBJsql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id  INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))	INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id WHERE i.SS_ID ='R1104'  AND r.report_freqence ='Y'  AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		List<Map<String, Object>> clist = JdbcSupportDAO.getJdbcTemplate().queryForList(selectOBJsql, dataDate);
		// Looks for history rows modified after the backout time, kept only when an
		// earlier-modified row exists for the same report, date, bank and caliber. The table
		// joined as rd is named from the row's REPORT_ID.
		String whereCont = "SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?  INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid where dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME AND EXISTS(SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?  INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid where dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b2.INNER_LAST_DATE and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME < s.BACKOUT_TIME)";

		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values "
				+ "(?,?,?,?,?)";
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("tableName", tableName);
		values.put("currentState", currentState);
		values.put("indexId", indexId);
		values.put("dataDate", dataDate);
		Map<String, Integer> scoreMap = new HashMap<String, Integer>();

		for (Map<String, Object> report : clist) {
			// Starts a bank at 0 before counting, so the increment below always finds a value.
			// Banks with no hits still get a row.
			if (StringUtil.isEmpty(scoreMap.get(report.get("BANK_ID")))) {
				scoreMap.put(String.valueOf(report.get("BANK_ID")), 0);
			}
			report.put("DATA_DATE", dataDate);
			String caliberId = String.valueOf(report.get("CALIBER_ID"));
			String reportId = String.valueOf(report.get("REPORT_ID"));
			String bankId = String.valueOf(report.get("BANK_ID"));
			// Argument order must track the placeholders: caliber, caliber, report, date, bank ×4
			// for the outer query, repeated for the subquery, sixteen in total.
			List<Map<String, Object>> xlist = JdbcSupportDAO.getJdbcTemplate()
					.queryForList(StringUtil.makeTruthString(whereCont, report), caliberId, caliberId, reportId,
							dataDate, bankId, bankId, bankId, bankId, caliberId, caliberId, reportId, dataDate,
							bankId, bankId, bankId, bankId);
			// A combination adds at most 1, however many history rows matched. For example, four
			// combinations for one bank with one hit give V0 "1".
			if (xlist.size() > 0) {
				scoreMap.put(String.valueOf(report.get("BANK_ID")),
						scoreMap.get(String.valueOf(report.get("BANK_ID"))) + 1);
			}
		}
		// objectId and v0 replace the previous bank's values in the shared map before each insert.
		for (Entry<String, Integer> e : scoreMap.entrySet()) {
			values.put("objectId", e.getKey());
			values.put("v0", String.valueOf(e.getValue()));
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, values),
					values.get("currentState"), values.get("indexId"), values.get("dataDate"),
					values.get("objectId"), values.get("v0"));
		}

	}

}
