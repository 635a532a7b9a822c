/*
 * Reads report relationships and verification results. getCategoryTable uses UNION, so a table
 * that appears as either TEMPLATE_ID1 or TEMPLATE_ID2 in the category is listed once.
 * getVerifyResultCount sums COUNT_OF_RECORD over the same join as getTableDetailsList, and nvl
 * turns an empty result into 0 for the int return. For example, two results for a table with 3 and
 * 5 records give 8, and a table with no results gives 0.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaReportRelationship;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface DnaReportRelationshipMapperDao {

	/**获取所有数据
	 */
	@Select("select * from dna_report_relationship")
	@ResultMap("BaseResultMap")
	List<DnaReportRelationship> getAllTableRela();

	/**根据表名获取验证结果表
	 * @param tableName
	 */
	@Select("select e.VERIFY_ID,e.COLUMN_NAME,e.VERIFY_CONTENT,r.COUNT_OF_RECORD,e.RULE_TYPE from east_verify_ex e INNER JOIN east_verify_result r ON e.VERIFY_ID = r.VERIFY_ID WHERE e.TABLE_NAME=#{tableName,jdbcType=VARCHAR}")
	List<Map<String, Object>> getTableDetailsList(@Param("tableName") String tableName);

	/**
	 * 根据主题名获取所有表名
	 * @param category
	 */
	@Select("select TEMPLATE_ID1 from dna_report_relationship where CATEGORY=#{category,jdbcType=VARCHAR} UNION "
			+ "select TEMPLATE_ID2 from dna_report_relationship where CATEGORY=#{category,jdbcType=VARCHAR}")
	List<String> getCategoryTable(@Param("category") String category);
	
	/**
	 * 根据表名获取该表错误数
	 * @param tableId
	 */
	@Select("select nvl( SUM(h.count_of_record),0) FROM (select e.VERIFY_ID,e.COLUMN_NAME,e.VERIFY_CONTENT,r.COUNT_OF_RECORD,e.RULE_TYPE from east_verify_ex e INNER JOIN east_verify_result r ON e.VERIFY_ID = r.VERIFY_ID WHERE e.TABLE_NAME=#{tableId,jdbcType=VARCHAR}) h")
	int getVerifyResultCount(@Param("tableId") String tableId);
}
