/*
 * Declares no queries. DnaBankSystemMapper extends it, so methods added here join that mapper.
 */
package jes.ioc.dao.dna;

public interface DnaBankSystemMapperDao {
}
