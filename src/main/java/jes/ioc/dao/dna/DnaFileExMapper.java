/*
 * Stores files and their metadata in DNA_FILE_EX, keyed by FILE_KEY alone, with the content in the
 * FILE_BLOB column. Extending DnaFileExMapperDao joins these key-based statements to that
 * interface's methods on one mapper. Each full update comes in two forms, one with FILE_BLOB and
 * one without, so metadata can change without sending the content again.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaFileEx;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaFileExMapper extends DnaFileExMapperDao {

    /**
     * Returns the number of rows deleted, or 0 for an unknown key.
     */
    @Delete({
        "delete from DNA_FILE_EX",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String fileKey);

    /**
     * FILE_LENGTH is bound as DECIMAL and FILE_BLOB as BLOB, so the content goes in with the same
     * statement; null properties are stored as NULL.
     */
    @Insert({
        "insert into DNA_FILE_EX (FILE_KEY, FILE_NAME, ",
        "FILE_DESC, FILE_PATH, ",
        "FILE_LENGTH, SYSTEM_TYPE, ",
        "ISSUE_DATE, ISSUE_ORGAN, ",
        "ACCEPT_ORGAN, SS_ID, ",
        "LAST_MODIFY_DATE, LAST_MODIFY_USER, ",
        "V1, V2, V3, ",
        "FILE_BLOB)",
        "values (#{fileKey,jdbcType=VARCHAR}, #{fileName,jdbcType=VARCHAR}, ",
        "#{fileDesc,jdbcType=VARCHAR}, #{filePath,jdbcType=VARCHAR}, ",
        "#{fileLength,jdbcType=DECIMAL}, #{systemType,jdbcType=VARCHAR}, ",
        "#{issueDate,jdbcType=VARCHAR}, #{issueOrgan,jdbcType=VARCHAR}, ",
        "#{acceptOrgan,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
        "#{lastModifyDate,jdbcType=VARCHAR}, #{lastModifyUser,jdbcType=VARCHAR}, ",
        "#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, ",
        "#{fileBlob,jdbcType=BLOB})"
    })
    int insert(DnaFileEx record);

    /**
     * It has no annotation, so a mapped statement with this id must exist for the call to work.
     */
    int insertSelective(DnaFileEx record);

    /**
     * FILE_BLOB is selected with the metadata, so each call fetches the file content too. Returns
     * null for an unknown key.
     */
    @ResultMap("ResultMapWithBLOBs")
    @Select({
        "select",
        "FILE_KEY, FILE_NAME, FILE_DESC, FILE_PATH, FILE_LENGTH, SYSTEM_TYPE, ISSUE_DATE, ",
        "ISSUE_ORGAN, ACCEPT_ORGAN, SS_ID, LAST_MODIFY_DATE, LAST_MODIFY_USER, V1, V2, ",
        "V3, FILE_BLOB",
        "from DNA_FILE_EX",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    DnaFileEx selectByPrimaryKey(String fileKey);

    
    /**
     * Also unannotated, so it needs its statement from the mapper configuration.
     */
    int updateByPrimaryKeySelective(DnaFileEx record);

    /**
     * Rewrites every column except FILE_KEY, the content included, so a null fileBlob clears the
     * stored file.
     */
    @Update({
        "update DNA_FILE_EX",
        "set FILE_NAME = #{fileName,jdbcType=VARCHAR},",
          "FILE_DESC = #{fileDesc,jdbcType=VARCHAR},",
          "FILE_PATH = #{filePath,jdbcType=VARCHAR},",
          "FILE_LENGTH = #{fileLength,jdbcType=DECIMAL},",
          "SYSTEM_TYPE = #{systemType,jdbcType=VARCHAR},",
          "ISSUE_DATE = #{issueDate,jdbcType=VARCHAR},",
          "ISSUE_ORGAN = #{issueOrgan,jdbcType=VARCHAR},",
          "ACCEPT_ORGAN = #{acceptOrgan,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
          "LAST_MODIFY_USER = #{lastModifyUser,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "FILE_BLOB = #{fileBlob,jdbcType=BLOB}",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaFileEx record);

    /**
     * The same SET list without FILE_BLOB, so the stored content is kept. V3 closes the list with
     * no comma, so a column added after it needs one.
     */
    @Update({
        "update DNA_FILE_EX",
        "set FILE_NAME = #{fileName,jdbcType=VARCHAR},",
          "FILE_DESC = #{fileDesc,jdbcType=VARCHAR},",
          "FILE_PATH = #{filePath,jdbcType=VARCHAR},",
          "FILE_LENGTH = #{fileLength,jdbcType=DECIMAL},",
          "SYSTEM_TYPE = #{systemType,jdbcType=VARCHAR},",
          "ISSUE_DATE = #{issueDate,jdbcType=VARCHAR},",
          "ISSUE_ORGAN = #{issueOrgan,jdbcType=VARCHAR},",
          "ACCEPT_ORGAN = #{acceptOrgan,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
          "LAST_MODIFY_USER = #{lastModifyUser,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR}",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaFileEx record);
    
}
