/*
 * MyBatis annotation mapper over jes_dictionary, where DICT_TYPE and DICT_KEY together identify a
 * row and SS_ID is an ordinary column. Every select except selectDictList sets useCache=false, so
 * those always read the table, while selectDictList may be answered from the namespace cache. Rows
 * with DICT_TYPE 'DICTIONARY_KEY' list the dictionary types themselves. getKeyValue leaves its
 * columns unaliased, so its map keys take whatever case the driver reports.
 */
package jes.subsystem.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Dictionary;
import jes.pub.entity.DictionaryKey;
import jes.tools.Entry;

import org.apache.ibatis.annotations.CacheNamespace;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;

/**
 * jes_dictionary 字典表。只有 selectDictList 的结果进 MyBatis 缓存 (DictionaryService 的字典缓存);
 * 经本接口的 insert/delete 清空该缓存。
 */
@CacheNamespace
public interface DictionaryMapper {

	/** 某类型的字典项: key=DICT_KEY, value=DICT_VALUE */
	@Results({
		// Maps the two columns onto the key and value properties of each Entry instead of relying
		// on alias names.
		@Result(property = "key", column = "DICT_KEY"),
		@Result(property = "value", column = "DICT_VALUE")
	})
	@Select("SELECT DICT_KEY, DICT_VALUE FROM jes_dictionary WHERE DICT_TYPE = #{dictType} ORDER BY DICT_KEY")
	@Options(useCache = false)
	List<Entry<String, String>> selectByType(@Param("dictType") String dictType);

	/** 某类型的字典项, 每行为 {key, value}; 结果缓存 */
	@Select("SELECT DICT_KEY \"key\", DICT_VALUE \"value\" FROM jes_dictionary WHERE DICT_TYPE = #{dictType} ORDER BY DICT_KEY")
	List<Map<String, String>> selectDictList(@Param("dictType") String dictType);

	/**
	 * Quoted aliases keep camelCase labels such as "dictType" on databases that fold unquoted
	 * names to upper case, so they match the Dictionary properties; selectDictList quotes "key"
	 * and "value" for the same reason. Returns null when no row matches.
	 */
	@Select("SELECT DICT_TYPE \"dictType\", DICT_KEY \"dictKey\", DICT_VALUE \"dictValue\", SS_ID \"ssId\" FROM jes_dictionary WHERE DICT_TYPE = #{dictType} AND DICT_KEY = #{dictKey}")
	@Options(useCache = false)
	Dictionary selectByPrimaryKey(DictionaryKey key);

	/** 某子系统某类型的字典项 */
	@Select("SELECT DICT_TYPE \"dictType\", DICT_KEY \"dictKey\", DICT_VALUE \"dictValue\", SS_ID \"ssId\" FROM jes_dictionary WHERE SS_ID = #{ssId} AND DICT_TYPE = #{dictType} ORDER BY DICT_KEY")
	@Options(useCache = false)
	List<Dictionary> getDictionarysByType(@Param("ssId") String ssId, @Param("dictType") String dictType);

	/** 字典类型 (DICT_TYPE='DICTIONARY_KEY' 的行): DICT_KEY, DICT_VALUE, SS_ID */
	@Select("SELECT DICT_KEY, DICT_VALUE, SS_ID FROM jes_dictionary WHERE DICT_TYPE = 'DICTIONARY_KEY' ORDER BY SS_ID, DICT_KEY")
	@Options(useCache = false)
	List<HashMap<String, String>> getKeyValue();

	/**
	 * Returns the number of rows inserted, normally 1.
	 */
	@Insert("INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, SS_ID) VALUES (#{dictType}, #{dictKey}, #{dictValue}, #{ssId})")
	int insert(Dictionary dictionary);

	/**
	 * Deletes by DICT_TYPE and DICT_KEY only, whatever SS_ID the row has; returns 0 when nothing
	 * matched.
	 */
	@Delete("DELETE FROM jes_dictionary WHERE DICT_TYPE = #{dictType} AND DICT_KEY = #{dictKey}")
	int deleteByPrimaryKey(DictionaryKey key);
}
