/*
 * Computes a late-reporting index. For each object it finds the largest number of days by which a
 * submitted report passed its audit deadline, and it writes one row per object and report category
 * into an index data table. calc reads the index definition and builds a zero-valued map of all
 * objects through initObject. Then, for each category A to D, getSql builds an Oracle query and
 * excuteSql overwrites the zeros with positive late-day counts before inserting. The data date,
 * target table and step state are fixed once per calc call and shared by all four category passes.
 */
package jes.ioc.s.dna.calc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

/**
 * 计算报表迟报天数
 * 如果存在迟报 >0
 * SQL条件：
 * 报表为已提交状态
 * 未按期上报
 */
@Service
public class ReportBelatedly implements IIndexCalcService {
	
	private static final Logger logger = Logger.getLogger(ReportBelatedly.class);
	/**
	 * Each entry gets its own index id suffix and its own set of inserted rows, and getSql filters
	 * report category by this value.
	 */
	private static final List<String> categorys = ListUtil.makeList(new String[]{"A","B","C","D"});
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;
	
	@Override
	public void calc(String indexId, String date) {
		// Default target table; the index definition's table name replaces it when not
		// null-valued, and the chosen name later fills ${tableName} in the insert.
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(indexId);
		if(!StringUtil.isNullValue(dnaIndexInfo.getTableName())){
			tableName = dnaIndexInfo.getTableName();
		}
		// Fill-flagged indexes are written with FILL instead of FINISH in CURRENT_STEP.
		if(StringUtil.isY(dnaIndexInfo.getFillFlag())){
			currentState = "FILL";
		}
		//初始化对象
		HashMap<String,String> objectMap = initObject(dnaIndexInfo);
		// The index frequency turns the given date into the period data date stored in DATA_DATE,
		// while getSql still receives the raw date.
		Frequence frequence = Frequence.getInstance(date, FrequenceType.getTypeByString(dnaIndexInfo.getFreq()));
		String dataDate = frequence.getDataDate();
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
		for(String category : categorys){
			//1.初始化map
			Map<String,String> params = initMap(category,indexId, currentState,dataDate);

			//拼接sql
			String sql = getSql(date, dnaIndexInfo.getFreq(),category);
			// A fresh clone per category keeps late days found for one category out of the next,
			// so each pass starts with every object at 0.
			excuteSql(insertSql,sql,tableName,params,(HashMap<String, String>) objectMap.clone());
		}
		
	}
	
	
	
	/**
	 * 根据dataDate及频度获取时间的过滤条件
	 * 
	 * @param date
	 * @param freqType
	 * 
	 * @return
	 */
	private static String dataDateToCondition(String date, String freqType) {
		// Joins the dates as quoted, comma-separated SQL literals, e.g. {d1, d2} gives 'd1','d2'
		// in HashSet order; an empty set yields "" so getSql adds no date filter.
		StringBuffer sb = new StringBuffer();
		Set<String> datas = getDataDates( date,  freqType);
		if (null == datas || datas.size() == 0) {
			return "";
		}
		for (String data : datas) {
			sb.append(",'").append(data).append("'");
		}
		return sb.substring(1);
	}

	/**
	 * 频度类型过滤条件
	 * 
	 * @return
	 */
	private static String freqToConditon() {
		// Same quoted list for the configured report frequencies, e.g. X and Y give 'X','Y'; none
		// gives "" and no frequency filter.
		StringBuffer sb = new StringBuffer();
		List<String> freqs = getFreqs();
		if (null == freqs || freqs.size() == 0) {
			return "";
		}
		for (String freq : freqs) {
			sb.append(",'").append(freq).append("'");
		}
		return sb.substring(1);
	}

	/**
	 * Unions, over every non-null report frequency, the data dates Frequence.getAllDataDate
	 * returns for that frequency from the period's first date to its data date, so reports of any
	 * frequency inside the index period are matched.
	 */
	private static Set<String> getDataDates(String date, String freqType) {
		Set<String> dataDates = new HashSet<String>();
		Frequence frequence = Frequence.getInstance(date, FrequenceType.getTypeByString(freqType));
		frequence.getFirstDate(date);
		List<String> freqs = getFreqs();
		for (String freq : freqs) {
			if(StringUtil.isNullValue(freq)){
				continue;
			}
			Set<String> dataDatesFreq = Frequence.getAllDataDate(
					frequence.getFirstDate(date), frequence.getDataDate(),
					freq);
			dataDates.addAll(dataDatesFreq);
		}
		return dataDates;
	}
	
