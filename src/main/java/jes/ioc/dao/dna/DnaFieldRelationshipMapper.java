/*
 * Inserts field relationship rows into DNA_FIELD_RELATIONSHIP and offers no read, update or
 * delete.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaFieldRelationship;

import org.apache.ibatis.annotations.Insert;

public interface DnaFieldRelationshipMapper {
    @Insert({
        "insert into DNA_FIELD_RELATIONSHIP (BANK_TABLE, TEMPLATE_ID, ",
        "FIELD_R1, FIELD_R2)",
        "values (#{bankTable,jdbcType=VARCHAR}, #{templateId,jdbcType=VARCHAR}, ",
        "#{fieldR1,jdbcType=VARCHAR}, #{fieldR2,jdbcType=VARCHAR})"
    })
    int insert(DnaFieldRelationship record);

    /**
     * It has no annotation, so it runs only if a mapped statement with this id exists.
     */
    int insertSelective(DnaFieldRelationship record);
}
