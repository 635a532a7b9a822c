/*
 * Spring MVC controller for system artifact files, with every handler selected by the request
 * parameter f=DNA.0302. The page handler merges a script template with dictionary data, while the
 * ajax handlers page through file records, pass uploads, edits and deletions on, stream single or
 * zipped downloads, and build subsystem tree and option lists. Nearly all work is delegated to
 * SystemFileManagerService; DataModelService only supplies the page's dictionary data, and no
 * state is held between requests.
 */
package jes.ioc.web.c.dna;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jes.ioc.entity.dna.DnaFileEx;
import jes.ioc.s.dna.DataModelService;
import jes.ioc.s.dna.SystemFileManagerService;
import com.fasterxml.jackson.databind.ObjectMapper;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.TreeModel;
import jes.tools.EasyMap;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 
 * <pre>
 * 系统制品管理
 *</pre>
 */
@Controller
public class SystemFileManagerController {

	@Autowired
	private SystemFileManagerService systemFileService;
	
	@Autowired
	private DataModelService dataModelService;
	
    @RequestMapping(value = "systemFileManager.do", params = "f=DNA.0302")
    public String systemFileManager(ModelMap map) {
    	HashMap<String,Object> templateParams = new HashMap<>();
    	templateParams.put("chexkBoxSsIdData", dataModelService.getCheckBoxSsid());
    	templateParams.put("ssIdData", dataModelService.getDictList("DNA_CHECKBOX_SSID"));
    	templateParams.put("systemTypeData", dataModelService.getDictList("DNA_SYSTEM_TYPE"));
    	// The merged script text becomes the "content" model attribute rendered by the
    	// "nojspDownload" view, so the map keys above must match the template's variable names.
    	map.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/systemFileManager.js", templateParams));
        return "nojspDownload";
    }
    
    @RequestMapping(value = "getFileInfoList.ajax", params = "f=DNA.0302")
    @ResponseBody
    public HashMap<String, Object> getFileInfoList(
    		@RequestParam("start") int start,
    		@RequestParam("limit") int limit,
    		@RequestParam Map<String, String> map) {
    	HashMap<String, Object> result = new HashMap<>();
    	// The trimmed ssId list is split on commas and rejoined, and String.split drops trailing
    	// empty tokens, so "a,b," becomes "a,b"; spaces inside tokens are kept, so "a, b" stays
    	// "a, b".
    	if(StringUtil.isNotBlank(map.get("ssId"))){
    		String[] ss = StringUtil.trim(map.get("ssId")).split(",");
    		String ssIds = "";
    		for(int i = 0;i<ss.length;i++){
    			if(i>0){
    				ssIds+=",";
    			}
    			ssIds+=ss[i];
    		}
    		// The filter is written into the same request map that both service calls below
    		// receive, so the page of data and the total use identical criteria.
    		map.put("f.I.ss_id:in", ssIds);
    	}
		// The map also holds start and limit, because @RequestParam Map binds every request
		// parameter.
		result.put("datas", systemFileService.getFileInfoList(start, limit, map));
		result.put("total", systemFileService.getFileInfoListCount(map));
        return result;
    }
    
    /**
     * 上传文件
     * @param ex
     * @param file
     * @return
     */
    @RequestMapping(value = "uploadFile.do", params = "f=DNA.0302")
    @ResponseBody
    public Object uploadFile(@Valid DnaFileEx ex, @RequestParam("upload_file") MultipartFile file) {
        return systemFileService.uploadFile(ex, file);
    }

    /**
     * 更新文件
     * @param ex
     * @param file
     * @return
     */
    @RequestMapping(value = "updateFile.do", params = "f=DNA.0302")
    @ResponseBody
    public Object updateFile(@Valid DnaFileEx ex, @RequestParam("update_file") MultipartFile file) {
    	return systemFileService.updateFile(ex, file);
    }
    
    
    /**
     * 更新文件信息
     *
     * @param ex
     * @return
     */
    @RequestMapping(value = "editFileInfo.ajax", params = "f=DNA.0302")
    @ResponseBody
    public Object editFileInfo(@Valid DnaFileEx ex) {
    	
        return systemFileService.editFileInfo(ex);
    }
    
