/*
 * Produces a per-bank 0/1 value for an index and date, covering quarterly ('Q') reports of system
 * 'R1104' that were submitted and backed out after the bank's inner last date. Settings from the
 * index record choose where rows go, which step value they carry and how far back the previous
 * period lies. Report, bank and caliber rows from the first query each drive a history lookup
 * spanning both periods. Banks with a hit get 1, all others 0, and each bank is written once.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContinuousErrorReportQAndRService implements IIndexCalcService{

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void calc(String indexId, String dataDate) {
		// The index record may override the default table; a Y fill flag switches the step from
		// FINISH to FILL.
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if(!StringUtil.isNullValue(info.getTableName())){
			tableName = info.getTableName();
		}
		if(StringUtil.isY(info.getFillFlag())){
			currentState = "FILL";
		}
		// The date one frequency step back, bound into the EXISTS subquery so a hit needs edits in
		// the previous period as well.
		String preDataDate = Frequence.getInstance(dataDate,FrequenceType.getTypeByString(info.getFreq())).prev().getDataDate();
		//是要判断每个机构是上报还是出错
		//每个机构只要有一个科目错误则判定为错误
		String bankSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i LEFT JOIN beehive_report_status s ON s.report_id=i.report_id "+
			"AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " + 
			"INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND b.bank_id=s.bank_id " +
			"INNER JOIN BEEHIVE_CALIBER c on "+
			" i.REPORT_ID=c.REPORT_ID AND "+
			" i.data_date>c.START_DATE "+
			" AND "+
			" i.data_date<c.END_DATE "+
			" INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then "+
			" instr(o.object_id,'-')-1 else length(o.object_id) end))"+	
			"	INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id WHERE i.SS_ID = 'R1104' "+
			" AND r.report_freqence = 'Q' "+
			" AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		// Lists submitted reports with a caliber whose START_DATE and END_DATE strictly enclose
		// the date. object_id is matched by its prefix before '-': for 'C3-10', instr returns 3
		// and substr(…,0,2) gives 'C3'. Without a '-' the whole id is used, so one bank may come
		// back more than once.
		List banks = JdbcSupportDAO.getJdbcTemplate().queryForList(bankSql, new Object[]{dataDate});
		// A row counts only when history modified after the backout time exists for the current
		// date and, through EXISTS, for the previous date as well; ${REPORT_ID} is swapped in from
		// the row map to pick the RD_ table.
		String sql = "SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh "
				+"INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+"INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
				+"INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID "
				+"AND col.CALIBER_ID = ? "
				+"INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+"left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+"WHERE dh.REPORT_ID = ? "
				+"and dh.DATA_DATE=? "
				+"and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then "
				+" instr(?,'-')-1 else length(?) end)) "
				+"and s.BACKOUT_TIME > b.INNER_LAST_DATE  "
				+"and dh.MODIFY_TIME > s.BACKOUT_TIME "
				+"AND EXISTS("
				+"SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh "
				+"INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+"INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID "
				+"AND col.CALIBER_ID = ? "
				+"INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
				+"INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+"left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+"WHERE dh.REPORT_ID = ? "
				+"and dh.DATA_DATE=? "
				+"and s.BACKOUT_TIME > b.INNER_LAST_DATE  "
				+"and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then "
				+" instr(?,'-')-1 else length(?) end)) "
				+"and dh.MODIFY_TIME > s.BACKOUT_TIME)";
		// ${tableName} is substituted from params because it cannot be passed as a bind value.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values "
				+"(?,?,?,?,?)";
		Map params = new HashMap();
		params.put("tableName",tableName);
		// Per-bank flags keyed by full object_id text: 0 once seen, 1 after any hit.
		Map bankM = new HashMap();
		for(Map m : (List<Map>) banks){
			m.put("PRE_DATA_DATE",preDataDate);
			// Seeding only an absent key stops a later row of the same bank from clearing a 1.
			if(StringUtil.isEmpty(bankM.get(m.get("BANK_ID"))))
				bankM.put(String.valueOf(m.get("BANK_ID")), 0);
			//1. 每个机构走下面的逻辑需要判断二遍，因为可能一个机构有多个科目
			//是所有历史数据不为空则标记为1
			m.put("DATA_DATE", dataDate);
			Object caliberId = m.get("CALIBER_ID");
			Object reportId = m.get("REPORT_ID");
			Object bankId = m.get("BANK_ID");
			// Sixteen positional values: caliber twice, report, dataDate and bank four times for
			// the outer query, then the same eight with preDataDate for the subquery; changing
			// either SQL text means changing this order.
			List lm = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(sql,m), new Object[]{
					caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
					caliberId, caliberId, reportId, preDataDate, bankId, bankId, bankId, bankId});
			if(lm.size()>0){
				bankM.put(String.valueOf(m.get("BANK_ID")), 1);
			}
		}
		// One insert per bank, V0 holding "0" or "1" as text.
		for(Map.Entry<String, Integer> e:(Set<Map.Entry<String, Integer>>) bankM.entrySet()){
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql,params), new Object[]{
					currentState, indexId, dataDate, e.getKey(), String.valueOf(e.getValue())});
		}		
	}
}
