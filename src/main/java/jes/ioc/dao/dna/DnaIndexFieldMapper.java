/*
 * Writes index-field rows one at a time and can clear the whole table.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexField;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;

/**
 * 索引字段(dna_index_field)：某版本某表的索引包含的字段，DESCEND为字段在索引中的位置。
 */
public interface DnaIndexFieldMapper {
    /**
     * DESCEND is bound as VARCHAR like the other columns.
     */
    @Insert({
        "insert into dna_index_field (INDEX_NAME, VERSION_ID, ",
        "TABLE_NAME, FIELD_NAME, ",
        "DESCEND, ASC_OR_DESC)",
        "values (#{indexName,jdbcType=VARCHAR}, #{versionId,jdbcType=VARCHAR}, ",
        "#{tableName,jdbcType=VARCHAR}, #{fieldName,jdbcType=VARCHAR}, ",
        "#{descend,jdbcType=VARCHAR}, #{ascOrDesc,jdbcType=VARCHAR})"
    })
    int insert(DnaIndexField record);

    /**
     * With no WHERE clause this removes rows of every version and table, not just one; it returns
     * the count removed.
     */
    @Delete("delete from dna_index_field")
    int deleteAll();
}
