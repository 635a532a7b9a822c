/*
 * A Spring MVC controller for moving table data, standard structures and column remarks between
 * environments. Paging queries and the subsystem list are read straight from DataMigrationMapper,
 * while updates, exports and script generation go to DataMigrationService. The two script-download
 * handlers turn the service's output into an attachment on the servlet response and log failures
 * instead of rethrowing them. The script-download handler shares a fixed temp folder and zip name,
 * which it creates before use and deletes when done.
 */
package jes.ioc.web.c.dna;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DataMigrationMapper;
import jes.ioc.s.dna.DataMigrationService;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.ZipUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
public class DataMigrationController {
	private static final Logger logger = Logger.getLogger(DataMigrationController.class);
	@Autowired
	private DataMigrationMapper dataMigrationMapper;
	@Autowired
	private DataMigrationService dataMigrationService;

	@RequestMapping(value = "dataMigration.do", params = "f=DNA.0403.dataMigration")
	public String getSystemTable(ModelMap map) {
		Map params = new HashMap();
		boolean visible = true;
		if ("admin".equals(LoginManager.getUserId())) {
			// The template gets visible=false only when the logged-in user id is exactly "admin";
			// every other user gets true.
			visible = false;
		}
		params.put("visible", Boolean.valueOf(visible));
		
		String content = TextTemplateUtil.mergingByClassPath(
				"vm/dna/dataMigration.js", params);
		map.put("content", content);
		return "nojspDownload";
	}

	@RequestMapping(value = "getDataMigration.ajax", params = "f=dna.migration")
	public @ResponseBody HashMap<String, Object> getTaskinstances(
			@RequestParam Map<String, String> condition,
			@RequestParam("start") int start, @RequestParam("limit") int limit) {

		HashMap result = new HashMap();
		List dataConfigList = new LinkedList();

		// Spring binds every request parameter into condition, so start, limit and f reach the
		// mapper alongside the filters; RowBounds skips start rows and returns at most limit rows.
		dataConfigList = this.dataMigrationMapper.selectByCondition(condition, new RowBounds(start, limit));

		// The count uses the same condition without paging, so the grid can work out how many
		// pages there are.
		int total = this.dataMigrationMapper.getCountByCondition(condition);

		result.put("dataConfigList", dataConfigList);
		result.put("total", Integer.valueOf(total));
		return result;
	}

	@RequestMapping(value = "updateData.ajax", params = "f=dna.update")
	public @ResponseBody int updateData(
			@RequestParam("migType") String migType,
			@RequestParam("filter") String filter,
			@RequestParam("projectId") String projectId,
			@RequestParam("tableName") String tableName) {
		// Returns the service's int result unchanged.
		return this.dataMigrationService.updateData(migType, filter, projectId,tableName);
	}

	@RequestMapping(value = "batchExportDataByProjectId.ajax", params = "f=dna.exportBatch")
	public @ResponseBody int batchExportDataByProjectId(
			@RequestParam("projectId") String projectId) {
		return this.dataMigrationService.batchExportDataByProjectId(projectId);
	}

	@RequestMapping(value = "batchTransformByProjectId.ajax", params = "f=dna.batchTransform")
	public @ResponseBody void batchTransformByProjectId(
			@RequestParam("projectId") String projectId) {
		this.dataMigrationService.batchTransformByProjectId(projectId);
	}

	@RequestMapping(value = "getAllSubsystems.ajax", params = "f=dna.getAllSubsystems")
	public @ResponseBody TreeModel getAllSubsystems() {
		// Builds a checked tree under a fixed root "SYS", which is added first so the other nodes
		// can attach below it.
		List data = this.dataMigrationMapper.getAllSubsystems();
		TreeModel tree = new TreeModel();
		CheckedTreeNodeModel root = new CheckedTreeNodeModel();
		root.setId("SYS");
		root.setText("系统管理");
		root.setChecked(true);
		tree.addNode(root, null);
		for (Map row : (List<Map>) data) {
			CheckedTreeNodeModel node = new CheckedTreeNodeModel();
			node.setId((String) row.get("SS_ID"));
			node.setText((String) row.get("SS_NAME"));
			// Only the OWL and BSYS subsystems start checked; all others start unchecked.
			if (("OWL".equals(row.get("SS_ID"))) || ("BSYS".equals(row.get("SS_ID")))) {
				node.setChecked(true);
			}
			// top-level subsystems belong to the "GROUP" subject and have no parent node
			String parentId = null;
			// SS_SUBJECT must be non-null in every row, since it is cast and compared before the
			// GROUP test.
			if (!((String) row.get("SS_SUBJECT")).equals("GROUP")) {
				parentId = (String) row.get("SS_SUBJECT");
			}
			tree.addNode(node, parentId);
		}
		return tree;
	}

	@RequestMapping(value = "exportStandardStructure.do", params = "f=dna.exportSS")
	public @ResponseBody String exportStandardStructure(ModelMap model,
			HttpServletResponse response, @RequestParam("ssId") String ssId) {
		// The service writes the file to the response itself; only the exact string "success"
		// counts as done, and the handler then returns null.
		String result = this.dataMigrationService.exportStandardStructure(ssId, response);
		if (result.equals("success")) {
			return null;
		}
		// On any other result this script is put into the model, but the method body returns the
		// plain failure text.
		model.put(
				"content",
				"<script>Ext.require('Ext.ux.window.Notification');Ext.onReady(function() {window.parent.jesAlert('生成文件失败，失败原因： ');});</script>");
		return "生成文件失败";
	}

