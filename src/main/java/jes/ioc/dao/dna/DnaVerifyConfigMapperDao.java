/*
 * Backs the verify-formula screens: a provider-built list of row maps with its count, insert, full
 * update and delete by VERIFY_ID, and the selection flag that decides which formulas run.
 * updateSelectedFlag has no WHERE clause, so it resets every row to 'N', including rows set to 'Y'
 * by updateSelectFlagByParam or updateNorYSelectedFlag; getVerifyConfigBySelectedFlag then returns
 * the 'Y' rows ordered by TABLE_ID, then VERIFY_ID. Statements taking two plain Strings bind them
 * by position: in updateNorYSelectedFlag #{0} is the verify id and #{1} the flag, so swapped
 * arguments match the wrong column.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaVerifyConfig;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 校验公式配置(dna_verify_config)，按VERIFY_ID区分。SELECTED_FLAG为'Y'的公式参与运行。
 */
public interface DnaVerifyConfigMapperDao {
    /**
     * 校验公式配置列表(带表、字段描述)，过滤条件由DnaSqlProvider拼接。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionToVerifyConfig")
    List<Map<String, String>> selectByConditionToVerifyConfig(Map<String, String> map, RowBounds rowBounds);

    /**
     * Takes the same filter map as the list query but no RowBounds, so it counts every matching
     * row and gives the total for paging.
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getCountByConditionToVerifyConfig")
    int getCountByConditionToVerifyConfig(Map<String, String> map);

    /**
     * Removes at most the one row with this VERIFY_ID and returns the count removed; this
     * statement touches only dna_verify_config, not the log table.
     */
    @Delete("DELETE FROM dna_verify_config WHERE VERIFY_ID = #{verifyId,jdbcType=VARCHAR}")
    int removeDnaVerifyConfig(String verifyId);

    /**
     * 取消全部公式的选中。
     */
    @Update("UPDATE dna_verify_config SET SELECTED_FLAG = 'N'")
    int updateSelectedFlag();

    /**
     * 选中符合条件(f.TABLE_ID:in、f.RULE_TYPE:in等)的公式。
     */
    @UpdateProvider(type = DnaSqlProvider.class, method = "updateSelectFlagByParam")
    int updateSelectFlagByParam(Map<String, String> map);

    /**
     * 设置一条公式的选中标识(Y/N)。
     */
    @Update("UPDATE dna_verify_config SET SELECTED_FLAG = #{1,jdbcType=VARCHAR} WHERE VERIFY_ID = #{0,jdbcType=VARCHAR}")
    int updateNorYSelectedFlag(String verifyId, String selectedFlag);

    /**
     * Every column is bound as VARCHAR from the record, so unset fields are stored as NULL.
     * SELECTED_FLAG is written as given, and only a 'Y' value puts the new formula in the set that
     * getVerifyConfigBySelectedFlag returns.
     */
    @Insert({
        "insert into dna_verify_config (VERIFY_ID, TABLE_ID, ",
        "COLUMN_ID, VIEW_RULE, ",
        "COUNT_RULE, VERIFY_CONTENT, ",
        "RULE_TYPE, RULE_FILTER, ",
        "RUNNING_FLAG, SELECTED_FLAG, ",
        "AVERAGE_TIME, DATA_DATE, ",
        "DATE_FORMAT, OWNER_RULE, ",
        "NBJGH, BUS_SS_ID, ",
        "ENABLE_FLAG, P1, ",
        "P2, P3, ",
        "P4, P5, ",
        "P6, P7, ",
        "P8, P9, ",
        "V1, V2, ",
        "V3, V4, ",
        "V5)",
        "values (#{verifyId,jdbcType=VARCHAR}, #{tableId,jdbcType=VARCHAR}, ",
        "#{columnId,jdbcType=VARCHAR}, #{viewRule,jdbcType=VARCHAR}, ",
        "#{countRule,jdbcType=VARCHAR}, #{verifyContent,jdbcType=VARCHAR}, ",
        "#{ruleType,jdbcType=VARCHAR}, #{ruleFilter,jdbcType=VARCHAR}, ",
        "#{runningFlag,jdbcType=VARCHAR}, #{selectedFlag,jdbcType=VARCHAR}, ",
        "#{averageTime,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, ",
        "#{dateFormat,jdbcType=VARCHAR}, #{ownerRule,jdbcType=VARCHAR}, ",
        "#{nbjgh,jdbcType=VARCHAR}, #{busSsId,jdbcType=VARCHAR}, ",
        "#{enableFlag,jdbcType=VARCHAR}, #{p1,jdbcType=VARCHAR}, ",
        "#{p2,jdbcType=VARCHAR}, #{p3,jdbcType=VARCHAR}, ",
        "#{p4,jdbcType=VARCHAR}, #{p5,jdbcType=VARCHAR}, ",
        "#{p6,jdbcType=VARCHAR}, #{p7,jdbcType=VARCHAR}, ",
        "#{p8,jdbcType=VARCHAR}, #{p9,jdbcType=VARCHAR}, ",
        "#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, ",
        "#{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, ",
        "#{v5,jdbcType=VARCHAR})"
    })
    int insert(DnaVerifyConfig record);

