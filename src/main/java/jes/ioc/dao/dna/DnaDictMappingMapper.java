/*
 * CRUD for dna_dict_mapping. Each row links a business dictionary entry, identified by BUS_SS_ID,
 * BUS_DICT_TYPE and BUS_DICT_KEY, to a subsystem's SS_ID, SS_DICT_TYPE and SS_DICT_KEY, plus ten
 * spare VARCHAR columns V0 to V9. The dictionary queries in DnaDataDictionaryMapperDao join this
 * table on type and key alone, without BUS_SS_ID, to read SS_DICT_KEY.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaDictMapping;
import jes.ioc.entity.dna.DnaDictMappingKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaDictMappingMapper extends DnaDictMappingMapperDao {
    /**
     * All three business key parts must match. The subsystem columns play no part in finding the
     * row.
     */
    @Delete({
        "delete from dna_dict_mapping",
        "where BUS_SS_ID = #{busSsId,jdbcType=VARCHAR}",
          "and BUS_DICT_TYPE = #{busDictType,jdbcType=VARCHAR}",
          "and BUS_DICT_KEY = #{busDictKey,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaDictMappingKey key);

    /**
     * Every column is written, so fields left null on the record are stored as NULL rather than
     * taking any column default.
     */
    @Insert({
        "insert into dna_dict_mapping (BUS_SS_ID, BUS_DICT_TYPE, ",
          "BUS_DICT_KEY, BUS_DICT_NAME, ",
          "SS_ID, SS_DICT_TYPE, ",
          "SS_DICT_KEY, V0, V1, ",
          "V2, V3, V4, ",
          "V5, V6, V7, ",
          "V8, V9)",
        "values (#{busSsId,jdbcType=VARCHAR}, #{busDictType,jdbcType=VARCHAR}, ",
          "#{busDictKey,jdbcType=VARCHAR}, #{busDictName,jdbcType=VARCHAR}, ",
          "#{ssId,jdbcType=VARCHAR}, #{ssDictType,jdbcType=VARCHAR}, ",
          "#{ssDictKey,jdbcType=VARCHAR}, #{v0,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, ",
          "#{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, ",
          "#{v5,jdbcType=VARCHAR}, #{v6,jdbcType=VARCHAR}, #{v7,jdbcType=VARCHAR}, ",
          "#{v8,jdbcType=VARCHAR}, #{v9,jdbcType=VARCHAR})"
    })
    int insert(DnaDictMapping record);

    /**
     * Has no SQL annotation. MyBatis resolves it by this method's statement id and fails with a
     * binding error if none is registered.
     */
    int insertSelective(DnaDictMapping record);

    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "BUS_SS_ID, BUS_DICT_TYPE, BUS_DICT_KEY, BUS_DICT_NAME, SS_ID, SS_DICT_TYPE, ",
        "SS_DICT_KEY, V0, V1, V2, V3, V4, V5, V6, V7, V8, V9",
        "from dna_dict_mapping",
        "where BUS_SS_ID = #{busSsId,jdbcType=VARCHAR}",
          "and BUS_DICT_TYPE = #{busDictType,jdbcType=VARCHAR}",
          "and BUS_DICT_KEY = #{busDictKey,jdbcType=VARCHAR}"
    })
    DnaDictMapping selectByPrimaryKey(DnaDictMappingKey key);

    int updateByPrimaryKeySelective(DnaDictMapping record);

    /**
     * Rewrites the subsystem side and all V columns of one mapping. The three business key columns
     * are only matched, so moving a mapping to another business key takes a delete and an insert.
     */
    @Update({
        "update dna_dict_mapping",
        "set BUS_DICT_NAME = #{busDictName,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "SS_DICT_TYPE = #{ssDictType,jdbcType=VARCHAR},",
          "SS_DICT_KEY = #{ssDictKey,jdbcType=VARCHAR},",
          "V0 = #{v0,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "V4 = #{v4,jdbcType=VARCHAR},",
          "V5 = #{v5,jdbcType=VARCHAR},",
          "V6 = #{v6,jdbcType=VARCHAR},",
          "V7 = #{v7,jdbcType=VARCHAR},",
          "V8 = #{v8,jdbcType=VARCHAR},",
          "V9 = #{v9,jdbcType=VARCHAR}",
        "where BUS_SS_ID = #{busSsId,jdbcType=VARCHAR}",
          "and BUS_DICT_TYPE = #{busDictType,jdbcType=VARCHAR}",
          "and BUS_DICT_KEY = #{busDictKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaDictMapping record);
    
}
