/*
 * Counts the distinct TEMPLATE_ID2 values per SUB_NAME across subjects joined to their
 * relationships by CATEGORY, then joins the counts back on SUB_NAME. Subjects without
 * relationships are omitted. Categories that share a SUB_NAME each receive the combined count.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

public interface DnaReportSubjectMapperDao {

	/**
	 * 统计每个主题和主题下的表数
	 */
	@Select("\tselect d.CATEGORY, d.SUB_NAME, b.NUM "
			+ "FROM dna_report_subject d "
			+ "JOIN ("
			+ " select a.SUB_NAME, count( DISTINCT TEMPLATE_ID2) num "
			+ "FROM ("
			+ " SELECT * FROM dna_report_subject d JOIN dna_report_relationship t ON d.CATEGORY=t.CATEGORY"
			+ ") a GROUP BY a.SUB_NAME"
			+ ") b ON b.SUB_NAME = d.SUB_NAME")
	List<Map<String, Object>> getDataCountBySubName();
	
	
}
