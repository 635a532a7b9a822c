/*
 * Serves the Spring MVC endpoints of a data-model tool. The page handlers fill a map with
 * dictionary lists and JSON strings from DataModelService and merge it into classpath script
 * templates. Inner templates are merged first, and each output goes back into the map so that an
 * outer template can embed it; the final text goes to the model under "content" for view
 * "nojspDownload", or is returned as the response body. The ajax handlers pass keys or
 * request-parameter maps to the two services, often after adding filter entries such as
 * "f.I.version_id:eq", and grid endpoints answer with a map of "datas" and "total". Update
 * handlers stamp times and append a line to the operation log before saving. Every mapping also
 * requires request parameter f with value DNA.0301.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.entity.dna.DnaFieldInfoKey;
import jes.ioc.entity.dna.DnaFieldInfoWithBLOBs;
import jes.ioc.entity.dna.DnaTableInfoKey;
import jes.ioc.entity.dna.DnaTableInfoWithBLOBs;
import jes.ioc.s.dna.DataModelService;
import jes.ioc.s.dna.DatabaseVersionService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * 〈数据资产管理工具控制器〉
 */

@Controller
public class DataModelController {

  /**
   * Main collaborator for dictionaries, table and field info, versions, tree, comparison and
   * export; every handler except the two database-version ones goes through it.
   */
  @Autowired
  private DataModelService dataModelService;

  /**
   * Used only by getDbTableInfo and updateDbTableInfo.
   */
  @Autowired
  private DatabaseVersionService dbVersionService;

  /**
   * Same page as dataModelTable, but isManager is set to "Y" before the merge, so every template
   * merged in initTemplate sees the flag.
   */
  @RequestMapping(value = "dataModelTableManager.do", params = "f=DNA.0301")
  public String dataModelTableManager(ModelMap model) {
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("isManager", "Y");
    initTemplate(model, map);
    return "nojspDownload";
  }

  /**
   * Merges the same templates with no isManager key in the map.
   */
  @RequestMapping(value = "dataModelTable.do", params = "f=DNA.0301")
  public String dataModelTable(ModelMap model) {
    HashMap<String, Object> map = new HashMap<String, Object>();
    initTemplate(model, map);
    return "nojspDownload";
  }

  /**
   * Loads the dictionary data into the caller's map, then merges three templates in a fixed order:
   * table, field, then manager. Each inner result is stored in the map before the next merge, so
   * moving the manager merge earlier would leave "dataModelTable" and "dataModelField" absent from
   * it. Only the final text reaches the model.
   */
  private void initTemplate(ModelMap model, HashMap<String, Object> map) {
    List<?> tableLayerData = dataModelService.getDictList("DNA_TABLE_LEVEL");
    map.put("tableLayerData", tableLayerData);

    List<?> tableOriginData = dataModelService.getDictList("DNA_BUS_SS_ID");
    map.put("tableOriginData", tableOriginData);

    // The supply-ability group is serialized to a JSON string, not passed as a list, so templates
    // receive ready-made text; the same holds for chexkBoxSsIdData below.
    String supplyAbilityData = StringUtil.jsonFromObject(dataModelService.getGroupInfo("DNA_SUPP_ABILITY", "supplyAbility"));
    map.put("supplyAbilityData", supplyAbilityData);

    List<?> supplyModeData = dataModelService.getDictList("DNA_SUPP_MODE");
    map.put("supplyModeData", supplyModeData);

    List<?> caliberData = dataModelService.getDictList("DNA_CALIBER");
    map.put("caliberData", caliberData);

    List<?> storageFreqData = dataModelService.getDictList("DNA_STORAGE_FREQ");
    map.put("storageFreqData", storageFreqData);

    String chexkBoxSsIdData = StringUtil.jsonFromObject(dataModelService.getCheckBoxSsid());
    map.put("chexkBoxSsIdData", chexkBoxSsIdData);

    List<?> faceStatusData = dataModelService.getDictList("DNA_FACE_STATUS");
    map.put("faceStatusData", faceStatusData);

    List<?> dictItemData = dataModelService.dictItemData();
    map.put("dictItemData", dictItemData);

    List<?> busSsIdData = dataModelService.getDictList("DNA_BUS_SS_ID");
    map.put("busSsIdData", busSsIdData);

    // The table template sees every dictionary entry above but none of the later merged outputs.
    String dataModelTable = TextTemplateUtil.mergingByClassPath("vm/dna/dataModelTable.js", map);
    map.put("dataModelTable", dataModelTable);

    String dataModelField = TextTemplateUtil.mergingByClassPath("vm/dna/dataModelField.js", map);
    map.put("dataModelField", dataModelField);

    // Merged last, so it can see both inner outputs as well as all the dictionary data.
    String content = TextTemplateUtil.mergingByClassPath("vm/dna/dataModelManager.js", map);
    model.put("content", content);
  }

