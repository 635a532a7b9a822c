/*
 * Maps the calculation-way table to MyBatis calls: a provider-built filtered query, reads by the
 * composite key (index id plus start time) or by a data date, and single-row insert, update and
 * delete by that key. Every read uses ResultMapWithBLOBs, so CALC_DEFINE comes back with the other
 * columns. The date lookup compares VARCHAR values with BETWEEN, which includes both ends and
 * orders strings character by character, so the date must use the same format as START_TIME and
 * END_TIME. When stored periods overlap it returns several rows, and when none match it returns an
 * empty list.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexCalcWays;
import jes.ioc.entity.dna.DnaIndexCalcWaysKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;

/**
 * 指标计算方式(dna_index_calc_ways)，按指标id和开始时间区分，每条对START_TIME到END_TIME之间的数据日期有效。
 * CALC_DEFINE(CLOB)保存SQL、JAVA bean名或公式。
 */
public interface DnaIndexCalcWaysMapper {
    /**
     * 按条件查询计算方式，条件由DnaSqlProvider.selectCalcWays拼接。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "selectCalcWays")
    @ResultMap("ResultMapWithBLOBs")
    List<DnaIndexCalcWays> selectCalcWays(Map<String, String> params);

    /**
     * Returns null when no row has this index id and start time.
     */
    @Select({
        "select",
        "INDEX_ID, START_TIME, END_TIME, CALC_TYPE, CALC_DESC, MODIFY_USER, CALC_DEFINE",
        "from dna_index_calc_ways",
        "where INDEX_ID = #{indexId,jdbcType=VARCHAR}",
        "  and START_TIME = #{startTime,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    DnaIndexCalcWays selectByPrimaryKey(DnaIndexCalcWaysKey key);

    /**
     * 查询某指标在该日期有效的计算方式(日期落在START_TIME与END_TIME之间)。
     */
    @Select({
        "select",
        "INDEX_ID, START_TIME, END_TIME, CALC_TYPE, CALC_DESC, MODIFY_USER, CALC_DEFINE",
        "from dna_index_calc_ways",
        "where INDEX_ID = #{indexId,jdbcType=VARCHAR}",
          "and #{date,jdbcType=VARCHAR} between START_TIME and END_TIME"
    })
    @ResultMap("ResultMapWithBLOBs")
    List<DnaIndexCalcWays> calcWaysListByDate(@Param("indexId") String indexId, @Param("date") String date);

    /**
     * Every column is bound from the record, so null fields are stored as NULL; CALC_DEFINE is
     * bound as a CLOB so long definitions fit. Returns the number of rows inserted.
     */
    @Insert({
        "insert into dna_index_calc_ways (INDEX_ID, START_TIME, ",
        "END_TIME, CALC_TYPE, ",
        "CALC_DESC, MODIFY_USER, ",
        "CALC_DEFINE)",
        "values (#{indexId,jdbcType=VARCHAR}, #{startTime,jdbcType=VARCHAR}, ",
        "#{endTime,jdbcType=VARCHAR}, #{calcType,jdbcType=VARCHAR}, ",
        "#{calcDesc,jdbcType=VARCHAR}, #{modifyUser,jdbcType=VARCHAR}, ",
        "#{calcDefine,jdbcType=CLOB})"
    })
    int insert(DnaIndexCalcWays record);

    /**
     * Overwrites every non-key column, CALC_DEFINE included.
     */
    @Update({
        "update dna_index_calc_ways",
        "set END_TIME = #{endTime,jdbcType=VARCHAR},",
        "  CALC_TYPE = #{calcType,jdbcType=VARCHAR},",
        "  CALC_DESC = #{calcDesc,jdbcType=VARCHAR},",
        "  MODIFY_USER = #{modifyUser,jdbcType=VARCHAR},",
        "  CALC_DEFINE = #{calcDefine,jdbcType=CLOB}",
        "where INDEX_ID = #{indexId,jdbcType=VARCHAR}",
        "  and START_TIME = #{startTime,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaIndexCalcWays record);

    /**
     * Deletes only the one period identified by index id and start time; other periods of the same
     * index stay. Returns 0 when no row matches.
     */
    @Delete({
        "delete from dna_index_calc_ways",
        "where INDEX_ID = #{indexId,jdbcType=VARCHAR}",
        "  and START_TIME = #{startTime,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaIndexCalcWaysKey key);
}
