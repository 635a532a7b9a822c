/*
 * CRUD for dna_data_dictionary entries, keyed by DICT_KEY together with DICT_TYPE, so the same key
 * may appear under different types. Each entry carries a value, two descriptions, three spare V
 * columns and a BUS_SS_ID. Paged search, type listings and joins with dna_dict_mapping are
 * inherited from DnaDataDictionaryMapperDao.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.entity.dna.DnaDataDictionaryKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaDataDictionaryMapper extends DnaDataDictionaryMapperDao {
    /**
     * Both key parts must match, so deleting key 01 under one type leaves 01 under other types
     * intact.
     */
    @Delete({
        "delete from dna_data_dictionary",
        "where DICT_KEY = #{dictKey,jdbcType=VARCHAR}",
          "and DICT_TYPE = #{dictType,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaDataDictionaryKey key);

    @Insert({
        "insert into dna_data_dictionary (DICT_KEY, DICT_TYPE, ",
          "DICT_VALUE, SYSTEM_DESC1, ",
          "INNER_DESC2, V1, ",
          "V2, V3, BUS_SS_ID)",
        "values (#{dictKey,jdbcType=VARCHAR}, #{dictType,jdbcType=VARCHAR}, ",
          "#{dictValue,jdbcType=VARCHAR}, #{systemDesc1,jdbcType=VARCHAR}, ",
          "#{innerDesc2,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, ",
          "#{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{busSsId,jdbcType=VARCHAR})"
    })
    int insert(DnaDataDictionary record);

    /**
     * Has no SQL annotation. MyBatis looks up a statement registered under this method's id, and
     * calling it without one fails with a binding error.
     */
    int insertSelective(DnaDataDictionary record);

    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "DICT_KEY, DICT_TYPE, DICT_VALUE, SYSTEM_DESC1, INNER_DESC2, V1, V2, V3, BUS_SS_ID",
        "from dna_data_dictionary",
        "where DICT_KEY = #{dictKey,jdbcType=VARCHAR}",
          "and DICT_TYPE = #{dictType,jdbcType=VARCHAR}"
    })
    DnaDataDictionary selectByPrimaryKey(DnaDataDictionaryKey key);

    int updateByPrimaryKeySelective(DnaDataDictionary record);

    /**
     * Rewrites every non-key column, including BUS_SS_ID, and nulls any field not set on the
     * record.
     */
    @Update({
        "update dna_data_dictionary",
        "set DICT_VALUE = #{dictValue,jdbcType=VARCHAR},",
          "SYSTEM_DESC1 = #{systemDesc1,jdbcType=VARCHAR},",
          "INNER_DESC2 = #{innerDesc2,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR}",
        "where DICT_KEY = #{dictKey,jdbcType=VARCHAR}",
          "and DICT_TYPE = #{dictType,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaDataDictionary record);
}
