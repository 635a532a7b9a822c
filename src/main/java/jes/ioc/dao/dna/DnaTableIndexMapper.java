/*
 * Declares MyBatis mapper methods for dna_table_index rows identified by index name, version and
 * table name, adding a row delete and an insert to the inherited deleteAll.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaTableIndexKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;

public interface DnaTableIndexMapper extends DnaTableIndexMapperDao {
    /**
     * Returns the affected-row count; a key that matches no row yields 0.
     */
    @Delete({
            "delete from dna_table_index",
            "where INDEX_NAME = #{indexName,jdbcType=VARCHAR}",
              "and VERSION_ID = #{versionId,jdbcType=VARCHAR}",
              "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaTableIndexKey key);

    @Insert({
            "insert into dna_table_index (INDEX_NAME, VERSION_ID, ",
            "TABLE_NAME)",
            "values (#{indexName,jdbcType=VARCHAR}, #{versionId,jdbcType=VARCHAR}, ",
            "#{tableName,jdbcType=VARCHAR})"
    })
    int insert(DnaTableIndexKey record);

    int insertSelective(DnaTableIndexKey record);
}