  @RequestMapping(value = "existsTableInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object existsTableInfo(@ModelAttribute DnaTableInfoKey dnaTableInfoKey) {
    // The service result is returned unchanged and serialized by @ResponseBody.
    return dataModelService.existsTableInfo(dnaTableInfoKey);
  }

  @RequestMapping(value = "getTableInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object getTableInfo(@ModelAttribute DnaTableInfoKey dnaTableInfoKey) {
    // The entity is turned into a JSON string here, so the response body is that string rather
    // than a serialized object.
    DnaTableInfoWithBLOBs tableInfo = dataModelService.getTableInfo(dnaTableInfoKey);
    return StringUtil.jsonFromObject(tableInfo);
  }

  @RequestMapping(value = "getTableInfoByName.do", params = "f=DNA.0301")
  @ResponseBody
  public Object getTableInfoByName(@ModelAttribute DnaTableInfoKey dnaTableInfoKey) {
    // Builds a wider dictionary set than initTemplate (adds flagData, ssIdData and closableFlag)
    // but no isManager, and returns the merged table template text directly instead of putting it
    // into a model.
    Map<String, Object> map = new HashMap<String, Object>();
    List<?> tableLayerData = dataModelService.getDictList("DNA_TABLE_LEVEL");
    map.put("tableLayerData", tableLayerData);

    List<?> tableOriginData = dataModelService.getDictList("DNA_BUS_SS_ID");
    map.put("tableOriginData", tableOriginData);

    String supplyAbilityData = StringUtil.jsonFromObject(dataModelService.getGroupInfo("DNA_SUPP_ABILITY", "supplyAbility"));
    map.put("supplyAbilityData", supplyAbilityData);

    List<?> supplyModeData = dataModelService.getDictList("DNA_SUPP_MODE");
    map.put("supplyModeData", supplyModeData);

    List<?> caliberData = dataModelService.getDictList("DNA_CALIBER");
    map.put("caliberData", caliberData);

    List<?> storageFreqData = dataModelService.getDictList("DNA_STORAGE_FREQ");
    map.put("storageFreqData", storageFreqData);

    String chexkBoxSsIdData = StringUtil.jsonFromObject(dataModelService.getCheckBoxSsid());
    map.put("chexkBoxSsIdData", chexkBoxSsIdData);

    List<?> flagData = dataModelService.getDictList("DNA_FLAG");
    map.put("flagData", flagData);

    // The DNA_CHECKBOX_SSID list goes under "ssIdData"; it is separate from chexkBoxSsIdData,
    // which is JSON of getCheckBoxSsid().
    List<?> checkBoxSsid = dataModelService.getDictList("DNA_CHECKBOX_SSID");
    map.put("ssIdData", checkBoxSsid);

    List<?> faceStatusData = dataModelService.getDictList("DNA_FACE_STATUS");
    map.put("faceStatusData", faceStatusData);

    List<?> dictItemData = dataModelService.dictItemData();
    map.put("dictItemData", dictItemData);

    List<?> busSsIdData = dataModelService.getDictList("DNA_BUS_SS_ID");
    map.put("busSsIdData", busSsIdData);

    map.put("closableFlag", true);

    // The looked-up table is handed to the template as a JSON string under "objData".
    DnaTableInfoWithBLOBs tableInfo = dataModelService.getTableInfo(dnaTableInfoKey);
    String tableInfoStr = StringUtil.jsonFromObject(tableInfo);
    map.put("objData", tableInfoStr);

    String content = TextTemplateUtil.mergingByClassPath("vm/dna/dataModelTable.js", map);
    return content;
  }

