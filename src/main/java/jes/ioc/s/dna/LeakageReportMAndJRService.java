/*
 * Computes a retention index: for each bank, how many of its submitted monthly JRTJ reports for
 * the date still carry data changes made after the report was backed out. The first query lists
 * report, bank object and caliber rows. For each row a second query, specialised with that
 * report's RD_ table, compares the modification history, and a non-empty result counts one report.
 * Finally one row per bank, zeros included, is inserted into the index's table with the count as
 * V0.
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
 * 留存（通过个数计算）
 */
@Service
public class LeakageReportMAndJRService implements IIndexCalcService {
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	public void calc(String dnaIndexId, String currentDate) {
		String allReportMSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
			+ "FROM beehive_ti_reports i "
			+ "\tLEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
			+ "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id "
			+ "INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE "
			+ " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
			+ "\tINNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
			+ "WHERE i.SS_ID = 'JRTJ' " //todo 暂时只考虑统计类的
			+ " AND r.report_freqence = 'M' "
			+ " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) "
			+ " AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		// Each row carries REPORT_ID, BANK_ID (the object ID, which may have a suffix after a '-')
		// and CALIBER_ID, only for reports backed out after the bank's INNER_LAST_DATE.
		List<Map<String,Object>> datas = JdbcSupportDAO.getJdbcTemplate().queryForList(allReportMSql, currentDate); 

		//当月各报表表各指标修改的留存情况
		String SQL = "SELECT dh.REPORT_ID,dh.BANK_ID,dh.DATA_DATE,dh.COL_ID,dh.ROW_ID "
				+ "FROM BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
				+ "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+ "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME and s.BACKOUT_TIME > b.INNER_LAST_DATE "
				+ "MINUS"
				+ "(SELECT  dh2.REPORT_ID,dh2.BANK_ID,dh2.DATA_DATE,dh2.COL_ID,dh2.ROW_ID "
					+ "FROM BEEHIVE_DATA_HISTORY dh2 INNER JOIN beehive_report_status s2 ON s2.report_id=dh2.report_id AND s2.ss_id=dh2.ss_id AND s2.data_date=dh2.data_date AND s2.bank_id=dh2.bank_id "
					+ " INNER JOIN beehive_ti_banks b2 ON s2.ss_id=b2.ss_id AND s2.task_template_id=b2.task_template_id AND s2.data_date=b2.data_date AND s2.bank_id=b2.bank_id "
					+ "INNER JOIN BEEHIVE_COLUMN col2 ON dh2.COL_ID = col2.COL_ID AND col2.CALIBER_ID = ? "
					+ "INNER JOIN BEEHIVE_ROW ro2 ON dh2.ROW_ID = ro2.ROW_ID  AND ro2.CALIBER_ID = ? "
					+ "left join RD_${REPORT_ID} rd2 on dh2.data_date = rd2.ddate and dh2.bank_id = rd2.bankid and dh2.row_Id = rd2.rid "
					+ "where dh2.REPORT_ID = ? and dh2.DATA_DATE=? and dh2.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
					+ "and dh2.MODIFY_TIME < s2.BACKOUT_TIME and s2.BACKOUT_TIME > b2.INNER_LAST_DATE"
				+ ")";

		String tableName = "data_zb_data";
		String step = "FINISH";
		DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(dnaIndexId);
		if(!StringUtil.isNullValue(dnaIndexInfo.getTableName())) {
			tableName = dnaIndexInfo.getTableName();
		}
		if(StringUtil.isY(dnaIndexInfo.getFillFlag())) {
			step = "FILL";
		}
		String instertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
		Map<String,String> map = new HashMap<String,String>();
		map.put("tableName", tableName);
		
		Map<String,Integer> result = new HashMap<String,Integer>();
		for(Map m : datas){
			// The row map also serves as the substitution source for ${REPORT_ID} in SQL.
			m.put("DATA_DATE",currentDate);
			
			// A bank's count starts at 0 the first time it appears, so banks with no retained
			// changes still get a row.
			if(StringUtil.isEmpty(result.get(m.get("BANK_ID")))) {
				result.put(String.valueOf(m.get("BANK_ID")), 0);
			}
			
			Object caliberId = m.get("CALIBER_ID");
			Object reportId = m.get("REPORT_ID");
			Object bankId = m.get("BANK_ID");
			// Sixteen parameters in two identical blocks of eight: column caliber, row caliber,
			// report, date, then the bank ID four times because the trimming expression uses it
			// four times, e.g. B001-2 is compared as B001.
			List<Map<String, Object>> j = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(SQL, m),
					caliberId, caliberId, reportId, currentDate, bankId, bankId, bankId, bankId,
					caliberId, caliberId, reportId, currentDate, bankId, bankId, bankId, bankId);
			if(j.size()>0){ //当月该机构有留存的
				// Adds one per report with retained changes, so a bank with three reports, two of
				// which return rows, gets 2.
				result.put(String.valueOf(m.get("BANK_ID")), result.get(String.valueOf(m.get("BANK_ID"))).intValue()+1);
			}
		}
		for(Map.Entry<String, Integer> ent : result.entrySet()) {
			//留存
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(instertSql, map),
					step, dnaIndexId, currentDate, ent.getKey(), String.valueOf(ent.getValue()));
		}
	}
}
