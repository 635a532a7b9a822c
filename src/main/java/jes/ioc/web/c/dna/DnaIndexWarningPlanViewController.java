/*
 * Spring MVC controller for the warning plan data view under f=DNA.0606. The page handler merges a
 * JavaScript template with no parameters into a chart view. The ajax handlers pass request values
 * to DnaIndexWarningPlanService for warning instances, the object types of a plan, and comparison
 * strings across data dates or objects.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexWarningInstance;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.DnaIndexWarningPlanService;
import jes.ioc.s.dna.MetadataInfoService;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DnaIndexWarningPlanViewController {
    @Autowired
    private DnaIndexWarningPlanService dnaIndexWarningPlanService;
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;
    @Autowired
    private MetadataInfoService metadataInfoService;

    @RequestMapping(value = "dnaIndexWarningPlanDataView.do", params = "f=DNA.0606")
    public String dnaIndexWarningPlan(ModelMap map) {
        // A fresh empty map is passed, so the template gets no server-side values and loads its
        // data through the ajax endpoints below.
        map.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexWarningPlanView.js", new HashMap<String, Object>()));
        return "nojspHighcarts";
    }

    @ResponseBody
    @RequestMapping(value = "getWarningViewDataList.ajax", params = "f=DNA.0606")
    public List<DnaIndexWarningInstance> getWarningViewDataList(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> filter) {
        return dnaIndexWarningPlanService.getWarningViewDataList(start, limit, filter);
    }

    @ResponseBody
    @RequestMapping(value = "getObjectType.ajax", params = "f=DNA.0606")
    public List<String> getObjectType(@RequestParam("planId") String planId) {
        // Object types are looked up for the given plan only.
        return dnaIndexWarningPlanService.getObjectType(planId);
    }

    @ResponseBody
    @RequestMapping(value = "compareDataDate.do", params = "f=DNA.0606")
    public String compareDataDate(@RequestParam("planId") String planId, @RequestParam("indexId") String indexId, @RequestParam("dataDate") String dataDate) {
        // Compares one index within a plan across data dates and returns the service's string as
        // the response body.
        return dnaIndexWarningPlanService.compareDataDate(planId, indexId, dataDate);
    }

    @ResponseBody
    @RequestMapping(value = "compareObject.do", params = "f=DNA.0606")
    public String compareObject(@RequestParam("planId") String planId, @RequestParam("indexId") String indexId, @RequestParam("objectIds") String objectIds) {
        // objectIds is passed through as a single string, so the service handles any splitting of
        // several ids.
        return dnaIndexWarningPlanService.compareObject(planId, indexId, objectIds);
    }
}
