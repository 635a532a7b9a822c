/*
 * Renders the statistics chart page for one data source ssId. Counts from DataStatisticsService
 * are gathered into a map, which becomes the model for the dataStatistics.js template. The CSS
 * template is merged without a model. The field total is fetched once and reused by getDictFields
 * to work out the non-dictionary count.
 */
package jes.ioc.web.c.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.dna.DataStatisticsService;
import jes.tools.EasyMap;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/** DNA管理中的数据统计图
 * 
 */
@SuppressWarnings("unchecked")
@Controller
public class DataStatisticsController {
	
	@Autowired
	private DataStatisticsService dataStatisticsService;
	
	/** 查询主界面*/
	@RequestMapping(value="dataStatistics.do",params="f=DNA.9527")
	public String dataModelTableManager(ModelMap map,@RequestParam("ssId")String ssId){
		// Every key put here is part of the model handed to the JS template, so renaming a key
		// changes what the template receives.
		HashMap<String, Object> hashMap=new HashMap<String, Object>();
		hashMap.put("tableCount", dataStatisticsService.getTableCount(ssId));
		// Kept in a variable because getDictFields needs the same total.
		Integer jes=dataStatisticsService.getFieldCount(ssId);
		hashMap.put("fieldCount", jes);
		hashMap.put("handWorkFieldCount", dataStatisticsService.getHandWorkFieldCount(ssId));
		hashMap.put("fieldIsNullCount", dataStatisticsService.getFieldIsNullCount(ssId));
		hashMap.put("fieldSupplyAbilitys", dataStatisticsService.getFieldSupplyAbilityCount(ssId));
		hashMap.put("dictFields", getDictFields(ssId, jes));
		hashMap.put("fieldTypes", dataStatisticsService.getFieldTypeCount(ssId));
		hashMap.put("fieldBusUsers", dataStatisticsService.getFieldBusUserCount(ssId));
		// The CSS is merged with no model; only the JS template receives the statistics.
		map.put("before_content", TextTemplateUtil.mergingByClassPath("vm/dna/dataStatistics.css"));
		map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/dataStatistics.js",hashMap));
		return "nojsp4jsWithEcharts";
	}
	
	/**
	 * 字典项和非字典项
	 * @param ssId
	 * @param jes 字段总数量
	 * @return
	 */
	private List<Map<String, Object>> getDictFields(String ssId, Integer jes){
		// Builds a two-entry name/value list: dictionary fields, and total minus dictionary
		// fields. For example, total 120 and dictionary 45 give 45 and 75. jes must be non-null,
		// since the subtraction unboxes it.
		Integer dictFieldsCount = dataStatisticsService.getDictFieldCount(ssId);
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		Map<String, Object> map = new EasyMap().putValue("name", "字典项").putValue("value", dictFieldsCount);
		list.add(map);		map = new EasyMap().putValue("name", "非字典项").putValue("value", jes - dictFieldsCount);
		list.add(map);
		return list;
	}
}
