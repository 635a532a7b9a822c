/*
 * Spring MVC controller for maintaining verification formula types. The page handler loads all
 * defines plus the info values and keys, serializes them into the model, and merges
 * dnaVerifyDefine.js into "content". The query endpoint pairs a RowBounds page with a separate
 * count. Add and update bind a DnaVerifyDefine from request fields, set sqlTemplate from its own
 * required parameter, and force infoType to "VERIFY_DEFINE". Delete is refused while configuration
 * rows still use the type's infoKey.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaVerifyDefine;
import jes.ioc.s.dna.DnaVerifyDefineService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.dao.DictionaryMapper;
import jes.tools.Entry;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 描述： DNA校验公式类型维护
 */
@Controller
public class DnaVerifyDefineController {

	public static final Logger logger = Logger
			.getLogger(DnaVerifyDefineController.class);

	@Autowired
	private DnaVerifyDefineService dnaVerifyDefineService;

	@Autowired
	private DictionaryMapper dictionaryMapper;

	/**
	 * 描述： 页面跳转
	 * 
	 * @param map
	 * @return
	 */
	@RequestMapping(value = "dnaDevInfo.do", params = "f=DNA.0601")
	public String get(ModelMap map) {
		// 查询校验公式类型维护信息
		List<DnaVerifyDefine> verifyDefineList = dnaVerifyDefineService
				.selectAll();
		// 获取信息值
		List<Map<String, String>> infoValue = dnaVerifyDefineService.getInfoValue();
		// 获取信息键
		List<Entry<String, String>> infoKeyList = dnaVerifyDefineService.getInfokey();
		Entry entry = new Entry();
		entry.setKey("");
		entry.setValue("请选择");

		// These JSON strings must be in the map before the template merge below, because the
		// template reads the map when it is merged.
		map.put("infoValueData", StringUtil.jsonFromObject(infoValue));
		map.put("infoKeyData", StringUtil.jsonFromObject(infoKeyList));
		map.put("verifyDefineData",
				StringUtil.jsonFromObject(verifyDefineList));// 校验公式信息json
		map.put("content",
				TextTemplateUtil.mergingByClassPath(
						"vm/dna/dnaVerifyDefine.js", map));
		return "nojsp";
	}

	/**
	 * 描述：查询
	 * 
	 * @param map
	 * @param start
	 * @param limit
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getdnaVerifyDefine.ajax", params = "f=DNA.0602")
	public HashMap<String, Object> getdnaVerifyDefine(
			@RequestParam(required = false) Map<String, String> map,
			@RequestParam("start") int start, @RequestParam("limit") int limit) {
		// start is the row offset and limit the page size, so start=0, limit=15 gives the first 15
		// matches, and the count reports how many match overall.
		List<Entry> VerifyDataList = (List) dnaVerifyDefineService
				.selectByConditionToDevInfo(map, new RowBounds(start, limit));
		int count = dnaVerifyDefineService.getCountByConditionToDevInfo(map);
		HashMap<String, Object> result2 = new HashMap<String, Object>();
		result2.put("verifyDefineList", VerifyDataList);
		result2.put("total", count);
		return result2;
	}

	/**
	 * 描述：新增
	 * */
	@ResponseBody
	@RequestMapping(value = "addVerifyDefine.ajax", params = "f=DNA.0603")
	public EasyResult4FormSubmit addVerifyDefine(DnaVerifyDefine define,
			@RequestParam("sqlTemplate") String sqlTemplate) {
		// sqlTemplate is a required named parameter, so a request without it is rejected before
		// reaching the service, and its value overrides whatever form binding placed in define.
		define.setSqlTemplate(sqlTemplate);// 获取sql代码模板
		// infoType is fixed here, so a client cannot save a define under another type.
		define.setInfoType("VERIFY_DEFINE");// 插入类型
		return dnaVerifyDefineService.insertVerifyDefine(define);
	}

	/**
	 * 描述：删除
	 * 
	 * @param map
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "removeVerifyDefine.ajax", params = "f=DNA.0604")
	public String removeVerifyDefine(
			@RequestParam(required = false) Map<String, String> map) {
		// 判断校验类型是否正在被使用
		int selectcount = dnaVerifyDefineService.getcountDnaverifyConfig(map
				.get("infoKey"));
		// Any nonzero usage count for the given infoKey stops the delete before
		// removeDnaVerifyDefine is called.
		if (selectcount != 0) {
			return "删除失败,不能删除正在使用的校验类型";
		}
		boolean flag = dnaVerifyDefineService.removeDnaVerifyDefine(map);
		if (!flag) {
			return "删除失败";
		}
		return "删除成功";
	}

	/**
	 * 描述：修改
	 */
	@ResponseBody
	@RequestMapping(value = "updateVerifyDefine.ajax", params = "f=DNA.0605")
	public EasyResult4FormSubmit updateVerifyDefine(DnaVerifyDefine define,
			@RequestParam("sqlTemplate") String sqlTemplate) {
		define.setSqlTemplate(sqlTemplate);// 获取sql代码模板
		// Same overrides as in add, so an update cannot change the type either.
		define.setInfoType("VERIFY_DEFINE");// 类型
		return dnaVerifyDefineService.updateVerifyDefine(define);
	} 
}
