/*
 * Inserts rows that link a SYSTEM_ID to a TEMPLATE_ID into DNA_RATE_RELATIONSHIP. The lookup
 * queries come from the parent interface.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaRateRelationship;

import org.apache.ibatis.annotations.Insert;

public interface DnaRateRelationshipMapper extends DnaRateRelationshipMapperDao {
    @Insert({
        "insert into DNA_RATE_RELATIONSHIP (SYSTEM_ID, TEMPLATE_ID) ",
        "values (#{systemId,jdbcType=VARCHAR}, #{templateId,jdbcType=VARCHAR})"
    })
    int insert(DnaRateRelationship record);

    
    int insertSelective(DnaRateRelationship record);

}
