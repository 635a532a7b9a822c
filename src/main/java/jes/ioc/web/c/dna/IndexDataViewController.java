/*
 * Serves the view stage of index data. dnaIndexView renders the shared script template with the
 * user's view-permitted business types, and getViewSubject returns themes with their tasks.
 * getIndexDataViewList pages index rows using the table name and object metadata taken from the
 * first matching table row, with the object SQL's last WHERE clause removed.
 * getListIndexTableField returns the widest field count as an int, and getCondition joins
 * permission ids unquoted.
 */
package jes.ioc.web.c.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.dna.model.IndexTaskTreeNodeModel;
import jes.ioc.dao.dna.DnaIndexGroupMapper;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexTask;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.DnaIndexTaskService;
import jes.ioc.s.dna.MetadataInfoService;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.SummaryTypeMapper;
import jes.subsystem.s.AuthorityService;
import jes.tools.Entry;
import jes.tools.frequence.FrequenceModel;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 查看控制器
 *
 */
@Controller
public class IndexDataViewController {
	@Autowired
	private DnaIndexTaskService dnaIndexTaskService;
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	@Autowired
	private SummaryTypeMapper summaryTypeMapper;
	
	@Autowired
	private DnaIndexGroupMapper dnaIndexGroupMapper;
	
	@Autowired
	private MetadataInfoService metadataInfoService;
	
	@Autowired
	private AuthorityService authorityService;
	
	private static final String TABLE_NAME="data_zb_data";
	
	/**
	 *业务资源
	 */
	private static final String OBJECT_RES_ID="OBJECT_INFO";
	
	/**
	 *查看资源 -- 查看阶段资源
	 */
	private static final String VIEW_RES_ID="VIEW";
	
	@RequestMapping(value={"dnaIndexView.do"},params={"f=DNA.0604"})
	public String dnaIndexView(ModelMap modelMap){
		Map<String,String> params=new HashMap<String,String>();
		//取得用户id
		String userId = LoginManager.getUserId();
		String source="DNA";
		//获取用户具有的某个资源下条目资源id 
		Set<String> objectResIds=authorityService.getAllResImpIdByUserId(source, OBJECT_RES_ID, userId);
		Set<String> viewResIds=authorityService.getAllResImpIdByUserId(source, VIEW_RES_ID, userId);
		
		HashMap map=new HashMap();
		// View-stage ids are joined unquoted, e.g. A and B give "A,B", as the BUS_TYPE
		// in-condition for the table list.
		map.put("f.t.BUS_TYPE:in", this.getCondition(viewResIds));
		
		params.put("indexResId", VIEW_RES_ID);
		params.put("tableAudit",StringUtil.jsonFromObject(dnaIndexTaskService.getListIndexTable(map)));
		params.put("freqs", StringUtil.jsonFromObject(FrequenceModel.getFreqs(source)));
		params.put("busType", StringUtil.jsonFromObject(viewResIds));
		params.put("objectInfo", StringUtil.jsonFromObject(objectResIds));
		
		String output=TextTemplateUtil.mergingByClassPath("vm/dna/index/indexDataFill.js", params);
		modelMap.put("jsContent", output);
		return "nojsp4js";
	}
	