  @RequestMapping(value = "getTableInfoList.ajax", params = "f=DNA.0301")
  @ResponseBody
  public HashMap<String, Object> getTableInfoList(@RequestParam("start") int startRow,
      @RequestParam("limit") int limit, @RequestParam() Map<String, String> param) {
    HashMap<String, Object> data = new HashMap<String, Object>();
    String versionId = null;
    // Example: with versionId blank and a current version id of 12, the filter becomes
    // "f.I.version_id:eq" = "12"; with versionId=7 sent, "7" is used as given.
    if (StringUtil.isBlank(param.get("versionId"))) {
      versionId = this.dataModelService.getVersion().getVersionId().toString();
    } else {
      versionId = param.get("versionId");
    }
    // put replaces any value the client sent under the same key.
    param.put("f.I.version_id:eq", versionId);
    List<?> tableInfoList = dataModelService.getTableInfoList(startRow, limit, param);
    int tableInfoListCount = dataModelService.getTableInfoListCount(param);
    data.put("datas", tableInfoList);
    data.put("total", tableInfoListCount);
    return data;
  }

  @RequestMapping(value = "updateTableInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object updateTableInfo(@ModelAttribute DnaTableInfoWithBLOBs dnaTableInfoWithBLOBs) {
    // Face time and operation time come from two separate getNowTime calls, so they can differ by
    // the time between those calls.
    dnaTableInfoWithBLOBs.setFaceTime(DateUtil.getNowTime());
    String operContent = dnaTableInfoWithBLOBs.getOperContent();
    // Appends a timestamped user line to whatever log text the form sent.
    dnaTableInfoWithBLOBs.setOperContent(appendUserInfo(operContent));
    dnaTableInfoWithBLOBs.setOperDateTime(DateUtil.getNowTime());
    return dataModelService.updateTableInfo(dnaTableInfoWithBLOBs);
  }

  @RequestMapping(value = "deleteTableInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object deleteTableInfo(@ModelAttribute DnaTableInfoKey dnaTableInfoKey) {
    // Delegates the key as bound from request parameters and returns the service result.
    return dataModelService.deleteTableInfo(dnaTableInfoKey);
  }

  @RequestMapping(value = "getVersionList.ajax", params = "f=DNA.0301")
  @ResponseBody
  public HashMap<String, Object> getVersionList(@RequestParam("start") int startRow,
      @RequestParam("limit") int limit, @RequestParam() Map<String, String> param) {
    HashMap<String, Object> data = new HashMap<String, Object>();
    // No version default is applied here; the param map reaches both list and count unchanged.
    List<?> versionList = dataModelService.getVersionList(startRow, limit, param);
    int versionListCount = dataModelService.getVersionListCount(param);
    data.put("datas", versionList);
    data.put("total", versionListCount);
    return data;

  }

  @RequestMapping(value = "getTableTree.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object getTableTree(@RequestParam() Map<String, String> param) {
    // The full parameter map is passed through unchanged.
    return dataModelService.getTableTree(param);
  }

  @RequestMapping(value = "getFieldByParam.ajax", params = "f=DNA.0301")
  @ResponseBody
  public HashMap<String, Object> getFieldByParam(@RequestParam() Map<String, String> param) {
    HashMap<String, Object> hashMap = new HashMap<String, Object>();
    String versionId = null;
    // Same version default as getTableInfoList, but this query is not paged.
    if (StringUtil.isBlank(param.get("versionId"))) {
      versionId = this.dataModelService.getVersion().getVersionId().toString();
    } else {
      versionId = param.get("versionId");
    }
    // Copies tableName into the filter; if tableName is absent, the map gets a null value under
    // that key.
    param.put("f.I.table_name:eq", param.get("tableName"));
    param.put("f.I.version_id:eq", versionId);
    List<?> fieldList = dataModelService.getFieldByParamData(param);
    hashMap.put("datas", fieldList);
    // total is the size of the returned list, because no separate count query runs.
    hashMap.put("total", fieldList.size());
    return hashMap;
  }

