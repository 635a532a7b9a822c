/*
 * Counts, for each reporting object, the JRTJ yearly report-and-caliber combinations that were
 * sent back and resubmitted for the data date with cells changed only after the send-back, and
 * saves each count as an index value. calc reads the index record for the table and step marker,
 * then lists resubmitted rows with a fixed system and frequency filter. It then runs a
 * set-difference query per row and finally inserts one row per object.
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
 * 特殊指标服务实现类，金融统计（JRTJ）年报漏报统计
 *
 */
@Service
public class LeakageReportYAndJRService implements IIndexCalcService {

	/**
	 * Provides the index record whose table name and fill flag steer the insert.
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	/**
	 * 实现计算指标的接口
	 */
	@Override
	public void calc(String indexId, String dataDate) {
		// 表名
		String tableName = "data_zb_data";
		// Becomes FILL only when the index fill flag is Y; otherwise rows are marked FINISH.
		String currentState = "FINISH";
		// 指标数据
		DnaIndexInfo dnaIndex = dnaIndexInfoService.selectById(indexId);
		// 表名
		if (!StringUtil.isNullValue(dnaIndex.getTableName())) {
			tableName = dnaIndex.getTableName();
		}
		// 填补或是完成
		if (StringUtil.isY(dnaIndex.getFillFlag())) {
			currentState = "FILL";
		}

		//获取数据的sql
		String sql0 = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i "
				+ "	LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
				+ "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id "
				+ "INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  "
				+ "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
				+ "	INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id WHERE i.SS_ID ='JRTJ' "
				+ " AND r.report_freqence ='Y' "
				+ " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		
		// 查询回退后重新提交的报表、机构及口径
		List<Map<String, Object>> list0 = JdbcSupportDAO.getJdbcTemplate().queryForList(sql0, dataDate);
		

		// 查询回退后修改过的数据的SQL
		String sql = "SELECT dh.REPORT_ID,dh.BANK_ID,dh.DATA_DATE,dh.COL_ID,dh.ROW_ID FROM BEEHIVE_DATA_HISTORY dh "
				+ "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
				+ "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+ "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "where dh.REPORT_ID = ? and dh.DATA_DATE=? "
				+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
				+ "and dh.MODIFY_TIME > s.BACKOUT_TIME and s.BACKOUT_TIME > b.INNER_LAST_DATE "
				+ "MINUS(SELECT  dh2.REPORT_ID,dh2.BANK_ID,dh2.DATA_DATE,dh2.COL_ID,dh2.ROW_ID FROM BEEHIVE_DATA_HISTORY dh2 "
				+ "INNER JOIN beehive_report_status s2 ON s2.report_id=dh2.report_id AND s2.ss_id=dh2.ss_id AND s2.data_date=dh2.data_date AND s2.bank_id=dh2.bank_id  "
				+ "INNER JOIN beehive_ti_banks b2 ON s2.ss_id=b2.ss_id AND s2.task_template_id=b2.task_template_id AND s2.data_date=b2.data_date AND s2.bank_id=b2.bank_id "
				+ "INNER JOIN BEEHIVE_COLUMN col2 ON dh2.COL_ID = col2.COL_ID AND col2.CALIBER_ID = ? "
				+ "INNER JOIN BEEHIVE_ROW ro2 ON dh2.ROW_ID = ro2.ROW_ID  AND ro2.CALIBER_ID = ? "
				+ "left join RD_${REPORT_ID} rd2 on dh2.data_date = rd2.ddate and dh2.bank_id = rd2.bankid and dh2.row_Id = rd2.rid "
				+ "where dh2.REPORT_ID = ? and dh2.DATA_DATE=? "
				+ "and dh2.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
				+ "and dh2.MODIFY_TIME < s2.BACKOUT_TIME and s2.BACKOUT_TIME > b2.INNER_LAST_DATE)";
		
		
		// The table name is spliced in through ${tableName} because it cannot be bound; the values
		// follow the column order.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) "
				+ "values (?,?,?,?,?)";
		
		// The fixed entries stay for the whole run, while objectId and v0 are replaced for every
		// saved object.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tableName", tableName);
		params.put("currentState", currentState);
		params.put("indexId", indexId);
		params.put("dataDate", dataDate);
		
		// Holds the running count for each object id; HashMap iteration leaves the insert order
		// unspecified.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		// Rows come only from system JRTJ with frequency Y, with status SUBMITED, with a send-back
		// later than INNER_LAST_DATE, and with a caliber whose start and end strictly bracket the
		// data date.
		for (Map<String, Object> map : list0) {
			// The date joins the row map so that the same map can serve as the placeholder source
			// for the history query.
			map.put("DATA_DATE", dataDate);
			
			// Starts each newly seen object at 0, so unchanged objects still get a row with V0 of
			// 0.
			if(StringUtil.isEmpty(resultMap.get(map.get("BANK_ID")))) {
				resultMap.put(String.valueOf(map.get("BANK_ID")), 0);
			}
			
			String caliberId = String.valueOf(map.get("CALIBER_ID"));
			String reportId = String.valueOf(map.get("REPORT_ID"));
			String bankId = String.valueOf(map.get("BANK_ID"));
			// Binds caliber twice, report, date and the object id four times, and then repeats
			// that set for the MINUS half. The object id is cut at its first hyphen to match
			// BANK_ID, so X9-1 becomes X9. The query returns cells modified after the send-back
			// that have no history modified before it.
			if(JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(sql, map),
					caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
					caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId).size() > 0) {
				// Adds at most one per combination, whatever the number of changed cells; two
				// changed combinations out of four give 2.
				resultMap.put(String.valueOf(map.get("BANK_ID")), Integer.class.cast(resultMap.get(String.valueOf(map.get("BANK_ID")))) + 1);
			}
		}
		
		// 对每个机构保存
		for (Map.Entry<String, Object> ent : resultMap.entrySet()) {
			
			params.put("objectId", ent.getKey());
			params.put("v0", String.valueOf(ent.getValue()));
			
			// Writes one row per object, with the count as text in V0 and the full object id as
			// OBJECT_ID.
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, params),
					currentState, indexId, dataDate, ent.getKey(), String.valueOf(ent.getValue()));
			
		}

	}
}
