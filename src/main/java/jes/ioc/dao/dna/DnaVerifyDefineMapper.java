/*
 * Serves the verify-type lookup lists and the maintenance screen for verify types. Three queries
 * return the type list in different shapes. getInfoValue gives distinct names, so a name shared by
 * several keys appears once, as both key and value. getInfoKey1 fills Entry objects, and
 * getInfoKey gives maps keyed by the quoted lower-case aliases. Rows are updated by INFO_TYPE plus
 * INFO_KEY, but removed only when INFO_TYPE, INFO_KEY and SQL_TEMPLATE all match. A record whose
 * template differs from the stored one deletes nothing, and a null field matches no row because =
 * NULL is never true in SQL.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaVerifyDefine;
import jes.tools.Entry;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * 校验类型定义(dna_verify_define)：INFO_KEY为校验类型编号(即dna_verify_config.RULE_TYPE)，INFO_VALUE为其名称，
 * SQL_TEMPLATE为sql代码模板。
 */
public interface DnaVerifyDefineMapper {
    /**
     * 校验类型名称，key和value都是INFO_VALUE。
     */
    @Select("SELECT DISTINCT INFO_VALUE \"key\", INFO_VALUE \"value\" FROM dna_verify_define ORDER BY INFO_VALUE")
    List<Map<String, String>> getInfoValue();

    /**
     * 校验类型：key为INFO_KEY，value为INFO_VALUE。
     */
    @Results({
        // Maps INFO_KEY into the Entry's key property and INFO_VALUE into value; these column
        // names must match the select list.
        @Result(property = "key", column = "INFO_KEY"),
        @Result(property = "value", column = "INFO_VALUE")
    })
    @Select("SELECT INFO_KEY, INFO_VALUE FROM dna_verify_define ORDER BY INFO_KEY")
    List<Entry<String, String>> getInfoKey1();

    /**
     * 校验类型，每行为map：key为INFO_KEY，value为INFO_VALUE。
     */
    @Select("SELECT INFO_KEY \"key\", INFO_VALUE \"value\" FROM dna_verify_define ORDER BY INFO_KEY")
    List<Map<String, Object>> getInfoKey();

    /**
     * 按条件查询，过滤条件由DnaSqlProvider拼接。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionToVerifyDefine")
    @ResultMap("BaseResultMap")
    List<DnaVerifyDefine> selectByConditionToVerifyDefine(Map<String, String> map, RowBounds rowBounds);

    /**
     * Takes the same map as the paged query, without RowBounds, and counts every matching row.
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getCountByConditionToVerifyDefine")
    int getCountByConditionToVerifyDefine(Map<String, String> map);

    /**
     * Returns every type, ordered by INFO_KEY, with all columns mapped through BaseResultMap.
     */
    @Select("SELECT * FROM dna_verify_define ORDER BY INFO_KEY")
    @ResultMap("BaseResultMap")
    List<DnaVerifyDefine> selectAll();

    /**
     * Binds all four columns as VARCHAR, so null fields are stored as NULL.
     */
    @Insert({
        "insert into dna_verify_define (INFO_TYPE, INFO_KEY, ",
        "INFO_VALUE, SQL_TEMPLATE)",
        "values (#{infoType,jdbcType=VARCHAR}, #{infoKey,jdbcType=VARCHAR}, ",
        "#{infoValue,jdbcType=VARCHAR}, #{sqlTemplate,jdbcType=VARCHAR})"
    })
    int insertVerifyDefine(DnaVerifyDefine record);

    /**
     * INFO_TYPE、INFO_KEY、SQL_TEMPLATE三者都相同的行才删除。
     */
    @Delete({
        "delete from dna_verify_define",
        "where INFO_TYPE = #{infoType,jdbcType=VARCHAR}",
          "and INFO_KEY = #{infoKey,jdbcType=VARCHAR}",
          "and SQL_TEMPLATE = #{sqlTemplate,jdbcType=VARCHAR}"
    })
    int removeDnaVerifyDefine(DnaVerifyDefine record);

    /**
     * 按INFO_TYPE和INFO_KEY改名称和sql代码模板。
     */
    @Update({
        "update dna_verify_define",
        "set INFO_VALUE = #{infoValue,jdbcType=VARCHAR},",
        "  SQL_TEMPLATE = #{sqlTemplate,jdbcType=VARCHAR}",
        "where INFO_TYPE = #{infoType,jdbcType=VARCHAR}",
        "  and INFO_KEY = #{infoKey,jdbcType=VARCHAR}"
    })
    int updateVerifyDefine(DnaVerifyDefine record);
}
