/*
 * Stores, per configured object, the count of its configured reports that are JRTJ reports with
 * quarterly frequency 'Q', writing one row per object. The data date is not used for filtering; it
 * is only written into each row.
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

@Service
public class NumberReportQAndJRService implements IIndexCalcService {
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	public void calc(String indexId, String dataDate) {
		
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(indexId);
		if(!StringUtil.isNullValue(indexInfo.getTableName())){
			tableName = indexInfo.getTableName();
		}
		if(StringUtil.isY(indexInfo.getFillFlag())){
			currentState = "FILL";
		}
		
		// Only rows that match a report passing both r filters are counted, so an object with zero
		// matches produces no row. SOCRE is the label read back below.
		String selectOBJsql = "select i.object_id,count( i.report_id ) SOCRE from jxkh_object_config i LEFT JOIN BEEHIVE_REPORT r ON r.report_id=i.report_id where r.SS_ID ='JRTJ'  AND r.report_freqence ='Q' group by i.object_id";
		List<Map<String,Object>> clist = JdbcSupportDAO.getJdbcTemplate().queryForList(selectOBJsql);

		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values "
				+ "(?,?,?,?,?)";
		Map<String,Object> values = new HashMap<String,Object>();
		values.put("tableName", tableName);
		values.put("currentState", currentState);
		values.put("indexId", indexId);
		values.put("dataDate", dataDate);
		
		// The table name and step come from the index record. The step is FILL when the fill flag
		// is Y, else FINISH.
		for(Map<String,Object> report : clist){
			values.put("objectId", String.valueOf(report.get("OBJECT_ID")));
			values.put("v0", String.valueOf(report.get("SOCRE")));
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, values),
					values.get("currentState"), values.get("indexId"), values.get("dataDate"),
					values.get("objectId"), values.get("v0"));
		}

	}

}
