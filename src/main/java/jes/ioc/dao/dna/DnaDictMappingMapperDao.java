/*
 * Reads and deletes dictionary mappings in dna_dict_mapping and lists the distinct types in
 * dna_data_dictionary; the paged list and its count get their SQL from DnaSqlProvider, built from
 * the same search map.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaDictMapping;
import jes.tools.Entry;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface DnaDictMappingMapperDao {
	/**
	 * MyBatis applies the RowBounds offset and limit to the rows that the provider query returns.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "listDictMapping")
	@ResultMap("BaseResultMap")
	List<DnaDictMapping> listDictMapping(RowBounds roundBounds, Map<String, String> searchMap);

	@SelectProvider(type = DnaSqlProvider.class, method = "countDictMapping")
	int countDictMapping(Map<String, String> searchMap);

	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM dna_dict_mapping ORDER BY BUS_DICT_KEY")
	List<DnaDictMapping> getDictMappings();

	/**
	 * Returns the number of rows removed, or 0 when no row matches both the type and the
	 * BUS_SS_ID.
	 */
	@Delete("DELETE FROM dna_dict_mapping WHERE BUS_DICT_TYPE = #{busDictType} and BUS_SS_ID= #{busSsId}")
	public int deleteByType(@Param("busDictType") String busDictType, @Param("busSsId") String busSsId);

	/**
	 * DICT_TYPE fills both the key and the value, so a type X gives the entry X to X, and DISTINCT
	 * leaves one entry per type.
	 */
	@Results({ @Result(property = "key", column = "DICT_TYPE"), @Result(property = "value", column = "DICT_TYPE") })
	@Select("SELECT DISTINCT DICT_TYPE FROM dna_data_dictionary ORDER BY DICT_TYPE")
	List<Entry<String, String>> listDnaDataDictionaryType();
}
