/*
 * Stores one row per formula per verify run and serves the log screens: paged lists with counts,
 * the dates and tables present, detail and distinct rows, deletion, and the V1 export flag.
 * Several statements take plain String parameters by position. In updateSelectFlagdnaVerifyLog,
 * #{0} is verifyId, #{1} the new V1 and #{2} logId, so a call with ("F1", "N", "L1") sets V1 to
 * 'N' where VERIFY_ID is F1 and LOG_ID is L1. updateBydnaVerifyLog changes only rows whose V1 is
 * NULL, so a row already set to 'N' stays unselected.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaVerifyLog;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * 校验日志(dna_verify_log)。一次运行的日志以LOG_ID(运行时间)区分，每条公式一行；V1为导出时的选中标识。
 */
public interface DnaVerifyLogMapper {
    /**
     * Writes one log row. COUNT_OF_RECORD is bound as DECIMAL and every other column as VARCHAR; a
     * null V1 is later turned to 'Y' by updateBydnaVerifyLog.
     */
    @Insert({
        "insert into dna_verify_log (LOG_ID, VERIFY_ID, ",
        "TABLE_ID, COLUMN_ID, ",
        "RULE_TYPE, VERIFY_CONTENT, ",
        "COUNT_OF_RECORD, RUNNING_SERVER, ",
        "START_TIME, END_TIME, ",
        "DATA_DATE, BUS_SS_ID, ",
        "V1, V2, ",
        "V3, V4, ",
        "V5)",
        "values (#{logId,jdbcType=VARCHAR}, #{verifyId,jdbcType=VARCHAR}, ",
        "#{tableId,jdbcType=VARCHAR}, #{columnId,jdbcType=VARCHAR}, ",
        "#{ruleType,jdbcType=VARCHAR}, #{verifyContent,jdbcType=VARCHAR}, ",
        "#{countOfRecord,jdbcType=DECIMAL}, #{runningServer,jdbcType=VARCHAR}, ",
        "#{startTime,jdbcType=VARCHAR}, #{endTime,jdbcType=VARCHAR}, ",
        "#{dataDate,jdbcType=VARCHAR}, #{busSsId,jdbcType=VARCHAR}, ",
        "#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, ",
        "#{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, ",
        "#{v5,jdbcType=VARCHAR})"
    })
    int insertVerifyLog(DnaVerifyLog record);

    /**
     * 日志列表(带表、字段描述)，过滤条件由DnaSqlProvider拼接。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionToVerifyLog")
    List<Map<String, String>> selectByConditionToVerifyLog(Map<String, String> map, RowBounds rowBounds);

    /**
     * Counts with the same filter map as selectByConditionToVerifyLog, without RowBounds, to give
     * the total across pages.
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getCountByConditionToVerifyLog")
    int getCountByConditionToVerifyLog(Map<String, String> map);

    /**
     * 日志中的数据日期(id、text)。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionToVerifyLogDataDate")
    List<Map<String, String>> selectByConditionToVerifyLogDataDate(Map<String, String> map);

    /**
     * 日志中的表名，只填TABLE_ID。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionToVerifyLogTableId")
    @ResultMap("BaseResultMap")
    List<DnaVerifyLog> selectByConditionToVerifyLogTableId(Map<String, String> map);

    /**
     * 日志中的表名及数据日期(TABLE_ID、DATA_DATE)。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getTableIdList")
    List<Map<String, String>> getTableId(Map<String, String> map);

    /**
     * 符合条件的日志明细。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getVerifyDataList")
    @ResultMap("BaseResultMap")
    List<DnaVerifyLog> getVerifyData(Map<String, Object> map);

    /**
     * 符合条件的日志(LOG_ID、TABLE_ID、DATA_DATE)，去重。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getVerifyDistinctDataList")
    @ResultMap("BaseResultMap")
    List<DnaVerifyLog> getVerifyDistinctDataList(Map<String, String> map);

    /**
     * Here #{0} is logId and #{1} is verifyId, matching the argument order; together they identify
     * one formula's row in one run.
     */
    @Delete("DELETE FROM dna_verify_log WHERE LOG_ID = #{0,jdbcType=VARCHAR} AND VERIFY_ID = #{1,jdbcType=VARCHAR}")
    int removeDnaVerifyLog(String logId, String verifyId);

    /**
     * 设置一条日志的选中标识(V1)。
     */
    @Update("UPDATE dna_verify_log SET V1 = #{1,jdbcType=VARCHAR} WHERE VERIFY_ID = #{0,jdbcType=VARCHAR} AND LOG_ID = #{2,jdbcType=VARCHAR}")
    int updateSelectFlagdnaVerifyLog(String verifyId, String v1, String logId);

    /**
     * 尚未设置选中标识的日志默认选中。
     */
    @Update("UPDATE dna_verify_log SET V1 = 'Y' WHERE V1 IS NULL")
    int updateBydnaVerifyLog();
}
