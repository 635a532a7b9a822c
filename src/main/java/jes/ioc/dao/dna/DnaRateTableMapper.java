/*
 * Inserts DNA_RATE_TABLE rows pairing two template ids with two values. The queries are inherited
 * from DnaRateTableMapperDao.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaRateTable;

import org.apache.ibatis.annotations.Insert;

public interface DnaRateTableMapper extends DnaRateTableMapperDao {
    /**
     * Writes all four columns, storing a null field as NULL.
     */
    @Insert({
        "insert into DNA_RATE_TABLE (TEMPLATE_ID1, TEMPLATE_ID2, ",
        "VALUE, VALUE2)",
        "values (#{templateId1,jdbcType=VARCHAR}, #{templateId2,jdbcType=VARCHAR}, ",
        "#{value,jdbcType=VARCHAR}, #{value2,jdbcType=VARCHAR})"
    })
    int insert(DnaRateTable record);

    
    int insertSelective(DnaRateTable record);

}
