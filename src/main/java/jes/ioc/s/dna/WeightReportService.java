package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 对撤回后又修改过数据的已提交报表，按机构累加报表的功能权重
 */
@Service
public class WeightReportService implements IIndexCalcService {

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	/**
	 * Sums the function weight of each qualifying report per configured object for one index and
	 * data date, then inserts one row per object. If no report qualifies, nothing is written.
	 */
	@Override
	public void calc(String indexId,String dataDate) {
		// These defaults apply unless the index record has a table name or a fill flag of Y.
		String targetTable = "data_zb_data";
		String currentState = "FINISH";
		
		DnaIndexInfo record=dnaIndexInfoService.selectById(indexId);
		
		if (!StringUtil.isNullValue(record.getTableName())) {
			targetTable = record.getTableName();
		}
		
		if(StringUtil.isY(record.getFillFlag())){
			currentState = "FILL";
		}
		
		
		// A bank matches the part of object_id before the first '-', or the whole id if there is
		// none, so object X-2 pairs with bank X. The caliber must be valid strictly between
		// START_DATE and END_DATE. The SS_ID and frequency subqueries compare bank_id to the whole
		// object_id.
		String reportReliabilityString="SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i LEFT JOIN beehive_report_status s ON s.report_id=i.report_id " +
                "AND s.ss_id=i.ss_id " +
                "AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id " +
                "AND i.data_date=b.data_date AND s.bank_id = b.bank_id  INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  INNER JOIN jxkh_object_config o " +
                "ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"+
			"\tINNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "+
			"WHERE i.SS_ID in (SELECT r.ss_id from BEEHIVE_TI_BANKS b INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.ss_id) "+
			"AND r.report_freqence in (SELECT r.report_freqence from BEEHIVE_TI_BANKS b  INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.report_freqence) "+
                "AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		List<Map<String, Object>> data = JdbcSupportDAO.getJdbcTemplate().queryForList(reportReliabilityString, dataDate);
				
		// A report counts only if its history for this caliber and bank changed after BACKOUT_TIME
		// and, through EXISTS, also before it. A change exactly at BACKOUT_TIME counts as neither.
		String filterString = "SELECT dh.* FROM " +
                "BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id " +
                "AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID" +
                " AND col.CALIBER_ID = ?  INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id " +
                "AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  " +
                "AND ro.CALIBER_ID = ? left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid " +
                "and dh.row_Id = rd.rid where dh.REPORT_ID = ? and dh.DATA_DATE=? " +
                "and s.BACKOUT_TIME > b.INNER_LAST_DATE " +
                "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
                "and dh.MODIFY_TIME > s.BACKOUT_TIME " +
                "AND EXISTS(" +
                "SELECT dh.* FROM " +
                "BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id " +
                "AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID" +
                " AND col.CALIBER_ID = ?  INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id " +
                "AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  " +
                "AND ro.CALIBER_ID = ? left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid " +
                "and dh.row_Id = rd.rid where dh.REPORT_ID = ? and dh.DATA_DATE=? " +
                "and s.BACKOUT_TIME > b2.INNER_LAST_DATE " +
                "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
                "and dh.MODIFY_TIME < s.BACKOUT_TIME)";
		
		
		
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values " +
                "(?,?,?,?,?)";
		
		String weightSql="select object_id,report_id,function_weight from jxkh_object_config where object_id=? and report_id=?";
		
		
		Map<String, Object> conditionMap = new HashMap<String, Object>();
		conditionMap.put("tableName", targetTable);
		conditionMap.put("currentState",currentState);
		conditionMap.put("indexId", indexId);
		conditionMap.put("dataDate",dataDate);
		
		// Totals are keyed by the full object id, so add up separately even though
		// both match bank X.
		Map<String, Object> resultMap=new HashMap<String,Object>();
		
		for (Map<String, Object> row : data) {
			row.put("DATA_DATE", dataDate);
			// The row supplies REPORT_ID for the ${REPORT_ID} placeholder, so each report joins
			// its own RD_ table.
			String fullFilterString = StringUtil.makeTruthString(filterString, row);
			String caliberId = String.valueOf(row.get("CALIBER_ID"));
			String reportId = String.valueOf(row.get("REPORT_ID"));
			String bankId = String.valueOf(row.get("BANK_ID"));
			// The sixteen values follow placeholder order, outer query first and then EXISTS. Each
			// half takes the caliber twice, then report and date, then the object id four times
			// for the prefix expression.
			Object[] filterArgs = new Object[] { caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
					caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId };
			List<Map<String, Object>> filterData = JdbcSupportDAO.getJdbcTemplate().queryForList(fullFilterString, filterArgs);

			if (filterData.size() > 0) {
				// queryForMap needs exactly one config row for this object and report. Zero or
				// several rows throw and end the run.
				Map<String,Object> weightMap=JdbcSupportDAO.getJdbcTemplate().queryForMap(weightSql, bankId, reportId);
				
				//对未填权重的表不进行计算也不进行其他保存值
				if(StringUtil.isEmpty(weightMap.get("FUNCTION_WEIGHT"))){
					
				}else if(StringUtil.isEmpty(resultMap.get(row.get("BANK_ID")))){
					// The first weight must be a whole number, because Integer.parseInt rejects
					// values such as 1.5.
					resultMap.put(String.valueOf(row.get("BANK_ID")), Integer.parseInt((weightMap.get("FUNCTION_WEIGHT")).toString()));
					
				}else{
					// Later weights are added as BigDecimal and cut back to int, so 3 plus 1.5
					// stores 4.
					BigDecimal sum = (new BigDecimal(((Integer) resultMap.get(row.get("BANK_ID"))).toString()).add(new BigDecimal(weightMap.get("FUNCTION_WEIGHT").toString())));
					resultMap.put(String.valueOf(row.get("BANK_ID")), sum.intValue());
				}
			}
		}

		Iterator it = resultMap.entrySet().iterator();
		while(it.hasNext()){
			
			Map.Entry pairs = (Map.Entry) it.next();
			conditionMap.put("objectId", pairs.getKey());
			conditionMap.put("v0",String.valueOf(pairs.getValue()));
			// CURRENT_STEP gets FINISH or FILL and V0 gets the total as text. ${tableName} is
			// filled from conditionMap.
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, conditionMap), currentState, indexId,
					dataDate, String.valueOf(pairs.getKey()), String.valueOf(pairs.getValue()));
		}
	}

}
