/*
 * Provides the primary-key CRUD statements for DNA_INDEX_META, keyed by META_TYPE plus
 * OBJECT_NAME, and inherits the list, count and lookup queries of DnaIndexMetaMapperDao, so one
 * mapper serves both.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexMetaKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaIndexMetaMapper extends DnaIndexMetaMapperDao{
    @Delete({
        "delete from DNA_INDEX_META",
        "where META_TYPE = #{metaType,jdbcType=VARCHAR}",
          "and OBJECT_NAME = #{objectName,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaIndexMetaKey key);

    @Insert({
        "insert into DNA_INDEX_META (META_TYPE, OBJECT_NAME, ",
        "OBJECT_SQL, RES_ID)",
        "values (#{metaType,jdbcType=VARCHAR}, #{objectName,jdbcType=VARCHAR}, ",
        "#{objectSql,jdbcType=VARCHAR}, #{resId,jdbcType=VARCHAR})"
    })
    int insert(DnaIndexMeta record);

    /**
     * Carries no SQL annotation, so MyBatis can run it only if a mapped statement with this id is
     * registered elsewhere for the interface; the same holds for updateByPrimaryKeySelective.
     */
    int insertSelective(DnaIndexMeta record);

    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "META_TYPE, OBJECT_NAME, OBJECT_SQL, RES_ID",
        "from DNA_INDEX_META",
        "where META_TYPE = #{metaType,jdbcType=VARCHAR}",
          "and OBJECT_NAME = #{objectName,jdbcType=VARCHAR}"
    })
    DnaIndexMeta selectByPrimaryKey(DnaIndexMetaKey key);

    int updateByPrimaryKeySelective(DnaIndexMeta record);

    /**
     * Rewrites OBJECT_SQL and RES_ID from the record, storing null for unset fields; the two key
     * columns only locate the row and are never changed.
     */
    @Update({
        "update DNA_INDEX_META",
        "set OBJECT_SQL = #{objectSql,jdbcType=VARCHAR},",
          "RES_ID = #{resId,jdbcType=VARCHAR}",
        "where META_TYPE = #{metaType,jdbcType=VARCHAR}",
          "and OBJECT_NAME = #{objectName,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexMeta record);
}