  @RequestMapping(value = "compareVersionInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object compareVersionInfo(@RequestParam() Map<String, String> param) {
    HashMap<String, Object> hashMap = new HashMap<String, Object>();
    List<?> versionInfo = dataModelService.compareVersionInfo(param);
    hashMap.put("datas", versionInfo);
    // As in getFieldByParam, total counts only the rows that came back.
    hashMap.put("total", versionInfo.size());
    return hashMap;
  }

  @RequestMapping(value = "getDbTableInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object getDbTableInfo(@RequestParam() Map<String, String> param) {
    // Only dataSourceId is read from the parameters.
    return this.dbVersionService.getDbTableInfo(param.get("dataSourceId"));
  }

  @RequestMapping(value = "updateDbTableInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object updateDbTableInfo(@RequestParam() Map<String, String> param) {
    // Checked in order, so when both values are blank the version message is returned. The service
    // is not called unless both are present.
    if (StringUtil.isBlank(param.get("versionId"))) {
      return new EasyResult4FormSubmit(true, "版本号不能为空");
    }
    if (StringUtil.isBlank(param.get("tableName"))) {
      return new EasyResult4FormSubmit(true, "表名不能为空");
    }
    // The table name is upper-cased before the lookup, e.g. "dna_table_info" becomes
    // "DNA_TABLE_INFO"; versionId is passed as sent.
    return this.dbVersionService.updateDbTableInfo(param.get("versionId"), param.get("tableName")
        .toUpperCase());
  }

  @RequestMapping(value = "downloadFile.ajax", params = "f=DNA.0301")
  @ResponseBody
  public void downloadFile(javax.servlet.http.HttpServletResponse response,
      @RequestParam("versionId1") String versionId1, @RequestParam("versionId2") String versionId2,
      @RequestParam("tableName") String tableName) {
    // The three required parameters are packed into an EasyMap, and the service writes its output
    // through the servlet response; the method itself returns nothing.
    this.dataModelService.downloadFile(response,
        new EasyMap().putValue("versionId1", versionId1).putValue("versionId2", versionId2)
            .putValue("tableName", tableName));
  }

  @RequestMapping(value = "addDnaFieldInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object addDnaFieldInfo(@ModelAttribute DnaFieldInfoWithBLOBs dnaFieldInfo) {
    // Calls no service: it only marks the bound field as hand-entered ("Y" with label "是") and
    // echoes it back as JSON.
    dnaFieldInfo.setHandworkFlag("Y");
    dnaFieldInfo.setHandworkFlagCN("是");
    return StringUtil.jsonFromObject(dnaFieldInfo);
  }

  @RequestMapping(value = "updateDnaFieldInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object updateDnaFieldInfo(@ModelAttribute DnaFieldInfoWithBLOBs dnaFieldInfo) {
    // Same stamping sequence as updateTableInfo, applied to a field record.
    dnaFieldInfo.setFaceTime(DateUtil.getNowTime());
    String operContent = dnaFieldInfo.getOperContent();
    dnaFieldInfo.setOperContent(appendUserInfo(operContent));
    dnaFieldInfo.setOperDateTime(DateUtil.getNowTime());
    return dataModelService.updateDnaFieldInfo(dnaFieldInfo);
  }

  @RequestMapping(value = "deleteFieldInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object deleteFieldInfo(@ModelAttribute DnaFieldInfoKey dnaFieldInfoKey) {
    // Passes the bound key straight to the service.
    return dataModelService.deleteFieldInfo(dnaFieldInfoKey);
  }

  private String appendUserInfo(String operContent) {
    // Builds the log line. Example: blank input gives "<now>,用户【<userId>】进行了一次操作."; existing text
    // "A" gives "A", then CRLF, then that same line. The log grows by one line per save.
    if (StringUtil.isBlank(operContent)) {
      operContent = DateUtil.getNowTime() + ",用户【" + LoginManager.getUserId() + "】进行了一次操作.";
    } else {
      operContent =
          operContent + "\r\n" + DateUtil.getNowTime() + ",用户【" + LoginManager.getUserId()
              + "】进行了一次操作.";
    }
    return operContent;
  }

