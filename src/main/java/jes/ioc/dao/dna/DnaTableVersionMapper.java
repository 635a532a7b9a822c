/*
 * Maps the dna_table_version table onto DnaTableVersion through annotated MyBatis SQL, with one
 * row per VERSION_ID holding START_TIME, END_TIME and DATASOURCE. Each keyed statement binds
 * VERSION_ID as DECIMAL from a Long, while the other three columns are bound as VARCHAR. Reads by
 * key return rows through the result map named BaseResultMap, which the inherited version queries
 * also use.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaTableVersion;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Adds insert, select, update and delete by key to the whole-table queries it inherits. The full
 * update writes every non-key column, so a null field in the record sets that column to NULL.
 * listVersionNum returns each row as a map that holds only VERSION_ID.
 */
public interface DnaTableVersionMapper extends DnaTableVersionMapperDao {
    /**
     * 按主键删除
     *
     * @param versionId 主键对象
     * @return 结果
     */
    @Delete({
            "delete from dna_table_version",
            "where VERSION_ID = #{versionId,jdbcType=DECIMAL}"
    })
    int deleteByPrimaryKey(Long versionId);

    /**
     * 插入
     *
     * @param record 插入对象
     * @return 结果
     */
    @Insert({
            "insert into dna_table_version (VERSION_ID, START_TIME, ",
            "END_TIME, DATASOURCE)",
            "values (#{versionId,jdbcType=DECIMAL}, #{startTime,jdbcType=VARCHAR}, ",
            "#{endTime,jdbcType=VARCHAR}, #{datasource,jdbcType=VARCHAR})"
    })
    int insert(DnaTableVersion record);

    /**
     * 选择性插入
     *
     * @param record 插入对象
     * @return 结果
     */
    int insertSelective(DnaTableVersion record);

    /**
     * 按主键查询
     *
     * @param versionId 主键对象
     * @return 结果
     */
    @Select({
            "select",
            "VERSION_ID, START_TIME, END_TIME, DATASOURCE",
            "from dna_table_version",
            "where VERSION_ID = #{versionId,jdbcType=DECIMAL}"
    })
    @ResultMap("BaseResultMap")
    DnaTableVersion selectByPrimaryKey(Long versionId);

    /**
     * 按主键选择性更新
     *
     * @param record 更新对象
     * @return 结果
     */
    int updateByPrimaryKeySelective(DnaTableVersion record);

    /**
     * 按主键更新
     *
     * @param record 更新对象
     * @return 结果
     */
    @Update({
            "update dna_table_version",
            "set START_TIME = #{startTime,jdbcType=VARCHAR},",
            "END_TIME = #{endTime,jdbcType=VARCHAR},",
            "DATASOURCE = #{datasource,jdbcType=VARCHAR}",
            "where VERSION_ID = #{versionId,jdbcType=DECIMAL}"
    })
    int updateByPrimaryKey(DnaTableVersion record);

    /**
     * 查询全部版本号
     *
     * @return 版本号列表
     */
    @Select("select VERSION_ID  from dna_table_version")
    List<Map<String, String>> listVersionNum();
}
