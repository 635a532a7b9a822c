/*
 * Reads and writes DATA_ZB_DATA rows. Each row is identified by OBJECT_ID, DATA_DATE and INDEX_ID
 * and carries a CURR_ID plus ten DECIMAL value columns, V0 to V9. Statements bind fields of
 * DataZbData or the smaller DataZbDataKey by name, and entity reads map through BaseResultMap.
 * Extending DataZbDataMapperDAO adds getDataZbByZb to the same mapper, which filters on only two
 * of the three key columns.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DataZbData;
import jes.ioc.entity.dna.DataZbDataKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DataZbDataMapper extends DataZbDataMapperDAO {
    @Delete({
        "delete from DATA_ZB_DATA",
        "where OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and INDEX_ID = #{indexId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DataZbDataKey key);

    /**
     * Writes all fourteen columns. Each placeholder names a jdbcType so that a null field can
     * still be bound, since JDBC needs a type to set a null parameter.
     */
    @Insert({
        "insert into DATA_ZB_DATA (OBJECT_ID, DATA_DATE, ",
          "INDEX_ID, CURR_ID, ",
          "V0, V1, V2, ",
          "V3, V4, V5, ",
          "V6, V7, V8, ",
          "V9)",
        "values (#{objectId,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, ",
          "#{indexId,jdbcType=VARCHAR}, #{currId,jdbcType=VARCHAR}, ",
          "#{v0,jdbcType=DECIMAL}, #{v1,jdbcType=DECIMAL}, #{v2,jdbcType=DECIMAL}, ",
          "#{v3,jdbcType=DECIMAL}, #{v4,jdbcType=DECIMAL}, #{v5,jdbcType=DECIMAL}, ",
          "#{v6,jdbcType=DECIMAL}, #{v7,jdbcType=DECIMAL}, #{v8,jdbcType=DECIMAL}, ",
          "#{v9,jdbcType=DECIMAL})"
    })
    int insert(DataZbData record);

    /**
     * Has no SQL annotation. MyBatis resolves it by this method's statement id and fails with a
     * binding error if none is registered.
     */
    int insertSelective(DataZbData record);

    /**
     * Matches the full three-column key, so it returns that row, or null when nothing matches.
     */
    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "OBJECT_ID, DATA_DATE, INDEX_ID, CURR_ID, V0, V1, V2, V3, V4, V5, V6, V7, V8, ",
        "V9",
        "from DATA_ZB_DATA",
        "where OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and INDEX_ID = #{indexId,jdbcType=VARCHAR}"
    })
    DataZbData selectByPrimaryKey(DataZbDataKey key);

    int updateByPrimaryKeySelective(DataZbData record);

    /**
     * Overwrites CURR_ID and all ten values, writing null for any field left unset. The key
     * columns only locate the row, and the result is the count of rows changed, 0 for an unknown
     * key.
     */
    @Update({
        "update DATA_ZB_DATA",
        "set CURR_ID = #{currId,jdbcType=VARCHAR},",
          "V0 = #{v0,jdbcType=DECIMAL},",
          "V1 = #{v1,jdbcType=DECIMAL},",
          "V2 = #{v2,jdbcType=DECIMAL},",
          "V3 = #{v3,jdbcType=DECIMAL},",
          "V4 = #{v4,jdbcType=DECIMAL},",
          "V5 = #{v5,jdbcType=DECIMAL},",
          "V6 = #{v6,jdbcType=DECIMAL},",
          "V7 = #{v7,jdbcType=DECIMAL},",
          "V8 = #{v8,jdbcType=DECIMAL},",
          "V9 = #{v9,jdbcType=DECIMAL}",
        "where OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and INDEX_ID = #{indexId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DataZbData record);
    
}
