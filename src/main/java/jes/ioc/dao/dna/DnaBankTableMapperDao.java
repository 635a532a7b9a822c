/*
 * Holds one hand-written query for bank tables.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

public interface DnaBankTableMapperDao {
    /**
     * Returns SYSTEMTABLE_NAME for bank tables used as TEMPLATE_ID in dna_rate_relationship, one
     * map per row.
     */
    @Select("select dna_bank_table.SYSTEMTABLE_NAME from dna_bank_table where dna_bank_table.SYSTEMTABLE_ID in (select dna_rate_relationship.TEMPLATE_ID from dna_rate_relationship GROUP BY dna_rate_relationship.TEMPLATE_ID)")
    List<Map<String, Object>> getSystemTable();
}