    /**
     * 删除文件记录
     *
     * @param ex
     * @return
     */
    @RequestMapping(value = "deleteFileRecord.ajax", params = "f=DNA.0302")
    @ResponseBody
    public Object deleteFileRecord(@Valid DnaFileEx ex) {
    	
        return systemFileService.deleteFileRecord(ex);
    }

    /**
     * 下载系统制品文件
     *
     * @param response
     * @param ex
     * @throws IOException 
     */
    @RequestMapping(value = "downloadSystemFile.ajax", params = "f=DNA.0302")
    @ResponseBody
    public void downloadSystemFile(HttpServletResponse response, @Valid DnaFileEx ex) throws IOException {
    	// The service writes the file into the response itself, which is why this handler returns
    	// nothing.
    	systemFileService.downloadSystemFile(response, ex);
    }
    
    /**
     * 批量下载系统制品文件
     * @param response
     * @param datas URL编码的文件信息JSON数组
     * @throws IOException 
     */
	@RequestMapping(value = "bathDownload.ajax", params = "f=DNA.0302")
	@ResponseBody
	public void batchDownload(HttpServletResponse response, @RequestParam("datas") String datas) throws IOException {
		// datas arrives as URL-encoded JSON and is decoded once more here; for example "%5B%5D"
		// decodes to "[]", giving an empty array and an empty list for zipping.
		String decoded = URLDecoder.decode(datas,"UTF-8");
		// Malformed JSON makes Jackson throw an IOException subclass here, before anything is
		// written to the response.
		DnaFileEx[] exs = new ObjectMapper().readValue(decoded, DnaFileEx[].class);
		// The array is copied into a List because fileToZip takes a List.
		List<DnaFileEx> list = new ArrayList<DnaFileEx>();
		for(DnaFileEx ex:exs){
			list.add(ex);
		}
		systemFileService.fileToZip(list,response);
	}
	
	/**
	 * 子系统树, GROUP 节点挂在根下, 其余挂在其 SS_SUBJECT 下
	 */
	@RequestMapping(value = "getSsIdTreeData.ajax", params = "f=DNA.0302")
	@ResponseBody
	public TreeModel getSsIdTreeData(@RequestParam Map<String, String> map){
		List<HashMap<String, String>> lists = systemFileService.querySubSystem(map);
		TreeModel tree = new TreeModel();
		for(HashMap<String, String> row:lists){
			CheckedTreeNodeModel node = new CheckedTreeNodeModel();
			node.setId(row.get("SS_ID"));
			node.setText(StringUtil.idNameText(row.get("SS_ID"), row.get("SS_NAME")));
			String subject = row.get("SS_SUBJECT");
			// A row whose SS_SUBJECT is "GROUP" goes under the root (parent id ""); any other row
			// goes under the node whose id equals its SS_SUBJECT, so a row with SS_SUBJECT "G1"
			// hangs below node "G1".
			if("GROUP".equals(subject)){
				node.setIconCls("star-empty-icon");
				tree.addNode(node, "");
			}else{
				node.setIconCls("star-full-icon");
				tree.addNode(node,subject);
			}
		}
		return tree;
	}
	
	/**
	 * 子系统列表, 首项为空选项
	 */
	@RequestMapping(value = "getSystemType.ajax", params = "f=DNA.0302")
	@ResponseBody
	public List<HashMap<String, String>> getSystemType(@RequestParam Map<String, String> map){
		List<HashMap<String, String>> lists = systemFileService.querySubSystem(map);
		// An entry with an empty SS_ID is inserted at index 0 of the list returned by the service,
		// which therefore has to be modifiable; it serves as the "please choose" option.
		lists.add(0, new EasyMap().putValue("SS_ID", "").putValue("SS_NAME", "请选择"));
		return lists;
	}

	@RequestMapping(value = "getModuleSsIds.ajax", params = "f=DNA.0302")
	@ResponseBody
	public List<HashMap<String, String>> getModuleSsIds(@RequestParam Map<String, String> map) {
		// All request parameters are passed through unchanged as the query criteria.
		return systemFileService.getModuleSsIds(map);
	}

}