	/**
	 * Distinct frequencies of reports that have an object configuration; the query runs again on
	 * every call.
	 */
	private static List<String> getFreqs() {
		String sql =	"select distinct REPORT_FREQENCE" + 
						" from BEEHIVE_REPORT r" + 
						" join JXKH_OBJECT_CONFIG oc on r.REPORT_ID = oc.REPORT_ID";
		List<String> freqs = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,String.class);
		return freqs;
	}
	/**
	 * 测试方法
	 * @param args
	 */
	public static void main(String[] args) {
		FrequenceType type = FrequenceType.getTypeByString("M");
		String date = "2017-02-28";
		Frequence frequence = Frequence.getInstance(date, type);
		frequence.getFirstDate(date);
		System.out.println(Frequence.getAllDataDate(
				frequence.getFirstDate(date), frequence.getDataDate(),
				"D"));
	}



	private Map<String,String> initMap(String category,String indexId, String currentState, String dataDate) {
		Map<String,String> params = new HashMap<>();
		params.put("currentState", currentState);
		params.put("dataDate", dataDate);
		// The category is appended to the index id, e.g. IDX and B become IDX_B, so the four
		// passes write under four separate index ids.
		params.put("indexId", indexId + "_" + category);
		return params;
	}



	private void excuteSql(String insertSql, String sql,String tableName,Map<String, String> params,HashMap<String, String> objectMap) {
		List<Map<String,Object>> returnValues = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		for (Map<String, Object> returnValue : returnValues) {
			// Only positive late days replace the 0 baseline; an empty BELATE_DAY counts as 0, and
			// an ID not among the initial objects is added as a new key.
			if(Integer.parseInt (StringUtil.isEmpty(returnValue.get("BELATE_DAY")) ? "0" : String.valueOf(returnValue.get ("BELATE_DAY") ) ) > 0){
				objectMap.put(String.valueOf(returnValue.get("ID")), String.valueOf(returnValue.get("BELATE_DAY")));	
			}
		}
		
		// Set here so makeTruthString can fill ${tableName} in the insert statement.
		params.put("tableName", tableName);

		for (Map.Entry<String, String> map : objectMap.entrySet()) {
			// Null-valued keys get no row; every other object gets one insert, carrying 0 when it
			// was not late.
			if(StringUtil.isNullValue(map.getKey()))continue;
			params.put("objectId", map.getKey());
			params.put("v0", map.getValue());
			jes.subsystem.s.JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, params),
					params.get("currentState"), params.get("indexId"), params.get("dataDate"), map.getKey(), map.getValue());
		}
		
	}



	/**
	 * Runs the OBJECT_ID meta SQL registered for the index's object name and maps each returned ID
	 * to "0"; without a meta row it logs and returns an empty map, so only late objects get
	 * written.
	 */
	private HashMap<String, String> initObject(DnaIndexInfo dnaIndexInfo) {
		//初始化对象的初始值

		HashMap<String, String> objectMap = new HashMap<>();
		DnaIndexMetaKey metaKey = new DnaIndexMetaKey();
		metaKey.setMetaType("OBJECT_ID");
		metaKey.setObjectName(dnaIndexInfo.getObjectInfo());
		DnaIndexMeta dnaIndexMeta = dnaIndexMetaMapper.selectByPrimaryKey(metaKey);
		if(StringUtil.isEmpty(dnaIndexMeta)){
			logger.info("getObject(DnaIndexInfo)");
			return objectMap;
		}
		List<Map<String, Object>> objects = JdbcSupportDAO.getJdbcTemplate().queryForList(
				dnaIndexMeta.getObjectSql());
		for (Map<String, Object> objectRs : objects) {
			objectMap.put(String.valueOf(objectRs.get("ID")), "0");
		}
		return objectMap;
	}


	/**
	 * Builds the late-days query; the category, frequency and data-date filters are each added
	 * only when non-empty, with their values written into the SQL text.
	 */
	public static String getSql(String date,String freq, String category) {
		StringBuffer sql = new StringBuffer();
		
		StringBuffer sb = new StringBuffer();
		if(!StringUtil.isNullValue(category)){
			sb.append(String.format(" and rc.category='%s'",category));
			}
			if(StringUtil.isNotBlank(freqToConditon())){
				sb.append(" and tt.TASK_FREQUENCE in(").append(freqToConditon()).append(")");
			}
			if(StringUtil.isNotEmpty(dataDateToCondition(date,freq))){					
				sb.append(" and ti.data_date in(").append(dataDateToCondition(date, freq)).append(")");
			}

		// Late days are the ceiling of submit time minus audit deadline in days, taken as the
		// maximum per object: a submission 2 days 10 hours late gives about 2.42, so 3.
		sql.append("select oc.object_id ID,max(ceil(to_date(rs.submit_time,'yyyy-mm-dd  hh24:mi:ss') - to_date( ti.SYS_AUD_DEADLINE,'yyyy-mm-dd  hh24:mi:ss'))) BELATE_DAY ");
		sql.append("from beehive_task_instance ti ");        
		sql.append("inner join  beehive_ti_banks tb" +
				" on  ti.ss_id= tb.ss_id AND ti.task_template_id=tb.task_template_id " +
				" AND ti.data_Date=tb.data_date");
		sql.append(" inner join beehive_ti_reports tr" +
				" on ti.ss_id= tr.ss_id AND ti.task_template_id=tr.task_template_id ");			
		// Object ids match banks by the part before the first '-', e.g. B01-2 matches bank B01,
		// and B01 matches itself.
		sql.append(" inner join jxkh_object_config oc" +
				" on tb.bank_id = (substr(oc.OBJECT_ID,0 , case when instr(oc.OBJECT_ID,'-')>0 " +
				" then  instr(oc.OBJECT_ID,'-')-1 else length(oc.OBJECT_ID) end)) ");
		sql.append(" and tr.report_id = oc.report_id ");
		sql.append(" inner join jxkh_report_cate rc on tr.report_id = rc.report_Id  ");		
		sql.append(" inner join  beehive_report_status rs" +
				" on ti.ss_id=rs.ss_id AND ti.task_template_id=rs.task_template_id and ti.DATA_DATE= rs.DATA_DATE " +
				" and tr.REPORT_ID=rs.REPORT_ID and tb.BANK_ID=rs.BANK_ID ");
		sql.append(" inner join  beehive_task_template tt" +
				" on  ti.task_template_id=tt.task_template_id and ti.ss_id= tt.ss_id ");
		
		// Only submitted reports that came in after their deadline take part, so objects without a
		// late report keep their 0 from calc.
		sql.append("WHERE  ( ti.SYS_AUD_DEADLINE < rs.SUBMIT_TIME) " +
				"AND (rs.INPUT_STATUS = 'SUBMITED') ");
		sql.append(sb);
		sql.append("group by oc.object_id");
		return sql.toString();
	}


}
