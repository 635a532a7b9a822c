/*
 * Search and bulk statements for dna_field_info: filtered queries whose SQL DnaSqlProvider builds
 * from a search map, plus fixed queries and updates.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaFieldInfo;
import jes.ioc.entity.dna.DnaFieldInfoWithBLOBs;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface DnaFieldInfoMapperDao {
	
	/**
	 * Pages through the provider's result with RowBounds. getFieldByParamCount takes the same map
	 * to give the total, and getFieldByParamData runs the same SQL with no paging.
	 */
	@SelectProvider(type = DnaSqlProvider.class,method = "getFieldByParam")
	@ResultMap("ResultMapWithBLOBs")
	List<DnaFieldInfoWithBLOBs> getFieldByParam(RowBounds roundBounds, Map<String, String> searchMap);

	@SelectProvider(type = DnaSqlProvider.class,method = "getFieldByParamCount")
	int getFieldByParamCount(Map<String, String> searchMap);

	@SelectProvider(type = DnaSqlProvider.class,method = "getFieldByParam")
	@ResultMap("ResultMapWithBLOBs")
	List<DnaFieldInfoWithBLOBs> getFieldByParamData(Map<String,String> searchMap);

	@SelectProvider(type = DnaSqlProvider.class,method = "getDnaFieldInfo")
	@ResultMap("ResultMapWithBLOBs")
	List<DnaFieldInfoWithBLOBs> getDnaFieldInfoObj(Map<String,String> searchMap);

	/**
	 * Empties the whole table and returns how many rows were removed.
	 */
	@Delete("delete from dna_field_info")
	int deleteAll();

	/**
	 * Selects only three columns, so the other properties of each DnaFieldInfo stay unset; #{0}
	 * binds the first argument by position, as #{1} does the second in the next query.
	 */
	@Select(value="SELECT FIELD_DESCRIPTION,TABLE_NAME,FIELD_NAME FROM dna_field_info WHERE TABLE_NAME = #{0} ")
	@ResultMap("BaseResultMap")
	List<DnaFieldInfo> getColumnByTableName(String tableName);

	@Select(value="SELECT FIELD_DESCRIPTION,TABLE_NAME,FIELD_NAME FROM dna_field_info WHERE TABLE_NAME = #{0} and VERSION_ID = #{1} order by FIELD_NAME ")
	@ResultMap("BaseResultMap")
	List<DnaFieldInfo> getColumnByTableNameVersion(String tableName,String versionId);

	/**
	 * The WHERE clause matches on FIELD_NAME and VERSION_ID but not TABLE_NAME, so every table in
	 * that version that has the field gets the same MAX_LENGTH and MAX_DIGIT. Returns the number
	 * of rows changed.
	 */
	@Update({
		"UPDATE dna_field_info",
		"SET MAX_LENGTH = #{maxLength,jdbcType=VARCHAR},MAX_DIGIT = #{maxDigit,jdbcType=VARCHAR}",
		"WHERE FIELD_NAME = #{fieldName,jdbcType=VARCHAR}",
		"and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
	})
	int batchUpdateFieldInfo(DnaFieldInfo record);
}
