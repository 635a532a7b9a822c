/*
 * Provides read-only lookups around a template's field mappings in dna_field_relationship.
 * getSystemTableRela finds the bank tables the template's fields use, then the rate rows whose
 * TEMPLATE_ID equals one of those BANK_TABLE values, and returns their system and table names.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * getTemplateColunmNum reads the Oracle dictionary views, so it counts only commented columns of
 * tables that the connected schema owns, and it matches the table name exactly as passed. In
 * getTemplateNum, DISTINCT applies to the single count row, so duplicate FIELD_R2 values are each
 * counted, while nulls are not.
 */
public interface DnaRateRelationshipMapperDao {

	
	/**获取上报系统和上报表
	 */
	@Select("select t.SYSTEM_NAME,w.SYSTEMTABLE_NAME "
			+ "from dna_bank_system t,dna_bank_table w,"
			+ "(select r.SYSTEM_ID,r.TEMPLATE_ID FROM dna_rate_relationship r ,"
			+ "(select BANK_TABLE from dna_field_relationship where TEMPLATE_ID = #{templateId,jdbcType=VARCHAR} GROUP BY BANK_TABLE) a "
			+ "WHERE r.TEMPLATE_ID = a.BANK_TABLE) c "
			+ "WHERE t.SYSTEM_ID=c.SYSTEM_ID and w.SYSTEMTABLE_ID=c.TEMPLATE_ID")
	List<Map<String, Object>> getSystemTableRela(@Param("templateId")String temp);
	
	/**获取表名和字段名
	 */
	@Select("select t.SYSTEMTABLE_NAME, a.FIELD_R1 "
			+ "from dna_bank_table t, ("
			+ " select BANK_TABLE,FIELD_R1 from dna_field_relationship where TEMPLATE_ID = #{templateId,jdbcType=VARCHAR}"
			+ " ) a where t.SYSTEMTABLE_ID=a.BANK_TABLE")
	List<Map<String, Object>> getSystemTableField(@Param("templateId") String templateId);
	
	/**获取对应id指标列表的监管字段
	 */
	@Select("select FIELD_R1,FIELD_R2 from dna_field_relationship where TEMPLATE_ID=#{templateId,jdbcType=VARCHAR}")
	List<Map<String, Object>> getFieldRela(@Param("templateId") String templateId);

	/**tablename 获取字段总数
	 */
	@Select("select "
			+ "COUNT(T1.COLUMN_NAME) "
			+ " from user_tab_columns T1 "
			+ " inner join user_col_comments T2 "
			+ "ON T1.TABLE_NAME=T2.TABLE_NAME and T1.COLUMN_NAME=T2.COLUMN_NAME "
			+ "where 1=1 and T1.TABLE_NAME=#{tableName,jdbcType=VARCHAR}")
	int getTemplateColunmNum(@Param("tableName") String tableName);
	
	/**templateId 获取报表字段总数
	 */
	@Select("select distinct count(FIELD_R2) num "
			+ " FROM dna_field_relationship where TEMPLATE_ID =#{templateId,jdbcType=VARCHAR}")
	int getTemplateNum(@Param("templateId") String templateId);
}
