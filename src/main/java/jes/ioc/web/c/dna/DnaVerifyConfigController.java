/*
 * Spring MVC controller behind the verification-formula configuration page and its AJAX calls. The
 * page handler collects dropdown data from the config service, the define mapper and dictionary
 * lookups, serializes it to JSON in the model, and merges two classpath JS templates into the
 * view. List endpoints pair a RowBounds page query with a separate count call and return both,
 * under a list key and "total". The run endpoint starts the job on asynRunner and returns a thread
 * id at once; the client then polls getOnlineLog with that id. Excel export writes a service-built
 * HSSFWorkbook to the response, and import passes the uploaded stream to the service.
 */
package jes.ioc.web.c.dna;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaVerifyDefineMapper;
import jes.ioc.entity.dna.DnaVerifyDefine;
import jes.ioc.s.dna.DnaVerifyConfigService;
import jes.ioc.s.dna.DnaVerifyLogService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.OnlineLogService;
import jes.tools.Entry;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 描述： DNA校验公式配置
 */
@Controller
public class DnaVerifyConfigController{
	/**
	 * Shared logger; in this class only the Excel export and import catch blocks write to it.
	 */
	public static final Logger logger = Logger.getLogger(DnaVerifyConfigController.class);
	
	@Autowired
	private DnaVerifyConfigService dnaVerifyConfigService;
	@Autowired
	private DnaVerifyLogService dnaVerifyLogService;
	@Autowired
	private DictionaryMapper dictionaryMapper;
	/**
	 * Read only by get(), whose selectAll() result becomes the formula-type dropdown.
	 */
	@Autowired
	private DnaVerifyDefineMapper dnaDevInfoMapper;
	/**
	 * Runs the verification job away from the request thread, so runVerifyCofigBySelectFlag can
	 * return before the job ends.
	 */
	@Autowired
	private AsynRunner asynRunner ;
	/**
	 * Read by getOnlineLog, with the thread id returned by the run endpoint passed as logId.
	 */
	@Autowired
	private OnlineLogService onlineLogService;
	
