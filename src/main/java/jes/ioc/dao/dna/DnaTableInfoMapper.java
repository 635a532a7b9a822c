package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaTableInfo;
import jes.ioc.entity.dna.DnaTableInfoKey;
import jes.ioc.entity.dna.DnaTableInfoWithBLOBs;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * (DnaTableInfo)数据库访问类.
 */
public interface DnaTableInfoMapper extends DnaTableInfoMapperDao {
    /**
     * 按主键删除
     *
     * @param key 主键对象
     * @return 结果
     */
    @Delete({
            "delete from DNA_TABLE_INFO",
            "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
            "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaTableInfoKey key);

    /**
     * 插入
     *
     * @param record 插入对象
     * @return 结果
     */
    @Insert({
            "insert into DNA_TABLE_INFO (TABLE_NAME, VERSION_ID, ",
            "TABLE_DESCRIPTION, STATUS, ",
            "DATASOURCE, TABLE_LAYER, ",
            "TABLE_ORIGIN, TABLE_STATUS, ",
            "SUPPLY_MODE, SUPPLY_ABILITY, ",
            "CALIBER, ETL_SYSTEM, ",
            "STORAGE_FREQ, STORAGE_TYPE, ",
            "IT_USER, BUSS_USER, ",
            "BA_USER, FACE_TIME, ",
            "START_TIME, END_TIME, ",
            "FACE_STATUS, IS_DOUBT, ",
            "SS_ID, BUS_SS_ID, BUS_TABLE_NAME, ",
            "LOST_CONTENT, OPER_DATE_TIME, ",
            "V1, V2, V3, ",
            "V4, V5, V6, ",
            "V7, V8, V9, ",
            "OPER_CONTENT, IT_REMARK, ",
            "BUS_REMARK, BA_REMARK)",
            "values (#{tableName,jdbcType=VARCHAR}, #{versionId,jdbcType=VARCHAR}, ",
            "#{tableDescription,jdbcType=VARCHAR}, #{status,jdbcType=VARCHAR}, ",
            "#{datasource,jdbcType=VARCHAR}, #{tableLayer,jdbcType=VARCHAR}, ",
            "#{tableOrigin,jdbcType=VARCHAR}, #{tableStatus,jdbcType=VARCHAR}, ",
            "#{supplyMode,jdbcType=VARCHAR}, #{supplyAbility,jdbcType=VARCHAR}, ",
            "#{caliber,jdbcType=VARCHAR}, #{etlSystem,jdbcType=VARCHAR}, ",
            "#{storageFreq,jdbcType=VARCHAR}, #{storageType,jdbcType=VARCHAR}, ",
            "#{itUser,jdbcType=VARCHAR}, #{bussUser,jdbcType=VARCHAR}, ",
            "#{baUser,jdbcType=VARCHAR}, #{faceTime,jdbcType=VARCHAR}, ",
            "#{startTime,jdbcType=VARCHAR}, #{endTime,jdbcType=VARCHAR}, ",
            "#{faceStatus,jdbcType=VARCHAR}, #{isDoubt,jdbcType=VARCHAR}, ",
            "#{ssId,jdbcType=VARCHAR}, #{busSsId,jdbcType=VARCHAR}, #{busTableName,jdbcType=VARCHAR}, ",
            "#{lostContent,jdbcType=VARCHAR}, #{operDateTime,jdbcType=VARCHAR}, ",
            "#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, ",
            "#{v4,jdbcType=VARCHAR}, #{v5,jdbcType=VARCHAR}, #{v6,jdbcType=VARCHAR}, ",
            "#{v7,jdbcType=VARCHAR}, #{v8,jdbcType=VARCHAR}, #{v9,jdbcType=VARCHAR}, ",
            "#{operContent,jdbcType=CLOB}, #{itRemark,jdbcType=CLOB}, ",
            "#{busRemark,jdbcType=CLOB}, #{baRemark,jdbcType=CLOB})"
    })
    int insert(DnaTableInfoWithBLOBs record);

    /**
     * 选择性插入
     *
     * @param record 插入对象
     * @return 结果
     */
    int insertSelective(DnaTableInfoWithBLOBs record);

    /**
     * 按主键查询
     *
     * @param key 主键对象
     * @return 结果
     */
    @Select({
            "select",
            "TABLE_NAME, VERSION_ID, TABLE_DESCRIPTION, STATUS, DATASOURCE, TABLE_LAYER, ",
            "TABLE_ORIGIN, TABLE_STATUS, SUPPLY_MODE, SUPPLY_ABILITY, CALIBER, ETL_SYSTEM, ",
            "STORAGE_FREQ, STORAGE_TYPE, IT_USER, BUSS_USER, BA_USER, FACE_TIME, START_TIME, ",
            "END_TIME, FACE_STATUS, IS_DOUBT, SS_ID, BUS_SS_ID, BUS_TABLE_NAME, LOST_CONTENT, ",
            "OPER_DATE_TIME, V1, V2, V3, V4, V5, V6, V7, V8, V9, OPER_CONTENT, IT_REMARK, ",
            "BUS_REMARK, BA_REMARK",
            "from DNA_TABLE_INFO",
            "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
            "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    DnaTableInfoWithBLOBs selectByPrimaryKey(DnaTableInfoKey key);

    /**
     * 按主键选择性更新
     *
     * @param record 更新对象
     * @return 结果
     */
    int updateByPrimaryKeySelective(DnaTableInfoWithBLOBs record);

    /**
     * 按主键更新(含大字段)
     *
     * @param record 更新对象
     * @return 结果
     */
    @Update({
            "update DNA_TABLE_INFO",
            "set TABLE_DESCRIPTION = #{tableDescription,jdbcType=VARCHAR},",
            "STATUS = #{status,jdbcType=VARCHAR},",
            "DATASOURCE = #{datasource,jdbcType=VARCHAR},",
            "TABLE_LAYER = #{tableLayer,jdbcType=VARCHAR},",
            "TABLE_ORIGIN = #{tableOrigin,jdbcType=VARCHAR},",
            "TABLE_STATUS = #{tableStatus,jdbcType=VARCHAR},",
            "SUPPLY_MODE = #{supplyMode,jdbcType=VARCHAR},",
            "SUPPLY_ABILITY = #{supplyAbility,jdbcType=VARCHAR},",
            "CALIBER = #{caliber,jdbcType=VARCHAR},",
            "ETL_SYSTEM = #{etlSystem,jdbcType=VARCHAR},",
            "STORAGE_FREQ = #{storageFreq,jdbcType=VARCHAR},",
            "STORAGE_TYPE = #{storageType,jdbcType=VARCHAR},",
            "IT_USER = #{itUser,jdbcType=VARCHAR},",
            "BUSS_USER = #{bussUser,jdbcType=VARCHAR},",
            "BA_USER = #{baUser,jdbcType=VARCHAR},",
            "FACE_TIME = #{faceTime,jdbcType=VARCHAR},",
            "START_TIME = #{startTime,jdbcType=VARCHAR},",
            "END_TIME = #{endTime,jdbcType=VARCHAR},",
            "FACE_STATUS = #{faceStatus,jdbcType=VARCHAR},",
            "IS_DOUBT = #{isDoubt,jdbcType=VARCHAR},",
            "SS_ID = #{ssId,jdbcType=VARCHAR},",
            "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR},",
            "BUS_TABLE_NAME = #{busTableName,jdbcType=VARCHAR},",
            "LOST_CONTENT = #{lostContent,jdbcType=VARCHAR},",
            "OPER_DATE_TIME = #{operDateTime,jdbcType=VARCHAR},",
            "V1 = #{v1,jdbcType=VARCHAR},",
            "V2 = #{v2,jdbcType=VARCHAR},",
            "V3 = #{v3,jdbcType=VARCHAR},",
            "V4 = #{v4,jdbcType=VARCHAR},",
            "V5 = #{v5,jdbcType=VARCHAR},",
            "V6 = #{v6,jdbcType=VARCHAR},",
            "V7 = #{v7,jdbcType=VARCHAR},",
            "V8 = #{v8,jdbcType=VARCHAR},",
            "V9 = #{v9,jdbcType=VARCHAR},",
            "OPER_CONTENT = #{operContent,jdbcType=CLOB},",
            "IT_REMARK = #{itRemark,jdbcType=CLOB},",
            "BUS_REMARK = #{busRemark,jdbcType=CLOB},",
            "BA_REMARK = #{baRemark,jdbcType=CLOB}",
            "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
            "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaTableInfoWithBLOBs record);

    /**
     * 按主键更新(不含大字段)
     *
     * @param record 更新对象
     * @return 结果
     */
    @Update({
            "update DNA_TABLE_INFO",
            "set TABLE_DESCRIPTION = #{tableDescription,jdbcType=VARCHAR},",
            "STATUS = #{status,jdbcType=VARCHAR},",
            "DATASOURCE = #{datasource,jdbcType=VARCHAR},",
            "TABLE_LAYER = #{tableLayer,jdbcType=VARCHAR},",
            "TABLE_ORIGIN = #{tableOrigin,jdbcType=VARCHAR},",
            "TABLE_STATUS = #{tableStatus,jdbcType=VARCHAR},",
            "SUPPLY_MODE = #{supplyMode,jdbcType=VARCHAR},",
            "SUPPLY_ABILITY = #{supplyAbility,jdbcType=VARCHAR},",
            "CALIBER = #{caliber,jdbcType=VARCHAR},",
            "ETL_SYSTEM = #{etlSystem,jdbcType=VARCHAR},",
            "STORAGE_FREQ = #{storageFreq,jdbcType=VARCHAR},",
            "STORAGE_TYPE = #{storageType,jdbcType=VARCHAR},",
            "IT_USER = #{itUser,jdbcType=VARCHAR},",
            "BUSS_USER = #{bussUser,jdbcType=VARCHAR},",
            "BA_USER = #{baUser,jdbcType=VARCHAR},",
            "FACE_TIME = #{faceTime,jdbcType=VARCHAR},",
            "START_TIME = #{startTime,jdbcType=VARCHAR},",
            "END_TIME = #{endTime,jdbcType=VARCHAR},",
            "FACE_STATUS = #{faceStatus,jdbcType=VARCHAR},",
            "IS_DOUBT = #{isDoubt,jdbcType=VARCHAR},",
            "SS_ID = #{ssId,jdbcType=VARCHAR},",
            "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR},",
            "BUS_TABLE_NAME = #{busTableName,jdbcType=VARCHAR},",
            "LOST_CONTENT = #{lostContent,jdbcType=VARCHAR},",
            "OPER_DATE_TIME = #{operDateTime,jdbcType=VARCHAR},",
            "V1 = #{v1,jdbcType=VARCHAR},",
            "V2 = #{v2,jdbcType=VARCHAR},",
            "V3 = #{v3,jdbcType=VARCHAR},",
            "V4 = #{v4,jdbcType=VARCHAR},",
            "V5 = #{v5,jdbcType=VARCHAR},",
            "V6 = #{v6,jdbcType=VARCHAR},",
            "V7 = #{v7,jdbcType=VARCHAR},",
            "V8 = #{v8,jdbcType=VARCHAR},",
            "V9 = #{v9,jdbcType=VARCHAR}",
            "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
            "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaTableInfo record);
}
