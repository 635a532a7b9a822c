/*
 * Computes a monthly function-weight index for the JRTJ subsystem on one data date. It finds
 * submitted monthly reports with their bank objects and calibers, then keeps each pair whose
 * history has rows modified after the backout time where earlier rows also exist. For the pairs
 * kept, it sums the configured function weights per bank object and inserts one row per object.
 * The target table and step come from the index config, defaulting to data_zb_data and FINISH. The
 * SQL templates use ${NAME} placeholders that StringUtil.makeTruthString fills from the map passed
 * to it.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按月报表职能权重指标计算
 * 
 *
 */
@Service
public class WeightReportMAndJRService implements IIndexCalcService {

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	@Override
	public void calc(String indexId, String dataDate) {
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		// A missing index config gives a null dnaIndexInfo, and the next line throws.
		DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(indexId);
		if(!StringUtil.isNullValue(dnaIndexInfo.getTableName())){
			tableName = dnaIndexInfo.getTableName();
		}
		// A fill flag of Y writes rows with step FILL instead of FINISH.
		if(StringUtil.isY(dnaIndexInfo.getFillFlag())){
			currentState = "FILL";
		}
		// 先查找已提交的月报表
		String sql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
				+ "FROM beehive_ti_reports i LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id  "
				+ "INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  " 
				+ "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
				+ "\tINNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
				+ "WHERE i.SS_ID ='JRTJ' AND r.report_freqence ='M' AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) "
				+ " AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";

		// Each row carries REPORT_ID, BANK_ID and CALIBER_ID, which fill the later templates. The
		// bank match cuts object_id at the first '-', so object 001-A matches bank 001.
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, dataDate);

		//数据修正校验结果
		String checkSql="SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}'  "
		+"INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE='${DATA_DATE}' and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) and dh.MODIFY_TIME > s.BACKOUT_TIME "
		+"AND EXISTS(SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}'  "
		+"INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE='${DATA_DATE}' and s.BACKOUT_TIME > b2.INNER_LAST_DATE and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) and dh.MODIFY_TIME < s.BACKOUT_TIME)";
		//指标结果插入语句
		String sqlTemp = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values ('${currentState}','${indexId}','${dataDate}','${objectId}','${v0}')";
		String sqlForWeight = "select object_id,report_id,function_weight from jxkh_object_config where object_id='${BANK_ID}' and report_id='${REPORT_ID}'";
		
		// Shared placeholder map for the insert template; objectId and v0 are overwritten for each
		// entry.
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("tableName", tableName);
		tempMap.put("currentState", currentState);
		tempMap.put("indexId", indexId);
		tempMap.put("dataDate", dataDate);
		Map<Object, Integer> listForWeightMap = new HashMap<Object, Integer>();
		for(Map<String ,Object> subMap:list){
			// DATA_DATE is added to the row so that the ${DATA_DATE} placeholders in checkSql are
			// filled.
			subMap.put("DATA_DATE", dataDate);
			//查询修正校验数据
			List<Map<String,Object>> checkList=JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(checkSql, subMap));
			// Pairs with no qualifying corrected history are skipped.
			if(checkList.size()<=0){
					continue;
			}
			//取各填报机构权重
			Map<String,Object> listForWeight = JdbcSupportDAO.getJdbcTemplate().queryForMap(StringUtil.makeTruthString(sqlForWeight, subMap));//查职能权重配置表
			if(!StringUtil.isEmpty(listForWeight.get("FUNCTION_WEIGHT"))){
				// The first weight for a bank object is stored as is; later ones are added through
				// BigDecimal and truncated to int, so weights 3 and 5 for 001-A give 8.
				if(StringUtil.isEmpty(listForWeightMap.get(subMap.get("BANK_ID")))){
					listForWeightMap.put(String.valueOf(subMap.get("BANK_ID")), Integer.parseInt(listForWeight.get("FUNCTION_WEIGHT").toString()));
				}else{
					BigDecimal largeNumForWeight = new BigDecimal(listForWeightMap.get(subMap.get("BANK_ID")).toString()).add(new BigDecimal(listForWeight.get("FUNCTION_WEIGHT").toString()));
					listForWeightMap.put(String.valueOf(subMap.get("BANK_ID")), largeNumForWeight.intValue());
				}	
			}
		}
		// One insert per bank object, with v0 holding the summed weight as text.
		for(Map.Entry<Object,Integer> entry:listForWeightMap.entrySet()){
			tempMap.put("objectId", entry.getKey());
			tempMap.put("v0", String.valueOf(entry.getValue()));
			JdbcSupportDAO.getJdbcTemplate().execute(StringUtil.makeTruthString(sqlTemp, tempMap));
		}
	}
}
