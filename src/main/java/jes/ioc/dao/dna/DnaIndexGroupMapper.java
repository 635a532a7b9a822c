/*
 * Reads and writes index groups through MyBatis: a full list ordered by GROUP_ID, a filtered page
 * with a matching count, a lookup by GROUP_ID, and insert and delete by that id. The list and page
 * queries map rows through BaseResultMap, the same map the single-row lookup uses.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexGroup;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 指标组(dna_index_group)，按GROUP_ID区分。
 */
public interface DnaIndexGroupMapper {
    /**
     * 全部指标组，按组编号排序。
     */
    @Select("SELECT * FROM dna_index_group ORDER BY GROUP_ID")
    @ResultMap("BaseResultMap")
    List<DnaIndexGroup> getAllIndexGroup();

    /**
     * 分页查询，过滤条件(f.I.xxx)由JdbcUtil.makeSqlCondition拼接。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getGroupByPage")
    @ResultMap("BaseResultMap")
    List<DnaIndexGroup> getGroupByPage(RowBounds rowBounds, Map<String, String> params);

    /**
     * Takes the same filter map as getGroupByPage, so the total matches the pages.
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getGroupCount")
    int getGroupCount(Map<String, String> params);

    /**
     * Returns null when GROUP_ID is not found.
     */
    @Select({
        "select",
        "GROUP_ID, GROUP_NAME, GROUP_FREQ, DAY_OFFSET, TIME_OFFSET, MIDIFY_USER,",
        "MIDIFY_DT, AUTO_REG_FLAG",
        "from dna_index_group",
        "where GROUP_ID = #{groupId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaIndexGroup selectByPrimaryKey(String groupId);

    /**
     * Binds DAY_OFFSET as DECIMAL and every other column as VARCHAR, MIDIFY_DT included, so that
     * column holds whatever string the record carries; null fields are stored as NULL.
     */
    @Insert({
        "insert into dna_index_group (GROUP_ID, GROUP_NAME, ",
        "GROUP_FREQ, DAY_OFFSET, ",
        "TIME_OFFSET, MIDIFY_USER, ",
        "MIDIFY_DT, AUTO_REG_FLAG)",
        "values (#{groupId,jdbcType=VARCHAR}, #{groupName,jdbcType=VARCHAR}, ",
        "#{groupFreq,jdbcType=VARCHAR}, #{dayOffset,jdbcType=DECIMAL}, ",
        "#{timeOffset,jdbcType=VARCHAR}, #{midifyUser,jdbcType=VARCHAR}, ",
        "#{midifyDt,jdbcType=VARCHAR}, #{autoRegFlag,jdbcType=VARCHAR})"
    })
    int insert(DnaIndexGroup record);

    int updateByPrimaryKeySelective(DnaIndexGroup record);

    /**
     * Returns the number of rows removed, which is 0 when no group has this id.
     */
    @Delete({
        "delete from dna_index_group",
        "where GROUP_ID = #{groupId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String groupId);
}