	/**
	 * 加载主题
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value={"getViewSubject.ajax"},params={"f=DNA.0604"})
	public TreeModel getViewSubject(){
		List<Entry<String,String>> themes=dnaIndexInfoService.getThemeKeyValue();
		List<DnaIndexTask> tasks=dnaIndexTaskService.selectAll();
		TreeModel tree=new TreeModel();
		//处理主题
		for(Entry<String,String> sub:themes){
			TreeNodeModel model=new TreeNodeModel();
			model.setId(sub.getKey());
			model.setText(sub.getValue());
			tree.addNode(model, null);
			//处理任务
			for(DnaIndexTask task:tasks){
				if(!sub.getValue().equals(task.getSubjectId())) continue;//任务只挂在其主题下(SUBJECT_ID为主题名称)
				IndexTaskTreeNodeModel child = new IndexTaskTreeNodeModel();
				// Subject, frequency and data date are joined with underscores, e.g. S, F and D
				// give "S_F_D".
				child.setId(task.getSubjectId()+"_"+task.getFreqId()+"_"+task.getDataDate());
				child.setText(FrequenceType.getTypeByString(task.getFreqId()).getCnName()+"_"+task.getDataDate());
				child.setStartDate(task.getStartDate());
				child.setFillFlag(task.getFillFlag());
				child.setPostUser(task.getPostUser());
				tree.addNode(child, sub.getKey());
			}
		}
		return tree;
	}
	
	/**
	 * 获取查看的指标数据
	 * @param start
	 * @param limit
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value={"getIndexDataViewList.ajax"},params={"f=DNA.0604"})
	public Map<String,Object> getIndexDataViewList(@RequestParam("start") int start,@RequestParam("limit") int limit,
			@RequestParam HashMap<String,String> params){
		Map<String,Object> result=new HashMap<String,Object>();
		//取得用户id
		String userId = LoginManager.getUserId();
		String source="DNA";
		//获取用户具有的某个资源下条目资源id 
		//查看与指标表的资源列表为空 
		String objectResId="";
		String viewResId="";
		Set<String> objectResIds=authorityService.getAllResImpIdByUserId(source, objectResId, userId);
		Set<String> viewResIds=authorityService.getAllResImpIdByUserId(source, viewResId, userId);
		
		String tableName="";
		
		tableName=TABLE_NAME;
		
		//根据过滤条件，获取业务类型集合
		params.put("f.t.BUS_TYPE:in", this.getCondition(viewResIds));
		params.put("f.ot.RES_TYPE:in", this.getCondition(objectResIds));
		
		// The first returned row supplies the table name, defaulting to data_zb_data when empty.
		// Its OBJECT_INFO value names the object metadata to load.
		List listIndexInfoOfTable = this.dnaIndexInfoService.getListIndexInfoOfTable(params);
		Map indexInfoMap = listIndexInfoOfTable.size()>0?(Map)listIndexInfoOfTable.get(0):null;
		if(indexInfoMap!=null){
			if(StringUtil.isNotEmpty((String)((Map) listIndexInfoOfTable.get(0)).get("TABLE_NAME"))){
				tableName = (String)((Map) listIndexInfoOfTable.get(0)).get("TABLE_NAME");
			}
		}
		
		String objectInfo=indexInfoMap==null?null:(String)indexInfoMap.get("OBJECT_INFO");
		
		DnaIndexMeta meta = new DnaIndexMeta();
		meta.setMetaType("OBJECT_ID");
		meta.setObjectName(objectInfo);
		// With no table row the metadata lookup is skipped. That case, or a missing metadata
		// record, returns an empty list with a total of 0.
		DnaIndexMeta obj = indexInfoMap==null?null:metadataInfoService.selectMetaById(meta);
		if(obj == null){
			result.put("list", new ArrayList<Entry>());
			result.put("total", 0);
			return result;
		}
		// The stored object SQL loses its last WHERE clause before use, so conditions written into
		// it do not reach this query.
		params.put("objectTableName", clearSqlWhere(obj.getObjectSql()));
		
		params.put("tableName", tableName);
		result.put("list", dnaIndexInfoService.getListIndexInfo(start, limit, params));
		result.put("total", dnaIndexInfoService.countListIndexInfo(params));
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value={"getViewMaxIndexTableField.ajax"},params={"f=DNA.0604"})
	public int getListIndexTableField(@RequestParam HashMap<String,String> params){
		String maxFieldNum=dnaIndexInfoService.getMaxIndexTableField(params);
		// An empty result is read as 0, and other non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		if(StringUtil.isEmpty(maxFieldNum)){
			maxFieldNum="0";
		}
		return Integer.parseInt(maxFieldNum);
	}
	
	/**
	 * 转换权限集合为字符串
	 * @param ids
	 * @return
	 */
	private String getCondition(Set<String> ids){
		// Ids a and b build ",a,b", and the first comma is dropped to give "a,b"; an empty set
		// gives "".
		String condition="";
		for(String id:ids){
			condition+=","+id;
		}
		//去掉第一个','
		return condition.length()>0?condition.substring(1):condition.toString();
	}
	
	/**
	 * 截去SQL中最后一个WHERE及其后的条件
	 * @param objectSql
	 * @return
	 */
	private String clearSqlWhere(String objectSql) {
		// Splits on single spaces, so WHERE is found only as a space-delimited word. The spelling
		// of the last match is kept, and the SQL is cut before that text's final occurrence:
		// "select a from t where x=1" gives "select a from t ". With no match the SQL is returned
		// unchanged.
		String [] words = objectSql.split(" ");
		String whereWord="";
		for(String word : words){
			if("WHERE".equalsIgnoreCase(word)){
				whereWord=word;
			}
		}
		if(StringUtil.isNotEmpty(whereWord)){
			objectSql = objectSql.substring(0,objectSql.lastIndexOf(whereWord));
		}
		return objectSql;
	}
}
