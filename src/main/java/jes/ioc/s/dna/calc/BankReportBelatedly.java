/*
 * Computes a late-days figure for each object of one index and date and writes it into the index's
 * result table. calc reads the index settings, builds the starting object map and the adjusted
 * data date once, then for each of the four fixed categories asks getSql for a query that returns
 * one row per object with its largest late-day count, and hands that query to excuteSql. excuteSql
 * lays the positive day counts over a copy of the starting map and inserts one row per map entry,
 * so every object in the starting map gets a row even when it was never late.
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
import jes.ioc.s.dna.IIndexCalcService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BankReportBelatedly implements IIndexCalcService {
	private static final Logger logger = Logger.getLogger(BankReportBelatedly.class);
	/**
	 * Fixed category list; the loop in calc runs once per entry, four times here, and each pass
	 * issues its own query and its own inserts.
	 */
	private static final List<String> categorys = ListUtil.makeList("A", "B", "C", "D");
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;
	
	@Override
	public void calc(String indexId, String date) {
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		
		//a. 查询表达式信息、表格信息、银行信息
		DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(indexId);
		// A blank table name on the index keeps the default data_zb_data; the chosen name later
		// replaces ${tableName} in the insert text.
		if (!StringUtil.isNullValue(indexInfo.getTableName())) {
			tableName = indexInfo.getTableName();
		}
		// With the fill flag set, rows are written with CURRENT_STEP FILL instead of FINISH.
		if (StringUtil.isY(indexInfo.getFillFlag())) {
			currentState = "FILL";
		}
		DnaIndexMetaKey key = new DnaIndexMetaKey();
		key.setMetaType("OBJECT_ID");
		key.setObjectName(indexInfo.getObjectInfo());
		DnaIndexMeta objectMeta = dnaIndexMetaMapper.selectByPrimaryKey(key);
		// Starting map of object id to value, built from the index and its OBJECT_ID meta; calc
		// never changes it and passes a clone to each category.
		HashMap<String, String> objects = IndexUtils.initObject(indexInfo, objectMeta);
		// 调整data_date
		String new_date = Frequence.getInstance(date, FrequenceType.getTypeByString(indexInfo.getFreq())).getDataDate();
		// The table stays a ${tableName} placeholder until excuteSql fills it in; the five values
		// are bound in the order CURRENT_STEP, INDEX_ID, DATA_DATE, OBJECT_ID, V0.
		StringBuffer insertSql = new StringBuffer();
		insertSql.append("INSERT INTO ")
				 .append("${tableName}")
		         .append(" (")
		         .append("CURRENT_STEP")
		         .append(",INDEX_ID")
		         .append(",DATA_DATE")
		         .append(",OBJECT_ID")
		         .append(",V0")
		         .append(") ")
		         .append("values (?,?,?,?,?)");
		for (String category : categorys) {
			//b. 初始化
			Map<String, String> paramsMap = IndexUtils.initMap(category, indexId, currentState, new_date);
			
			//c. 循环银行执行
			String allLateReportSql = this.getSql(date, indexInfo.getFreq(), category);
			// The clone keeps day counts found for one category out of the next category's map.
			// getSql receives the raw date, while initMap received the date as adjusted by
			// Frequence.
			excuteSql(insertSql.toString(),allLateReportSql,tableName, paramsMap, (HashMap<String, String>)objects.clone());
		}
	}
	
	/**
	 * 执行代码
	 * @param insertSql
	 * @param querySql
	 * @param tableName
	 * @param params
	 * @param objects
	 */
	private void excuteSql(String insertSql, String querySql, String tableName, Map<String, String> params,
			HashMap<String, String> objects) {
		// Each row is read through its ID and BELATE_DAY columns, as produced by getSql.
		List<Map> mapList = (List) JdbcSupportDAO.getJdbcTemplate().queryForList(querySql);
		for (Map map : mapList) {
			String id = String.valueOf(map.get("ID"));
			if (StringUtil.isNullValue(id)) {
				continue;
			}
			// A missing or empty BELATE_DAY counts as 0. Only positive counts replace a value, so
			// an object with 0 days keeps whatever initObject put there, and an ID that is not in
			// the starting map is added.
			int days = Integer.parseInt(StringUtil.isEmpty(map.get("BELATE_DAY")) ? "0" : String.valueOf(map.get("BELATE_DAY")));
			// 写0不插入数据库
			if (days > 0) 
				objects.put(id, String.valueOf(days));
		}
		// Set once before the loop; makeTruthString uses it to fill ${tableName} in the insert
		// text.
		params.put("tableName", tableName);
		
		for (Entry<String, String> map : objects.entrySet()) {
			params.put("objectId", map.getKey());
			params.put("v0",map.getValue());
			String sql = StringUtil.makeTruthString(insertSql, params);
			System.out.println(sql);
			// The values are bound as parameters in column order; currentState, indexId and
			// dataDate are read from the map that initMap built.
			JdbcSupportDAO.getJdbcTemplate().update(sql, params.get("currentState"), params.get("indexId"),
					params.get("dataDate"), map.getKey(), map.getValue());
		}
	}
	
	
	
	
	/**
	 * 获取bank sql
	 * @param date
	 * @param freq
	 * @param category 
	 * @return
	 */
	public static String getSql(String date, String freq, String category){
		//A. 拼接sql条件
		StringBuffer sql = new StringBuffer();
		// The query takes, for each object_id, the largest whole number of days from the bank's
		// INNER_LAST_DATE to its submit time, using today when nothing was submitted. Example: a
		// submission 2.3 days late gives ceil 3. An object_id matches a bank by the text before
		// its first '-': for B01-X, instr gives 4, so the substring has length 3 and reads B01.
		// Rows count only when they were submitted between INNER_LAST_DATE and SYS_AUD_DEADLINE,
		// or have no submit time.
		StringBuffer cond = new StringBuffer();
		// Example: category B adds and rc.category='B' to the WHERE clause; an empty category adds
		// no category filter.
		if (!StringUtil.isNullValue(category)) {
			cond.append(String.format(" and rc.category='%s'", category));
		}
		if (StringUtil.isNotEmpty(IndexUtils.dataDateToCondition(date, freq)))
			cond.append(" and tt.TASK_FREQUENCE in(").append(IndexUtils.freqToConditon()).append(")");
		if (StringUtil.isNotBlank(IndexUtils.freqToConditon()))
			cond.append(" and ti.data_date in(").append(IndexUtils.dataDateToCondition(date, freq)).append(")");

		//B. 拼接sql
		sql.append("select oc.object_id ID,")
		   .append("max(ceil(to_date(NVL(rs.submit_time,TO_CHAR(SYSDATE,'yyyy-mm-dd')),'yyyy-mm-dd  hh24:mi:ss') -  to_date( tb.INNER_LAST_DATE,'yyyy-mm-dd  hh24:mi:ss'))) BELATE_DAY")
		   .append(" from beehive_task_instance ti ")
		   .append(" inner join  beehive_ti_banks tb on  ti.ss_id= tb.ss_id AND ti.task_template_id=tb.task_template_id  AND ti.data_Date=tb.data_date ")
		   .append(" inner join beehive_ti_reports tr on ti.ss_id= tr.ss_id AND ti.task_template_id=tr.task_template_id ")
		   .append(" inner join jxkh_object_config oc on tb.bank_id = (substr(oc.OBJECT_ID,0 , case when instr(oc.OBJECT_ID,'-')>0 ")
		   .append(" then  instr(oc.OBJECT_ID,'-')-1 else length(oc.OBJECT_ID) end)) ")
		   .append(" and tr.report_id = oc.report_id ") 
		   .append(" inner join jxkh_report_cate rc on tr.report_id = rc.report_Id  ")
		   .append(" inner join  beehive_report_status rs on ti.ss_id=rs.ss_id AND ti.task_template_id=rs.task_template_id and ti.DATA_DATE= rs.DATA_DATE  and tr.REPORT_ID=rs.REPORT_ID and tb.BANK_ID=rs.BANK_ID ")
		   .append(" inner join  beehive_task_template tt on  ti.task_template_id=tt.task_template_id and ti.ss_id= tt.ss_id ")
		   .append(" WHERE (( (rs.INPUT_STATUS = 'SUBMITED') ")
		   .append(" AND  rs.SUBMIT_TIME between tb.INNER_LAST_DATE  and  ti.SYS_AUD_DEADLINE) OR  rs.SUBMIT_TIME IS NULL OR  rs.SUBMIT_TIME='') ")
		   .append(cond)
		   .append("group by oc.object_id");
		return sql.toString();
	}

}
