/*
 * Builds SQL fragments and lookup maps for index calculations over report data. Report frequencies
 * are queried from the database on every getFreqs call, and freqToConditon and getDataDates each
 * call it again. getDataDates combines a Frequence for the given date and type with each frequency
 * to collect data dates. dataDateToCondition and freqToConditon turn these values into quoted
 * comma lists, and getReportSql places them into a query for submitted reports filtered by
 * category, frequency and data date.
 */
package jes.dna.tools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

public class IndexUtils {
    /**
     * The same list instance is returned to every caller of getCategorys.
     */
    private final static List<String> categorys = ListUtil.makeList("A","B","C","D");

    public static List<String> getCategorys() {
        return categorys;
    }

    /**
     * Joins with underscores: ("a","b") gives "a_b", a single value is returned as is, and no
     * values give "".
     */
    public static String combineStr(String... p) {
        if(p.length==0)
            return "";
        StringBuffer sb = new StringBuffer();
        for(String str : p) {
            sb.append("_").append(str);
        }
        return sb.substring(1);
    }

    /**
     * Produces a list such as 'X','Y' for use in an SQL in(...) clause; the order follows HashSet
     * iteration, and an empty set gives "".
     */
    public static String dataDateToCondition(String dataDate,String type) {
        StringBuffer sb = new StringBuffer();
        Set<String> sets = getDataDates(dataDate,type);
        if(null==sets||sets.size()==0)
            return "";
        for(String set : sets) {
            sb.append(",'").append(set).append("'");
        }
        return sb.substring(1);
    }

    /**
     * 传进当前日期和频率类型,返回对应的日期集合
     * @param date
     * @param type
     * @return
     */
    public static Set<String> getDataDates(String date,String type) {
        Set<String> datas = new HashSet<String>();

        Frequence F = Frequence.getInstance(date, FrequenceType.getTypeByString(type));
        F.getFirstDate(date);
        for(String freq : getFreqs()) {
            if(StringUtil.isNullValue(freq))
                continue;
            // For each non-blank frequency, all data dates from the Frequence's first date up to
            // its data date are added; the set removes dates repeated across frequencies.
            datas.addAll(Frequence.getAllDataDate(F.getFirstDate(date), F.getDataDate(), freq));
        }
        return datas;
    }

    public static List<String> getFreqs() {
        // Returns the distinct frequencies of reports that have an object configuration, querying
        // the database on each call.
        return JdbcSupportDAO.getJdbcTemplate().queryForList("select distinct REPORT_FREQENCE from BEEHIVE_REPORT r join JXKH_OBJECT_CONFIG oc on r.REPORT_ID = oc.REPORT_ID", String.class);
    }

    public static String freqToConditon() {
        StringBuffer sb = new StringBuffer();
        List<String> freqs = getFreqs();
        if(null==freqs||freqs.size()==0)
            return "";
        for(String freq : freqs) {
            sb.append(",'").append(freq).append("'");
        }
        return sb.substring(1);
    }

    /**
     * The index id gets the suffix: s "A" with indexId "IDX" stores "IDX_A".
     */
    public static Map<String, String> initMap(String s, String indexId, String indexName, String dataDate) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("currentState", indexName);
        map.put("dataDate", dataDate);
        map.put("indexId", indexId +"_"+ s);
        return map;
    }

    /**
     * Returns an empty map when objMeta counts as empty for StringUtil.isEmpty; otherwise each row
     * of the object SQL maps its ID, as a string, to "0", so duplicate IDs collapse into one
     * entry.
     */
    public static HashMap<String, String> initObject(DnaIndexInfo idxInfo,DnaIndexMeta objMeta) {
        HashMap<String, String> map = new HashMap<String, String>();
        if(StringUtil.isEmpty(objMeta))
            return map;
        String sql = objMeta.getObjectSql();

        List<Map<String, Object>> objList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
        for(Map<String, Object> m_Obj : objList) {
            map.put(String.valueOf(m_Obj.get("ID")), "0");
        }
        return map;
    }

    /**
     * 1、表查询
     * 2、过滤条件：报表频率filter
     * 3、需要被过滤的字段
     * @param dataDate
     * @param freqs
     * @param category
     * @return
     */
    public static String getReportSql(String dataDate,String freqs,String category)
    {
        // Each condition is added only when non-empty, and the category has quotes doubled.
        // freqToConditon and dataDateToCondition are each called twice, so building one statement
        // queries the frequencies four times.
        StringBuffer sql = new StringBuffer();
        StringBuffer conditions = new StringBuffer();
        if(!StringUtil.isNullValue(category))
            conditions.append(String.format(" and rc.category='%s'", category.replace("'", "''")));
        if(StringUtil.isNotBlank(IndexUtils.freqToConditon()))
            conditions.append(" and r.REPORT_FREQENCE in(").append(IndexUtils.freqToConditon()).append(")");
        if(StringUtil.isNotEmpty(IndexUtils.dataDateToCondition(dataDate, freqs)))
            conditions.append(" and ti.data_date in(").append(IndexUtils.dataDateToCondition(dataDate, freqs)).append(")");

        // Rows are joined by report, task template and data date. A bank matches the part of the
        // object id before its first '-', or the whole id when there is none. The caliber must be
        // valid strictly between its start and end dates, and only SUBMITED statuses withdrawn
        // after the bank's inner last date are kept. A null dataDate is written as the quoted text
        // null.
        sql.append("SELECT ti.report_id REPORT_ID, oc.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports ti ")
                .append("\tLEFT JOIN beehive_report_status rs ON rs.report_id=ti.report_id AND rs.ss_id=ti.ss_id AND rs.task_template_id=ti.task_template_id")
                .append(" AND rs.data_date=ti.data_date INNER JOIN beehive_ti_banks tb ON ti.ss_id=tb.ss_id AND ti.task_template_id=tb.task_template_id")
                .append(" AND ti.data_date=tb.data_date AND rs.bank_id = tb.bank_id INNER JOIN BEEHIVE_CALIBER c on  ti.REPORT_ID=c.REPORT_ID AND ")
                .append(" ti.data_date>c.START_DATE  AND  ti.data_date<c.END_DATE ")
                .append(" inner join jxkh_object_config oc on tb.bank_id = (substr(oc.OBJECT_ID,0 , case when instr(oc.OBJECT_ID,'-')>0 ")
                .append(" then  instr(oc.OBJECT_ID,'-')-1 else length(oc.OBJECT_ID) end)) ")
                .append(" and rs.report_id = oc.report_id ")
                .append(" inner join jxkh_report_cate rc on rs.report_id = rc.report_Id  ")
                .append("\tINNER JOIN BEEHIVE_REPORT r ON ti.ss_id=r.ss_id AND r.report_id=ti.report_id")
                .append(" WHERE  ( rs.BACKOUT_TIME > tb.INNER_LAST_DATE ) ")
                .append(conditions)
                .append(" AND (rs.INPUT_STATUS = 'SUBMITED') AND ti.DATA_DATE = '"+(dataDate == null ? null : dataDate.replace("'", "''"))+"'");

        return sql.toString();
    }
}