	@RequestMapping(value = "exportStandardData.do", params = "f=dna.exportSD")
	public @ResponseBody String exportStandardData(ModelMap model,
			HttpServletResponse response, @RequestParam("ssId") String ssId) {
		String result = this.dataMigrationService.exportStandardData(ssId, response);
		if (result.equals("success")) {
			return null;
		}
		model.put(
				"content",
				"<script>Ext.require('Ext.ux.window.Notification');Ext.onReady(function() {window.parent.jesAlert('生成文件失败，失败原因： ');});</script>");
		return "生成文件失败";
	}

	@RequestMapping(value = "updateAllData.do", params = "f=dna.updateAllData")
	public @ResponseBody String updateAllData(
			MultipartHttpServletRequest request) {
		// Hands the uploaded multipart request to the service and returns its string result as the
		// response body.
		return this.dataMigrationService.updateData(request);
	}

	@RequestMapping(value = "generateDifferentScript.do", params="f=dna.script.download")
	public @ResponseBody void gererateDifferentScript(HttpServletResponse response,MultipartHttpServletRequest request) {
		InputStream in = null;
		File tempDirFile = null;
		String tempPath =FileUtil.TEMP_PATH_NAME + File.separator;
		String orgPath = tempPath + "dnaData";
		// mkdir creates only this last folder, so the temp directory under FileUtil.TEMP_PATH_NAME
		// must already exist.
		tempDirFile = new File(orgPath); 
		if (!tempDirFile.exists()) {
			tempDirFile.mkdir();
		}
		
		
		try {
			 // The service returns a map whose "fileContent" entry holds the update script and
			 // whose "resoreContent" entry holds the restore script.
			 Map resultMap = this.dataMigrationService.gererateDifferentScript(request);
			 // Each name takes its own yyyyMMddHHmmss timestamp (14 digits), so the two files can
			 // differ by a second if the clock ticks between the calls.
			 File fileDiff = new File(orgPath + File.separator + "表数据更新"+DateUtil.getNow("yyyyMMddHHmmss")+".sql");
			 File fileRes = new File(orgPath + File.separator + "表数据恢复"+DateUtil.getNow("yyyyMMddHHmmss")+".sql");
			 
			 // Both scripts are written in GBK, and each writer is closed before the folder is
			 // zipped.
			 OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(fileDiff), "GBK");  
			 try {
				 write.write( (String) resultMap.get("fileContent"));  
			 } finally {
				 write.close();
			 }
			 
			 write = new OutputStreamWriter(new FileOutputStream(fileRes), "GBK");   
			 try {
				 write.write( (String) resultMap.get("resoreContent"));  
			 } finally {
			 if (write != null) {
					try {
						write.close();
					} catch (IOException e) {
						logger.error("关闭流失败!", e);
					}
				}
			 }
			 
			 // The download below reads dnaData.zip from the temp directory, next to the dnaData
			 // folder.
			 ZipUtil.zip("", "", orgPath);
			 response.addHeader("Content-Disposition", "attachment;filename=" + "dnaData.zip");
			 in = new FileInputStream(tempPath + File.separator +  "dnaData.zip");
			 IOUtil.copy(in, response.getOutputStream());
			 response.flushBuffer();
		} catch (Exception e) {
			logger.error("生成差异文件失败！", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				// Deleting the folder and the zip keeps files from one request out of the next
				// request's archive.
				if (!StringUtil.isEmpty(tempDirFile)&& tempDirFile.exists()) {
					FileUtil.deleteDirectory(tempDirFile);
					(new File(tempPath + File.separator +  "dnaData.zip")).delete();
				}
			} catch (IOException e) {
				logger.error("关闭流失败!", e);
			}
		}
		
	}
	
	@RequestMapping(value = "updateRemark.ajax", params = "f=dna.updateRemark")
	public @ResponseBody EasyResult4FormSubmit updateRemark(ModelMap model, MultipartHttpServletRequest request) {
		// Maps the service's result: "fail" gives a failed result, "somefail" gives a failed
		// result with a note that the errors are logged, and anything else counts as success.
		String result = this.dataMigrationService.updateRemark(request);
		if (result.equals("fail")) {
			return new EasyResult4FormSubmit(false,	"同步失败！");
		}
		if (result.equals("somefail")) {
			return new EasyResult4FormSubmit(false, " 部分同步失败，具体错误信息可查看错误日志。这些错误不会影响系统的正常使用！");	
		}
		return new EasyResult4FormSubmit(true,	"同步完成！");
	}
	
	@RequestMapping(value = "generateDifferentRemark.do", params="f=dna.remark.download")
	public @ResponseBody void gererateDifferentRemark(HttpServletResponse response,MultipartHttpServletRequest request) {
		InputStream in = null;
		
		try {
			 // The service receives the response as well, but the handler itself sends the
			 // returned string as the attachment.
			 String result = this.dataMigrationService.generateDifferentRemark(response, request);
			 
			 String resNamet = "dna_remark_"+DateUtil.getNow("yyyyMMddHHmmss")+".sql";
			 in = new ByteArrayInputStream(result.getBytes());
			 response.setContentType("application/bin");  
			 // The file name is URL-encoded as UTF-8 so it can go in the Content-Disposition
			 // header.
			 response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(resNamet, "UTF-8"));  
			 IOUtil.copy(in, response.getOutputStream());
			 response.flushBuffer();
		} catch (Exception e) {
			// A failure is logged and nothing is rethrown, as in the other download handler.
			logger.error("生成注释脚本失败！", e);
		} finally {
			if (in != null) {
				try {
					in.close();
					
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
		}
		
	}
	
}
