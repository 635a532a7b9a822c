/*
 * Spring MVC controller for the warning data view under f=DNA.0607. It renders a chart page from a
 * JavaScript template and offers ajax lookups through DnaIndexWarningPlanService. Those lookups
 * cover a paged warning data list with its total, the list of indexes, and objects matched by an
 * objectInfo value.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.dna.DnaIndexWarningPlanService;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DnaIndexWarningDataViewController {
    @Autowired
    private DnaIndexWarningPlanService dnaIndexWarningPlanService;
    @RequestMapping(value = "dnaIndexWarningDataView.do", params = "f=DNA.0607")
    public String dnaIndexWarningPlan(ModelMap map) {
        // The ModelMap itself is passed as the template parameters, so the template sees whatever
        // the model holds at that moment. The merged text is stored in the same map afterwards,
        // under "content".
        map.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexWarningDataView.js",map));
        return "nojspHighcarts";
    }

    @ResponseBody
    @RequestMapping(value = "getWarningDataViewList.ajax", params = "f=DNA.0607")
    public Map<String,Object> getWarningDataViewList(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> filter){
        Map<String, Object> result = new HashMap<String, Object>();
        // The filter map holds every request parameter. Rows and total are fetched separately with
        // that same filter.
        result.put("list",dnaIndexWarningPlanService.getWarningDataViewList(start,limit,filter));
        result.put("total", dnaIndexWarningPlanService.countWarningDataView(filter));
        return result;
    }
    @ResponseBody
    @RequestMapping(value = "getIndexList.ajax", params = "f=DNA.0607")
    public List<Map<String,Object>> getIndexList(){
        return dnaIndexWarningPlanService.getIndexList();
    }
    @ResponseBody
    @RequestMapping(value = "getObjectList.ajax", params = "f=DNA.0607")
    public List<Map<String,Object>> getObjectList(@RequestParam("objectInfo") String objectInfo){
        // objectInfo is required, so a request without it is rejected before this method runs.
        return dnaIndexWarningPlanService.getObjectList(objectInfo);
    }
}