    /**
     * 按VERIFY_ID覆盖其余各列，空值也写入。
     */
    @Update({
        "update dna_verify_config",
        "set TABLE_ID = #{tableId,jdbcType=VARCHAR},",
        "  COLUMN_ID = #{columnId,jdbcType=VARCHAR},",
        "  VIEW_RULE = #{viewRule,jdbcType=VARCHAR},",
        "  COUNT_RULE = #{countRule,jdbcType=VARCHAR},",
        "  VERIFY_CONTENT = #{verifyContent,jdbcType=VARCHAR},",
        "  RULE_TYPE = #{ruleType,jdbcType=VARCHAR},",
        "  RULE_FILTER = #{ruleFilter,jdbcType=VARCHAR},",
        "  RUNNING_FLAG = #{runningFlag,jdbcType=VARCHAR},",
        "  SELECTED_FLAG = #{selectedFlag,jdbcType=VARCHAR},",
        "  AVERAGE_TIME = #{averageTime,jdbcType=VARCHAR},",
        "  DATA_DATE = #{dataDate,jdbcType=VARCHAR},",
        "  DATE_FORMAT = #{dateFormat,jdbcType=VARCHAR},",
        "  OWNER_RULE = #{ownerRule,jdbcType=VARCHAR},",
        "  NBJGH = #{nbjgh,jdbcType=VARCHAR},",
        "  BUS_SS_ID = #{busSsId,jdbcType=VARCHAR},",
        "  ENABLE_FLAG = #{enableFlag,jdbcType=VARCHAR},",
        "  P1 = #{p1,jdbcType=VARCHAR},",
        "  P2 = #{p2,jdbcType=VARCHAR},",
        "  P3 = #{p3,jdbcType=VARCHAR},",
        "  P4 = #{p4,jdbcType=VARCHAR},",
        "  P5 = #{p5,jdbcType=VARCHAR},",
        "  P6 = #{p6,jdbcType=VARCHAR},",
        "  P7 = #{p7,jdbcType=VARCHAR},",
        "  P8 = #{p8,jdbcType=VARCHAR},",
        "  P9 = #{p9,jdbcType=VARCHAR},",
        "  V1 = #{v1,jdbcType=VARCHAR},",
        "  V2 = #{v2,jdbcType=VARCHAR},",
        "  V3 = #{v3,jdbcType=VARCHAR},",
        "  V4 = #{v4,jdbcType=VARCHAR},",
        "  V5 = #{v5,jdbcType=VARCHAR}",
        "where VERIFY_ID = #{verifyId,jdbcType=VARCHAR}"
    })
    int update(DnaVerifyConfig record);

    /**
     * 选中的公式(SELECTED_FLAG='Y')，即要运行的公式。
     */
    @Select("SELECT * FROM dna_verify_config WHERE SELECTED_FLAG = 'Y' ORDER BY TABLE_ID, VERIFY_ID")
    @ResultMap("BaseResultMap")
    List<DnaVerifyConfig> getVerifyConfigBySelectedFlag();

    /**
     * Returns every row, with no filter on SELECTED_FLAG or ENABLE_FLAG and no ORDER BY, so the
     * order is whatever the database gives.
     */
    @Select("SELECT * FROM dna_verify_config")
    @ResultMap("BaseResultMap")
    List<DnaVerifyConfig> selectAllConfig();

    /**
     * 按公式编号和字段取公式(取其COUNT_RULE)；没有时返回null。
     */
    @Select("SELECT * FROM dna_verify_config WHERE VERIFY_ID = #{0,jdbcType=VARCHAR} AND COLUMN_ID = #{1,jdbcType=VARCHAR}")
    @ResultMap("BaseResultMap")
    DnaVerifyConfig getCountRuleByVreifyId(String verifyId, String columnId);
}
