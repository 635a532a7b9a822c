/*
 * Serves the index-management pages and their AJAX calls. It renders page scripts from templates
 * filled with JSON lookup data, builds the index tree, and adds, edits, re-parents and deletes
 * index records after checking their parent codes. It also imports and exports index Excel files
 * and maintains theme dictionary entries, index groups (through DnaIndexGroupMapper directly) and
 * index calculation ways. Replies use several status conventions: the string constants "1", "0"
 * and "2", extra codes "3" and "5", named codes such as "noPid", or maps keyed "success" or
 * "failure". A client has to read each handler's own convention.
 */
package jes.ioc.web.c.dna;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaIndexGroupMapper;
import jes.ioc.entity.dna.DnaIndexCalcWays;
import jes.ioc.entity.dna.DnaIndexGroup;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.MetadataInfoService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.SummaryTypeMapper;
import jes.subsystem.s.DictionaryService;
import jes.tools.Entry;
import jes.tools.frequence.FrequenceModel;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class DnaIndexInfoController {

    private static final Logger logger = Logger.getLogger(DnaIndexInfoController.class);
    private static final String SUCCESS = "1";//成功
    private static final String FAILED = "0";//失败
    /**
     * editDnaIndexInfo returns EXISTED when the given parent code is not found. changePid returns
     * it when the new parent is the index itself or the index's own child. Clients read it as the
     * code "2", not by its name.
     */
    private static final String EXISTED = "2";//已经存在
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;
    @Autowired
    private SummaryTypeMapper summaryTypeMapper;
    @Autowired
    private DnaIndexGroupMapper dnaIndexGroupMapper;
    @Autowired
    private MetadataInfoService metadataInfoService;
    @Autowired
    private DictionaryService dictionaryService;

    /**
     * Most values go into temp as JSON strings, but summaryTypes, IndexCalcImpls and
     * dnaIndexGroups go in as objects for the template to render itself. Only the merged script
     * reaches the model, under "content".
     */
    @RequestMapping(value = "dnaIndexInfo.do", params = "f=DNA.0201")
    public String getSystemTable(ModelMap map) {
        List<?> freqs = FrequenceModel.getFreqs("DNA");
        Map<String ,Object> temp = new HashMap<String, Object>();
        //为指标管理页面提供字段
        temp.put("objectInfo", StringUtil.jsonFromObject(metadataInfoService.getMetaInfo("OBJECT_ID")));
        temp.put("dataAttribute", StringUtil.jsonFromObject(metadataInfoService.getMetaInfo("DATA_ATTIBUTE")));
        temp.put("busType", StringUtil.jsonFromObject(metadataInfoService.getMetaInfo("BUS_TYPE")));
        temp.put("depts", StringUtil.jsonFromObject(dnaIndexInfoService.getDepts()));
        temp.put("currents",StringUtil.jsonFromObject(dnaIndexInfoService.getCurrent()));
        temp.put("summaryTypes", summaryTypeMapper.getSummaryTypesBySsId("DNA"));
        temp.put("freqs", StringUtil.jsonFromObject(freqs));
        temp.put("IndexCalcImpls",dnaIndexInfoService.getAllIndexCalcService());
        temp.put("dnaIndexGroups",dnaIndexGroupMapper.getAllIndexGroup());
        temp.put("allTables", StringUtil.jsonFromObject(dnaIndexInfoService.getAllTables()));
        map.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaIndexInfo.js", temp));
        return "nojsp";
    }

    @ResponseBody
    @RequestMapping(value = "getTreeModel.ajax", params = "f=DNA.0201")
    public TreeModel getTreeModel(@RequestParam(value = "subjectType",required = false)String subjectType) {
        try {
            if(!StringUtil.isEmpty(subjectType)){
                // The value is URL-decoded once more, on top of the container's decoding, so text
                // sent double-encoded arrives as plain text. A '+' left in a singly-decoded value
                // becomes a space. Empty or null values skip decoding and go to the service as
                // they are.
                subjectType = URLDecoder.decode(subjectType, "utf-8");
            }
            return dnaIndexInfoService.makeDnaTreeModel(subjectType);
        } catch (UnsupportedEncodingException e) {
            logger.debug("主题类型为空");
            // UTF-8 is a charset every JVM must support, so in practice this branch is not
            // reached; if it were, the reply body would be empty.
            return null;
        }
    }
    /**
     * 根据下拉框选择主题类型得到左边树
     * @param map 查询条件
     */
    @ResponseBody
    @RequestMapping(value = "getTreeModelById.ajax",params = "f=DNA.0201")
    public HashMap<String,List<DnaIndexInfo>> getTreeModelById(@RequestParam(required = false) Map<String,String> map){
        List<DnaIndexInfo> dnaIndexInfos = null;
        // A request without pId (absent or empty) uses selectByCondition; one with pId uses
        // selectByCondition2. Either list goes back under the key "dnaIndexInfo".
        if(StringUtil.isEmpty(map.get("pId"))) {
            dnaIndexInfos = dnaIndexInfoService.selectByCondition(map);
        }else {
            dnaIndexInfos  = dnaIndexInfoService.selectByCondition2(map);
        }
        HashMap<String,List<DnaIndexInfo>> HashMap=new HashMap<>();
        HashMap.put("dnaIndexInfo", dnaIndexInfos);
        return HashMap;
    }


    @ResponseBody
    @RequestMapping(value = "removeDnaIndexInfo.ajax", params = "f=DNA.0201")
    public String removeDnaIndexInfo(@RequestParam("ids")String ids ) {
        try {
            // ids is a comma-separated list. An id that still has children is skipped without
            // notice, and the reply is still SUCCESS. For example, with "A,B" where B has
            // children, only A is removed and "1" comes back. An exception stops the loop at that
            // id and returns FAILED, after earlier ids were already handled.
            String[] idsArr = ids.split(",");
            for (String id : idsArr) {
                List<?> children = dnaIndexInfoService.selectchildren(id);
                if (children == null || children.size() == 0) {
                    dnaIndexInfoService.removeDnaIndexInfo(id);
                }
            }
            return SUCCESS;
        } catch (Exception e) {
            logger.error("removeDnaIndexInfo(String)", e);
            return FAILED;
        }
    }

    @ResponseBody
    @RequestMapping(value="getDnaIndexInfoById.ajax" ,params = "f=DNA.0201")
    public ExtJsForm4LoadData getDnaIndexInfoById(@RequestParam("id")String id){
        // The record, or null when no record has the id, is wrapped in the form-load shape the
        // client form reads.
        DnaIndexInfo dna = dnaIndexInfoService.selectById(id);
        ExtJsForm4LoadData extJsForm4LoadData=new ExtJsForm4LoadData();
        extJsForm4LoadData.setData(dna);
        return extJsForm4LoadData;
    }


    @ResponseBody
    @RequestMapping(value="editDnaIndexInfo.ajax",params = "f=DNA.0201")
    public Map<String,String> editDnaIndexInfo(DnaIndexInfo dnaIndexInfo){
        Map<String,String> map=new HashMap<>();
        // Checks run in order, and the first match decides. A parent code that is given but not
        // found gives "2". An index code equal to its parent code gives "3". For example, with
        // parentCode "A01", indexCode "A01" and A01 existing, the first check passes and the
        // second returns "3".
        if(!StringUtil.isEmpty(dnaIndexInfo.getParentCode())){
            if(dnaIndexInfoService.selectById(dnaIndexInfo.getParentCode())==null){
                map.put("success", EXISTED);
                return map;
            }
        }
        if (dnaIndexInfo.getIndexCode().equals(dnaIndexInfo.getParentCode())) {
            map.put("success", "3");
            return map;
        }
        // Past those checks the "success" value comes from the update: a count above 0 gives
        // SUCCESS, 0 gives FAILED, and an exception gives "5".
        try {
            int num = dnaIndexInfoService.editDnaIndexInfo(dnaIndexInfo);
            if (num > 0) {
                map.put("success", SUCCESS);
            } else {
                map.put("success", FAILED);
            }
        } catch (Exception e) {
            logger.error("editInst(Inst inst)", e);
            map.put("success", "5");
        }
        return map;
    }
    /**
     * 导出excel
     */
    @RequestMapping(value = "exportDnaIndexInfoExcel.ajax", params = "f=DNA.0201")
    public void exportUserExcel(HttpServletResponse response) {
        // No @ResponseBody is used; because the method is void and takes the response, Spring
        // treats the response as already written by the service.
        dnaIndexInfoService.data2Excel(response);
    }

    /**
     * 导入
     * @param file 导入文件
     */
    @RequestMapping(value = "importDnaIndexInfoExcel.do", params = "f=DNA.0201")
    @ResponseBody
    public Object importimportDnaIndexInfoExcel(@RequestParam("filePath") MultipartFile file) {

        // Only a case-sensitive ".xls" suffix is accepted here, so ".xlsx" files get the rejection
        // reply below.
        String msg = "";
        EasyResult4FormSubmit formSubmit = null;
        String fileName = file.getOriginalFilename();
        // 输入流
        InputStream inputStream = null;

        if (fileName.endsWith(".xls")) {// 是否是Excel文件
            try {
                // 获取输入流
                inputStream = file.getInputStream();
            } catch (Exception e) {
                // Failures while opening the stream or building the workbook are only logged and
                // processing goes on. The service then gets whatever workbook was built, possibly
                // null, and any exception it throws becomes the "不符合规范" reply.
                logger.error("IOException", e);
            }

            Workbook wb = null;

            // 创建excel对象
            try {
                wb = WorkbookFactory.create(inputStream);
            } catch (Exception e) {
                logger.error("", e);
            }
            // 导入数据
            try {
                msg = dnaIndexInfoService.importDnaIndexInfoExcel(wb);
            } catch (Exception e) {
                logger.error("importInstExcel", e);
                formSubmit = new EasyResult4FormSubmit(false, "您导入的数据不符合规范！");
                return formSubmit.toJson();
            } finally {
                // Only the input stream is closed here, and only when one was obtained.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        logger.error("IOException", e);
                    }
                }
            }
        } else {
            formSubmit = new EasyResult4FormSubmit(false, "请导入后缀名为xls格式文件!");
            return formSubmit.toJson();

        }

        // The text the service returns becomes the success message. When StringUtil.isNullValue
        // judges it empty, the reply is the "空文件" failure instead.
        if (!StringUtil.isNullValue(msg)) {
            formSubmit = new EasyResult4FormSubmit(true, msg);
        } else {
            formSubmit = new EasyResult4FormSubmit(false, "您导入的是空文件！");
        }

        return formSubmit.toJson();

    }

    /**
     * 主题下拉框
     */
    @ResponseBody
    @RequestMapping(value = "getThemeKeyValue.ajax", params = "f=DNA.0201.getThemeKeyValue")
    public List<Entry<String, String>> getThemeKeyValue() {
        return dnaIndexInfoService.getThemeKeyValue();
    }

    /**
     * 添加主题
     * @param dictKey 主题KEY
     * @param dictValue 主题名称
     */
    @ResponseBody
    @RequestMapping(value = "addThemeKeyValue.ajax",
            params = "f=DNA.0201.addThemeKeyValue")
    public EasyResult4FormSubmit addThemeKeyValue(@RequestParam("dictKey") String dictKey,
                                                  @RequestParam("dictValue") String dictValue) {
        // 查询该键值是否已经存在
        if (dnaIndexInfoService.isDuplKey(dictKey)) {
            // A theme key that already exists is refused before anything is inserted.
            return new EasyResult4FormSubmit(false, "DICT_KEY冲突");
        }
        // 添加主题
        int flag = dnaIndexInfoService.addThemeKeyValue(dictKey, dictValue);
        // The same flag > 0 test sets both the success flag and its message.
        return new EasyResult4FormSubmit(flag > 0, flag > 0 ? "添加成功" : "添加失败");
    }

    /**
     * 验证DICT_KEY
     * @param dictKey 主题KEY
     */
    @ResponseBody
    @RequestMapping(value = "isDuplKey.ajax", params = "f=DNA.0201.isDuplKey")
    public boolean isDuplKey(@RequestParam("dictKey") String dictKey) {
        // Runs the same duplicate check that addThemeKeyValue runs before inserting; true means
        // the key is already taken.
        return dnaIndexInfoService.isDuplKey(dictKey);
    }

    /**
     * 删除主题
     * @param dictKey 主题KEY
     */
    @ResponseBody
    @RequestMapping(value = "deleteThemeKeyValue.ajax",
            params = "f=DNA.0201.deleteThemeKeyValue")
    public EasyResult4FormSubmit deleteThemeKeyValue(@RequestParam("dictKey") String dictKey) {
        // 查询该主题是否存在相关指标
        if (dnaIndexInfoService.isExistIndex(dictKey)) {
            // A theme cannot be deleted while indexes still belong to it; those indexes must be
            // removed first.
            return new EasyResult4FormSubmit(false, "请先删除主题对应指标！");
        }
        // 删除主题
        int flag = dnaIndexInfoService.deleteThemeKeyValue(dictKey);
        return flag > 0 ? new EasyResult4FormSubmit(true, "删除成功")
                : new EasyResult4FormSubmit(false, "删除失败");
    }

    /**
     * 更换上级指标
     * @param dnaIndexInfo 指标实体信息 父级code 父级名称
     */
    @RequestMapping(value = "changePid.ajax", params = "f=DNA.0201.changePid")
    @ResponseBody
    public String changePid(DnaIndexInfo dnaIndexInfo) {
        // Returns "0" when the new parent does not exist. It returns "2" when the new parent is
        // the index itself, or when that parent's own parent is this index. For example, moving A
        // under B, where B's parent is A, returns "2". Only these two levels are checked.
        DnaIndexInfo pInfo = dnaIndexInfoService.selectById(dnaIndexInfo.getParentCode());
        if (pInfo == null) {
            return FAILED;
        }
        if (pInfo.getIndexCode().equals(dnaIndexInfo.getIndexCode())) {
            return EXISTED;
        }
        if (!StringUtil.isEmpty(pInfo.getParentCode())) {
            if (pInfo.getParentCode().equals(dnaIndexInfo.getIndexCode())) {
                return EXISTED;
            } else {
                // This branch and the one below make the same service call; they differ only in
                // whether the parent's own parent was compared first.
                int flag = dnaIndexInfoService.changePid(dnaIndexInfo);
                return flag > 0 ? SUCCESS : FAILED;
            }
        } else {
            int flag = dnaIndexInfoService.changePid(dnaIndexInfo);
            return flag > 0 ? SUCCESS : FAILED;
        }
    }
    /**
     * 添加指标
     * @param dnaIndexInfo 指标实体信息
     */
    @RequestMapping(value = "addIndexInfo.ajax", params = "f=DNA.0201.addIndexInfo")
    @ResponseBody
    public Map<String, String> addThemeKeyValue(DnaIndexInfo dnaIndexInfo) {
        //response返回对象
        Map<String, String> map = new HashMap<String, String>();
        // Reply codes under "success", in check order: "noPid" when a given parent is not found,
        // and "pid=id" when the found parent's code equals the new code. With parentCode "B" and
        // indexCode "B", "pid=id" is returned only if B exists; otherwise "noPid" wins.
        if (!StringUtil.isEmpty(dnaIndexInfo.getParentCode())) {
            DnaIndexInfo p = dnaIndexInfoService.selectById(dnaIndexInfo.getParentCode());
            if(p!=null){
                if (p.getIndexCode().equals(dnaIndexInfo.getIndexCode())) {
                    map.put("success", "pid=id");
                    return map;
                }
            }else{
                map.put("success", "noPid");
                return map;
            }
        }
        // An existing index code gives "isExitId". An empty code skips this check, and the insert
        // is still attempted.
        if(!StringUtil.isEmpty(dnaIndexInfo.getIndexCode())){
            if(dnaIndexInfoService.selectById(dnaIndexInfo.getIndexCode())!=null){
                map.put("success", "isExitId");
                return map;
            }
        }
        int flag = 0;
        try {
            flag = dnaIndexInfoService.insertThemeKeyValue(dnaIndexInfo);
        } catch (Exception e) {
            logger.error("addInst(Inst inst)", e);
            // On failure the exception message itself is returned as the "success" value, so it
            // can be any text or null.
            String str = e.getMessage();
            map.put("success", str);
            return map;
        }
        if (flag > 0) {
            map.put("success", "true");
        } else {
            map.put("success", "false");
        }
        return map;
    }

    /**
     * 添加自动计算信息
     * @param dnaIndexInfo 指标实体信息
     */
    @RequestMapping(value = "autoCalc.ajax", params = "f=DNA.0201.autoCalc")
    @ResponseBody
    public String autoCalc(DnaIndexInfo dnaIndexInfo){
        // A positive count from the service maps to SUCCESS, anything else to FAILED.
        int flag = dnaIndexInfoService.autoCalc(dnaIndexInfo);
        return flag > 0 ? SUCCESS : FAILED;
    }

    /**
     * 指标计算
     * @param modelMap
     */
    @RequestMapping(value = "indexCalcManage.do", params = "f=DNA.0704")
    public String indexCalcManage(ModelMap modelMap) {
        // Fills a smaller context than the index page: only departments, currencies and
        // frequencies, each as a JSON string.
        List<?> freqs = FrequenceModel.getFreqs("DNA");
        Map<String ,Object> temp = new HashMap<String, Object>();
        temp.put("depts", StringUtil.jsonFromObject(dnaIndexInfoService.getDepts()));
        temp.put("currents",StringUtil.jsonFromObject(dnaIndexInfoService.getCurrent()));
        temp.put("freqs", StringUtil.jsonFromObject(freqs));
        modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/indexCalcManage.js", temp));
        return "nojsp";
    }

    /**
     * 根据表名得到所有的列名
     * @param tablename 表名
     */
    @ResponseBody
    @RequestMapping(value = "getColumnByTable.ajax",params = "f=DNA.0201")
    public List<Map<String,Object>> getColumnByTable(@RequestParam("tableName")String tablename){
        // The table name goes to the service unchanged, and its column rows are returned as they
        // come.
        return dnaIndexInfoService.getColumnByTable(tablename);
    }

    /**
     * 进入指标分组页面
     */
    @RequestMapping(value = "dnaIndexGroup.do", params = "f=DNA.0601")
    public String dnaIndexGroupPage(ModelMap modelMap) {
        List<?> freqs = FrequenceModel.getFreqs("DNA");
        Map<String, Object> temp = new HashMap<>();
        // Here freqs goes in as a raw list, not as JSON. dependInfo.js is merged first and stored
        // in temp as "dependInfoPanel", so the later indexGroup.js merge over the same temp can
        // embed that panel; swapping the two merges would leave the panel out.
        temp.put("freqs", freqs);
        temp.put("dependInfoPanel", TextTemplateUtil.mergingByClassPath("vm/dna/dependInfo.js", temp));
        modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/indexGroup.js", temp));
        return "nojsp";
    }

    /**
     * 查询数据
     */
    @ResponseBody
    @RequestMapping(value = "getDnaIndexGroup.ajax", params = "f=DNA.0601")
    public HashMap<String, Object> getDnaIndexGroup(@RequestParam("start") int start,
                                                    @RequestParam("limit") int limit,
                                                    @RequestParam Map<String,String> param) {
        // The page comes from the service and the total from the mapper, both with the same param
        // map, which also holds start and limit. The reply keys are "groups" and "total".
        List<?> list = dnaIndexInfoService.getGroupByPage(start, limit, param);
        int count = dnaIndexGroupMapper.getGroupCount(param);
        HashMap<String, Object> map = new HashMap<>();
        map.put("groups", list);
        map.put("total", count);
        return map;
    }

    /**
     * 添加分组信息
     */
    @ResponseBody
    @RequestMapping(value = "addDnaIndexGroup.ajax", params = "f=DNA.0601")
    public Object addDnaIndexGroup(DnaIndexGroup dnaIndexGroup) {
        Map<String, String> result = new HashMap<>();
        String groupId = dnaIndexGroup.getGroupId();
        // A group id that already exists is refused. A null groupId is passed to the lookup as it
        // is.
        if (dnaIndexGroupMapper.selectByPrimaryKey(groupId) != null) {
            result.put("failure", "组编号已经存在");
            return result;
        } else {
            try {
                int num = dnaIndexGroupMapper.insert(dnaIndexGroup);
                // Only an insert count of exactly 1 is reported under "success". Any other count
                // goes under "failure" with the same text, so only the key tells the two apart.
                if (num == 1) {
                    result.put("success", "保存成功！");
                } else {
                    result.put("failure", "保存成功！");
                }
            } catch (Exception e) {
                logger.error("保存流程信息失败", e);
                result.put("failure", e.getMessage());
            }
            return result;
        }
    }

    /**
     * 修改分组信息
     */
    @ResponseBody
    @RequestMapping(value = "modDnaIndexGroup.ajax", params = "f=DNA.0601")
    public Object modDnaIndexGroup(DnaIndexGroup dnaIndexGroup) {
        Map<String, String> result = new HashMap<>();
        try {
            // The modify time and user are set on the server, replacing any values the client
            // sent, before the selective update by primary key.
            dnaIndexGroup.setMidifyDt(DateUtil.getNowTime());
            dnaIndexGroup.setMidifyUser(LoginManager.getUserId());
            int num = dnaIndexGroupMapper.updateByPrimaryKeySelective(dnaIndexGroup);
            // As in addDnaIndexGroup, only a count of exactly 1 gives the "success" key; the
            // "failure" text matches the success text.
            if (num == 1) {
                result.put("success", "保存成功！");
            } else {
                result.put("failure", "保存成功！");
            }
        } catch (Exception e) {
            logger.error("保存流程信息失败", e);
            result.put("failure", e.getMessage());
        }
        return result;
    }

    /**
     * 删除分组信息
     *
     * @param groupIds
     *            分组的主键（多个Id使用逗号间隔）
     */
    @ResponseBody
    @RequestMapping(value = "delDnaIndexGroup.ajax", params = "f=DNA.0601")
    public Object removeJob(@RequestParam("groupIds") String groupIds) {
        try {
            // Ids are deleted one call at a time. For example, "G1,G2" makes two calls. An
            // exception stops at the failing id, and the reply is the cause's text, or the
            // exception's own when there is no cause. An empty groupIds still makes one call, with
            // an empty id.
            String[] ids = groupIds.split(",");
            for (String id : ids) {
                dnaIndexGroupMapper.deleteByPrimaryKey(id);
            }
            return "删除组信息成功";
        } catch (Exception e) {
            logger.error("删除组信息失败", e);
            return e.getCause() != null ? e.getCause().toString() : e.toString();
        }
    }

    @ResponseBody
    @RequestMapping(value = "selectCalcWays.ajax", params = "f=DNA.0201")
    public List<DnaIndexCalcWays> selectCalcWays(@RequestParam Map<String, String> param) {
        return dnaIndexInfoService.getDnaIndexCalcWays(param);
    }

    @ResponseBody
    @RequestMapping(value = "addOrUpdateIndexCalcWays.ajax", params = "f=DNA.0201")
    public String addOrUpdateIndexCalcWays(DnaIndexCalcWays dnaIndexCalcWays) {
        // The service's returned string is the whole response body; this handler adds no status of
        // its own.
        return dnaIndexInfoService.addOrUpdateIndexCalcWays(dnaIndexCalcWays);
    }

    @ResponseBody
    @RequestMapping(value = "deleteIndexCalcWays.ajax", params = "f=DNA.0201")
    public String deleteIndexCalcWays(DnaIndexCalcWays dnaIndexCalcWays){
        // As with the save handler above, the reply text comes entirely from the service.
        return dnaIndexInfoService.deleteIndexCalcWays(dnaIndexCalcWays);
    }
}