	/**
	 * 描述： 准备下拉框数据并跳转页面
	 * @param map
	 * @return
	 */
	@RequestMapping(value="dnaVerifyConfig.do",params = "f=DNA.0501")
	public String get(ModelMap map){
		// 获取字表相关数据
		List<Map<String,Object>> infoListData = (List) dnaVerifyConfigService.getTableInfo();
		//获取校验类型id下拉框
		List<DnaVerifyDefine> verifyDefineList= dnaDevInfoMapper.selectAll();
		//新增下拉框
		List<Entry> ssIdList = (List) dictionaryMapper.selectByType("DNA_CHECKBOX_SSID");
		List<Entry> flagListData = (List) dictionaryMapper.selectByType("DNA_FLAG");//新增临时下拉框
		// These two "1" keys are serialized before the blank options are inserted below, so they
		// hold the lists without the placeholder; the plain keys written later hold the same lists
		// with it.
		map.put("verifyDefineData1",StringUtil.jsonFromObject(verifyDefineList));// 校验公式信息json串
		map.put("infoListData1",StringUtil.jsonFromObject(infoListData));// 相关字表信息json串
		// 设置公式定义的数据表信息下拉框数据
		Map<String,Object> map1=new HashMap<String,Object>();
		DnaVerifyDefine dvi =new DnaVerifyDefine();
		//新增下拉框
		Entry entry =new Entry();
		Entry entry1 =new Entry();
		map1.put("TABLE_NAME", "");
		map1.put("TABLE_DESCRIPTION", "请选择");
		dvi.setInfoKey("");
		dvi.setInfoValue("请选择");
		entry.setKey("");
		entry.setValue("请选择");
		entry1.setKey("");
		entry1.setValue("请选择");
		// Each add(0, …) puts the blank "请选择" option first in its dropdown; this needs the lists
		// returned by the service and mappers to be mutable, otherwise add throws.
		infoListData.add(0,map1);// 相关字表信息json
		ssIdList.add(0, entry);//校验适用范围
		verifyDefineList.add(0, dvi);//校验公式类型名称
		flagListData.add(0,entry);//选择临时
        //业务使用
		List<Entry> busSsIdList = (List) dictionaryMapper.selectByType("DNA_BUS_SS_ID");//新增下拉框
		Entry entry2=new Entry();
		entry2.setKey("");
		entry2.setValue("请选择");
		busSsIdList.add(0,entry2);
		map.put("busSsIdData", StringUtil.jsonFromObject(busSsIdList));
		map.put("flagListData", StringUtil.jsonFromObject(flagListData));//选择临时
		map.put("ssIdListData", StringUtil.jsonFromObject(ssIdList));
		map.put("verifyDefineData",StringUtil.jsonFromObject(verifyDefineList));// 校验公式信息json
		map.put("infoListData",StringUtil.jsonFromObject(infoListData));// 相关字表信息json
		// The order matters: onlineLogWindow is put into the map before the page template is
		// merged with that same map, so dnaVerfiyConfig.js can read it.
		map.put("onlineLogWindow", TextTemplateUtil.mergingByClassPath("vm/pub/onlineLogWindow.js", map));
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaVerfiyConfig.js", map));
		return "nojspDownload";
	}
	
	
	/**
	 *  描述：校验公式配置维护查询
	 * @param map
	 * @param start
	 * @param limit
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="getDnaVerifyConfig.ajax",params = "f=DNA.0502")
	public HashMap<String, Object> selectByConditionToVerifyConfig(@RequestParam(required = false)
			Map<String,String> map,@RequestParam("start") int  start
			,@RequestParam("limit") int limit){
		// RowBounds takes an offset and a row count; for example start=20, limit=10 returns
		// matching rows 21 to 30, while the count query uses the same filter map without bounds,
		// so "total" covers every match for the pager.
		List<Entry> VerifyDataList=(List) dnaVerifyConfigService.selectByConditionToVerifyConfig(map, new RowBounds(start, limit));
		int count = dnaVerifyConfigService.getCountByConditionToVerifyConfig(map);
		HashMap<String, Object> result2 = new HashMap<String,Object>();
		result2.put("verifyConfigList", VerifyDataList);
		result2.put("total", count);
		return result2;
	}
	
	
	/**
	 * 描述：校验公式配置维护删除
	 * @param verifyIds
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="removeDnaVerifyConfig.ajax" ,params="f=DNA.0503")
	public String removeDnaVerifyConfig(@RequestParam("verifyIds") String verifyIds){
		// The service reports success as a boolean, and the client receives only one of the two
		// fixed Chinese messages.
		boolean flag = dnaVerifyConfigService.removeDnaVerifyConfig(verifyIds);
		if(!flag){
			return "删除失败";
		}
		return "删除成功";
	}
	
	
	/**
	 * 描述：校验日志查询
	 * @param map
	 * @param start
	 * @param limit
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="getDnaVerifyLog.ajax",params = "f=DNA.0504")
	public HashMap<String, Object> selectByConditionToVerifyLog(@RequestParam(required = false)
			Map<String,String> map,@RequestParam("start") int  start
			,@RequestParam("limit") int limit){
		// updateFlag runs before both the page query and the count on every request, so both read
		// the rows as they are after it.
		dnaVerifyLogService.updateFlag();
		List<Entry> VerifyDataList=(List) dnaVerifyLogService.selectByConditionToVerifyLog(map, new RowBounds(start, limit));
		int count = dnaVerifyLogService.getCountByConditionToVerifyLog(map);
		HashMap<String, Object> result2 = new HashMap<String,Object>();
		result2.put("verifyLogList", VerifyDataList);
		result2.put("total", count);
		return result2;

	}
	
	/*获取日志的表名*/
	@ResponseBody
	@RequestMapping(value="getDnaVerifyLogTableId.ajax", params="f=DNA.0504")
	public HashMap<String, Object> getDnaVerifyLogTableId(@RequestParam(required=false)Map<String,String> map) {
			// No paging here, so "total" is just the list size (0 on an empty result); this
			// mapping shares f=DNA.0504 with the log query.
			List<Entry> exportLogStore = (List) dnaVerifyLogService.selectByConditionToVerifyLogTableId(map);
			HashMap<String, Object> result2 = new HashMap<String,Object>();
			result2.put("exportLogStore",exportLogStore);
			result2.put("total", exportLogStore.size());
			return result2;
	}
	/*获取日志的数据日期*/
	@ResponseBody
	@RequestMapping(value="getDnaVerifyLogDataDate.ajax", params="f=DNA.0504")
	public HashMap<String, Object> getDnaVerifyLogDataDate(@RequestParam(required=false)Map<String,String> map) {
			List<Entry> dataDateStore = (List) dnaVerifyLogService.selectByConditionToVerifyLogDataDate(map);
			HashMap<String, Object> result2 = new HashMap<String,Object>();
			result2.put("dataDateStore",dataDateStore);
			result2.put("total", dataDateStore.size());
			return result2;
	}
	
