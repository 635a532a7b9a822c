/*
 * Spring MVC controller for defining warning plans under f=DNA.0605, which registers
 * DnaMessageService with the plugin service once on startup. The define handlers copy the request
 * parameters, add service results such as calcType, the stored plan content, the index tree and
 * the roles, and JavaScript-escape only the values still equal to the request input. They then
 * return merged template text. The other handlers delegate plan update, delete, add, object range,
 * existence checks and a calculation run to DnaIndexWarningPlanService.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.DnaIndexWarningPlanService;
import jes.ioc.s.dna.DnaMessageService;
import jes.ioc.s.dna.MetadataInfoService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.subsystem.s.PluginService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.JavaScriptUtils;

/**
 * 指标预警方案
 */
@Controller
public class DnaIndexWarningPlanController {
    @Autowired
    private DnaIndexWarningPlanService dnaIndexWarningPlanService;
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;
    @Autowired
    private MetadataInfoService metadataInfoService;
    @Autowired
    private PluginService pluginService;

    @PostConstruct
    public void registerPlugin() {
        pluginService.register(DnaMessageService.class);
    }

    @RequestMapping(value = "dnaIndexWarningPlan.do", params = "f=DNA.0605")
    public String dnaIndexWarningPlan(ModelMap model) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The metadata for OBJECT_ID is serialised to JSON so the plan page script can use it as
        // the object list.
        params.put("objectInfos",StringUtil.jsonFromObject(metadataInfoService.getMetaInfo("OBJECT_ID")));
        model.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexWarningPlan.js", params));
        return "nojsp";
    }

    @ResponseBody
    @RequestMapping(value = "getIndexTreeModel.ajax", params = "f=DNA.0605")
    public TreeModel getTreeModel() {
        return dnaIndexWarningPlanService.getTreeModel();
    }

    @ResponseBody
    @RequestMapping(value = "indexWaringDefine.do", params = "f=DNA.0605")
    public String timeSeriesDefine(ModelMap model, @RequestParam Map<String, String> params) {
        // The copy keeps the original request values, so escapeRequestValues can later tell which
        // keys still hold user input and which were replaced below.
        Map<String, String> requestParams = new HashMap<String, String>(params);
        // calcType is first derived from the index id. A stored plan found below overrides it with
        // the plan's own calcType.
        params.put("calcType", dnaIndexWarningPlanService.getCalcType(params.get("id")));
        //指标与对象的内容
        DnaIndexWarningPlan indexWarningPlanById = dnaIndexWarningPlanService.getIndexWarningPlanById(params.get("planId"));
        if (null == indexWarningPlanById) {
            // No plan was found for planId, so an empty JSON array is passed and the template
            // always receives an array literal.
            params.put("warningPlanList", "[]");
        } else {
            params.put("warningPlanList", StringUtil.isEmpty(indexWarningPlanById.getContent()) ? "[]" : indexWarningPlanById.getContent());
            params.put("calcType", indexWarningPlanById.getCalcType());
            params.put("receiveMsgRole",indexWarningPlanById.getReceiveWarnMsgRole());
        }
        // The tree is built from the params map as it stands at this point, including the keys
        // added above.
        params.put("treeModel", StringUtil.jsonFromObject(dnaIndexInfoService.getTreeModel(params)));
        params.put("roles", StringUtil.jsonFromObject(dnaIndexWarningPlanService.getRoles()));
        // Escaping happens last, after all service values are in place, so only untouched request
        // values are altered.
        escapeRequestValues(params, requestParams);
        return TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexWarningPlanDefine.js", params);
    }

    private static void escapeRequestValues(Map<String, String> params, Map<String, String> requestParams) {
        // Each value is escaped only if params still holds exactly what the request sent. For
        // example, id=a'b becomes a\'b, while a request calcType=x that was overwritten with the
        // service's value keeps that value unescaped. A value the service happens to return equal
        // to the request value is escaped too.
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(params.get(entry.getKey()))) {
                params.put(entry.getKey(), JavaScriptUtils.javaScriptEscape(entry.getValue()));
            }
        }
    }
    @ResponseBody
    @RequestMapping(value = "indexWaringDefineView.do", params = "f=DNA.0605")
    public String indexWaringDefineView(ModelMap model, @RequestParam Map<String, String> params) {
        Map<String, String> requestParams = new HashMap<String, String>(params);
        params.put("calcType", dnaIndexWarningPlanService.getCalcType(params.get("id")));
        params.put("treeModel", StringUtil.jsonFromObject(dnaIndexInfoService.makeDnaTreeModel()));
        escapeRequestValues(params, requestParams);
        return TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexWarningPlanDefine.js", params);
    }

    @ResponseBody
    @RequestMapping(value = "updateWarningPlan.ajax", params = "f=DNA.0605")
    public EasyResult4FormSubmit updateWarningPlan(DnaIndexWarningPlan plan){
        return dnaIndexWarningPlanService.updateWarningPlan(plan);
    }
    @ResponseBody
    @RequestMapping(value = "deleteWarningPlan.ajax", params = "f=DNA.0605")
    public EasyResult4FormSubmit deleteWarningPlan(DnaIndexWarningPlan plan){
        // Only planId from the bound plan is used for the delete.
        return dnaIndexWarningPlanService.deleteWarningPlan(plan.getPlanId());
    }
    @ResponseBody
    @RequestMapping(value = "addContentWarningPlan.ajax", params = "f=DNA.0605")
    public EasyResult4FormSubmit addContentWarningPlan(DnaIndexWarningPlan plan){
        return dnaIndexWarningPlanService.addContentWarningPlan(plan);
    }

    @ResponseBody
    @RequestMapping(value = "getObjectRange.ajax", params = "f=DNA.0605")
    public List<Map<String,Object>> getObjectRange(@RequestParam(value = "indexId", required = false) String indexId
            , @RequestParam(value = "objectInfo", required = false) String objectInfo){
        return dnaIndexWarningPlanService.getObjectRange(indexId,objectInfo);
    }
    @ResponseBody
    @RequestMapping(value = "test.ajax", params = "f=DNA.0605")
    public List<Map<String,Object>> test(@RequestParam("planId") String planId, @RequestParam("dataDate") String dataDate){
        dnaIndexWarningPlanService.calcIndexWaring(planId, dataDate);
        return null;
    }
    @ResponseBody
    @RequestMapping(value = "getObjectInfoList.ajax", params = "f=DNA.0605")
    public List<DnaIndexMeta> getObjectInfoList(){
        return dnaIndexWarningPlanService.getObjectInfoList();
    }
    @ResponseBody
    @RequestMapping(value = "isExistWarningPlan.ajax", params = "f=DNA.0605")
    public int isExistWarningPlan( @RequestParam Map<String, String> params){
        return dnaIndexWarningPlanService.isExistWarningPlan(params);
    }
}
