/*
 * Applies the previous-period correction check to quarterly 'JRTJ' reports and gives each
 * configured object a 0 or 1 flag. It first gathers the previous quarter's submitted combinations
 * of report, object and caliber. Then it queries history per combination for modifications after
 * the current data date. It writes one row per distinct object only after all checks have run.
 * Target table and step come from the index record.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *季度金融统计更正上期填错数
 */
@Service
public class PreDataDateErrorReportQAndJRService implements IIndexCalcService{
	
	/** 指标信息查询 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	/**
	 * Relies on the index record for table name, fill flag and frequency. dataDate serves both as
	 * the row's DATA_DATE and as the modification cut-off.
	 */
	@Override
	@SuppressWarnings({"unchecked","rawtypes"})
	public void calc(String indexId, String dataDate) {
		
		String TABLE_NAME = "data_zb_data";
		String CURRENT_STEP = "FINISH";
		DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(indexId);
		if(!StringUtil.isNullValue(indexInfo.getTableName())){
			TABLE_NAME = indexInfo.getTableName();
		}
		if(StringUtil.isY(indexInfo.getFillFlag())){
			CURRENT_STEP = "FILL";
		}
		
		// The index's frequency decides what "previous" means. For a quarterly index, the step
		// back is one period of that type.
		Frequence dateFrequence = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(indexInfo.getFreq()));
		String PRE_DATA_DATE = dateFrequence.prev().getDataDate();
		
		//得到所有已经上报的机构的机构报表列表
		String sql = 
				"SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
						"FROM beehive_ti_reports i " +
						"LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
						"INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id " +
						" INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE " +
						" INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
						"INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
						"WHERE i.SS_ID ='JRTJ'  AND r.report_freqence ='Q'  AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') " +
						"AND i.DATA_DATE = ?";
		//得到所有上期已经上报的机构的上期机构报表列表
		List<Map> report_bank_list = (List) JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{PRE_DATA_DATE});
		
		//判断每个报表的某机构，上期是否更正
		String PRE_ERROR_SQL = //数值填报
				"SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh " +
				"INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
				" INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id = b.bank_id " +
				"INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
				"INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? " +
				"left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
				"where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
				"and dh.MODIFY_TIME > s.BACKOUT_TIME and dh.MODIFY_TIME > ? and s.BACKOUT_TIME > b.INNER_LAST_DATE";

		
		// Only the table name is spliced into the SQL. Step, index id, date, object and flag are
		// bound parameters.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
		Map<String,String> excuteSqlParams = new HashMap<String,String>();
		excuteSqlParams.put("tableName", TABLE_NAME);
		String insertStatement = StringUtil.makeTruthString(insertSql,excuteSqlParams);
		
		// Collects the flag per object id, using String.valueOf(BANK_ID) as the key. It is shared
		// by the checking loop and the insert loop.
		Map<String,Integer> exsits = new HashMap<String,Integer>();
		
		// Rows come from the previous quarter's 'JRTJ' reports with frequency 'Q'. They were
		// submitted and backed out after INNER_LAST_DATE, and their caliber window strictly
		// encloses the date. One object can repeat across reports.
		for (Map report_bank : report_bank_list) {
			
			// Puts 0 for an object that has no value yet. Without this, objects with no
			// corrections would be missing from the output.
			if(StringUtil.isEmpty(exsits.get(report_bank.get("BANK_ID")))){
				exsits.put(String.valueOf(report_bank.get("BANK_ID")), 0);
			}
			
			Object caliberId = report_bank.get("CALIBER_ID");
			Object bankId = report_bank.get("BANK_ID");
			// ${REPORT_ID} is taken from this row, which picks the RD_ table joined for this
			// report.
			String checkPreError = StringUtil.makeTruthString(PRE_ERROR_SQL, report_bank);
			// The nine values follow the placeholder order. They are the caliber for the column
			// and for the row, the report id, the previous date, the object id for each of the
			// four uses in the bank match, and dataDate. The bank match drops everything from the
			// first '-'. For example, "K7-3" gives "K7".
			List<Map> preErrorList = (List) JdbcSupportDAO.getJdbcTemplate().queryForList(checkPreError, new Object[]{
					caliberId, caliberId, report_bank.get("REPORT_ID"), PRE_DATA_DATE,
					bankId, bankId, bankId, bankId, dataDate});
			// One or more history rows means this report's previous data changed after dataDate,
			// so the object is flagged 1.
			if(preErrorList.size()>0){
				exsits.put(String.valueOf(report_bank.get("BANK_ID")), 1);
			}
		}
		//插入结果表
		for (Map.Entry<String, Integer> result : exsits.entrySet()) {
			
			// Each object yields one inserted row, with V0 as "0" or "1". Objects are written in
			// HashMap iteration order.
			JdbcSupportDAO.getJdbcTemplate().update(insertStatement, new Object[]{
					CURRENT_STEP, indexId, dataDate, result.getKey(), String.valueOf(result.getValue())});
			
		}
	}
	

}
