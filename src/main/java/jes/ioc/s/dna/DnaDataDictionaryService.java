/*
 * Maintains data dictionary entries and builds option lists for selection controls. Listing and
 * counting go straight to the mapper, with paging applied through MyBatis RowBounds.
 * addDataDictionary saves a mixed list of new and edited rows and reports the keys of new rows
 * that already exist. The option-list builders add helper fields to each row, and most put a
 * placeholder entry with an empty key, labelled 请选择, at index 0.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaDataDictionaryMapper;
import jes.ioc.dao.dna.DnaDictMappingMapper;
import jes.ioc.entity.dna.DnaDataDictionary;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Entry;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DnaDataDictionaryService {

	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;

	@Autowired
	private DnaDictMappingMapper dnaDictMappingMapper;

	@Autowired
	private DictionaryMapper dictionaryMapper;

	@Autowired
	private DnaDataDictionaryMapper dataDictionaryMapper;

	/**
	 * offset is the number of rows skipped and limit is the most rows returned; the same params
	 * should be passed to countDataDictionary so that the total matches the page.
	 */
	public List<DnaDataDictionary> getDataDictionary(int offset, int limit, Map<String, String> params) {
		return dataDictionaryMapper.getDataDictionary(new RowBounds(offset, limit), params);
	}

	public int countDataDictionary(Map<String, String> params) {
		return dataDictionaryMapper.countDataDictionary(params);
	}

	/**
	 * Returns the dictKeys of rejected new rows joined by commas, or an empty string when nothing
	 * was rejected; edited rows are always written.
	 */
	public String addDataDictionary(List<DnaDataDictionary> dictionaries) {
		String repeat = "";
		for (DnaDataDictionary dictionary : dictionaries) {
			// The marker "__new__" in the old key decides insert versus update, so every entry
			// must carry a non-null old key.
			if (dictionary.getOldKey().equals("__new__")) {
				// Inserts only when StringUtil.isEmpty reports the primary-key lookup result as
				// empty; otherwise the entry is treated as a duplicate and left unwritten.
				if (StringUtil.isEmpty(dataDictionaryMapper.selectByPrimaryKey(dictionary))) {
					dataDictionaryMapper.insert(dictionary);
				} else {
					// Each duplicate adds a leading comma, e.g. keys A and B build ",A,B".
					repeat += "," + dictionary.getDictKey();
				}
			} else {
				dataDictionaryMapper.updateByPrimaryKey(dictionary);
			}
		}
		if (repeat.length() > 0) {
			// Drops the first comma, so ",A,B" becomes "A,B"; the length check keeps an empty
			// result as "".
			repeat = repeat.substring(1);
		}
		return repeat;
	}

	public int updateDataDictionary(DnaDataDictionary dataDictionary) {
		return dataDictionaryMapper.updateByPrimaryKey(dataDictionary);
	}

	public int deleteDataDictionary(DnaDataDictionary dataDictionary) {
		return dataDictionaryMapper.deleteByPrimaryKey(dataDictionary);
	}

	/**
	 * Inserts the whole list through MybatisBatchDAO with no duplicate check: getDatas hands over
	 * the list and doIt inserts one entity with the mapper it is given.
	 */
	public void bacthInserDataDictionary(final List<DnaDataDictionary> dictionarys) {
		mybatisBatchDAO.execute(DnaDataDictionaryMapper.class, new BatchHandler<DnaDataDictionaryMapper, DnaDataDictionary>() {
			@Override
			public void doIt(DnaDataDictionaryMapper mapper, DnaDataDictionary entity) {
				mapper.insert(entity);
			}

			public List<DnaDataDictionary> getDatas() {
				return dictionarys;
			};
		});
	}

	/**
	 * Maps upper-case column keys onto a new entity; SS_ID fills busSsId, and any key missing from
	 * the map leaves its field null.
	 */
	public DnaDataDictionary gernalDataDictionary(HashMap<String, String> param) {
		DnaDataDictionary dataDictionary = new DnaDataDictionary();
		dataDictionary.setDictKey(param.get("DICT_KEY"));
		dataDictionary.setDictType(param.get("DICT_TYPE"));
		dataDictionary.setBusSsId(param.get("SS_ID"));
		dataDictionary.setDictValue(param.get("DICT_VALUE"));
		dataDictionary.setV1(param.get("V1"));
		dataDictionary.setV2(param.get("V2"));
		dataDictionary.setV3(param.get("V3"));
		return dataDictionary;
	}

	/**
	 * Two entries count as equal when both dictKey and dictType match, whatever their other
	 * fields; a's key and type must be non-null.
	 */
	public boolean isEqual(DnaDataDictionary a, DnaDataDictionary b) {
		if (a.getDictKey().equals(b.getDictKey()) && a.getDictType().equals(b.getDictType())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each row from getKeyValue gains key (copied from DICT_KEY), ssId (copied from SS_ID) and a
	 * combined keyValue label.
	 */
	public List<HashMap<String, String>> getDictionaryType() {
		List<HashMap<String, String>> list = dictionaryMapper.getKeyValue();
		for (HashMap<String, String> hashMap : list) {
			hashMap.put("key", hashMap.get("DICT_KEY"));
			hashMap.put("ssId", hashMap.get("SS_ID"));
			hashMap.put("keyValue", StringUtil.idNameText(hashMap.get("DICT_KEY"), hashMap.get("DICT_VALUE")));
		}
		// The placeholder is added after the loop, so it gets no ssId or other derived fields.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", "");
		map.put("keyValue", "请选择");
		list.add(0, map);
		return list;
	}

	public List<Map<String, Object>> getSsIds() {
		// Lists subsystems whose SS_SUBJECT is not 'GROUP', ordered by SS_ID, through plain JDBC
		// rather than a mapper.
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList("select SS_ID,SS_NAME from jes_sub_system s where SS_SUBJECT!='GROUP' order by SS_ID");

		for (Map<String, Object> map : list) {
			// Concatenating with "" turns a null SS_ID or SS_NAME into the text "null" within the
			// label.
			map.put("SS_ID_NAME", StringUtil.idNameText(map.get("SS_ID") + "", map.get("SS_NAME") + ""));
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("SS_ID", "");
		map.put("SS_ID_NAME", "请选择");
		list.add(0, map);
		return list;
	}

	public List<DnaDataDictionary> dnaDataDictionaryTypeList(Map<String, String> params) {
		return dataDictionaryMapper.dnaDataDictionaryTypeList(params);

	}

	public List<HashMap<String, String>> busSsIds() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// The rows of type DNA_BUS_SS_ID are cast through a raw List to Entry; unlike the other
		// option lists, this one gets no placeholder entry.
		List<Entry> dictList = (List<Entry>) (List) dictionaryMapper.selectByType("DNA_BUS_SS_ID");
		for (Entry entry : dictList) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", (String) entry.getKey());
			map.put("value", (String) entry.getValue());
			map.put("keyValue", StringUtil.idNameText((String) entry.getKey(), (String) entry.getValue()));
			list.add(map);
		}
		return list;

	}

}
