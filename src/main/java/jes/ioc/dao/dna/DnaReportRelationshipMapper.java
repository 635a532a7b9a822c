/*
 * Inserts DNA_REPORT_RELATIONSHIP rows linking two templates by their relevance fields under a
 * CATEGORY. The queries are inherited from the parent interface.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaReportRelationship;

import org.apache.ibatis.annotations.Insert;

public interface DnaReportRelationshipMapper extends DnaReportRelationshipMapperDao {
    /**
     * Writes all five columns, and nulls bind because jdbcType is given.
     */
    @Insert({
        "insert into DNA_REPORT_RELATIONSHIP (TEMPLATE_ID1, TEMPLATE_ID2, ",
        "RELEVANCE_FIELD1, RELEVANCE_FIELD2, ",
        "CATEGORY)",
        "values (#{templateId1,jdbcType=VARCHAR}, #{templateId2,jdbcType=VARCHAR}, ",
        "#{relevanceField1,jdbcType=VARCHAR}, #{relevanceField2,jdbcType=VARCHAR}, ",
        "#{category,jdbcType=VARCHAR})"
    })
    int insert(DnaReportRelationship record);

    
    int insertSelective(DnaReportRelationship record);

}
