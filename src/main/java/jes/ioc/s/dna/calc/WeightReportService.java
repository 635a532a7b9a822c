/*
 * Sums, per bank object, the function weights of submitted reports that were changed during the
 * period after earlier data already existed, and writes each sum as the index value for the given
 * date. calc first selects report, bank and caliber rows for the date. For each row it then runs a
 * history query that needs modifications made after the backout time together with older ones made
 * before it. Rows that pass look up the function weight in the object configuration and add it
 * into bankWeightMap. One row per bank is finally inserted into the target table.
 */
package jes.ioc.s.dna.calc;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.IIndexCalcService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能权重报表统计
 * SQL条件
 * 1.已提交状态
 * 2.本期间存在更新修改记录
 * 按机构累加报表的功能权重
 */
@Deprecated
@Service
public class WeightReportService implements IIndexCalcService {
		
		@Autowired
		private DnaIndexInfoService dnaIndexInfoService;


	@Override
		public void calc(String indexId, String date) {
			// Target table and step are chosen as in ReportBelatedly: the definition's table name
			// if set, and FILL instead of FINISH for fill-flagged indexes.
			String tableName = "data_zb_data";
			String currentState = "FINISH";
			DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(indexId);
			if(!StringUtil.isNullValue(dnaIndexInfo.getTableName())){
				tableName = dnaIndexInfo.getTableName();
			}
			if(StringUtil.isY(dnaIndexInfo.getFillFlag())){
				currentState = "FILL";
			}

			// Picks submitted reports for the date whose backout time is later than the bank's
			// inner last date and whose caliber validity strictly surrounds the date. The object
			// id prefix before '-' must equal the bank id, and BANK_ID returns the full object id.
			String sql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
					+ "FROM beehive_ti_reports i "
					+ "LEFT JOIN beehive_report_status s "
					+ "ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
					+ "INNER JOIN beehive_ti_banks b "
					+ "ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id "
					+ " INNER JOIN BEEHIVE_CALIBER c "
					+ "on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE "
					+ " INNER JOIN jxkh_object_config o "
					+ "ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t"
					+ "INNER JOIN BEEHIVE_REPORT r "
					+ "ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
					+ "WHERE i.SS_ID in (SELECT r.ss_id from BEEHIVE_TI_BANKS b INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.ss_id) "
					+ "AND r.report_freqence in (SELECT r.report_freqence from BEEHIVE_TI_BANKS b  INNER  JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  INNER  JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.report_freqence) "
					+ "AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  "
					+ "AND (s.INPUT_STATUS = 'SUBMITED') "
					+ "AND i.DATA_DATE = ?";
			// The date is bound exactly as given, not converted to a period data date.
			List<Map<String,Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, date);
			
			//本期间存在修改，且修改前已有数据的历史记录
			String beehiveDataHistory = "SELECT dh.* "
					+ "FROM BEEHIVE_DATA_HISTORY dh " 
					+ "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
					+ "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "
					+ " INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
					+ "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
					+ "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
					+ "where dh.REPORT_ID = ?"
					+ " and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE "
					+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 "
					+ "then  instr(?,'-')-1 else length(?) end)) " //本表期间被修改的
					+ "and dh.MODIFY_TIME > s.BACKOUT_TIME " 
					+ "AND EXISTS"
					+ "(SELECT dh.* "
					+ "FROM BEEHIVE_DATA_HISTORY dh " 
					+ "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
					+ "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "
					+ " INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id "
					+ "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
					+ "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
					+ "where dh.REPORT_ID = ?"
					+ " and dh.DATA_DATE=? and s.BACKOUT_TIME > b2.INNER_LAST_DATE "
					+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 "
					+ "then  instr(?,'-')-1 else length(?) end)) " //数据更新时间 小于本期上报时间
					+ "and dh.MODIFY_TIME < s.BACKOUT_TIME" 
					+ ")";
			String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
			String sql2 = "select object_id,report_id,function_weight from jxkh_object_config where object_id=? and report_id=?";
			
			// These params fill ${tableName} and supply the insert values; objectId and v0 are
			// overwritten for each bank.
			Map<String,Object> params = new HashMap<>();
			params.put("tableName", tableName);
			params.put("currentState", currentState);
			params.put("indexId", indexId);
			params.put("dataDate", date);
			Map<String,Integer> bankWeightMap = new HashMap<>();
			for (Map<String, Object> row : rows) {
				row.put("DATA_DATE", date);//本期报数据时间
				String caliberId = String.valueOf(row.get("CALIBER_ID"));
				String reportId = String.valueOf(row.get("REPORT_ID"));
				String bankId = String.valueOf(row.get("BANK_ID"));
				String dataDate = String.valueOf(row.get("DATA_DATE"));
				// Sixteen arguments in placeholder order: caliber twice, report, data date and
				// bank id four times for the outer query, then the same eight for the EXISTS
				// subquery.
				Object[] historyArgs = new Object[]{
						caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
						caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId};
				// The row doubles as the substitution map, so ${REPORT_ID} becomes RD_ followed by
				// the row's report id.
				List<Map<String, Object>> historyRows = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(beehiveDataHistory, row), historyArgs);
				// Rows with no qualifying history add no weight.
				if(historyRows.isEmpty()) continue;
				
				
				// queryForMap expects exactly one config row per bank and report, and Spring
				// throws otherwise.
				Map<String, Object> weightMap = JdbcSupportDAO.getJdbcTemplate().queryForMap(sql2, bankId, reportId);
				if(StringUtil.isEmpty(weightMap.get("FUNCTION_WEIGHT")))continue;//空值忽略
				
				// The first weight for a bank is stored as is; later ones are added through
				// BigDecimal and truncated by intValue, e.g. 3 then 5 gives 8.
				if(StringUtil.isEmpty(bankWeightMap.get(row.get("BANK_ID")))){
					bankWeightMap.put(String.valueOf(row.get("BANK_ID")), Integer.parseInt(weightMap.get("FUNCTION_WEIGHT").toString()));
				}else{
					BigDecimal bankWeight = new BigDecimal(bankWeightMap.get(row.get("BANK_ID")).toString());
					BigDecimal weight = new BigDecimal(weightMap.get("FUNCTION_WEIGHT").toString());
					BigDecimal add = bankWeight.add(weight);
					bankWeightMap.put(String.valueOf(row.get("BANK_ID")),add.intValue());
				}
			}
			
			// Only banks that gained a weight get a row, and the index id is written without a
			// category suffix.
			for (Map.Entry<String, Integer> map: bankWeightMap.entrySet()) {
				params.put("objectId", map.getKey());
				params.put("v0", String.valueOf(map.getValue()));
				JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, params),
						params.get("currentState"), params.get("indexId"), params.get("dataDate"), params.get("objectId"), params.get("v0"));
			}
	}

}
