package jes.subsystem.s;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.dao.DictionaryMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * jes 字典 (jes_dictionary) 的读取。各类型的字典项缓存在 DictionaryMapper 的 MyBatis 缓存中,
 * 经 DictionaryMapper 增删字典项时该缓存被清空。
 */
@Service
public class DictionaryService {

	private static DictionaryService instance;

	@Autowired
	private DictionaryMapper dictionaryMapper;

	public DictionaryService() {
		instance = this;
	}

	/**
	 * 供 Spring 注入之外的调用者取得本服务。
	 */
	public static DictionaryService getInstance() {
		return instance;
	}

	/**
	 * 某类型的字典项, 每项为 {key: DICT_KEY, value: DICT_VALUE}, 按 DICT_KEY 排序。
	 */
	public List<Map<String, String>> getDictListFromCache(String dictType) {
		return dictionaryMapper.selectDictList(dictType);
	}

	/**
	 * 某类型的字典项, 以 DICT_KEY 为键, 值为该项 {key, value}。
	 */
	public Map<String, Map<String, String>> getDictMapFromCache(String dictType) {
		Map<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> row : getDictListFromCache(dictType)) {
			result.put(row.get("key"), row);
		}
		return result;
	}
}
