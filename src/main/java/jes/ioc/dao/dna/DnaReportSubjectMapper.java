/*
 * Maps DNA_REPORT_SUBJECT rows, keyed by CATEGORY, with annotated SQL for delete, insert, select
 * and full update. insertSelective and updateByPrimaryKeySelective have no annotation and need
 * mapped statements under their ids.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaReportSubject;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaReportSubjectMapper extends DnaReportSubjectMapperDao {
    /**
     * Removes only the subject row. These statements do not touch dna_report_relationship rows in
     * the same CATEGORY.
     */
    @Delete({
        "delete from DNA_REPORT_SUBJECT",
        "where CATEGORY = #{category,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String category);

    @Insert({
        "insert into DNA_REPORT_SUBJECT (CATEGORY, SUB_NAME, ",
        "SS_ID)",
        "values (#{category,jdbcType=VARCHAR}, #{subName,jdbcType=VARCHAR}, ",
        "#{ssId,jdbcType=VARCHAR})"
    })
    int insert(DnaReportSubject record);

    
    int insertSelective(DnaReportSubject record);

    /**
     * Returns null when no subject has this CATEGORY.
     */
    @Select({
        "select",
        "CATEGORY, SUB_NAME, SS_ID",
        "from DNA_REPORT_SUBJECT",
        "where CATEGORY = #{category,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaReportSubject selectByPrimaryKey(String category);

    
    int updateByPrimaryKeySelective(DnaReportSubject record);

    /**
     * Writes SUB_NAME and SS_ID. The key is only used for matching, so a category cannot be
     * renamed through this statement.
     */
    @Update({
        "update DNA_REPORT_SUBJECT",
        "set SUB_NAME = #{subName,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR}",
        "where CATEGORY = #{category,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaReportSubject record);
}
