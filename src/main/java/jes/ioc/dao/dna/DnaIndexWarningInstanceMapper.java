/*
 * Provides primary-key CRUD for DNA_INDEX_WARNING_INSTANCE, keyed by the WANRING_ID column, on top
 * of the paged view queries of DnaIndexWarningInstanceMapperDao. WARNING_INFO is bound as a CLOB.
 * The two full updates differ only in whether they write it.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexWarningInstance;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaIndexWarningInstanceMapper extends DnaIndexWarningInstanceMapperDao{
    @Delete({
        "delete from DNA_INDEX_WARNING_INSTANCE",
        "where WANRING_ID = #{wanringId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String wanringId);

    /**
     * Writes every column, so unset record fields are stored as null; the jdbcType on each
     * placeholder lets the driver bind those nulls.
     */
    @Insert({
        "insert into DNA_INDEX_WARNING_INSTANCE (WANRING_ID, PLAN_ID, ",
        "INDEX_ID, OBJECT_ID, ",
        "DATA_DATE, WARNING_FLAG, ",
        "DEAL_STATUS, SEND_STATUS, ",
        "WARNING_INFO)",
        "values (#{wanringId,jdbcType=VARCHAR}, #{planId,jdbcType=VARCHAR}, ",
        "#{indexId,jdbcType=VARCHAR}, #{objectId,jdbcType=VARCHAR}, ",
        "#{dataDate,jdbcType=VARCHAR}, #{warningFlag,jdbcType=CHAR}, ",
        "#{dealStatus,jdbcType=VARCHAR}, #{sendStatus,jdbcType=CHAR}, ",
        "#{warningInfo,jdbcType=CLOB})"
    })
    int insert(DnaIndexWarningInstance record);

    /**
     * Has no SQL annotation, so it runs only if a statement for this id is registered elsewhere;
     * the same holds for updateByPrimaryKeySelective.
     */
    int insertSelective(DnaIndexWarningInstance record);

    /**
     * Returns null when no row has this id; MyBatis throws if more than one row matches.
     */
    @ResultMap("ResultMapWithBLOBs")
    @Select({
        "select",
        "WANRING_ID, PLAN_ID, INDEX_ID, OBJECT_ID, DATA_DATE, WARNING_FLAG, DEAL_STATUS, ",
        "SEND_STATUS, WARNING_INFO",
        "from DNA_INDEX_WARNING_INSTANCE",
        "where WANRING_ID = #{wanringId,jdbcType=VARCHAR}"
    })
    DnaIndexWarningInstance selectByPrimaryKey(String wanringId);

    int updateByPrimaryKeySelective(DnaIndexWarningInstance record);

    /**
     * Overwrites every non-key column including WARNING_INFO; unset fields become null.
     */
    @Update({
        "update DNA_INDEX_WARNING_INSTANCE",
        "set PLAN_ID = #{planId,jdbcType=VARCHAR},",
          "INDEX_ID = #{indexId,jdbcType=VARCHAR},",
          "OBJECT_ID = #{objectId,jdbcType=VARCHAR},",
          "DATA_DATE = #{dataDate,jdbcType=VARCHAR},",
          "WARNING_FLAG = #{warningFlag,jdbcType=CHAR},",
          "DEAL_STATUS = #{dealStatus,jdbcType=VARCHAR},",
          "SEND_STATUS = #{sendStatus,jdbcType=CHAR},",
          "WARNING_INFO = #{warningInfo,jdbcType=CLOB}",
        "where WANRING_ID = #{wanringId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaIndexWarningInstance record);

    /**
     * Same as updateByPrimaryKeyWithBLOBs except that WARNING_INFO is left untouched, so a record
     * whose text is unset can be saved without erasing the stored text.
     */
    @Update({
        "update DNA_INDEX_WARNING_INSTANCE",
        "set PLAN_ID = #{planId,jdbcType=VARCHAR},",
          "INDEX_ID = #{indexId,jdbcType=VARCHAR},",
          "OBJECT_ID = #{objectId,jdbcType=VARCHAR},",
          "DATA_DATE = #{dataDate,jdbcType=VARCHAR},",
          "WARNING_FLAG = #{warningFlag,jdbcType=CHAR},",
          "DEAL_STATUS = #{dealStatus,jdbcType=VARCHAR},",
          "SEND_STATUS = #{sendStatus,jdbcType=CHAR}",
        "where WANRING_ID = #{wanringId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexWarningInstance record);
}
