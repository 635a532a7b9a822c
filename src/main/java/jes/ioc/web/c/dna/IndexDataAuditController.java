/*
 * Serves the audit stage of index data entry. One action renders a script template seeded with the
 * user's audit-permitted business types and object resources, one endpoint returns a tree of
 * themes with their tasks, and one passes posted rows to the task service for auditing. Permission
 * ids from AuthorityService are joined into a plain comma list by getCondition before they reach
 * the table query.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.dna.model.IndexTaskTreeNodeModel;
import jes.ioc.dao.dna.DnaIndexGroupMapper;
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
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class IndexDataAuditController {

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
	/**
	 *业务资源
	 */
	private static final String OBJECT_RES_ID="OBJECT_INFO";
	
	/**
	 *审核资源 -- 审核阶段资源
	 */
	private static final String AUDIT_RES_ID="AUDIT";
	
	@RequestMapping(value={"dnaIndexAudit.do"},params={"f=DNA.0603"})
	public String dnaIndexAudit(ModelMap modelMap){
		// Every value is a string, mostly JSON, because the map feeds the text template; the fill
		// and view pages merge the same template with indexResId FILL and VIEW instead of AUDIT.
		Map<String,String> params=new HashMap<String,String>();
		//取得用户id
		String userId = LoginManager.getUserId();
		String source="DNA";
		//获取用户具有的某个资源下条目资源id
		Set<String> objectResIds=authorityService.getAllResImpIdByUserId(source, OBJECT_RES_ID, userId);
		Set<String> auditResIds=authorityService.getAllResImpIdByUserId(source, AUDIT_RES_ID, userId);
		
		HashMap map=new HashMap();
		// Audit-stage ids are joined unquoted, e.g. ids A and B give "A,B", and go in as the
		// BUS_TYPE in-condition for the table lookup.
		map.put("f.t.BUS_TYPE:in", this.getCondition(auditResIds));
		
		params.put("indexResId", AUDIT_RES_ID);
		params.put("tableAudit",StringUtil.jsonFromObject(dnaIndexTaskService.getListIndexTable(map)));
		params.put("freqs", StringUtil.jsonFromObject(FrequenceModel.getFreqs(source)));
		params.put("busType", StringUtil.jsonFromObject(auditResIds));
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
	@RequestMapping(value={"getAuditSubject.ajax"},params={"f=DNA.0603"})
	public TreeModel getSubject(){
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
				// give "S_F_D". The label uses the frequency type's Chinese name in place of its
				// id.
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
	 * 审核指标数据
	 * @param list
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value={"auditIndex.ajax"},params={"f=DNA.0603"})
	public String auditIndex(@RequestBody List<Map<String, String>> list){
		// The body is a JSON array of string maps, and the service's string result is returned
		// unchanged.
		return dnaIndexTaskService.auditIndex(list);
	}
	
	/**
	 * 转换权限集合为字符串
	 * @param ids
	 * @return
	 */
	private String getCondition(Set<String> ids){
		// Ids a and b build ",a,b", and the leading comma is dropped to give "a,b". Order follows
		// the set's iteration, and an empty set yields the empty string.
		String condition="";
		for(String id:ids){
			condition+=","+id;
		}
		//去掉第一个','
		return condition.length()>0?condition.substring(1):condition.toString();
	}
}
