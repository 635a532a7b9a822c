/*
 * Computes, for one data date, a 0/1 flag per bank object. The flag is 1 when the bank's returned
 * submission was changed after the return in both the current and the previous period. calc reads
 * the index definition for the target table, fill state and frequency, then lists
 * report/bank/caliber rows and runs one history check per row. It folds the hits into one value
 * per bank and inserts one row per bank into the target table.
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
 * 	连续多次上报错误指标
 */
@Service
public class ContinuousErrorReportService implements IIndexCalcService {
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	@Override
	public void calc(String id,String currentDate) {
		
		// Defaults, replaced when the index names its own table or has its fill flag set; the
		// state is stored as CURRENT_STEP.
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		DnaIndexInfo index = dnaIndexInfoService.selectById(id);
		if(!StringUtil.isNullValue(index.getTableName())){
			tableName = index.getTableName();
		}
		if(StringUtil.isY(index.getFillFlag())){
			currentState = "FILL";
		}
		
		// Previous period date by the index's frequency, used for the second half of the history
		// check.
		String preDataDate = Frequence.getInstance(currentDate, FrequenceType.getTypeByString(index.getFreq())).prev().getDataDate();
		
		//获取所有银行信息
		String sql= "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
				+ "FROM beehive_ti_reports i "
				+ "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
				
				+ "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND b.bank_id=s.bank_id "
				
				+ "INNER JOIN BEEHIVE_CALIBER c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>c.START_DATE  AND  i.data_date<c.END_DATE  "
				
				+ "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
				+ "	INNER JOIN BEEHIVE_REPORT r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "

				+ "WHERE i.SS_ID in (SELECT r.ss_id from BEEHIVE_TI_BANKS b INNER "
				+ " JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  INNER "
				+ " JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.ss_id)"
				+ " AND r.report_freqence in (SELECT r.report_freqence from BEEHIVE_TI_BANKS b "
				+ " INNER "
				+ " JOIN JXKH_OBJECT_CONFIG j ON b.bank_id=j.object_id  INNER "
				+ " JOIN BEEHIVE_REPORT r ON j.report_id=r.report_id group by r.report_freqence) AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		
		// Each row pairs a report, a full object id and a caliber whose dates strictly enclose the
		// data date. Rows are kept only for SUBMITED statuses returned after the bank's
		// INNER_LAST_DATE, within systems and frequencies of reports that have a configured bank
		// object. The bank joins on the object id cut before its first '-': for 'B01-2' instr
		// gives 4, so substr keeps 3 characters, 'B01'; an id with no '-' is used whole.
		List<Map<String,Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, currentDate);
		
		//检查当期与上期在退回后是否都有数据修改
		sql = "SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
				+ "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "
				+ "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+ "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "WHERE dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and s.BACKOUT_TIME > b.INNER_LAST_DATE  and dh.MODIFY_TIME > s.BACKOUT_TIME"
				+ " AND EXISTS(SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh "
				+ "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
				+ "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+ "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "WHERE dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE  and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME)";
		
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("tableName", tableName);
		params.put("currentState", currentState);
		params.put("indexId", id);
		params.put("dataDate", currentDate);
	
		//存放每家银行iv
		Map<String,Object> iv = new HashMap<String,Object>();
		
		// A bank may appear in several rows, one per report and caliber; any hit leaves it at 1.
		for(Map<String,Object> transMap : list ){
			transMap.put("PRE_DATA_DATE", preDataDate);
			Object result = iv.get(transMap.get("BANK_ID"));
			// Seeds 0 when StringUtil.isEmpty judges the entry empty, so a listed bank with no hit
			// still gets a row.
			if(StringUtil.isEmpty(result)){
				iv.put(String.valueOf(transMap.get("BANK_ID")),0);
			}
			transMap.put("DATA_DATE", currentDate);
			//判断是否异常值
			String caliberId = String.valueOf(transMap.get("CALIBER_ID"));
			String reportId = String.valueOf(transMap.get("REPORT_ID"));
			String bankId = String.valueOf(transMap.get("BANK_ID"));
			// Sixteen bind values: caliber twice, report, date and the bank id four times for the
			// cut before '-'. They come first with the current date for the outer query, then with
			// preDataDate for the EXISTS part; transMap holds REPORT_ID for the RD_ table
			// placeholder. The EXISTS part is not tied to the outer row, so it asks whether any
			// such change exists in the previous period.
			List<Map<String,Object>> checkList = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(sql, transMap),
					caliberId, caliberId, reportId, currentDate, bankId, bankId, bankId, bankId,
					caliberId, caliberId, reportId, preDataDate, bankId, bankId, bankId, bankId);
			if(checkList.size() > 0 ){
				iv.put(String.valueOf(transMap.get("BANK_ID")), 1);
			}
		}
		
		// One insert per bank; HashMap order is unspecified, so rows go in no fixed order.
		for(Map.Entry<String, Object> entry : iv.entrySet()){
			
			params.put("objectId", entry.getKey());
			params.put("v0", String.valueOf(entry.getValue()));
			// Bind order follows the column list; the flag is stored as the text '0' or '1'.
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, params),
					currentState, id, currentDate, entry.getKey(), String.valueOf(entry.getValue()));
		}
		
		
	}
}
