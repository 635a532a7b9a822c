/*
 * Endpoints for the data source version page: the page view carrying the current data source id,
 * and the list of configured data sources with combined display names. It also forwards loading a
 * data source's table info, listing version numbers and deleting table info to
 * DatabaseVersionService, returning the service results as-is.
 */
package jes.ioc.web.c.dna;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.SsDataSourceMapper;
import jes.ioc.entity.dna.SsDataSource;
import jes.ioc.s.dna.DatabaseVersionService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**获取DNA相关表的信息由执行类处理
 */
@Controller
public class DatabaseVersionController {
	/* 执行查询 */
	@Autowired
	private JdbcSupportDAO jdbcSupportDAO;
	
	@Autowired
	private DatabaseVersionService databaseVersionService;
	
	@Autowired
	private SsDataSourceMapper dataSourceMapper;
	
	@RequestMapping(value = "databaseVersion.do", params = "f=DNA.0103")
	public String getSystemTable(ModelMap modelMap) {
		// datasourceId is put in the model before the map is merged, so the template can read it.
		modelMap.put("datasourceId", databaseVersionService.getDataSourceId());
		modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dataSourceManager.js", modelMap));
		return "nojspDownload";
	}
	
	@RequestMapping(value = "getDateSource.ajax", params = "f=DNA.0103.getDateSource")
	@ResponseBody
	public List<SsDataSource> listDataSource() {
		List<SsDataSource> list = new ArrayList<SsDataSource>();
		// The empty list made above is replaced by the mapper's result.
		list = dataSourceMapper.getAll();
		// Rewrites each dsName in place to "ssId_dsName", e.g. "12" and "erp" give "12_erp", the
		// form DataSourceController.userTableTree splits on "_".
		for(SsDataSource dataSource : list){
			String busId = dataSource.getSsId();
			String busName = dataSource.getDsName();
			dataSource.setDsName(busId + '_' + busName);
		}
		return list;
	}
	
	@ResponseBody
	@RequestMapping( value = "insertDataTable.ajax",params = "f=DNA.0103.insertDataTable")
	public Object insertDataTable(
			@RequestParam("dataSourceId") String dataSourceId){
		return databaseVersionService.getDbTableInfo(dataSourceId);		
	}
	
	
	@ResponseBody
	@RequestMapping(value = "listVersionNum.ajax", params = "f=DNA.0103.listVersionNum")
	public List<Map<String, String>> listVersionNum() {
		return databaseVersionService.listVersionNum();
	}
	
	@ResponseBody
	@RequestMapping( value = "deleteTableInfo.ajax",params = "f=DNA.0103.deleteTableInfo")
	public String deleteTableInfo(){
		String result = databaseVersionService.deleteTableInfo();
		return result;
	}
	
	
}
