/*
 * Computes counts over the dna_table_info and dna_field_info tables for one ss_id, for display as
 * charts. The scalar methods each run one count query. The grouped methods each run one query and
 * return a map whose "xAxis" holds the category labels and whose "datas" holds name/value entries
 * in the same order. Each method fetches the JdbcTemplate from JdbcSupportDAO and binds ss_id as a
 * query parameter.
 */
package jes.ioc.s.dna;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
public class DataStatisticsService {

    private static final Logger logger = Logger.getLogger(DataStatisticsService.class);

    /**
     * count(1) always yields one row, so the result is a number and never null, even for an
     * unknown ss_id.
     */
    public Integer getTableCount(String ss_id) {
        return (Integer) JdbcSupportDAO.getJdbcTemplate().queryForObject("select count(1) from dna_table_info where ss_id=?",
                Integer.class, new Object[] { ss_id });
    }

    public Integer getFieldCount(String ss_id) {
        return (Integer) JdbcSupportDAO.getJdbcTemplate().queryForObject("select count(1) from dna_field_info where ss_id=?",
                Integer.class, new Object[] { ss_id });
    }

    /**
     * Counts only fields whose HANDWORK_FLAG is exactly 'Y'; other values, including null, are
     * left out.
     */
    public Integer getHandWorkFieldCount(String ss_id) {
        return (Integer) JdbcSupportDAO.getJdbcTemplate().queryForObject(
                "select count(1) from dna_field_info where ss_id=? and HANDWORK_FLAG='Y'", Integer.class,
                new Object[] { ss_id });
    }

    /**
     * Counts only rows whose FIELD_ISNULL is exactly 'N'.
     */
    public Integer getFieldIsNullCount(String ss_id) {
        return (Integer) JdbcSupportDAO.getJdbcTemplate().queryForObject(
                "select count(1) from dna_field_info where ss_id=? and FIELD_ISNULL='N'", Integer.class,
                new Object[] { ss_id });
    }

    public Integer getDictFieldCount(String ss_id) {
        return (Integer) JdbcSupportDAO.getJdbcTemplate().queryForObject(
                "select count(1) from dna_field_info where ss_id=? and DICT_ITEM is not null ", Integer.class,
                new Object[] { ss_id });

    }

    /**
     * The row mapper fills xAxis as a side effect while building datas, so xAxis[i] is the label
     * of datas[i]; a null FIELD_TYPE group appears with a null label.
     */
    public Map<String, Object> getFieldTypeCount(String ss_id) {
        Map<String, Object> result = new HashMap<String, Object>();
        String sql = "select FIELD_TYPE, count(1) AS CT from dna_field_info where ss_id=? group by FIELD_TYPE";
        final List<String> xAxis = new ArrayList<String>();
        List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().query(sql, new RowMapper<Map<String, Object>>() {

            @Override
            public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                String fieldType = rs.getString("FIELD_TYPE");
                xAxis.add(fieldType);
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("name", fieldType);
                data.put("value", rs.getInt("CT"));
                return data;
            }
        }, new Object[] { ss_id });
        result.put("xAxis", xAxis);
        result.put("datas", datas);
        return result;
    }

    /**
     * Same shape as getFieldTypeCount, grouped by SUPPLY_ABILITY, with a null group likewise
     * giving a null label.
     */
    public Map<String, Object> getFieldSupplyAbilityCount(String ss_id) {
        Map<String, Object> result = new HashMap<String, Object>();
        String sql = "select SUPPLY_ABILITY, count(1) as CT from dna_field_info where ss_id=? group by SUPPLY_ABILITY";
        final List<String> xAxis = new ArrayList<String>();
        List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().query(sql, new RowMapper<Map<String, Object>>() {

            @Override
            public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                String supplyAbility = rs.getString("SUPPLY_ABILITY");
                xAxis.add(supplyAbility);
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("name", supplyAbility);
                data.put("value", rs.getInt("CT"));
                return data;
            }
        }, new Object[] { ss_id });
        result.put("xAxis", xAxis);
        result.put("datas", datas);
        return result;
    }

    /**
     * Unlike the other grouped counts, a comma-separated BUS_USER is split so each listed user
     * receives the group's count, and a LinkedHashMap keeps users in first-seen order, which is
     * the query's BUS_USER order.
     */
    public Map<String, Object> getFieldBusUserCount(String ss_id) {
        Map<String, Object> result = new HashMap<String, Object>();
        String sql = "select BUS_USER, COUNT(1) as CT from dna_field_info where ss_id=? GROUP BY BUS_USER order by BUS_USER";
        Map<String, Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().query(sql,
                new ResultSetExtractor<Map<String, Map<String, Object>>>() {

                    @Override
                    public Map<String, Map<String, Object>> extractData(ResultSet rs) throws SQLException,
                            DataAccessException {
                        Map<String, Map<String, Object>> objs = new LinkedHashMap<String, Map<String, Object>>();
                        while (rs.next()) {
                            String busUser = rs.getString("BUS_USER");
                            int count = rs.getInt("CT");
                            // Null or empty users are counted under "无".
                            if (StringUtil.isEmpty(busUser)) {
                                busUser = "无";
                            }
                            // a user, or each user of a comma-separated list, adds the row's count
                            String[] split = busUser.split(",");
                            // Counts accumulate per listed user whatever the row order: "a"=2,
                            // "a,b"=3 and "b"=1 give a=5 and b=4.
                            for (String str : split) {
                                if (objs.containsKey(str)) {
                                    Map<String, Object> obj = objs.get(str);
                                    // The entry is replaced by a new map holding the summed value.
                                    objs.put(str, new EasyMap().putValue("name", str).putValue("value",
                                            (int) obj.get("value") + count));
                                } else {
                                    objs.put(str, new EasyMap().putValue("name", str).putValue("value", count));
                                }
                            }
                        }

                        return objs;
                    }
                }, new Object[] { ss_id });
        // keySet and values come from the same map and iterate in matching order, so each label
        // lines up with its entry.
        result.put("xAxis", datas.keySet());
        result.put("datas", datas.values());
        return result;
    }
}
