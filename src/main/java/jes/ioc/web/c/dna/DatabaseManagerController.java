/*
 * Server-side file browsing for the database manager page, plus running a SQL file. getFileTree
 * returns directories level by level, and each node's id is its path, which the client sends back
 * as the next node. getFiles lists the plain files in one directory with their absolute paths.
 * Those paths feed getFilecontentView for preview and executeSql, which hands a file and
 * connection parameters from the request to DnaCmdUtil.
 */
package jes.ioc.web.c.dna;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jes.dna.tools.DnaCmdUtil;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**数据库管理Controller
 * 
 */
@Controller
public class DatabaseManagerController {
	@RequestMapping(value = "fileManager.do", params = "f=DNA.0402")
	public String fileManager(ModelMap modelMap) {
		modelMap.put("", "");
		modelMap.put("content",
				TextTemplateUtil.mergingByClassPath("vm/dna/databaseManager.js", modelMap));
		return "nojsp";
	}

	@RequestMapping(value = "getFiles.ajax", params = "f=dna.getFiles")
	@ResponseBody
	public List<Map<String,String>> getFiles(@RequestParam("filePath") String filePath) {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		File file = new File(filePath);
		File[] children = file.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read; an empty list
		// is returned then.
		if (children == null) {
			return list;
		}
		for(File f : children){
			//遍历，只保存不是目录的文件
			if(!f.isDirectory()){
				Map<String,String> map = new HashMap<String, String>();
				map.put("fileName", f.getName());
				// filetype is the text after the last dot: "init.sql" gives "sql". A name with no
				// dot gives the whole name, and "a." gives "a" because split drops trailing empty
				// strings.
				String[] nameArray = f.getName().split("\\.");
				map.put("filetype", nameArray[nameArray.length - 1]);
				map.put("filePath", f.getAbsolutePath());
				list.add(map);
			}
		}
		return list;
	}
	
	@ResponseBody
	@RequestMapping(value = "getFileTree.ajax", params = "f=dna.getFileTree")
	public Iterable<TreeNodeModel> getFileTree(HttpServletRequest request,@RequestParam("node") String node) {
		File[] files = null;
		// The literal node "root" lists the filesystem roots; any other value is treated as a
		// directory path taken from an earlier node's id.
		if("root".equals(node)){
			files = File.listRoots();	
		}
		else{
			files = new File(node).listFiles();
		}
		if (files == null) {
			files = new File[0];
		}
		// Only directories become nodes, all with leaf false so the client can expand them. Nodes
		// are added with a null parent because the client attaches them under the node it asked
		// for.
		final TreeModel treeModel = new TreeModel();
		for (File file : files) {
			if (file.isDirectory()) {
				TreeNodeModel fileNodeModel = new TreeNodeModel();
				// A root such as "C:\" has an empty getName(), so its path is shown instead.
				fileNodeModel.setText(StringUtil.isEmpty(file.getName())?file.getPath():file.getName());
				fileNodeModel.setId(file.getPath());
				fileNodeModel.setLeaf(false);
				treeModel.addNode(fileNodeModel, null);
			}
		}
		return treeModel;
	}
	
	/**
	 * 文件内容预览
	 * @param filePath
	 * @return
	 */
	@RequestMapping(value = "getFilecontentView.ajax", params = "f=dna.view")
	@ResponseBody
	public String getFilecontentView(@RequestParam("filePath") String filePath) {
		// An unreadable file yields an empty string rather than an error. This readFileToString
		// overload decodes with the platform default charset.
		String content = "";
		File file = new File(filePath);
		try {
			content = FileUtils.readFileToString(file);
		} catch (IOException e) {
			logger.error(filePath+"读取失败！",e);
		}
		return content;
	}
	
	/**
	 * 执行sql
	 */
	@RequestMapping(value = "executeSql.ajax", params = "f=dna.executeSql")
	@ResponseBody
	public int executeSql(@RequestParam("filePath") String filePath,
			@RequestParam("port") String port,
			@RequestParam("ip") String ip,
			@RequestParam("database") String database,
			@RequestParam("password") String password,
			@RequestParam("dbType") String dbType,
			@RequestParam("username") String username,
			@RequestParam("filename") String filename
			) {
		// The arguments go in a different order than this method's parameters (dbType, port,
		// database, ip), so keep them matched when editing. DnaCmdUtil's int is returned
		// unchanged.
		int i = new DnaCmdUtil().executeCmd(filePath, dbType, port, database, ip, username, password,filename);
		return i;
		
	}

	private final static Logger logger = Logger.getLogger(DatabaseManagerController.class);
}
