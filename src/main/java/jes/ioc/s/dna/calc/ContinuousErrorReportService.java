/*
 * Flags, per category and per bank, whether history rows changed after a report's backout in both
 * the current data period and the one before it, and writes 1 for such banks into the index's
 * result table. calc reads the index settings and bank meta once. For each category from
 * IndexUtils it builds a fresh bank map, gets the banks with error reports for the current date
 * from IndexUtils.getReportSql, and runs the continuity query once per returned row. Banks the
 * query confirms are set to 1, and every entry in the map is then inserted under the index id
 * combined with the category.
 */
package jes.ioc.s.dna.calc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jes.dna.tools.IndexUtils;
import jes.ioc.dao.dna.DnaIndexMetaMapper;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexMetaKey;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.IndexCalcService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * <p>Title: 连续报送错表</p>
 */
@Service
public class ContinuousErrorReportService implements IndexCalcService{
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;
	
	@Override
	public void calc(String indexId, String dataDate) {
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		
		//a. 查询表达式信息、表格信息、银行信息
		DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(indexId);//index_info配置表
		if (!StringUtil.isNullValue(indexInfo.getTableName())) {//根据指标编码，查询出具体的表
			tableName = indexInfo.getTableName();//表名
		}
		if (StringUtil.isY(indexInfo.getFillFlag())) {
			currentState = "FILL";
		}
		// 连续错表SQL，某一个银行，某一个口径，当前日期的所有错表，上一个时点也报错，且都在日志中出现操作记录
		String allErrorReportSql = "SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s " +
		 		"ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
		 		"INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id " +
		        "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' " +
		 		"INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' " +
		 		"left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
		 		"WHERE dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE in (${DATA_DATE}) and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) " +
		 		"and s.BACKOUT_TIME > b.INNER_LAST_DATE  and dh.MODIFY_TIME > s.BACKOUT_TIME AND EXISTS" +
		 		"(SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s " +
		        "ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
		        "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' " + 
    	        "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id " +
    	        "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' " +
		 		"left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
		 		"WHERE dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE in (${PRE_DATA_DATE}) " +
		        "and s.BACKOUT_TIME > b.INNER_LAST_DATE  and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) " +
		 		"and dh.MODIFY_TIME > s.BACKOUT_TIME)";

		
		// makeTruthString only fills ${tableName} here; the five values are bound as parameters in
		// column order.
		StringBuffer insertSql = new StringBuffer();
		insertSql.append("INSERT INTO ").append("${tableName}")
		         .append(" (").append("CURRENT_STEP").append(",INDEX_ID").append(",DATA_DATE")
		         .append(",OBJECT_ID").append(",V0").append(") ")
		         .append("values (?,?,?,?,?)");
		
		//调整上一个时点
		String preDate = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(indexInfo.getFreq())).prev().getDataDate();
		// Categories come from IndexUtils rather than a fixed list; each one is combined with
		// indexId to form the stored INDEX_ID.
		List<String> categorys = IndexUtils.getCategorys();
		DnaIndexMetaKey key = new DnaIndexMetaKey();
		// Both dates become IN-list conditions for the index frequency; preDate is the Frequence
		// period before dataDate, so the template compares the current period with the one just
		// before it.
		String dateCondition = IndexUtils.dataDateToCondition(dataDate, indexInfo.getFreq());
		String preDateCondition = IndexUtils.dataDateToCondition(preDate, indexInfo.getFreq());
		//bank meta信息,银行id
		key.setMetaType("OBJECT_ID");
		key.setObjectName(indexInfo.getObjectInfo());
		DnaIndexMeta bankMeta = dnaIndexMetaMapper.selectByPrimaryKey(key);//查询指标的银行
		//a.根据配置的口径去循环执行sql，比如制定了A,B,C,D,去循环执行
		for(String category : categorys){
			//b. 初始化返回的对象
			HashMap<String, String> objects = IndexUtils.initObject(indexInfo, bankMeta);//根据指标信息表，查出所有的银行信息
			// The bank map built just above is fresh for each category, so marks never carry over.
			// reportSql lists the banks that have error reports for this date and category.
			String reportSql = IndexUtils.getReportSql(dataDate, indexInfo.getFreq(), category);//获得本时点发生错表的银行
			List<Map> mapList = (List) JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql);//本时点发生错表的银行数据
			
			//c. 初始化插入数据库的参数
			Map<String, String> paramsMap = new HashMap<String, String>();
			// Insert parameters shared by every bank of this category; only objectId and v0 change
			// inside the insert loop.
			paramsMap.put("tableName", tableName);
			paramsMap.put("currentState", currentState);
			paramsMap.put("indexId", IndexUtils.combineStr(indexId, category));
			// The raw dataDate is stored, not its condition form.
			paramsMap.put("dataDate", dataDate);//数据日期
			
			//d. 各银行的逐个判断是否包含数据
			for(Map map : mapList){
				// Writing both date conditions into the result row lets that row serve as the
				// substitution map for the template, so it must also supply REPORT_ID, BANK_ID and
				// CALIBER_ID.
				map.put("PRE_DATA_DATE", preDateCondition);//上时点数据日期
				map.put("DATA_DATE", dateCondition);//本时点数据日期
				// The template matches history rows of the row's report and bank whose MODIFY_TIME
				// is after BACKOUT_TIME, which itself is after INNER_LAST_DATE, in the current
				// period. Through EXISTS it requires the same in the previous period. Both parts
				// join row and column tables on the row's CALIBER_ID and left-join the RD_ table
				// named after the report.
				if (JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(allErrorReportSql, map)).size() > 0) {
					// Any match marks the bank with 1; several rows for the same bank still leave
					// 1, and banks without a match keep their starting value.
					objects.put(String.valueOf(map.get("BANK_ID")), "1");//本时点和上时点均出现错表的银行记为1
				}
			}
			//e. 插入数据库			
			for (Entry<String, String> m : objects.entrySet()) {
				paramsMap.put("objectId", m.getKey());
				paramsMap.put("v0", String.valueOf(m.getValue()));
				JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql.toString(), paramsMap),
						paramsMap.get("currentState"), paramsMap.get("indexId"), paramsMap.get("dataDate"),
						paramsMap.get("objectId"), paramsMap.get("v0"));
			}
		}
	}
	/**
	 * Three-argument variant with an empty body; calling it writes nothing.
	 */
	@Override
	public void calc(String indexId, String dataDate, String option) {
		// 此指标不使用该方法
	}
}