	/**
	 * 描述：删除校验日志
	 * @param logIds
	 * @param verifyIds
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="removeDnaVerifyLog.ajax" ,params="f=DNA.0505")
	public String removeDanVerifyLog(@RequestParam("logIds") String logIds,
			@RequestParam("verifyIds") String verifyIds){
		// Both comma-free id strings are passed unchanged; the service decides how they are split
		// and matched.
		boolean flag = dnaVerifyLogService.removeDnaVerifyLog(logIds,verifyIds);
		if(!flag){
			return "删除失败";
		}
		return "删除成功";
	}

	/**
	 * 描述：勾稽配置选中or取消
	 * @param map
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="updateGjpzSelectFlag.ajax" ,params="f=DNA.0506")
	public Object updateGjpzSelectFlag(@RequestParam Map<String,String> map){
		// The service result is returned as is and serialized to the response body by Spring.
		return dnaVerifyConfigService.updateGjSelectFlag(map);
	}

	/**
	 * 描述：添加
	 * 
	 * */
	@ResponseBody
	@RequestMapping(value="insertVerifyConfig.ajax" ,params="f=DNA.0507")
	public Object insertVerifyConfig(@RequestParam Map<String,String> map){
		return dnaVerifyConfigService.insertVerifyConfig(map);
	}
	
	/**
	 * 描述：根据表名获取字段信息
	 */
	@ResponseBody
	@RequestMapping(value="getColumnByTableName.ajax",params="f=DNA.0508")
	public HashMap<String,Object> getColumnByTableName(@RequestParam(required=false,value="tableName")String tableName){
		// tableName is optional, so the service can receive null when the parameter is absent.
		List<String> infoValueList = (List) dnaVerifyConfigService.getColumnByTableName(tableName);
		HashMap<String, Object> result2 = new HashMap<String,Object>();
		result2.put("fieldInfoList", infoValueList);
		return result2;
	}
	
	/**
	 * 描述：
	 * 修改
	 */
	@ResponseBody
	@RequestMapping(value="updateVerifyConfig.ajax",params="f=DNA.0509")
	public Object updateVerifyConfig(@RequestParam Map<String,String> map){
		return dnaVerifyConfigService.updateVerifyConfig(map);
	}
	/**
	 * 描述：
	 * 选中or取消
	 * @param verifyId
	 * @param selectedFlag
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="updateSelectFlag.ajax" ,params="f=DNA.0510")
	public Object updateSelectFlag(@RequestParam("verifyId") String verifyId,
			@RequestParam("selectedFlag") String selectedFlag){
		// Updates a single row's flag, while updateAllSelectFlag below takes no parameters and
		// acts on the whole set.
		return dnaVerifyConfigService.updateNorYSelectFlag(verifyId,selectedFlag);
	}
	/**
	 * 描述：
	 * 全选
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="updateAllSelectFlag.ajax" ,params="f=DNA.0510")
	public Object updateAllSelectFlag(){
		return dnaVerifyConfigService.updateSelectFlag();
	}
	
	/**
	 * 描述：
	 * 依据select_flag标识位异步执行，返回线程标识
	 */
	@ResponseBody
	@RequestMapping(value="runVerifyCofigBySelectFlag.ajax",params="f=DNA.0511")
	public Object runVerifyCofigBySelectFlag(@RequestParam("runDataDate") final String runDataDate){
		// The thread id is made on the request thread, where the login context is available, and
		// is captured as final by the anonymous Runnable together with runDataDate; the method
		// returns it without waiting for the job.
		final String threadId = LoginManager.getLogin().reInitThreadUuid();
		asynRunner.run(new Runnable() {
			public void run() {
				dnaVerifyConfigService.runVerifyCofigBySelectFlag(runDataDate,threadId);			
			}
		});
		return threadId;
	}

