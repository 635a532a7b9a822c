/*
 * Rolls child index results up into this index. For each category it inserts, per OBJECT_ID, the
 * largest V0 that any child index stored for that category and date, using a single INSERT ...
 * SELECT statement. The child indexes are those that selectByPId returns for this index's code,
 * and categories without children are skipped.
 */
package jes.ioc.s.dna.calc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.tools.IndexUtils;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.IIndexCalcService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Title: 迟报
 * </p>
 */
@Service
public class LateReportService implements IIndexCalcService {
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	public void calc(String indexId, String date) {
		String currentState = "FINISH";
		// The three leading placeholders supply CURRENT_STEP, INDEX_ID and DATA_DATE of the new
		// rows; ${indexIds} becomes one ? per child index and the last ? filters DATA_DATE. Rows
		// are always read from data_zb_data, even when the target table differs.
		String querySql = "SELECT ?,?,?, OBJECT_ID ,MAX(V0) FROM data_zb_data WHERE INDEX_ID IN (${indexIds}) AND DATA_DATE=? GROUP BY OBJECT_ID";
		String tableName = "data_zb_data";

		Map<String, String> params = new HashMap<String, String>();
		params.put("indexId", indexId);
		params.put("dataDate", date);
		params.put("currentState", currentState);


		DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(indexInfo.getTableName())) {
			tableName = indexInfo.getTableName();
		}
		if (StringUtil.isY(indexInfo.getFillFlag())) {
			currentState = "FILL";
			params.put("currentState", currentState);
		}

		List<String> categorys = IndexUtils.getCategorys();
		List<DnaIndexInfo> infos = dnaIndexInfoService.selectByPId(indexInfo.getIndexCode());
		for (String category : categorys) {
			// 替换模板条件
			params.put("indexId", IndexUtils.combineStr(indexId, category));
			
			List<Object> args = new ArrayList<Object>();
			args.add(params.get("currentState"));
			args.add(params.get("indexId"));
			args.add(params.get("dataDate"));
			String indexIds = "";
			// Example: two children build ",?,?", which is trimmed to "?,?", and args become
			// state, indexId, date, child1 plus category, child2 plus category, date, matching the
			// placeholders in order.
			for(DnaIndexInfo info : infos){
				indexIds += ",?";
				args.add(IndexUtils.combineStr(info.getIndexCode(), category));
			}
			// With no children the IN list would be empty, so the category is skipped and nothing
			// is inserted for it.
			if(indexIds.length()>0) {
				indexIds = indexIds.substring(1);
			} else {
				continue;
			}
			args.add(params.get("dataDate"));
			params.put("indexIds", indexIds);
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO ").append(tableName)
			   .append(" (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0 )")
			   .append(StringUtil.makeTruthString(querySql, params));
			JdbcSupportDAO.getJdbcTemplate().update(sql.toString(), args.toArray());
		}
	}
}
