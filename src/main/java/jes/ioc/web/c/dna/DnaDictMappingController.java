/*
 * Serves the dictionary-mapping settings page and its AJAX calls: paging through mappings, looking
 * up dictionaries by subsystem id and type, adding, updating and deleting mappings, and exporting
 * or importing Excel workbooks. Each handler hands its work to DnaDictMappingService or
 * DnaDataDictionaryService and only shapes the reply. Importing runs in a fixed order: check the
 * file extension, build a workbook from the upload stream, validate it as mapping data, import it,
 * then close the workbook and the stream.
 */
package jes.ioc.web.c.dna;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.entity.dna.DnaDictMapping;
import jes.ioc.s.dna.DnaDataDictionaryService;
import jes.ioc.s.dna.DnaDictMappingService;
import jes.pub.entity.Dictionary;
import jes.pub.model.EasyResult4FormSubmit;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
* @title: DnaDictMappingController
* @description: 字典映射设置Controller层
*/
@Controller
public class DnaDictMappingController {

	private static final Logger logger = Logger.getLogger(DnaDictMappingController.class);
	@Autowired
	private DnaDictMappingService dnaDictMappingService;
	@Autowired
	private DnaDataDictionaryService dataDictionaryService;

	/**
	 * The four JSON strings must be in modelMap before the template merge, because the same
	 * modelMap is the template's context; the merged script is then stored back under "content"
	 * for the "nojsp" view.
	 */
	@RequestMapping(value = "dnaDictMapping.do", params = "f=DNA.0104")
	public String dnaDictMapping(ModelMap modelMap) {
		List<?> dictionaryType = dataDictionaryService.getDictionaryType();
		modelMap.put("busSsId", StringUtil.jsonFromObject(dataDictionaryService.busSsIds()));
		modelMap.put("dnaDictinaryType", StringUtil.jsonFromObject(dnaDictMappingService.getDnaDataDictionaryType()));
		modelMap.put("ssIds", StringUtil.jsonFromObject(dataDictionaryService.getSsIds()));
		modelMap.put("dictionaryType", StringUtil.jsonFromObject(dictionaryType));
		modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaDictMapping.js", modelMap));
		return "nojsp";
	}

	/**
	 * 请求字典映射数据
	 */
	@ResponseBody
	@RequestMapping(value = "listDictMapping.ajax", params = "f=DNA.0104")
	public Map<String, Object> getDictMapping(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam Map<String, String> paramMap) {
		// Spring binds every request parameter into paramMap, including start and limit, so the
		// list query and the count query get the same filter set.
		List<?> dictMappings = dnaDictMappingService.listDictMapping(start, limit, paramMap);
		int count = dnaDictMappingService.countDictMapping(paramMap);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list", dictMappings);
		result.put("count", count);
		return result;
	}

	/**
	 * 根据子系统id和字典类型获取字典
	 */
	@ResponseBody
	@RequestMapping(value = "getDictionaryByType.ajax", params = "f=DNA.0104.getDictionaryByType")
	public List<Dictionary> getDictionarys(@RequestParam("ssId") String ssId,
			@RequestParam("dictType") String dictType) {
		List<Dictionary> dictionaryList = dnaDictMappingService.getDictionaryByType(ssId, dictType);
		return dictionaryList;
	}

	/**
	 * 根据子系统id和字典类型获取dna数据字典表dict
	 */
	@ResponseBody
	@RequestMapping(value = "getDataDictionaryByType.ajax", params = "f=DNA.0104.getDataDictionaryByType")
	public List<DnaDataDictionary> getDataDictionaryByType(@RequestParam("ssId") String ssId,
			@RequestParam("dictType") String dictType) {
		List<DnaDataDictionary> dictionaryList = dnaDictMappingService.getDataDictionaryByType(ssId, dictType);
		return dictionaryList;
	}

	/**
	 * 添加、修改字典映射
	 */
	@ResponseBody
	@RequestMapping(value = "addOrUpdateDictMapping.ajax", params = "f=DNA.0104.addOrUpdateDictMapping")
	public EasyResult4FormSubmit addOrUpdateDictMapping(DnaDictMapping dictMapping) {
		// 添加、修改该数据字典映射
		int flag = dnaDictMappingService.addOrUpdateDictMapping(dictMapping);
		// Any positive count from the service counts as success; zero or a negative value gives
		// the failure reply.
		return flag > 0 ? new EasyResult4FormSubmit(true, "操作成功")
				: new EasyResult4FormSubmit(false, "操作失败");
	}

	/**
	 * 删除字典映射
	 */
	@ResponseBody
	@RequestMapping(value = "deleteDictMapping.ajax", params = "f=DNA.0104.deleteDictMapping")
	public int deleteDictMapping(@RequestParam("busDictType") String busDictType,
			@RequestParam("busSsId") String busSsId) {
		// The service's int result is written as the response body unchanged, so the client reads
		// success from that number.
		return dnaDictMappingService.deleteDictMapping(busDictType, busSsId);
	}

	/**
	 * 导出excel
	 */
	@ResponseBody
	@RequestMapping(value = "exportExcel.ajax", params = "f=DNA.0104.exportExcel")
	public void exportExcel(HttpServletResponse response) {
		// The service writes the workbook straight to the servlet response; nothing is returned
		// here.
		dnaDictMappingService.exportExcel(response);
	}

	/**
	 * 导入excel
	 * @param file 导入文件
	 */
	@ResponseBody
	@RequestMapping(value = "importExcel.do", params = "f=DNA.0104.importExcel")
	public String importExcel(@RequestParam("filePath") MultipartFile file) {
		String fileName = file.getOriginalFilename();
		// 标准Excel对象
		Workbook wb = null;
		// 输入流
		InputStream inputStream = null;
		try {
			// The check is case-sensitive, so "a.XLS" is rejected, while both ".xls" and ".xlsx"
			// pass. A null file name would throw here, inside the try, and would end in the
			// generic "导入失败" reply.
			if (!fileName.endsWith(".xls") && !fileName.endsWith(".xlsx")) {
				return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false, "请选择后缀名为.xls文件！"));
			} else {
				// 获取输入流
				inputStream = file.getInputStream();
				// 创建excel对象
				wb = WorkbookFactory.create(inputStream);
				// 验证是否是字典映射信息
				if (!dnaDictMappingService.validateIsDnaDictMapping(wb)) {
					// The workbook is only imported after the service accepts its layout as
					// mapping data; returning here still runs the finally block, so both resources
					// are closed.
					return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false, "导入数据不是字典映射相关数据！"));
				}
				// 导入数据
				dnaDictMappingService.importExcel(wb);
			}
		} catch (InvalidFormatException e) {
			logger.error("importExcel(InvalidFormatException)", e);
			return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false, "导入格式异常"));
		} catch (IOException e) {
			logger.error("importExcel(IOException)", e);
			return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false, "导入文件异常"));
		} catch (Exception e) {
			logger.error("importExcel(MultipartFile)", e);
			return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false, "导入失败"));
		} finally {
			// The finally block runs on every return path above, including the early rejections,
			// where wb and inputStream are still null and closeQuietly skips them.
			closeQuietly(wb);
			closeQuietly(inputStream);
		}
		// Reached only when the extension passed, validation passed and the import threw nothing.
		return StringUtil.jsonFromObject(new EasyResult4FormSubmit(true, "导入成功"));
	}

	/**
	 * Closes a resource without letting a close failure replace the reply already chosen: a null
	 * argument is skipped, and an IOException is logged rather than rethrown.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			logger.error("importExcel(close)", e);
		}
	}

}
