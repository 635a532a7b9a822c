/*
 * Works out, for each bank, how many quarterly R1104 reports were submitted, backed out after the
 * bank's inner deadline and then changed in cells untouched before the back-out, and records that
 * number for the index and date. calc first resolves the target table and step value from the
 * index definition. It then queries the candidate report, object and caliber rows, runs a history
 * check per row with parameters from checkArgs, and totals hits in a map keyed by object id. The
 * per-bank rows are inserted only once all candidates are done.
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
public class LeakageReportQAndRService implements IIndexCalcService {
	/**
	 * Gives access to the index definition, from which calc takes the table name and fill flag.
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	/**
	 * Makes one candidate query, then a history query per candidate, then one insert per bank.
	 */
	@Override
	public void calc(String index_id, String dataDate) {
		// Replaced by the index's own table name when one is set.
		String tableName = "data_zb_data";
		// Switched to FILL when the fill flag is Y.
		String currentState = "FINISH";
		@SuppressWarnings("rawtypes")
		Map row;
		Integer rows;
		DnaIndexInfo info = dnaIndexInfoService.selectById(index_id);
		if(!StringUtil.isNullValue(info.getTableName())) tableName = info.getTableName();
		if(StringUtil.isY(info.getFillFlag()))currentState="FILL";
		// submitted quarterly R1104 reports that were backed out after the bank's inner deadline
		String querySql = "SELECT i.report_id REPORT_ID,"
				+ " o.object_id BANK_ID,"
				+ " c.CALIBER_ID CALIBER_ID "
				+ "FROM beehive_ti_reports i " 
				+ "\tLEFT JOIN beehive_report_status s "
				+ "ON s.report_id=i.report_id "
				+ "AND s.ss_id=i.ss_id "
				+ "AND s.task_template_id=i.task_template_id "
				+ "AND s.data_date=i.data_date "
				+ "INNER JOIN beehive_ti_banks b "
				+ "ON i.ss_id=b.ss_id "
				+ "AND i.task_template_id=b.task_template_id "
				+ "AND i.data_date=b.data_date "
				+ "AND s.bank_id = b.bank_id "
				+ "INNER JOIN BEEHIVE_CALIBER c "
				+ "on  i.REPORT_ID=c.REPORT_ID "
				+ "AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  "
				+ "INNER JOIN jxkh_object_config o "
				+ "ON i.report_id=o.report_id and b.bank_id="
				+ "(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then "
				+ " instr(o.object_id,'-')-1 "
				+ "else length(o.object_id) end))" 
				+ "\tINNER JOIN BEEHIVE_REPORT r "
				+ "ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
				+ "WHERE i.SS_ID ='R1104'  AND r.report_freqence ='Q'  AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) "
				+ " AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		// The bank join compares only the part of the object id before its first hyphen: 'X9-1'
		// gives instr 3 and substr length 2, so 'X9'. Without a hyphen the whole id is used.
		List list = JdbcSupportDAO.getJdbcTemplate().queryForList(querySql, dataDate);
		// cells changed after the back-out that had not been changed before it
		String checkSql = "SELECT dh.REPORT_ID,dh.BANK_ID,"
				+ "dh.DATA_DATE,dh.COL_ID,dh.ROW_ID FROM BEEHIVE_DATA_HISTORY dh "
				+ "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id "
				+ "AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
				+ "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+ "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME and s.BACKOUT_TIME > b.INNER_LAST_DATE "
				+ "MINUS(SELECT  dh2.REPORT_ID,dh2.BANK_ID,"
				+ "dh2.DATA_DATE,dh2.COL_ID,dh2.ROW_ID FROM BEEHIVE_DATA_HISTORY dh2 "
				+ "INNER JOIN beehive_report_status s2 ON s2.report_id=dh2.report_id "
				+ "AND s2.ss_id=dh2.ss_id AND s2.data_date=dh2.data_date AND s2.bank_id=dh2.bank_id  "
				+ "INNER JOIN beehive_ti_banks b2 ON s2.ss_id=b2.ss_id AND s2.task_template_id=b2.task_template_id AND s2.data_date=b2.data_date AND s2.bank_id=b2.bank_id "
				+ "INNER JOIN BEEHIVE_COLUMN col2 ON dh2.COL_ID = col2.COL_ID AND col2.CALIBER_ID = ? "
				+ "INNER JOIN BEEHIVE_ROW ro2 ON dh2.ROW_ID = ro2.ROW_ID  AND ro2.CALIBER_ID = ? "
				+ "left join RD_${REPORT_ID} rd2 on dh2.data_date = rd2.ddate and dh2.bank_id = rd2.bankid and dh2.row_Id = rd2.rid "
				+ "where dh2.REPORT_ID = ? and dh2.DATA_DATE=? "
				+ "and dh2.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
				+ "and dh2.MODIFY_TIME < s2.BACKOUT_TIME and s2.BACKOUT_TIME > b2.INNER_LAST_DATE)";
		// ${tableName} is replaced by makeTruthString from the data map; the five column values
		// stay bind parameters.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) "
				+ "values (?,?,?,?,?)";
		Map<String,String> data = new HashMap<String, String>();
		data.put("tableName", tableName);
		// number of leaking reports per bank
		Map<Object, Integer> result = new HashMap<Object, Integer>();
		for(Object nrow : list ){
			row = (Map)nrow;
			// The date is stored in the row for checkArgs, and the row also supplies REPORT_ID to
			// the RD_${REPORT_ID} table name in checkSql.
			row.put("DATA_DATE", dataDate);
			// A zero entry is made first, so banks with no leaking report are still written with
			// V0 of 0.
			if(StringUtil.isEmpty(result.get(row.get("BANK_ID")))) result.put(String.valueOf(row.get("BANK_ID")), 0);
			// A row survives the MINUS only for a cell whose first history entry in this selection
			// comes after the back-out; a cell also edited before the back-out is removed.
			rows = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(checkSql,row), checkArgs(row)).size();
			// Counts reports, not cells: two candidates for a bank, both returning rows, give 2.
			if(rows>0) result.put(String.valueOf(row.get("BANK_ID")), result.get(String.valueOf(row.get("BANK_ID")))+1); 
		}
		// Inserts one row per bank key, the count as a string in V0.
		for(Entry<Object, Integer> entry :result.entrySet() ){
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, data), currentState, index_id,
					dataDate, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
	}

	/**
	 * Orders the sixteen bind values to match checkSql: column and row caliber, report, date and
	 * the bank four times for the trimming expression, then the same eight for the MINUS half.
	 */
	@SuppressWarnings("rawtypes")
	private static Object[] checkArgs(Map row) {
		String reportId = String.valueOf(row.get("REPORT_ID"));
		String caliberId = String.valueOf(row.get("CALIBER_ID"));
		String bankId = String.valueOf(row.get("BANK_ID"));
		String dataDate = String.valueOf(row.get("DATA_DATE"));
		return new Object[] { caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
				caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId };
	}

}
