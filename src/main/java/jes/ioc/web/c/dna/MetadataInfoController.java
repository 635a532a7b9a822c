/*
 * Serves the metadata maintenance screen for function DNA.0506, and every handler requires the
 * request parameter f=DNA.0506 to match. The page handler merges a JavaScript template with a JSON
 * list of data-type options and returns the "nojsp4js" view. Four ajax handlers list, delete,
 * update and add DnaIndexMeta records through MetadataInfoService. Delete and add each run a
 * service check first and return a failure result without writing when that check fails.
 */
package jes.ioc.web.c.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.s.dna.MetadataInfoService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 元数据信息维护
 */
@Controller
public class MetadataInfoController {

    @Autowired
    private MetadataInfoService metadataInfoService;

    @RequestMapping(value = "metadataInfo.do", params = "f=DNA.0506")
    public String metadataInfo(ModelMap model) {
        Map<String, Object> variable = new HashMap<String, Object>();
        // The option list is turned into JSON so the template can embed it as a script literal
        // under the name metaType.
        variable.put("metaType", StringUtil.jsonFromObject(initMetaType()));
        String jsCode = TextTemplateUtil.mergingByClassPath("vm/dna/index/metadataInfo.js", variable);
        model.put("jsContent", jsCode);
        return "nojsp4js";
    }

    @ResponseBody
    @RequestMapping(value = "getMetaList.ajax", params = "f=DNA.0506")
    public Map<String, Object> getList(@RequestParam("start") int start, @RequestParam("limit") int limit,
                                       @RequestParam Map<String, String> param) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<DnaIndexMeta> metaList = metadataInfoService.getMetaList(start, limit, param);
        // The total is counted with the same parameter map as the page query, so the grid's paging
        // agrees with its rows. That map holds every request parameter, including start, limit and
        // f.
        int countMeta = metadataInfoService.countMeta(param);
        resultMap.put("metas", metaList);
        resultMap.put("total", countMeta);
        return resultMap;
    }

    /**
     * 删除元数据
     *
     * @param meta 元模型
     */
    @ResponseBody
    @RequestMapping(value = "deleteMeta.ajax", params = "f=DNA.0506")
    public EasyResult4FormSubmit deleteMeta(DnaIndexMeta meta) {
        EasyResult4FormSubmit result = null;
        // When the service reports the record may not be deleted, nothing is removed, and the
        // message names the type as linked to indicators.
        if (!metadataInfoService.isDeleteMeta(meta)) {
            result = new EasyResult4FormSubmit(false, meta.getMetaType() + "已与指标关联，不可删除！");
            return result;
        }
        // Success is reported only when the service returns a count greater than zero; zero,
        // meaning nothing was deleted, gives a failure result.
        result = metadataInfoService.deleteMeta(meta) > 0 ? new EasyResult4FormSubmit(true, "删除成功")
                : new EasyResult4FormSubmit(false, "删除失败");

        return result;
    }


    /**
     * 编辑
     *
     * @param meta
     */
    @ResponseBody
    @RequestMapping(value = "updateMeta.ajax", params = "f=DNA.0506")
    public EasyResult4FormSubmit updateMeta(DnaIndexMeta meta) {
        EasyResult4FormSubmit result = null;
        // As with delete, a returned count of zero is reported as a failed edit.
        result = metadataInfoService.updataMeta(meta) > 0 ? new EasyResult4FormSubmit(true, "修改成功")
                : new EasyResult4FormSubmit(false, "修改失败");
        return result;
    }

    /**
     * 增加
     *
     * @param meta
     */
    @ResponseBody
    @RequestMapping(value = "addMeta.ajax", params = "f=DNA.0506")
    public EasyResult4FormSubmit addeMeta(DnaIndexMeta meta) {
        EasyResult4FormSubmit result = null;
        // Any record returned for the submitted object counts as a duplicate, and the message
        // quotes its data type and object name.
        DnaIndexMeta dnaIndexMeta = metadataInfoService.selectMetaById(meta);
        if (null != dnaIndexMeta) {
            result = new EasyResult4FormSubmit(false, "数据类型:" + meta.getMetaType() + ",元数据对象名:" + meta.getObjectName() + "已存在！");
            return result;
        }
        result = metadataInfoService.addMeta(meta) > 0 ? new EasyResult4FormSubmit(true, "添加成功")
                : new EasyResult4FormSubmit(false, "添加失败");
        return result;
    }

    /**
     * 初始化数据类型
     */
    private List<Map<String, String>> initMetaType() {
        //固定java下拉菜单（对象 OBJECT_ID 、数据属性 DATA_ATTIBUTE、业务线 BUS_TYPE）
        List<Map<String, String>> array = new ArrayList<Map<String, String>>();
        Map<String, String> blankOption = new HashMap<String, String>();
        blankOption.put("key", "");
        blankOption.put("value", "请选择");
        Map<String, String> objectOption = new HashMap<String, String>();
        objectOption.put("key", "OBJECT_ID");
        objectOption.put("value", "对象");
        Map<String, String> dataAttributeOption = new HashMap<String, String>();
        dataAttributeOption.put("key", "DATA_ATTIBUTE");
        dataAttributeOption.put("value", "数据属性");
        Map<String, String> busTypeOption = new HashMap<String, String>();
        busTypeOption.put("key", "BUS_TYPE");
        busTypeOption.put("value", "业务线");
        array.add(objectOption);
        array.add(dataAttributeOption);
        array.add(busTypeOption);
        // The blank option is inserted at index 0 after the others, giving the order blank,
        // OBJECT_ID, DATA_ATTIBUTE, BUS_TYPE; the keys are the values sent back as metaType.
        array.add(0, blankOption);
        return array;
    }
}
