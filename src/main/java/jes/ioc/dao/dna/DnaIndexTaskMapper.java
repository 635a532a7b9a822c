/*
 * Provides primary-key CRUD for DNA_INDEX_TASK, whose rows are identified by SUBJECT_ID, DATA_DATE
 * and FREQ_ID together, and inherits the listing and flag-update queries of DnaIndexTaskMapperDao.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexTask;
import jes.ioc.entity.dna.DnaIndexTaskKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaIndexTaskMapper extends DnaIndexTaskMapperDao{
    /**
     * All three key columns must match; a key field left null matches no row, because a comparison
     * with NULL is never true in SQL.
     */
    @Delete({
        "delete from DNA_INDEX_TASK",
        "where SUBJECT_ID = #{subjectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and FREQ_ID = #{freqId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaIndexTaskKey key);

    @Insert({
        "insert into DNA_INDEX_TASK (SUBJECT_ID, DATA_DATE, ",
        "FREQ_ID, START_DATE, ",
        "FILL_FLAG, POST_USER)",
        "values (#{subjectId,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, ",
        "#{freqId,jdbcType=VARCHAR}, #{startDate,jdbcType=VARCHAR}, ",
        "#{fillFlag,jdbcType=VARCHAR}, #{postUser,jdbcType=VARCHAR})"
    })
    int insert(DnaIndexTask record);

    /**
     * No SQL annotation is attached, so MyBatis needs a matching statement registered for this id
     * before the call can run.
     */
    int insertSelective(DnaIndexTask record);

    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "SUBJECT_ID, DATA_DATE, FREQ_ID, START_DATE, FILL_FLAG, POST_USER",
        "from DNA_INDEX_TASK",
        "where SUBJECT_ID = #{subjectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and FREQ_ID = #{freqId,jdbcType=VARCHAR}"
    })
    DnaIndexTask selectByPrimaryKey(DnaIndexTaskKey key);


    int updateByPrimaryKeySelective(DnaIndexTask record);

    /**
     * Overwrites START_DATE, FILL_FLAG and POST_USER with the record's values, nulls included, and
     * uses the three key columns only to find the row.
     */
    @Update({
        "update DNA_INDEX_TASK",
        "set START_DATE = #{startDate,jdbcType=VARCHAR},",
          "FILL_FLAG = #{fillFlag,jdbcType=VARCHAR},",
          "POST_USER = #{postUser,jdbcType=VARCHAR}",
        "where SUBJECT_ID = #{subjectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and FREQ_ID = #{freqId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexTask record);
}
