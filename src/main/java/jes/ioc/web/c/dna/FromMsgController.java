/*
 * Spring MVC controller for the regulatory table browser. The page handler merges dnaFrom.js with
 * the ssId and a cached customer-type dictionary. getTableTree builds a two-level tree lazily. The
 * value "root" returns one expandable node per table of the ssId, and any other node value is
 * taken as a table name and returns one leaf per column. queryDict and queryRelation wrap the
 * service result under a single key.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.Regulatory;
import jes.ioc.s.dna.RegulatoryService;
import jes.pub.model.TreeModel;
import jes.subsystem.s.DictionaryService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 描述：监管表信息维护
 */
@Controller
public class FromMsgController {
	@Autowired
	DictionaryService dictionaryService;
	
	@Autowired
	private RegulatoryService regulatoryService;
	
	/**
	 * 描述：页面跳转
	 * @param map
	 * @param ssId
	 * @return
	 */
	@RequestMapping(value="dnaFrom.do" , params = "f=DNA.0702")
	public String gotoGridPage(ModelMap map,
			@RequestParam("ssId") String ssId){
		// The template receives only this separate map (ssId and the customer-type dictionary),
		// not the ModelMap, and its output goes to the view as "jsContent".
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("ssId", ssId);
		/*客户类型字典*/
		paramMap.put("customerTypeMap", dictionaryService.getDictMapFromCache("CUST_TYPE_CD"));
		map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/dnaFrom.js", paramMap));
		return "nojsp4js";
	}
			
	/**
	 * 描述：获取table表树
	 * 
	 */
	@RequestMapping(value="getTableTree.ajax",params = {"node"  , "f=DNA.0702"})
	@ResponseBody
	public Object getTableTree(
			@RequestParam("node") String node,@RequestParam("ssId") String ssId){
		//默认加载主节点
		if("root".equals(node)){
			// Top level: one node per table of the given ssId.
			List<Map<String,Object>> rs = regulatoryService.getTableInfo(ssId);
			TreeModel treeModel = new TreeModel();
			for(Map<String,Object> bm: rs){
				Regulatory regulatory =  new Regulatory();
				// The id is the full table name; when this node is expanded, that value comes back
				// as node and goes to getColumnInfo in the else branch.
				regulatory.setId((String)bm.get("TABLE_NAME"));
				String name=(String)bm.get("TABLE_NAME");
				// Names shorter than six characters are shown whole; longer ones lose their first
				// six characters, so "ABCDEFLOAN" shows "LOAN" and a six-character name shows "".
				regulatory.setName(name.length() < 6 ? name : name.substring(6, name.length()));
				regulatory.setCnName((String)bm.get("TABLE_DESCRIPTION"));
				regulatory.setVersion((String)bm.get("VERSION_ID"));
				regulatory.setItUser((String)bm.get("IT_USER"));
				regulatory.setBusUser((String)bm.get("BUSS_USER"));
				regulatory.setIconCls("table-button");
				// Table nodes are non-leaf, so the tree shows an expander and asks for their
				// columns.
				regulatory.setLeaf(false);
				treeModel.addNode(regulatory, null);
			}
			return treeModel;
		}
		//请求的为树节点
		else{
			List<Map<String,Object>> rs =
					regulatoryService.getColumnInfo(node,ssId);
			TreeModel treeModel = new TreeModel();
			for(Map<String,Object> bm : rs){
				Regulatory regulatory = new Regulatory();
				// The id joins table and field with "__", e.g. table T1, field F1 gives "T1__F1",
				// which keeps same-named columns of different tables distinct.
				regulatory.setId((String)bm.get("TABLE_NAME") + "__" + (String)bm.get("FIELD_NAME"));
				regulatory.setName((String)bm.get("FIELD_NAME"));
				regulatory.setCnName((String)bm.get("FIELD_DESCRIPTION"));
				regulatory.setVersion((String)bm.get("VERSION_ID"));
				regulatory.setFieldType((String)bm.get("FIELD_TYPE"));
				regulatory.setMaxLength((String)bm.get("MAX_LENGTH"));
				regulatory.setMinLength((String)bm.get("MIN_LENGTH"));
				regulatory.setMaxDigit((String)bm.get("MAX_DIGIT"));
				regulatory.setFieldIsNull((String)bm.get("FIELD_ISNULL"));
				regulatory.setDictItem((String)bm.get("DICT_ITEM"));
				regulatory.setTableFrom((String)bm.get("TABLE_FROM"));
				regulatory.setFieldFrom((String)bm.get("FIELD_FROM"));
				regulatory.setHandworkFlag((String)bm.get("HANDWORK_FLAG"));
				regulatory.setItUser((String)bm.get("IT_USER"));
				regulatory.setBusUser((String)bm.get("BUS_USER"));
				regulatory.setSupplyAbility((String)bm.get("SUPPLY_ABILITY"));
				regulatory.setFillMsg((String)bm.get("FILL_MSG"));
				//校验关系进行处理
				Object check_relation_txt=bm.get("CHECK_RELATION");
				// A null CHECK_RELATION, or one that StringUtil.isNullValue flags, becomes "0", so
				// checkRelation always receives a non-null string.
				if ((check_relation_txt == null) || (StringUtil.isNullValue(check_relation_txt.toString()))){
					check_relation_txt ="0";
				}
				regulatory.setCheckRelation(check_relation_txt.toString());
				// Every column node gets an empty fieldDesc rather than a value from the row.
				regulatory.setFieldDesc("");
				regulatory.setIconCls("column-button");
				// Column nodes are leaves, so the tree never requests children below them.
				regulatory.setLeaf(true);
				treeModel.addNode(regulatory, null);
			}
			return treeModel;
		}
	}
	
	/**
	 * 描述：查询字典
	 */
	@ResponseBody
	@RequestMapping(value="queryDict.ajax",params="f=DNA.0702")
	public Object queryDict(@RequestParam Map<String,String> map){
		// The client reads the dictionary rows from the "dict" key.
		HashMap<String, Object> result = new HashMap<String,Object>();
		result.put("dict", regulatoryService.queryDict(map));
		return result;
	}
	
	/**
	 * 描述：查询校验关系
	 */
	@ResponseBody
	@RequestMapping(value="queryRelation.ajax",params="f=DNA.0702")
	public Object queryRelation(@RequestParam Map<String,String> map){
		// The client reads the relations from the "relation" key.
		HashMap<String, Object> result = new HashMap<String,Object>();
		result.put("relation", regulatoryService.queryRelation(map));
		return result;
	}
}
