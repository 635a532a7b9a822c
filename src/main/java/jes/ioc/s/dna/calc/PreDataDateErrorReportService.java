/*
 * Flags, for each category, the banks whose previous-period reports were changed after a backout
 * and after the current data date. The rows are stored under the current data date. It follows the
 * same pattern as the other calculators: index settings and object metadata give a baseline map
 * from IndexUtils. Report rows for the previous period drive one detail query each, and the map is
 * inserted per category.
 */
package jes.ioc.s.dna.calc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PreDataDateErrorReportService implements IIndexCalcService {

    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;
    @Autowired
    private DnaIndexMetaMapper dnaIndexMetaMapper;

    @Override
    public void calc(String indexId, String dataDate) {
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(indexId);
        if (!StringUtil.isNullValue(dnaIndexInfo.getTableName())) {
            tableName = dnaIndexInfo.getTableName();
        }
        if (StringUtil.isY(dnaIndexInfo.getFillFlag())) {
            currentState = "FILL";
        }
        // The previous period according to the index frequency; both the report list and the
        // history dates are taken from it.
        String preDataDate = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(dnaIndexInfo.getFreq())).prev().getDataDate();

        List<String> categorys = IndexUtils.getCategorys();
        DnaIndexMetaKey key = new DnaIndexMetaKey();
        key.setMetaType("OBJECT_ID");
        key.setObjectName(dnaIndexInfo.getObjectInfo());
        DnaIndexMeta dnaIndexMeta = dnaIndexMetaMapper.selectByPrimaryKey(key);
        String dataDates = IndexUtils.dataDateToCondition(dataDate, dnaIndexInfo.getFreq());
        // The previous period's date list, spliced into the IN (...) clause through
        // ${PRE_DATA_DATE}.
        String preDataDates = IndexUtils.dataDateToCondition(preDataDate, dnaIndexInfo.getFreq());

        // Matches history of the previous period changed after the backout, after the bound
        // current date, and only where the backout followed INNER_LAST_DATE.
        String detailSql = "SELECT dh.* FROM BEEHIVE_DATA_HISTORY dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id  " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id " +
                "INNER JOIN BEEHIVE_COLUMN col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
                "INNER JOIN BEEHIVE_ROW ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? " +
                "left join RD_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "where dh.REPORT_ID = ? and dh.DATA_DATE in (${PRE_DATA_DATE}) " +
                "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
                "and dh.MODIFY_TIME > s.BACKOUT_TIME and dh.MODIFY_TIME > ? " +
                "and s.BACKOUT_TIME > b.INNER_LAST_DATE";
        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) " +
                "values (?,?,?,?,?)";

        for (String category : categorys) {
            // A fresh baseline for each category, so flags from one category never leak into
            // another.
            Map<String, String> result = IndexUtils.initObject(dnaIndexInfo, dnaIndexMeta);

            // The report list comes from the previous period, not dataDate.
            String sql = IndexUtils.getReportSql(preDataDate, dnaIndexInfo.getFreq(), category);
            List<Map<String, Object>> rpts = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
            Map<String, String> param = new HashMap<>();
            param.put("tableName", tableName);
            param.put("currentState", currentState);
            // The category is folded into the stored index id, while the stored date stays the
            // current dataDate.
            param.put("indexId", IndexUtils.combineStr(indexId, category));
            param.put("dataDate", dataDate);
            for (Map<String, Object> rpt : rpts) {
                rpt.put("PRE_DATA_DATE", preDataDates);
                rpt.put("DATA_DATE", dataDate);
                // The binds are caliber, caliber, report, bank id four times for the prefix
                // expression, and finally dataDate for MODIFY_TIME > ?.
                List<Map<String, Object>> changes = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(detailSql, rpt),
                        rpt.get("CALIBER_ID"), rpt.get("CALIBER_ID"), rpt.get("REPORT_ID"),
                        rpt.get("BANK_ID"), rpt.get("BANK_ID"), rpt.get("BANK_ID"), rpt.get("BANK_ID"), dataDate);
                if (changes.size() > 0) {
                    // Sets a flag rather than a count: several matching reports for one bank still
                    // give "1".
                    result.put(String.valueOf(rpt.get("BANK_ID")), "1");
                }
            }
            // One insert per map entry, so banks left at their baseline value are written too.
            for (Map.Entry<String, String> res : result.entrySet()) {
                param.put("objectId", res.getKey());
                param.put("v0", String.valueOf(res.getValue()));
                JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, param),
                        param.get("currentState"), param.get("indexId"), param.get("dataDate"), param.get("objectId"), param.get("v0"));
            }
        }
    }

}
