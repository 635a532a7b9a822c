/*
 * Query methods for the data dictionary beyond plain CRUD. They cover provider-built paged search,
 * counts and type filters; fixed queries that list dictionary types; and left joins to
 * dna_dict_mapping that attach the subsystem-side key to each entry. Results come back either as
 * DnaDataDictionary through named result maps, or as maps and Entry objects shaped by @Results.
 */
package jes.ioc.dao.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaDataDictionary;
import jes.tools.Entry;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface DnaDataDictionaryMapperDao {
    
    /**
     * MyBatis takes RowBounds out of the parameter list, leaving the map as the sole parameter
     * object for the provider. The page is then cut from the mapped rows.
     */
    @SelectProvider(type=DnaSqlProvider.class, method="getDataDictionary")
    @ResultMap("BaseResultMap")//DnaDataDictionary
    List<DnaDataDictionary> getDataDictionary(RowBounds rowBounds, Map<String, String> datedic);
    
    @SelectProvider(type=DnaSqlProvider.class, method="countDataDictionary")
    int countDataDictionary(Map<String, String> datedic);
    
    /**
     * The left join keeps entries that have no mapping, with null SS_ columns. An entry with two
     * mapping rows comes back twice.
     */
    @ResultMap("BaseMapingResultMap")//DnaDataDictionary
    @Select("SELECT d.*,m.SS_DICT_KEY,m.SS_ID,m.SS_DICT_TYPE FROM dna_data_dictionary d "
    		+ "LEFT JOIN dna_dict_mapping m ON d.DICT_TYPE= m.BUS_DICT_TYPE and d.DICT_KEY=m.BUS_DICT_KEY WHERE d.BUS_SS_ID=#{ssId} and d.DICT_TYPE=#{dictType} ORDER BY d.DICT_KEY")
    List<DnaDataDictionary> getDataDictionaryByType(@Param("ssId")String ssId, @Param("dictType")String dictType);
    
    /**
     * DICT_TYPE is aliased to DICT_KEY and the jes_dictionary label to DICT_VALUE, giving one
     * Entry per type and label pair. A type with no label gets a null value.
     */
    @Results({
    	@Result(property="key", column="DICT_KEY"),
    	@Result(property="value", column="DICT_VALUE")
	})
    @Select("SELECT dd.DICT_TYPE DICT_KEY,d.DICT_VAlUE DICT_VAlUE FROM dna_data_dictionary dd LEFT JOIN jes_dictionary d ON dd.DICT_TYPE =d.dict_key group by dd.dict_type,d.dict_value")
	List<Entry<String, String>> getDnaDataDictionaryType();
    
    /** 获取字典表（dna_data_dictionary）中分类主键信息，键值为：DICT_KEY,DICT_VALUE对 */
    @Results({
		@Result(property="key", column="DICT_KEY"),
		@Result(property="value", column="DICT_VALUE"),
		@Result(property="busSsId", column="BUS_SS_ID")
	})
    @Select("select DICT_KEY ,DICT_VALUE,BUS_SS_ID from dna_data_dictionary where DICT_TYPE='DICTIONARY_KEY'")
	List<HashMap<String,String>> getDictTypeByDictionary();
    
    /** 获取字典表中不为空的SS_IDs**/
    @Results({
		@Result(property="ssId", column="SS_ID")
	})
    @Select("select distinct BUS_SS_ID SS_ID from dna_data_dictionary where DICT_TYPE='DICTIONARY_KEY' AND BUS_SS_ID IS NOT null")
	List<HashMap<String,String>> getDictSsIdByDictionary();

	@SelectProvider(type=DnaSqlProvider.class, method="dnaDataDictionaryTypeList")
	@ResultMap("BaseResultMap")//DnaDataDictionary
	List<DnaDataDictionary> dnaDataDictionaryTypeList(Map<String, String> param);

	@SelectProvider(type=DnaSqlProvider.class, method="getDataDictionaryByType")
	@ResultMap("BaseResultMap")
	List<DnaDataDictionary> getDictionaryByTypeId(Map<String,String> param);

	/**
	 * Keys are key and value, where value holds the mapped SS_DICT_KEY. It is null when the entry
	 * has no mapping row.
	 */
	@Results({
		@Result(property="key", column="DICT_KEY"),
		@Result(property="value", column="SS_DICT_KEY")
	})
	@Select("SELECT d.*,m.SS_DICT_KEY FROM dna_data_dictionary d LEFT JOIN dna_dict_mapping m ON d.DICT_TYPE= m.BUS_DICT_TYPE and d.DICT_KEY=m.BUS_DICT_KEY WHERE d.DICT_TYPE=#{dictType} ORDER BY d.DICT_KEY")
	List<Map<String, String>> getDictListFromCache(@Param("dictType") String dictType);

	/**
	 * Binds by position: #{0} is ssId and #{1} is dictType.
	 */
	@Results({
		@Result(property="key", column="DICT_KEY"),
		@Result(property="value", column="DICT_VALUE")
	})
	@Select("select DICT_KEY ,DICT_VALUE from dna_data_dictionary where BUS_SS_ID = #{0} and DICT_TYPE = #{1}")
	List<Map<String, String>> getDictFromBaDictionary(String ssId, String dictType);

}
