/*
 * Declares a MyBatis delete that empties dna_table_index with no filter.
 */
package jes.ioc.dao.dna;

import org.apache.ibatis.annotations.Delete;

public interface DnaTableIndexMapperDao {
    @Delete("delete from dna_table_index")
    int deleteAll();
}
