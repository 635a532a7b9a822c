/*
 * Drives the fill stage of index data entry. goDataFill renders the shared script template with
 * the user's business-type and object permissions, and getSubject builds the theme and task tree.
 * getListIndexData and getListIndexTableField serve paged rows and column metadata for the chosen
 * index table. The paged query's parameters come from the permissions of the requested stage, plus
 * the object metadata SQL wrapped in a RES_TYPE filter built from the user's object permissions.
 * addIndexFill hands posted rows to the task service.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.dna.model.IndexTaskTreeNodeModel;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class IndexDataFillController {
	@Autowired
	private DnaIndexTaskService dnaIndexTaskService;
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	@Autowired
	private SummaryTypeMapper summaryTypeMapper;
	
	@Autowired
	private MetadataInfoService metadataInfoService;
	
	@Autowired
	private AuthorityService authorityService;
	
	/**
	 * 条目表默认名称
	 */
	private static final String TABLE_NAME="data_zb_data";
	
	/**
	 *业务类型
	 */
	private static final String BUS_TYPE_RES_ID="BUS_TYPE";
	
	/**
	 *业务资源
	 */
	private static final String OBJECT_RES_ID="OBJECT_INFO";
	
	/**
	 * 填报资源 -- 填报阶段资源
	 */
	private static final String FILL_CARD="FILL";
	
	/**
	 * 查看资源 
	 */
	private static final String VIEW_CARD="VIEW";
	
	/**
	 * 审核资源 -- 审核阶段资源
	 */
	private static final String AUDIT_CARD="AUDIT";
	
	/**
	 * 进入指标项手动填报页面
	 * @param modelMap
	 * @return
	 */
	@RequestMapping(value={"dnaIndexFill.do"},params={"f=DNA.0602"})
	public String goDataFill(ModelMap modelMap){
		Map<String,String> params=new HashMap<String,String>();
		//取得用户id
		String userId = LoginManager.getUserId();
		String source="DNA";
		//获取用户具有的某个资源下条目资源id
		Set<String> objectResIds=authorityService.getAllResImpIdByUserId(source, OBJECT_RES_ID, userId);
		Set<String> busTypeResIds=authorityService.getAllResImpIdByUserId(source, BUS_TYPE_RES_ID, userId);
		
		HashMap map=new HashMap();
		// Unlike the audit and view pages, ids are quoted here ('A','B'). The business types come
		// from the BUS_TYPE resource, not from a stage resource.
		map.put("f.t.BUS_TYPE:in", this.toConditionString(busTypeResIds));
		
		params.put("indexResId", FILL_CARD);
		// Uses this class's own getListIndexTable, which puts the default table name in place when
		// the first row has none.
		params.put("tableAudit",StringUtil.jsonFromObject(this.getListIndexTable(map)));
		params.put("freqs", StringUtil.jsonFromObject(FrequenceModel.getFreqs(source)));
		params.put("busType", StringUtil.jsonFromObject(busTypeResIds));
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
	@RequestMapping(value={"getSubject.ajax"},params={"f=DNA.0602"})
	public TreeModel getSubject(){
		List<Entry<String,String>> themes=dnaIndexInfoService.getThemeKeyValue();
		List<DnaIndexTask> tasks=dnaIndexTaskService.selectAll();
		TreeModel tree=new TreeModel();
		//处理主题
		for(Entry<String,String> sub:themes){
			TreeNodeModel model=new TreeNodeModel();
			model.setId(sub.getValue());
			model.setText(sub.getValue());
			tree.addNode(model, null);
		}
		//处理任务
		for(DnaIndexTask task:tasks){
			IndexTaskTreeNodeModel child = new IndexTaskTreeNodeModel();
			// Subject, frequency and data date are joined with underscores, e.g. S, F and D give
			// "S_F_D"; the label swaps the frequency id for its Chinese name.
			child.setId(task.getSubjectId()+"_"+task.getFreqId()+"_"+task.getDataDate());
			child.setText(FrequenceType.getTypeByString(task.getFreqId()).getCnName()+"_"+task.getDataDate());
			child.setStartDate(task.getStartDate());
			child.setFillFlag(task.getFillFlag());
			child.setPostUser(task.getPostUser());
			tree.addNode(child, task.getSubjectId());
		}
		return tree;
	}
	/**
	 * 获取指标数据
	 * @param start
	 * @param limit
	 * @param params
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@ResponseBody
	@RequestMapping(value={"getListIndexData.ajax"},params={"f=DNA.0602"})
	public Map<String,Object> getListIndexData(@RequestParam("start") int start,@RequestParam("limit") int limit,
			@RequestParam HashMap<String,String> params){
		Map<String,Object> result=new HashMap<String,Object>();
		//取得用户id
		String userId = LoginManager.getUserId();
		String source="DNA";
		// The client's resType names the object metadata record (type OBJECT_ID). That record's
		// resource id selects the permission set, and its SQL becomes the object subquery.
		DnaIndexMeta meta=new DnaIndexMeta();
		meta.setMetaType("OBJECT_ID");
		meta.setObjectName(params.get("resType"));
		DnaIndexMeta obj=metadataInfoService.selectMetaById(meta);
		//获取用户具有的某个资源下条目
		Set<String> set=authorityService.getAllResImpIdByUserId(source, obj.getResId(), userId);
		// For the inst resource, the permission set is replaced by the user's institution
		// authority list, copied into a set.
		if("inst".equalsIgnoreCase(obj.getResId())){
			set=new HashSet(authorityService.getInstAuthority(userId, source));
		}
		Set<String> stepIds = null;
		// indexResId picks which stage permission supplies the business types. FILL and AUDIT also
		// add a CURRENT_STEP equality entry; any other value, including none, uses VIEW
		// permissions and adds no step entry.
		if("FILL".equals(params.get("indexResId"))){
			stepIds=authorityService.getAllResImpIdByUserId(source, FILL_CARD, userId);
			params.put("f.d.CURRENT_STEP:eq", "FILL");
		}else if("AUDIT".equals(params.get("indexResId"))){
			stepIds=authorityService.getAllResImpIdByUserId(source, AUDIT_CARD, userId);
			params.put("f.d.CURRENT_STEP:eq", "AUDIT");
		}else{
			stepIds=authorityService.getAllResImpIdByUserId(source, VIEW_CARD, userId);
		}
		
		//条目数据表默认名称
		String tableName=TABLE_NAME;
		// The table lookup runs before the BUS_TYPE entry is added, so it sees only the client
		// filters plus any step entry. The first row's TABLE_NAME replaces the default.
		List<Map<String, String>> indexTables = this.getListIndexTable(params);
		if (indexTables.size() > 0) {
			tableName = indexTables.get(0).get("TABLE_NAME");
		}
		String allTableName="";
		//根据过滤条件，获取业务类型集合，拼接成 'busType','busType_02' 
		params.put("f.t.BUS_TYPE:in", this.toConditionString(stepIds));
		//条目按用户权限过滤
		String objectTableName=this.clearSqlWhere(obj.getObjectSql(),this.toConditionString(set));
		
		params.put("objectTableName", objectTableName);
		params.put("tableName", tableName);
		result.put("tableName", tableName);
		// The list and count calls receive the same params map, so both use the same conditions
		// and table names.
		result.put("list", dnaIndexInfoService.getListIndexInfo(start, limit, params));
		result.put("total", dnaIndexInfoService.countListIndexInfo(params));
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value={"getMaxIndexTableField.ajax"},params={"f=DNA.0602"})
	public Map<String, String> getListIndexTableField(@RequestParam HashMap<String,String> params){
		//条目数据表默认名称
		String tableName=TABLE_NAME;
		Map<String, String> result=new HashMap<String,String>();
		//默认取首个条目所对应的指标表
		List dnaIndexInfo = this.dnaIndexInfoService.getListIndexInfoOfTable(params);
		// Only the first row's TABLE_NAME is consulted. No rows, a null first entry or an empty
		// name all keep data_zb_data.
		if(dnaIndexInfo.size()>0){
			Map indexInfoMap = (Map)dnaIndexInfo.get(0);
			if(indexInfoMap!=null){
				if(StringUtil.isNotEmpty((String)indexInfoMap.get("TABLE_NAME"))){
					tableName = (String)indexInfoMap.get("TABLE_NAME");
				}
			}
			
		}
		result.put("tableName", tableName);
		String maxFieldNum=dnaIndexInfoService.getMaxIndexTableField(params);
		// An empty result becomes "0" so maxFieldNum is never empty.
		if(StringUtil.isEmpty(maxFieldNum)){
			maxFieldNum="0";
		}
		result.put("maxFieldNum", maxFieldNum);
		return result;
	}
	/**
	 * 任务下填报
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value={"addIndexFill.ajax"},params={"f=DNA.0602"})
	public String addIndexFill(@RequestBody List<Map<String, String>> registerData){
		return dnaIndexTaskService.addIndexFill(registerData);
	}
	
	private String toConditionString(Set<String> ids){
		String condition="";
		for(String id:ids){
			// Ids x and y build ",'x','y'", and the first comma is dropped to give "'x','y'"; an
			// empty set gives "".
			condition+=",'"+id+"'";
		}
		return condition.length()>0?condition.substring(1):condition.toString();
	}
	
	/**
	 * 把条目table表的SQL作为子查询包涵进来，有权限的RES_TYPE不为空时按其过滤，RES_TYPE为空的条目始终保留
	 * @param objectSql
	 * @param ids
	 * @return
	 */
	private String clearSqlWhere(String objectSql,String ids){
		// With S as the object SQL and ids "'A','B'", the result is "select t.* from (S) t WHERE
		// t.RES_TYPE in('A','B') union select t.* from (S) t WHERE t.RES_TYPE IS null OR
		// t.RES_TYPE=''". Blank ids return just the wrapper with no WHERE.
		String sql = "select t.* from ("+objectSql+") t";
		if(StringUtil.isNotBlank(ids)){
			sql = sql+" WHERE t.RES_TYPE in("+ids+") union "+sql+" WHERE t.RES_TYPE IS null OR t.RES_TYPE=''";
		}
		return sql;
	}
	/**
	 * 获取某个指标表
	 * @param params
	 * @return
	 */
	private List<Map<String, String>> getListIndexTable(@RequestParam HashMap<String,String> params){
		List<Map<String, String>> indexTableList=dnaIndexInfoService.getListIndexInfoOfTable(params);
		// Only the first entry is normalized. A null entry is removed and a map holding just the
		// default name is appended at the end of the list, while an empty TABLE_NAME is
		// overwritten in place. An empty list comes back as is.
		if(indexTableList.size()>0){
			Map<String, String> tableMap=indexTableList.get(0);
			if(null==tableMap){
				indexTableList.remove(0);
				Map<String, String> temp = new HashMap<String, String>();
				temp.put("TABLE_NAME", TABLE_NAME);
				indexTableList.add(temp);
			}else{
				if(StringUtil.isEmpty((String)tableMap.get("TABLE_NAME"))){
					tableMap.put("TABLE_NAME", TABLE_NAME);
				}
			}
		}
		return indexTableList;
	}
	
}