  /**
   * 数据查询界面加载
   * 
   * @param model
   * @param param
   * @return nojspDownload
   */
  @RequestMapping(value = "dataModelQuery.do", params = "f=DNA.0301")
  public String dataModelQuery(ModelMap model, @RequestParam() Map<String, String> param) {
    // Uses the same dictionary set as getTableInfoByName plus isManager, and merges table, field,
    // then query templates in that order so the query template can embed both.
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("isManager", "Y");

    List<?> tableLayerData = dataModelService.getDictList("DNA_TABLE_LEVEL");
    map.put("tableLayerData", tableLayerData);

    List<?> tableOriginData = dataModelService.getDictList("DNA_BUS_SS_ID");
    map.put("tableOriginData", tableOriginData);

    String supplyAbilityData = StringUtil.jsonFromObject(dataModelService.getGroupInfo("DNA_SUPP_ABILITY", "supplyAbility"));
    map.put("supplyAbilityData", supplyAbilityData);

    List<?> supplyModeData = dataModelService.getDictList("DNA_SUPP_MODE");
    map.put("supplyModeData", supplyModeData);

    List<?> caliberData = dataModelService.getDictList("DNA_CALIBER");
    map.put("caliberData", caliberData);

    List<?> storageFreqData = dataModelService.getDictList("DNA_STORAGE_FREQ");
    map.put("storageFreqData", storageFreqData);

    String chexkBoxSsIdData = StringUtil.jsonFromObject(dataModelService.getCheckBoxSsid());
    map.put("chexkBoxSsIdData", chexkBoxSsIdData);

    List<?> flagData = dataModelService.getDictList("DNA_FLAG");
    map.put("flagData", flagData);

    List<?> checkBoxSsid = dataModelService.getDictList("DNA_CHECKBOX_SSID");
    map.put("ssIdData", checkBoxSsid);

    List<?> faceStatusData = dataModelService.getDictList("DNA_FACE_STATUS");
    map.put("faceStatusData", faceStatusData);

    List<?> dictItemData = dataModelService.dictItemData();
    map.put("dictItemData", dictItemData);

    List<?> busSsIdData = dataModelService.getDictList("DNA_BUS_SS_ID");
    map.put("busSsIdData", busSsIdData);

    // 是否数据查询
    map.put("page_dataModelQuery", "Y");

    // tableLayer may be null when the parameter is absent; it is both shown to the template and
    // used as the query filter.
    String tableLayer = param.get("tableLayer");
    map.put("tableLayer", tableLayer);

    // 取数据源 表信息列表的版本号
    String versionId = dataModelService.getLoginVersionId();
    // The version comes from getLoginVersionId, not from the request, so a versionId request
    // parameter has no effect on this page.
    map.put("versionId", versionId);

    // 查询数据添加到页面
    List<?> list =
        this.dataModelService.getTableInfoByTableLayer(versionId, param.get("tableLayer"));
    map.put("tableData", list);

    // Merged after tableData is in the map, so the table template can render the preloaded rows.
    String dataModelTable = TextTemplateUtil.mergingByClassPath("vm/dna/dataModelTable.js", map);
    map.put("dataModelTable", dataModelTable);

    String dataModelField = TextTemplateUtil.mergingByClassPath("vm/dna/dataModelField.js", map);
    map.put("dataModelField", dataModelField);

    String content = TextTemplateUtil.mergingByClassPath("vm/dna/dataModelQuery.js", map);
    model.put("content", content);
    return "nojspDownload";
  }

  /**
   * 获取字段信息列表
   * 
   * @param startRow 开始行
   * @param limit 行数
   */
  @RequestMapping(value = "getFieldInfoList.ajax", params = "f=DNA.0301")
  @ResponseBody
  public HashMap<String, Object> getFieldInfoList(@RequestParam("start") int startRow,
      @RequestParam("limit") int limit, @RequestParam() Map<String, String> param) {
    // Unlike getFieldByParam, no version default or table filter is added; the request map is
    // passed as received, and total comes from a count query.
    HashMap<String, Object> data = new HashMap<String, Object>();
    List<?> fieldInfoList = dataModelService.getFieldByParam(startRow, limit, param);
    int tableInfoListCount = dataModelService.getFieldByParamCount(param);
    data.put("datas", fieldInfoList);
    data.put("total", tableInfoListCount);
    return data;
  }