	/**
	 * 描述：在线日志窗口取运行日志(线程标识logId)从第from行起的新行
	 */
	@ResponseBody
	@RequestMapping(value="getOnlineLog.ajax",params="f=DNA.0511")
	public Object getOnlineLog(@RequestParam("logId") String logId,@RequestParam("from") int from){
		// from is the index of the first line not yet shown, so each poll returns only lines added
		// since the previous one.
		return onlineLogService.getOnlineLog(logId, from);
	}
	
	/**
	 * 描述：导出校验配置表信息
	 * @param response
	 */
	@RequestMapping(value = "exportDnaVerifyConfigExcel.ajax",params = "f=DNA.0512")
	public void exportDnaVerifyConfigExcel(HttpServletResponse response) {
		// The whole workbook is built before any header is set or any byte is written.
		HSSFWorkbook wb = dnaVerifyConfigService.dataExcel();
		response.setContentType("application/excel");
		response.setCharacterEncoding("utf-8");
		
		OutputStream outputStream;

		try {
			// The GBK bytes of the file name are re-read as ISO-8859-1, so each byte passes
			// through the header unchanged and a client that decodes the header as GBK shows the
			// Chinese name.
			response.addHeader("Content-Disposition", "attachment;filename=" + new String("校验公式表.xls".getBytes("gbk"),"iso-8859-1"));
			outputStream = response.getOutputStream();
			wb.write(outputStream);
		} catch (Exception e) {
			// Any failure is only logged; the method returns normally and sends no error status.
			logger.error("exportUserExcel(HttpServletResponse)", e);
		}
	}
	
	/**
	 * 描述:导入校验公式表数据
	 * @param file
	 * @return
	 */
	@RequestMapping(value = "importDnaVerifyConfigExcel.do", method = RequestMethod.POST,params = "f=DNA.0512")
	@ResponseBody
	public String uploadReportTemplet(@RequestParam(value = "file",required = false) MultipartFile file) {
		InputStream inputStream;
		String s=null;
		// A missing or empty upload returns success=false with a null message, because s is still
		// null at this point.
		if (file == null || file.getSize() <= 0L) {
			EasyResult4FormSubmit message = new EasyResult4FormSubmit(false,s);
			return StringUtil.jsonFromObject(message);
		}
		try {
			inputStream = file.getInputStream();
			// The service returns a message string, and it is also the sole indicator of success.
			s = dnaVerifyConfigService.ParserExclData(inputStream);
			}catch (Exception e) {
			logger.error("导入模板数据失败:", e);
		}
		// Success means the message equals "导入数据成功!!" exactly; any other text, or null after an
		// exception, gives false with that text. For example, a parse exception leaves s null, so
		// the result is (false, null).
		EasyResult4FormSubmit message = new EasyResult4FormSubmit("导入数据成功!!".equals(s),s);
		return StringUtil.jsonFromObject(message);
	}
	
	/**
	 * 描述：导出校验结果查询页面的结果
	 * @param response
	 * @param map
	 */
	@RequestMapping(value = "dnaQueryData.do",params = "f=DNA.0513")
	public void exportQueryData(HttpServletResponse response, @RequestParam Map<String, String> map) {
		// The service writes the export directly to the response; this handler adds no headers of
		// its own.
		dnaVerifyConfigService.exportQueryData(response, map);
	}
	
	/**
	 * 描述：导出2校验结果查询页面的结果
	 * @param response
	 * @param map
	 */
	@RequestMapping(value = "exportDnaQueryData.do",params = "f=DNA.export.0513")
	public void exportDnaQueryData(HttpServletResponse response, @RequestParam Map<String, String> map) {
		dnaVerifyConfigService.exportQueryData2(response, map);
	}

	/**
	 * 描述：修改校验日志的选中标识
	 * 选中or取消 
	 * @param verifyId
	 * @param v1
	 * @param logId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="updateSelectFlagdnaVerifyLog.ajax" ,params="f=EAST2.6666")
	public Object updateSelectFlagdnaVerifyLog(@RequestParam("verifyId") String verifyId,
			@RequestParam("v1") String v1,@RequestParam("logId") String logId){
		// The three request values go to the service unchanged; note that this mapping uses the
		// EAST2 function code, not a DNA one.
		return dnaVerifyConfigService.updateSelectFlagdnaVerifyLog(verifyId,v1,logId);
	}
}
