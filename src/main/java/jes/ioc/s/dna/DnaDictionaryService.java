/*
 * Looks up dictionary entries by type with caching and translates stored codes into display names.
 * Two named caches are registered when the class loads: one holds the row list as the mapper
 * returns it, and the other holds a key-to-value map built from the same rows. convertDict reads
 * through the map cache. getInstance fetches the bean from the current web application context for
 * callers outside Spring injection.
 */
package jes.ioc.s.dna;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaDataDictionaryMapper;
import jes.utils.CacheUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ContextLoader;

@Service
public class DnaDictionaryService {
	
	private final static Logger logger = Logger.getLogger(DnaDictionaryService.class);
	/**
	 * 缓存字典项
	 */
	private static String DNA_DICTIONARY_LIST = "dnaDictionaryList";
	
	/**
	 * Cache of key-to-value maps, with one map per dictionary type.
	 */
	private static String DNA_DICTIONARY_MAP = "dnaDictionaryMap";
	
	static{
		// Registration happens at class load, before any read or write against either cache name.
		CacheUtil.registerCache(DNA_DICTIONARY_LIST, "字典项（list）缓存");
		CacheUtil.registerCache(DNA_DICTIONARY_MAP, "字典项（map）缓存");
	}
	
	@Autowired
	private DnaDataDictionaryMapper dictionaryMapper;
	
	private static DnaDictionaryService dictionaryService = null;
	public static DnaDictionaryService getInstance(){
		if(null == dictionaryService){
			// This needs a running web application context; the bean found first is kept in the
			// static field for later calls.
			dictionaryService = ContextLoader.getCurrentWebApplicationContext().getBean(DnaDictionaryService.class);
		}
		return dictionaryService;
	}
	
	/**
	 * 根据CODE类型获取字典LIST
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,String>> getDictListFromCache(String dictType) {
		
		try {
			// A null result means a cache miss; the rows are then loaded and stored, so the list
			// must be Serializable for the put.
			List<Map<String, String>> list = (List<Map<String, String>>) CacheUtil.getCacheValue(DNA_DICTIONARY_LIST, dictType);
			
			if(list == null){
				list =  dictionaryMapper.getDictListFromCache(dictType);	
				CacheUtil.putCache(DNA_DICTIONARY_LIST, dictType, (Serializable) list);
			}
			return list;
		} catch (Exception e) {
			// Any failure, including in the cache or the mapper, is logged without the exception
			// and gives null.
			logger.error("getDictListFromCache()");
			return null;
		}		
	}
	
	
	/**
	 * 根据字典类型获取字典MAP
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getDictMapFromCache(String dictType) {
		try {
			Map<String, String> dictMap = (Map<String, String>) CacheUtil
					.getCacheValue(DNA_DICTIONARY_MAP, dictType);
			if (dictMap == null) {
				List<Map<String,String>> list = dictionaryMapper.getDictListFromCache(dictType);
				dictMap = new HashMap<String,String>();
				for (Map<String, String> map : list) {
					// With duplicate keys in the rows, the later row's value replaces the earlier
					// one.
					dictMap.put(map.get("key"), map.get("value"));
				}
				CacheUtil.putCache(DNA_DICTIONARY_MAP, dictType, (Serializable) dictMap);
			}
			return dictMap;
		} catch (Exception e) {
			logger.error("getDictMapFromCache()",e);
			return null;
		}
	}
	
	/**
	 * 字典数据转码
	 */
	public String convertDict(String dictType,String value){
		// Passing no default means unmapped codes come back unchanged.
		return convertDict(dictType, value, null);
	}
	
	/**
	 * 字典数据转码
	 */
	public String convertDict(String dictType,String value,String defValue){
		// Checks go in this order: no map (a lookup failure) returns the value unchanged; a blank
		// value is returned as is; a non-blank mapped name wins; otherwise a non-blank default is
		// used. E.g. with map {"1":"Yes"}, the value "2" gives "-" when the default is "-", or "2"
		// when the default is null.
		Map<String, String> dictMap = getDictMapFromCache(dictType);
		if(null == dictMap){
			logger.warn("字典映射类型:" + dictType + ",没有配置，不进行转码操作");
			return value;
		}
		if(StringUtil.isBlank(value)){
			return value;
		}
		
		if(StringUtil.isNotBlank(dictMap.get(value))){
			return dictMap.get(value);
		}
		
		if(StringUtil.isBlank(defValue)){
			return value;
		}else{
			return defValue;
		}
	}

}