  /**
   * 提供下拉获取业务表对应的表名
   * 
   * @param param 业务系统id "busSsId"
   */
  @RequestMapping(value = "getBusTableName.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object getBusTableName(@RequestParam() Map<String, String> param) {
    // Overrides any client-sent version filter with the login version, and maps busSsId onto the
    // table_origin filter.
    param.put("f.I.version_id:eq", this.dataModelService.getLoginVersionId());
    param.put("f.I.table_origin:eq", param.get("busSsId"));
    return dataModelService.getTableNameDict(param);
  }

  /**
   * 提供下拉获取业务表字段对应的表字段名
   * 
   * @param param 业务表名 "busTableName"
   */
  @RequestMapping(value = "getBusFieldName.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object getBusFieldName(@RequestParam() Map<String, String> param) {
    // Forces the login version and copies busTableName into the table_name filter before building
    // the dictionary.
    param.put("f.I.version_id:eq", this.dataModelService.getLoginVersionId());
    param.put("f.I.table_name:eq", param.get("busTableName"));
    return dataModelService.getFieldNameDict(param);
  }

  /**
   * 模板表变更页面
   */
  @RequestMapping(value = "dataModelTmpTable.do", params = "f=DNA.0301")
  public String dataModelTmpTable(ModelMap model) {
    // Two-stage merge: the map from initDataModelTmpTable produces the panel text, which is then
    // wrapped by the tab template under "panel".
    String panel = TextTemplateUtil.mergingByClassPath("vm/dna/dataModelTmpTable.js",
        initDataModelTmpTable());
    String content =
        TextTemplateUtil.mergingByClassPath("/vm/dna/dataModelTmpTab.js", new EasyMap()
            .putValue("panel", panel));

    model.put("content", content);
    return "nojspDownload";
  }

  /**
   * 获取字典数据 dictTypeId 字典类型Id 比如"DNA_BUS_SS_ID"
   *
   * @param param dictTypeId
   * @return List<DnaDataDictionary>
   */
  @ResponseBody
  @RequestMapping(value = "getDictionaryByTypeId.ajax", params = "f=DNA.0301")
  public List<DnaDataDictionary> getDictionaryByTypeId(@RequestParam() Map<String, String> param) {
    // Passes the parameter map, including dictTypeId, through unchanged.
    return dataModelService.getDictionaryByTypeId(param);
  }

  /**
   * 加载页面
   */
  @RequestMapping(value = "getDataModelTmpTable.do", params = "f=DNA.0301")
  @ResponseBody
  public Object getDataModelTmpTable() {
    // Returns the same panel text as dataModelTmpTable but without the tab wrapper.
    return TextTemplateUtil.mergingByClassPath("vm/dna/dataModelTmpTable.js",
        initDataModelTmpTable());
  }

