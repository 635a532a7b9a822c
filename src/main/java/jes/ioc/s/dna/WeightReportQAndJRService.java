/*
 * Builds a per-object weight total for one index and data date, using quarterly (frequency Q)
 * reports of system JRTJ that were submitted and backed out after the bank's INNER_LAST_DATE.
 * Report, object and caliber triples are listed first. Each triple is then kept only if its report
 * history shows edits on both sides of the backout time. The object's FUNCTION_WEIGHT for each
 * kept report is summed per object. Each total becomes one inserted row in the index's result
 * table.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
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
public class WeightReportQAndJRService implements IIndexCalcService{
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	@Override
	public void calc(String indexId, String dataDate) {
		// Default result table, replaced at the next check when the index has its own table name
		// configured.
		String tableName="data_zb_data";
		String currentState="FINISH";
		DnaIndexInfo indexInfo=dnaIndexInfoService.selectById(indexId);
		if(!StringUtil.isNullValue(indexInfo.getTableName())){
			tableName=indexInfo.getTableName();
		}
		if(StringUtil.isY(indexInfo.getFillFlag())){
			currentState="FILL";
		}
		
		//Q接报，修正调整
		String sql0="SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
				+ "FROM beehive_ti_reports i "
				+ "LEFT JOIN beehive_report_status s "
				+ "ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
				+ "INNER JOIN beehive_ti_banks b "
				+ "ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id "
				+ " INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE "
				+ " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id "
				+ "and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then "
				+ " instr(o.object_id,'-')-1 else length(o.object_id) end))"
				+ "	INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
				+ "WHERE i.SS_ID ='JRTJ' AND r.report_freqence ='Q' AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') "
				+ "AND i.DATA_DATE = ?";
		// Each row gives REPORT_ID, CALIBER_ID and BANK_ID, the last being the full object_id.
		// Objects join to banks by their id up to the first dash, or the whole id when there is
		// none, so "B7-1" and "B7" both match bank "B7".
		List<Map<String, Object>> rows0=JdbcSupportDAO.getJdbcTemplate().queryForList(sql0, dataDate);
		
		
		
		// This is a template: the ${...} placeholders come from the current rows0 row, and both ?
		// markers take the data date. A hit means some history cell changed after the backout
		// time, and the EXISTS part also found one changed before it, for the same report, bank
		// and caliber.
		String hisSql="SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh"
				+ " INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id"
				+ " INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' "
				+ " INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id"
				+ " INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}'"
				+ " left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid"
				+" where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE=?"
				+" and s.BACKOUT_TIME > b.INNER_LAST_DATE"
				+" and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then "
				+" instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) and dh.MODIFY_TIME > s.BACKOUT_TIME"
				+ " AND EXISTS("
				+ "SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh"
				+ " INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id"
				+ " INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' "
				+ " INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id"
				+ " INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}'"
				+ " left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid"
				+" where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE=?"
				+" and s.BACKOUT_TIME > b2.INNER_LAST_DATE"
				+" and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then "
				+" instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) and dh.MODIFY_TIME < s.BACKOUT_TIME"
				+ ")";
		
		// ${tableName} is resolved from params at insert time; the five ? values are bound per
		// object.
		String insertSql="INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) "
				+ "values (?,?,?,?,?)";
		
		String wSql="select object_id,report_id,function_weight from jxkh_object_config "
				+ "where object_id=? and report_id=?";
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("tableName", tableName);
		params.put("currentState", currentState);
		params.put("indexId", indexId);
		params.put("dataDate", dataDate);
		
		
		Map<String,Object> mm=new HashMap<String,Object>();
		
		for(Map<String,Object> row:rows0){
			// Puts the data date into the row map that drives template substitution; the history
			// template itself takes the date through its ? parameters.
			row.put("DATA_DATE", dataDate);

			String hisSql2=StringUtil.makeTruthString(hisSql, row);
			List<Map<String,Object>> rows2= JdbcSupportDAO.getJdbcTemplate().queryForList(hisSql2, dataDate, dataDate);
			// Only whether qualifying history exists matters; the returned rows are not read.
			if(rows2.size()>0){
				Map<String,Object> rows3=JdbcSupportDAO.getJdbcTemplate().queryForMap(wSql, row.get("BANK_ID"), row.get("REPORT_ID"));
				if(!StringUtil.isEmpty(rows3.get("FUNCTION_WEIGHT"))){
					if(StringUtil.isEmpty(mm.get(row.get("BANK_ID")))){
						// The first weight seen for an object must parse as a whole number, or
						// Integer.parseInt throws.
						mm.put(String.valueOf(row.get("BANK_ID")),Integer.parseInt(rows3.get("FUNCTION_WEIGHT").toString()));
					}else{
						BigDecimal nu1=new BigDecimal(((Integer)mm.get(row.get("BANK_ID"))).toString());
						BigDecimal nu2=new BigDecimal(rows3.get("FUNCTION_WEIGHT").toString());
						BigDecimal nu12=nu1.add(nu2);
						mm.put(String.valueOf(row.get("BANK_ID")), nu12.intValue());
					}
				}
				
			}
		}
		// One insert per object accumulated in mm, in HashMap order. No rows are written when no
		// report qualifies or every weight is blank.
		for (Entry<String, Object> entry : mm.entrySet()) {
			String insertSql2=StringUtil.makeTruthString(insertSql, params);
			JdbcSupportDAO.getJdbcTemplate().update(insertSql2, currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()));
		}
		
	}

}
