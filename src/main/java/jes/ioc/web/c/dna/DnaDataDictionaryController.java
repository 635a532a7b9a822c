/*
 * Data dictionary maintenance endpoints: a page render, a paged query, a type dropdown, and batch
 * add, update and delete. The page gets business system ids and dictionary types as JSON strings
 * in its template model. Paged queries return the page rows with a total count under the same
 * filters. Add reports "success", the service's message or "error", while update and delete turn
 * the service's count into an EasyResult4FormSubmit.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.s.dna.DnaDataDictionaryService;
import jes.ioc.s.dna.DnaDictMappingService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**字典管理模块功能(数据字典的增删改查以及字典表的导入导出相关功能)
 * 
 */
@Controller
public class DnaDataDictionaryController {
	/*数据字典维护界面的异步加载*/
	@Autowired
	private DnaDataDictionaryService dnadataDictionaryService;
	
	/*字段表和字段与字典关系的维护界面（查询字典关联字段信息）*/
	@Autowired
	private DnaDictMappingService dictMappingService;

	@RequestMapping(value="dnaDataDictionary.do",params="f=DNA.0105")
	public String dnaDataDictionary(ModelMap map){
		// Values are serialized to JSON strings here so the template can embed them as script
		// literals.
		Map<String, Object> param = new HashMap<String,Object>();
		param.put("busSsIds", StringUtil.jsonFromObject(dnadataDictionaryService.busSsIds()));
		param.put("dataDictType", StringUtil.jsonFromObject(dictMappingService.getDnaDataDictionaryType()));
		
		map.put("content", TextTemplateUtil.mergingByClassPath
				("vm/dna/dnaDataDictionary.js", param));
		return "nojsp";
	}
	/*数据字典维护界面控制层   异步获取数据显示*/
	@ResponseBody
	@RequestMapping(value="getDataDictionary.ajax",params = "f=DNA.0105.getDataDictionary")
	public Map<String, Object> getDataDictionary(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> param){
		List<DnaDataDictionary> list = dnadataDictionaryService.getDataDictionary(start, limit, param);
		// The count uses the same filters without paging, so the client can work out the number of
		// pages.
		int count= dnadataDictionaryService.countDataDictionary(param);
		Map<String, Object> map = new HashMap<>();
		map.put("list", list);
		map.put("count", count);
		return map;
	}
	
	/*弹出界面：DNA.0105   表（或字段）类型下拉框列表填充*/
	@ResponseBody
	@RequestMapping(value="dnaDataDictionaryTypeList.ajax",params="f=DNA.0105.dnaDataDictionaryTypeList")
	public List<DnaDataDictionary> dnaDataDictionaryTypeList(@RequestParam Map<String,String> param) {
		return dnadataDictionaryService.dnaDataDictionaryTypeList(param);
	}
	/*数据字典功能功能维护区域添加按钮操作实现*/
	@ResponseBody
	@RequestMapping(value = "addDataDictionary.ajax", params = "f=DNA.0105.addDataDictionary")
	public String addDataDictionary(@RequestBody List<DnaDataDictionary> list){
		try {
			String massege = dnadataDictionaryService.addDataDictionary(list);
			// An empty service message means success and a non-empty one is returned verbatim. Any
			// exception, including a null message failing on length(), ends in "error".
			if(massege.length() <= 0){
				return "success";
			}else{
				return massege;
			}
		} catch (Exception e) {
			logger.error("addDataDictionary(List<DnaDataDictionary>)", e);
		}
		return "error";
	}

	/*数据字典功能功能维护区域修改按钮操作实现*/
	@ResponseBody
	@RequestMapping(value = "updateDataDictionary.ajax", params = "f=DNA.0105.updateDataDictionary")
	public EasyResult4FormSubmit  updateDataDictionary(DnaDataDictionary dnadatadictionary){
		// A result above 0 reports success; 0 or less reports failure.
		return dnadataDictionaryService.updateDataDictionary(dnadatadictionary)> 0 ? new EasyResult4FormSubmit(true, "更新成功"):new EasyResult4FormSubmit(false,"更新失败");
	}
	
	/*数据字典功能功能维护区域删除按钮操作实现*/
	@ResponseBody
	@RequestMapping(value = "deleteDataDictionary.ajax", params = "f=DNA.0105.deleteDataDictionary")
	public EasyResult4FormSubmit  deleteDataDictionary(DnaDataDictionary dnadatadictionary){
		// Same rule as update: a result above 0 is success, anything else is failure.
		return dnadataDictionaryService.deleteDataDictionary(dnadatadictionary)> 0 ? new EasyResult4FormSubmit(true, "删除成功"):new EasyResult4FormSubmit(false,"删除失败");
	}
	
	private final static Logger logger = Logger.getLogger(DnaDataDictionaryController.class);
	
}
