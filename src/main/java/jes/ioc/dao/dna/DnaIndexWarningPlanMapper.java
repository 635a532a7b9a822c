/*
 * Maps DNA_INDEX_WARNING_PLAN rows, keyed by PLAN_ID, to DnaIndexWarningPlan through annotated
 * SQL, and inherits list, count and lookup queries from DnaIndexWarningPlanMapperDao. The insert
 * and the two update statements write CONTENT as a CLOB. insertSelective and
 * updateByPrimaryKeySelective carry no SQL annotation, so MyBatis can only run them if a mapped
 * statement is registered under their method ids.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexWarningPlan;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**数据异常预警 DnaIndexWarningPlanMapper 
 */
public interface DnaIndexWarningPlanMapper extends DnaIndexWarningPlanMapperDao {
    /**
     * Returns the number of rows deleted, so 0 means no plan had this PLAN_ID.
     */
    @Delete({
        "delete from DNA_INDEX_WARNING_PLAN",
        "where PLAN_ID = #{planId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String planId);

    /**
     * Writes all eight columns whatever their values. The explicit jdbcType on each placeholder
     * lets a null field bind as SQL NULL instead of failing type inference.
     */
    @Insert({
        "insert into DNA_INDEX_WARNING_PLAN (PLAN_ID, PLAN_NAME, ",
        "USERS_TYPE, CALC_TYPE, ",
        "OWNER, OBJECT_INFO, ",
        "RECEIVE_WARN_MSG_ROLE, CONTENT)",
        "values (#{planId,jdbcType=VARCHAR}, #{planName,jdbcType=VARCHAR}, ",
        "#{usersType,jdbcType=VARCHAR}, #{calcType,jdbcType=VARCHAR}, ",
        "#{owner,jdbcType=VARCHAR}, #{objectInfo,jdbcType=VARCHAR}, ",
        "#{receiveWarnMsgRole,jdbcType=VARCHAR}, #{content,jdbcType=CLOB})"
    })
    int insert(DnaIndexWarningPlan record);

    
    /**
     * Declares no SQL here, so calling it needs a mapped statement with this id.
     */
    int insertSelective(DnaIndexWarningPlan record);

    /**
     * CONTENT is selected along with the other columns so that the "ResultMapWithBLOBs" result map
     * can fill it. The method returns null when no row matches.
     */
    @Select({
        "select",
        "PLAN_ID, PLAN_NAME, USERS_TYPE, CALC_TYPE, OWNER, OBJECT_INFO, RECEIVE_WARN_MSG_ROLE, ",
        "CONTENT",
        "from DNA_INDEX_WARNING_PLAN",
        "where PLAN_ID = #{planId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    DnaIndexWarningPlan selectByPrimaryKey(String planId);
   
    /**
     * Declares no SQL here, like insertSelective.
     */
    int updateByPrimaryKeySelective(DnaIndexWarningPlan record);

    /**
     * Overwrites every non-key column, including CONTENT, so null fields in the record blank those
     * columns. PLAN_ID itself cannot change.
     */
    @Update({
        "update DNA_INDEX_WARNING_PLAN",
        "set PLAN_NAME = #{planName,jdbcType=VARCHAR},",
          "USERS_TYPE = #{usersType,jdbcType=VARCHAR},",
          "CALC_TYPE = #{calcType,jdbcType=VARCHAR},",
          "OWNER = #{owner,jdbcType=VARCHAR},",
          "OBJECT_INFO = #{objectInfo,jdbcType=VARCHAR},",
          "RECEIVE_WARN_MSG_ROLE = #{receiveWarnMsgRole,jdbcType=VARCHAR},",
          "CONTENT = #{content,jdbcType=CLOB}",
        "where PLAN_ID = #{planId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaIndexWarningPlan record);

    /**
     * Identical to updateByPrimaryKeyWithBLOBs except that CONTENT is left out, so the stored CLOB
     * is kept as it is.
     */
    @Update({
        "update DNA_INDEX_WARNING_PLAN",
        "set PLAN_NAME = #{planName,jdbcType=VARCHAR},",
          "USERS_TYPE = #{usersType,jdbcType=VARCHAR},",
          "CALC_TYPE = #{calcType,jdbcType=VARCHAR},",
          "OWNER = #{owner,jdbcType=VARCHAR},",
          "OBJECT_INFO = #{objectInfo,jdbcType=VARCHAR},",
          "RECEIVE_WARN_MSG_ROLE = #{receiveWarnMsgRole,jdbcType=VARCHAR}",
        "where PLAN_ID = #{planId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexWarningPlan record);
}