  /**
   * 初始化下拉字典 模板数据变更
   * 
   */
  private HashMap<String, Object> initDataModelTmpTable() {
    // Builds the map for the template-table panel: dictionaries, page_dataModelQuery "Y", the
    // login version id, and the unpaged table list for that version. It merges only the table
    // template, stores it as "dataModelTable", and returns the map, leaving the panel merge to the
    // caller.
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("isManager", "Y");

    List<?> tableLayerData = dataModelService.getDictList("DNA_TABLE_LEVEL");
    map.put("tableLayerData", tableLayerData);

    List<?> tableOriginData = dataModelService.getDictList("DNA_BUS_SS_ID");
    map.put("tableOriginData", tableOriginData);

    String supplyAbilityData = StringUtil.jsonFromObject(dataModelService.getGroupInfo("DNA_SUPP_ABILITY", "supplyAbility"));
    map.put("supplyAbilityData", supplyAbilityData);

    List<?> supplyModeData = dataModelService.getDictList("DNA_SUPP_MODE");
    map.put("supplyModeData", supplyModeData);

    List<?> caliberData = dataModelService.getDictList("DNA_CALIBER");
    map.put("caliberData", caliberData);

    List<?> storageFreqData = dataModelService.getDictList("DNA_STORAGE_FREQ");
    map.put("storageFreqData", storageFreqData);

    String chexkBoxSsIdData = StringUtil.jsonFromObject(dataModelService.getCheckBoxSsid());
    map.put("chexkBoxSsIdData", chexkBoxSsIdData);

    List<?> flagData = dataModelService.getDictList("DNA_FLAG");
    map.put("flagData", flagData);

    List<?> checkBoxSsid = dataModelService.getDictList("DNA_CHECKBOX_SSID");
    map.put("ssIdData", checkBoxSsid);

    List<?> faceStatusData = dataModelService.getDictList("DNA_FACE_STATUS");
    map.put("faceStatusData", faceStatusData);

    List<?> dictItemData = dataModelService.dictItemData();
    map.put("dictItemData", dictItemData);

    List<?> busSsIdData = dataModelService.getDictList("DNA_BUS_SS_ID");
    map.put("busSsIdData", busSsIdData);

    // 是否数据查询
    map.put("page_dataModelQuery", "Y");

    // 取数据源 表信息列表的版本号
    String versionId = dataModelService.getLoginVersionId();
    map.put("versionId", versionId);

    // An overload that takes just the version id, so all tables of that version go to the template
    // with no paging.
    List<?> tableinfoData = dataModelService.getTableInfoList(versionId);
    map.put("tableData", tableinfoData);

    String dataModelTable = TextTemplateUtil.mergingByClassPath("vm/dna/dataModelTable.js", map);
    map.put("dataModelTable", dataModelTable);

    return map;
  }

  /**
   * 模板表变更信息列表
   */
  @RequestMapping(value = "getTmpTableInfoList.ajax", params = "f=DNA.0301")
  @ResponseBody
  public HashMap<String, Object> getTmpTableInfoList(@RequestParam("start") int startRow,
      @RequestParam("limit") int limit, @RequestParam() Map<String, String> param) {
    HashMap<String, Object> data = new HashMap<String, Object>();
    String versionId = null;
    // Same version default as getTableInfoList.
    if (StringUtil.isBlank(param.get("versionId"))) {
      versionId = this.dataModelService.getVersion().getVersionId().toString();
    } else {
      versionId = param.get("versionId");
    }
    // 表信息状态0是模板表
    param.put("f.I.status:eq", "0");
    // The status and name filters overwrite any values the client sent under these keys; a missing
    // tableName stores null.
    param.put("f.I.table_name:eq", param.get("tableName"));
    param.put("f.I.version_id:eq", versionId);
    List<?> tableInfoList = dataModelService.getTableInfoList(startRow, limit, param);
    // The count uses the same forced filters, so total agrees with the returned page.
    int tableInfoListCount = dataModelService.getTableInfoListCount(param);
    data.put("datas", tableInfoList);
    data.put("total", tableInfoListCount);
    return data;
  }

  /**
   * 资产管理工具生成导出文件
   * 
   * @param response 响应
   * @param param 参数
   */

  @RequestMapping(value = "dataModelExport.do", params = "f=DNA.0301")
  public void dataModelExport(HttpServletResponse response, @RequestParam() Map<String, String> param) {
    // Delegates the whole parameter map; the service writes the export through the response.
    this.dataModelService.dataModelExport(response, param);
  }
  
  @RequestMapping(value = "batchUpdateFieldInfo.ajax", params = "f=DNA.0301")
  @ResponseBody
  public Object batchUpdateFieldInfo(@ModelAttribute DnaFieldInfoWithBLOBs dnaFieldInfo) {
    // Stamps the bound field exactly as updateDnaFieldInfo does, then hands that one object to the
    // batch update.
    dnaFieldInfo.setFaceTime(DateUtil.getNowTime());
    String operContent = dnaFieldInfo.getOperContent();
    dnaFieldInfo.setOperContent(appendUserInfo(operContent));
    dnaFieldInfo.setOperDateTime(DateUtil.getNowTime());
    return dataModelService.batchUpdateFieldInfo(dnaFieldInfo);
  }
}
