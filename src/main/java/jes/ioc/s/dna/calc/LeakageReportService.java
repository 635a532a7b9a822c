/*
 * Counts, per category and per bank, the report rows whose history cells were changed after the
 * report's backout without a matching change before it, and writes that count as V0 to the index's
 * result table. For each category from IndexUtils, calc takes the bank report rows from
 * IndexUtils.getReportSql and runs the leakage query once per row, adding one to the bank's count
 * when the query returns anything. Every entry of the freshly built bank map is then inserted, so
 * banks without leakage keep their starting value.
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
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Title: 漏表
 * </p>
 */
@Service
public class LeakageReportService implements IIndexCalcService {

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;

	@Override
	public void calc(String indexId, String date) {
		String tableName = "data_zb_data";
		String currentState = "FINISH";

		// a. 查询表达式信息、表格信息、银行信息
		DnaIndexInfo indexInfo = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(indexInfo.getTableName())) {
			tableName = indexInfo.getTableName();
		}
		if (StringUtil.isY(indexInfo.getFillFlag())) {
			currentState = "FILL";
		}
		// Selects the cells (report, bank, date, column, row) of the row's report and bank that
		// were modified after BACKOUT_TIME, where BACKOUT_TIME is later than INNER_LAST_DATE,
		// restricted to the row's CALIBER_ID. REPORT_ID, BANK_ID and CALIBER_ID come from the
		// reportSql row and DATA_DATE from the date condition. BANK_ID is cut at its first '-', so
		// B01-X is compared as B01.
		String tempSql = "SELECT dh.REPORT_ID,dh.BANK_ID,dh.DATA_DATE,dh.COL_ID,dh.ROW_ID FROM BEEHIVE_DATA_HISTORY dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '${CALIBER_ID}' left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid where dh.REPORT_ID = '${REPORT_ID}' and dh.DATA_DATE in (${DATA_DATE}) and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) and dh.MODIFY_TIME > s.BACKOUT_TIME and s.BACKOUT_TIME > b.INNER_LAST_DATE";

		// 剔除包含数据信息的，即为漏表
		String allLeakageReportSql = tempSql+ " MINUS(SELECT  dh2.REPORT_ID,dh2.BANK_ID,dh2.DATA_DATE,dh2.COL_ID,dh2.ROW_ID FROM BEEHIVE_DATA_HISTORY dh2 INNER JOIN beehive_report_status s2 ON s2.report_id=dh2.report_id AND s2.ss_id=dh2.ss_id AND s2.data_date=dh2.data_date AND s2.bank_id=dh2.bank_id  INNER JOIN beehive_ti_banks b2 ON s2.ss_id=b2.ss_id AND s2.task_template_id=b2.task_template_id AND s2.data_date=b2.data_date AND s2.bank_id=b2.bank_id INNER JOIN BEEHIVE_COLUMN col2 ON dh2.COL_ID = col2.COL_ID AND col2.CALIBER_ID = '${CALIBER_ID}' INNER JOIN BEEHIVE_ROW ro2 ON dh2.ROW_ID = ro2.ROW_ID  AND ro2.CALIBER_ID = '${CALIBER_ID}' left join RD_${REPORT_ID} rd2 on dh2.data_date = rd2.ddate and dh2.bank_id = rd2.bankid and dh2.row_Id = rd2.rid where dh2.REPORT_ID = '${REPORT_ID}' and dh2.DATA_DATE in (${DATA_DATE}) and dh2.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) and dh2.MODIFY_TIME < s2.BACKOUT_TIME and s2.BACKOUT_TIME > b2.INNER_LAST_DATE)";
		StringBuffer insertSql = new StringBuffer();
		insertSql.append("INSERT INTO ").append("${tableName}").append(" (").append("CURRENT_STEP")
				.append(",INDEX_ID").append(",DATA_DATE").append(",OBJECT_ID").append(",V0")
				.append(") ").append("values (?,?,?,?,?)");

		List<String> categorys = IndexUtils.getCategorys();
		DnaIndexMetaKey key = new DnaIndexMetaKey();
		key.setMetaType("OBJECT_ID");
		key.setObjectName(indexInfo.getObjectInfo());
		DnaIndexMeta bankMeta = dnaIndexMetaMapper.selectByPrimaryKey(key);

		// b. 初始化
		String new_date = IndexUtils.dataDateToCondition(date, indexInfo.getFreq());
		// new_date is the IN-list condition for the template's DATA_DATE, while the raw date is
		// the value that gets inserted.
		for (String category : categorys) {
			// 初始化返回的对象
			HashMap<String, String> objects = IndexUtils.initObject(indexInfo, bankMeta);
			// The bank map just above is rebuilt for each category, so counts restart at their
			// initObject values.
			String reportSql = IndexUtils.getReportSql(date, indexInfo.getFreq(), category);
			StringBuffer retSql = new StringBuffer().append(reportSql);
			List<Map> mapList = (List) JdbcSupportDAO.getJdbcTemplate().queryForList(retSql.toString());
			// 初始化插入数据库的参数
			Map<String, String> paramsMap = new HashMap<String, String>();
			// Parameters shared by every insert of this category; only objectId and v0 change per
			// bank.
			paramsMap.put("tableName", tableName);
			paramsMap.put("currentState", currentState);
			paramsMap.put("indexId", IndexUtils.combineStr(indexId, category));
			paramsMap.put("dataDate", date);

			// 各银行的逐个判断是否包含数据
			for (Map map : mapList) {
				map.put("DATA_DATE", new_date);
				// MINUS, the Oracle set difference, removes every cell that also has a history row
				// modified before BACKOUT_TIME. A non-empty result therefore means some cells
				// changed only after the backout, and it adds 1 for this row however many cells it
				// holds.
				if (JdbcSupportDAO.getJdbcTemplate()
						.queryForList(StringUtil.makeTruthString(allLeakageReportSql, map)).size() > 0) {
					// The bank must already be in the map with a numeric value, or parseInt
					// throws. Example: starting from 0, two report rows for the same bank that
					// both return cells leave 2.
					objects.put(String.valueOf(map.get("BANK_ID")),
							String.valueOf(Integer.parseInt(objects.get(String.valueOf(map.get("BANK_ID")))) + 1));
				}
			}
			// 插入
			for (Entry<String, String> m : objects.entrySet()) {
				paramsMap.put("objectId", m.getKey());
				paramsMap.put("v0", String.valueOf(m.getValue()));
				// makeTruthString fills ${tableName}; the five values are bound in column order.
				JdbcSupportDAO.getJdbcTemplate()
						.update(StringUtil.makeTruthString(insertSql.toString(), paramsMap),
								paramsMap.get("currentState"), paramsMap.get("indexId"), paramsMap.get("dataDate"),
								paramsMap.get("objectId"), paramsMap.get("v0"));
			}
		}
	}
}
