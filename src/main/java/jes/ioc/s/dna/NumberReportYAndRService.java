/*
 * Does the same work as the 'JRTJ' counter, but for subsystem 'R1104'. For every configured object
 * it counts the linked reports with frequency 'Y' and writes one row per object, with the count in
 * V0. The index's own record supplies the target table and the FINISH or FILL step.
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
public class NumberReportYAndRService implements IIndexCalcService{
	
	/** 指标信息查询 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	@SuppressWarnings({"rawtypes","unchecked"})
	public void calc(String indexId, String dataDate) {
		//默认数据保存到此表中
		String TABLE_NAME = "data_zb_data";
		String CURRENT_STEP = "FINISH";
		DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(indexId);
		if(!StringUtil.isNullValue(indexInfo.getTableName())){
			TABLE_NAME = indexInfo.getTableName();
		}
		if(StringUtil.isY(indexInfo.getFillFlag())){
			CURRENT_STEP = "FILL";
		}
		
		// Because of the filters on r, config rows without a matching 'R1104' yearly report drop
		// out. The count is taken per object_id.
		String sql = "select i.object_id,count( i.report_id ) SOCRE from jxkh_object_config i LEFT JOIN BEEHIVE_REPORT r ON r.report_id=i.report_id where r.SS_ID ='R1104' AND r.report_freqence ='Y' group by i.object_id";
		List<Map> objList = (List) jes.subsystem.s.JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
		Map<String,String> excuteSqlParams = new HashMap<String,String>();
		excuteSqlParams.put("tableName", TABLE_NAME);
		String insertStatement = StringUtil.makeTruthString(insertSql,excuteSqlParams);
		
		// Inserts one row per grouped object. For an object with two matching reports, V0 is
		// stored as the string "2".
		for (Map map : objList) {
			JdbcSupportDAO.getJdbcTemplate().update(insertStatement, new Object[]{
					CURRENT_STEP, indexId, dataDate,
					String.valueOf(map.get("OBJECT_ID")), String.valueOf(map.get("SOCRE"))});
		}
	}
	

}
