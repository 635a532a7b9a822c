/*
 * Computes a late-report count index by inserting, per object, the largest V0 among the index's
 * child indexes for the date. Values are read from data_zb_data and written to the index's own
 * table, or to data_zb_data when none is set.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 迟报次数指标计算总入口
 */
@Service
public class LateReportService implements IIndexCalcService {
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	public void calc(String dnaIndexId, String currentDate) {
		String step = "FINISH";
		String sql = "SELECT ?,?,?, OBJECT_ID ,MAX(V0) FROM data_zb_data WHERE INDEX_ID IN (${indexIds}) AND DATA_DATE=? GROUP BY OBJECT_ID";
		String tableName = "data_zb_data";
		Map<String,String> map = new HashMap<String,String>();
		DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(dnaIndexId);
		if(!StringUtil.isNullValue(dnaIndexInfo.getTableName())) {
			tableName = dnaIndexInfo.getTableName();
		}
		if(StringUtil.isY(dnaIndexInfo.getFillFlag())) {
			step = "FILL";
		}
		
		List<DnaIndexInfo> relationIndexIds = dnaIndexInfoService.selectByPId(dnaIndexInfo.getIndexCode());
		List<Object> params = new ArrayList<Object>();
		params.add(step);
		params.add(dnaIndexId);
		params.add(currentDate);
		// Each child adds one placeholder and one parameter in order, e.g. two children give "?,?"
		// once the leading comma is cut; with no children nothing is inserted.
		String indexIds = "";
		for(DnaIndexInfo r: relationIndexIds) {
			indexIds += ",?";
			params.add(r.getIndexCode());
		}
		if(indexIds.length()>0) {
			indexIds = indexIds.substring(1);
		} else {
			return;
		}
		// The parameter order matches the SQL: step, index ID and date for the constant columns,
		// then the child codes, then the date filter.
		params.add(currentDate);
		map.put("indexIds", indexIds);
		
		sql = "INSERT INTO " + tableName +" (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0 )" +StringUtil.makeTruthString(sql, map);
		
		JdbcSupportDAO.getJdbcTemplate().update(sql, params.toArray());
	}
}
