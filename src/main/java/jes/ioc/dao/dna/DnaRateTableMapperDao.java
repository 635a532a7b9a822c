/*
 * getTemplateId groups on TEMPLATE_ID2 so each id comes back once. getTableRela pairs bank table
 * names with the templates whose field mappings reference them, and DISTINCT collapses repeats
 * from several mapped fields.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

public interface DnaRateTableMapperDao {

	/**获取templateId2
	 */
	@Select("select dna_rate_table.TEMPLATE_ID2 "
			+ "FROM dna_rate_table "
			+ "GROUP BY dna_rate_table.TEMPLATE_ID2")		
	List<Map<String, Object>> getTemplateId();
	
	/**获取表名
	 */
	@Select("select DISTINCT a.SYSTEMTABLE_NAME,B.TEMPLATE_ID "
			+ "FROM dna_bank_table a,dna_field_relationship b "
			+ "WHERE a.SYSTEMTABLE_ID=b.BANK_TABLE")
	List<Map<String, Object>> getTableRela();
}
