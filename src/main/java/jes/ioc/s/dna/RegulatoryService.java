/*
 * Offers read-only lookups over the DNA table and field metadata, the data dictionary, and the
 * verification rule configuration. Each method runs one parameterized query through the shared
 * JdbcTemplate and returns the rows as column-name maps, so calls do not depend on one another.
 */
package jes.ioc.s.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaDataDictionaryMapper;
import jes.subsystem.s.JdbcSupportDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RegulatoryService {
    @Autowired
    DnaDataDictionaryMapper dnaDataDictionaryMapper;

    /**
     * 获取表信息
     *
     * @param sysId 系统标识
     */
    public List<Map<String, Object>> getTableInfo(String sysId) {
        // Only tables in the bdm layer of the given system are returned.
        List<Map<String, Object>> resList = JdbcSupportDAO.getJdbcTemplate().queryForList("SELECT * FROM DNA_TABLE_INFO WHERE SS_ID =?  and TABLE_LAYER='bdm' ",
                new Object[]{sysId});
        return resList;
    }

    /**
     * 获取字段信息
     *
     * @param tableName 表名称
     * @param sysId     系统标识
     */
    public List<Map<String, Object>> getColumnInfo(String tableName, String sysId) {
        // CHECK_RELATION counts DIS_VERIFY_CONFIG rows per system, template and column, matched to
        // a field by table name and field name. The left join keeps fields without rules, whose
        // count is null.
        List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList("SELECT m.* ,c.CHECK_RELATION from DNA_FIELD_INFO m LEFT JOIN " +
                " (SELECT SS_ID,TEMPLATE_ID,COL_ID,COUNT(*) AS CHECK_RELATION FROM DIS_VERIFY_CONFIG  GROUP BY SS_ID,TEMPLATE_ID,COL_ID) c" +
                " ON m.SS_ID=c.SS_ID AND m.TABLE_NAME=c.TEMPLATE_ID AND m.FIELD_NAME=c.COL_ID" +
                " where m.TABLE_NAME=? AND m.SS_ID=?", new Object[]{tableName, sysId});
        return list;
    }

    /**
     * 查询字典
     *
     * @param dict 查询条件
     */
    public Object queryDict(Map<String, String> dict) {
        // A missing map key binds null, and an = comparison with null matches no row, so the
        // result is empty.
        List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList("select DICT_KEY ,DICT_VALUE from dna_data_dictionary" +
                " where BUS_SS_ID = ? and DICT_TYPE = ?", new Object[]{dict.get("BUS_SS_ID"), dict.get("DICT_TYPE")});
        return list;
    }

    /**
     * 查询关系
     */
    public Object queryRelation(Map<String,String> relationMap) {
        // Lists the rules that getColumnInfo counts into CHECK_RELATION for the same system,
        // template and column.
        List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList("select RULE_IMP_ID,RULE_ID,RULE_DES from dis_verify_config " +
                        "where SS_ID=? AND TEMPLATE_ID=? AND COL_ID=?",
                new Object[]{relationMap.get("SS_ID"),relationMap.get("TEMPLATE_ID"),relationMap.get("COL_ID")});
        return list;
    }
}
