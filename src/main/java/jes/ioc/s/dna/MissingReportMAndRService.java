/*
 * Counts, per object id, the monthly R1104 reports whose data changed both after and before a
 * backout on one data date, then inserts one row per object id into the index's data table. A bank
 * query lists report, object and caliber rows whose submitted status has a backout later than the
 * bank's inner last date. Each row runs a history query, and any returned row raises that object
 * id's count in countMap by one. A final loop inserts every count.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MissingReportMAndRService implements IIndexCalcService{

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	@Override
	public void calc(String indexId, String dataDate) {
		// The table name and a fill flag of Y in the index record override these defaults.
		String dataTable = "data_zb_data";
	    String indexStatus = "FINISH";
	      
	    DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(indexId);
	    if(!StringUtil.isNullValue(indexInfo.getTableName())){
	    	dataTable = indexInfo.getTableName();
	    }
	    if(StringUtil.isY(indexInfo.getFillFlag())){
	    	indexStatus = "FILL";
	    }
		
		// Only report rows whose caliber START_DATE and END_DATE strictly bracket the data date
		// are kept. BANK_ID is the object id, which matches a bank on its part before the first
		// '-'. For example, B02-1 and B02 both match bank B02 but remain separate keys. The WHERE
		// tests on s turn the left join into an inner one.
		String bankListSQL = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
			             + "FROM beehive_ti_reports i LEFT JOIN beehive_report_status s "
			             + "ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
			             + "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date "
			             + "AND s.bank_id = b.bank_id "
			             + " INNER JOIN BEEHIVE_CALIBER c "
			             + "on  i.REPORT_ID=c.REPORT_ID "
			             + "AND  i.data_date>c.START_DATE "
			             + " AND  i.data_date<c.END_DATE "
				         + " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
				         + "\tINNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id WHERE i.SS_ID ='R1104' "
			             + " AND r.report_freqence ='M' "
			             + " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) "
			             + " AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		
		// The data date binds i.DATA_DATE; the REPORT_ID, BANK_ID and CALIBER_ID aliases match the
		// history template's ${...} names.
		List<Map> bankList = (List) JdbcSupportDAO.getJdbcTemplate().queryForList(bankListSQL, new Object[]{dataDate});
		
		// changes after backout on a report that was also changed before the backout
		String historySQL = "SELECT dh.* "
   			 + "FROM BEEHIVE_DATA_HISTORY dh "
   			 + "INNER JOIN beehive_report_status s "
   			 + "ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
   			 + "INNER JOIN BEEHIVE_COLUMN col "
   			 + "ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' "
   			 + " INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
   			 + "INNER JOIN BEEHIVE_ROW ro "
   			 + "ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' "
   			 + "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
   			 + "where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE "
   			 + "and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) "
   			 + "and dh.MODIFY_TIME > s.BACKOUT_TIME "
   			 + "AND EXISTS"
   			 + "(SELECT dh.* "
   			 + "FROM BEEHIVE_DATA_HISTORY dh "
   			 + "INNER JOIN beehive_report_status s "
   			 + "ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
   			 + "INNER JOIN BEEHIVE_COLUMN col "
   			 + "ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' "
   			 + " INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id "
   			 + "INNER JOIN BEEHIVE_ROW ro "
   			 + "ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' "
   			 + "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
   			 + "where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE=? and s.BACKOUT_TIME > b2.INNER_LAST_DATE "
   			 + "and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) "
   			 + "and dh.MODIFY_TIME < s.BACKOUT_TIME)";	
		
		// Only the table name is a template name; the values are bound positionally.
		String countSQL = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
		
		// The insert template reads only tableName from this map; objectId and v0 are overwritten
		// for each key.
		Map<String, String> param = new HashMap<String, String>();
	    param.put("tableName", dataTable);
	    param.put("currentState", indexStatus);
	    param.put("indexId", indexId);
	    param.put("dataDate", dataDate);
	    
	    // Holds, per object id, how many of its report rows have changes on both sides of the
	    // backout.
	    Map<String, Integer> countMap = new HashMap<String, Integer>();
	    for(Map item : bankList){
	    	// Seeding 0 keeps an object id in the output even when no report qualifies.
	    	if(StringUtil.isEmpty(countMap.get(item.get("BANK_ID")))){
				countMap.put(String.valueOf(item.get("BANK_ID")), 0);
			}
	    	item.put("DATA_DATE", dataDate);
	    	// The data date is passed twice, once for the outer dh.DATA_DATE and once for the
	    	// EXISTS subquery's. Inside the subquery, dh and s are fresh aliases, so it links to
	    	// the outer query only through the same substituted report, caliber and object values.
	    	List historyInfo = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historySQL, item), new Object[]{dataDate, dataDate});
	    	if(historyInfo.size() > 0){
				// One is added per matching row. For example, two matching reports out of four
				// give 2, and one report under two calibers can count twice.
				countMap.put(String.valueOf(item.get("BANK_ID")), countMap.get(String.valueOf(item.get("BANK_ID")))+1);
			}
	    }

		// Runs one insert per object id in HashMap order, with the status in CURRENT_STEP and the
		// count in V0.
		Iterator iter = countMap.entrySet().iterator();
		while (iter.hasNext()) {
		    Map.Entry entry = (Map.Entry) iter.next();
		    param.put("objectId", String.valueOf(entry.getKey()));
		    param.put("v0", String.valueOf(entry.getValue()));
		    JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(countSQL, param), new Object[]{indexStatus, indexId, dataDate, String.valueOf(entry.getKey()), String.valueOf(entry.getValue())});
		}

	}

}
