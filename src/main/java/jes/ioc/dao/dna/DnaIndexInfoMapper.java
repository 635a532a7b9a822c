package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexInfo;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Update;

/**
 * Single-row writes to jes_index_info, keyed by INDEX_CODE. The queries come from
 * DnaIndexInfoMapperDao.
 */
public interface DnaIndexInfoMapper extends DnaIndexInfoMapperDao {
    /**
     * Writes every column the entity carries, so a null field is stored as NULL.
     */
    @Insert({
        "insert into jes_index_info (INDEX_CODE, INDEX_NAME, ",
        "PARENT_CODE, OBJECT_INFO, ",
        "KM_FLAG, SUBJECT_TYPE, ",
        "FREQ, CURR_FLAG, ",
        "VALUE_NUMBERS, START_DATE, ",
        "END_DATE, DATA_TYPE, ",
        "OWNER_DEPT, BUS_TYPE, ",
        "TABLE_NAME, V0, ",
        "V1, V2, ",
        "V3, V4, ",
        "V5, V6, ",
        "V7, V8, ",
        "V9, FILL_FLAG, ",
        "AUTO_CALC, GROUP_ID, ",
        "CALC_METHOD, LAST_EXCUTE_DATE, ",
        "EXCEPTION_INFO, V_EX1, ",
        "V_EX2, V_EX3, ",
        "V_EX4, V_EX5)",
        "values (#{indexCode,jdbcType=VARCHAR}, #{indexName,jdbcType=VARCHAR}, ",
        "#{parentCode,jdbcType=VARCHAR}, #{objectInfo,jdbcType=VARCHAR}, ",
        "#{kmFlag,jdbcType=VARCHAR}, #{subjectType,jdbcType=VARCHAR}, ",
        "#{freq,jdbcType=VARCHAR}, #{defaultCurr,jdbcType=VARCHAR}, ",
        "#{valueNumbers,jdbcType=DECIMAL}, #{startDate,jdbcType=VARCHAR}, ",
        "#{endDate,jdbcType=VARCHAR}, #{dataType,jdbcType=VARCHAR}, ",
        "#{ownerDept,jdbcType=VARCHAR}, #{busType,jdbcType=VARCHAR}, ",
        "#{tableName,jdbcType=VARCHAR}, #{v0,jdbcType=VARCHAR}, ",
        "#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, ",
        "#{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, ",
        "#{v5,jdbcType=VARCHAR}, #{v6,jdbcType=VARCHAR}, ",
        "#{v7,jdbcType=VARCHAR}, #{v8,jdbcType=VARCHAR}, ",
        "#{v9,jdbcType=VARCHAR}, #{fillFlag,jdbcType=VARCHAR}, ",
        "#{autoCalc,jdbcType=VARCHAR}, #{groupId,jdbcType=VARCHAR}, ",
        "#{calcMethod,jdbcType=VARCHAR}, #{lastExcuteDate,jdbcType=VARCHAR}, ",
        "#{exceptionInfo,jdbcType=VARCHAR}, #{vEx1,jdbcType=VARCHAR}, ",
        "#{vEx2,jdbcType=VARCHAR}, #{vEx3,jdbcType=VARCHAR}, ",
        "#{vEx4,jdbcType=VARCHAR}, #{vEx5,jdbcType=VARCHAR})"
    })
    int insert(DnaIndexInfo record);

    /**
     * Overwrites the definition columns, nulls included. AUTO_CALC, LAST_EXCUTE_DATE and
     * EXCEPTION_INFO are left as stored: autoCalc and the calculation keep those.
     */
    @Update({
        "update jes_index_info",
        "set INDEX_NAME = #{indexName,jdbcType=VARCHAR},",
        "  PARENT_CODE = #{parentCode,jdbcType=VARCHAR},",
        "  OBJECT_INFO = #{objectInfo,jdbcType=VARCHAR},",
        "  KM_FLAG = #{kmFlag,jdbcType=VARCHAR},",
        "  SUBJECT_TYPE = #{subjectType,jdbcType=VARCHAR},",
        "  FREQ = #{freq,jdbcType=VARCHAR},",
        "  CURR_FLAG = #{defaultCurr,jdbcType=VARCHAR},",
        "  VALUE_NUMBERS = #{valueNumbers,jdbcType=DECIMAL},",
        "  START_DATE = #{startDate,jdbcType=VARCHAR},",
        "  END_DATE = #{endDate,jdbcType=VARCHAR},",
        "  DATA_TYPE = #{dataType,jdbcType=VARCHAR},",
        "  OWNER_DEPT = #{ownerDept,jdbcType=VARCHAR},",
        "  BUS_TYPE = #{busType,jdbcType=VARCHAR},",
        "  TABLE_NAME = #{tableName,jdbcType=VARCHAR},",
        "  V0 = #{v0,jdbcType=VARCHAR},",
        "  V1 = #{v1,jdbcType=VARCHAR},",
        "  V2 = #{v2,jdbcType=VARCHAR},",
        "  V3 = #{v3,jdbcType=VARCHAR},",
        "  V4 = #{v4,jdbcType=VARCHAR},",
        "  V5 = #{v5,jdbcType=VARCHAR},",
        "  V6 = #{v6,jdbcType=VARCHAR},",
        "  V7 = #{v7,jdbcType=VARCHAR},",
        "  V8 = #{v8,jdbcType=VARCHAR},",
        "  V9 = #{v9,jdbcType=VARCHAR},",
        "  FILL_FLAG = #{fillFlag,jdbcType=VARCHAR},",
        "  GROUP_ID = #{groupId,jdbcType=VARCHAR},",
        "  CALC_METHOD = #{calcMethod,jdbcType=VARCHAR},",
        "  V_EX1 = #{vEx1,jdbcType=VARCHAR},",
        "  V_EX2 = #{vEx2,jdbcType=VARCHAR},",
        "  V_EX3 = #{vEx3,jdbcType=VARCHAR},",
        "  V_EX4 = #{vEx4,jdbcType=VARCHAR},",
        "  V_EX5 = #{vEx5,jdbcType=VARCHAR}",
        "where INDEX_CODE = #{indexCode,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexInfo record);
}
