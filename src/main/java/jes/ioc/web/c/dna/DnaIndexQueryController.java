/*
 * Spring MVC controller for the index query screen, whose handlers all require the request
 * parameter f=DNA.0202. The page handler merges a JavaScript template into a chart view. The ajax
 * handlers then serve the index tree, paged calculation results, the previous data date and
 * comparison strings, mostly by passing request values to DnaIndexQueryService. The only shared
 * state is the two injected beans.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.s.dna.DnaIndexQueryService;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.JavaScriptUtils;

@Controller
public class DnaIndexQueryController {
    @Autowired
    private DnaIndexQueryService dnaIndexQueryService;
    @Autowired
    private DnaIndexInfoMapper dnaIndexInfoMapper;


    /**
     * Builds the page by running the JavaScript template through the text template utility and
     * placing the merged text in the model under "content".
     */
    @RequestMapping(value = "dnaIndexQuery.do", params = "f=DNA.0202")
    public String dnaIndexQuery(ModelMap model, @RequestParam(value = "stype", required = false) String stype) {
        Map<String, Object> params = new HashMap<String, Object>();
        // When stype is blank the key is left out of the parameters, so the template sees no stype
        // value at all.
        if (StringUtil.isNotBlank(stype)) {
            // The value is escaped for JavaScript because it is written into generated script, so
            // quotes or line breaks in it become escape sequences rather than ending a string
            // literal.
            params.put("stype", JavaScriptUtils.javaScriptEscape(stype));
        }
        model.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaIndexQuery.js", params));
        return "nojspHighcarts";
    }

    @ResponseBody
    @RequestMapping(value = "getIndexTree.ajax", params = "f=DNA.0202")
    public TreeModel getTree(@RequestParam(value = "stype", required = false) String stype) {
        return dnaIndexQueryService.getIndexTree(stype);
    }

    @ResponseBody
    @RequestMapping(value = "indexCalcResult.ajax", params = "f=DNA.0202")
    public Map<String, Object> indexCalcResult(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> filter) {
        Map<String, Object> result = new HashMap<String, Object>();
        // The page and the total come from two separate service calls with the same filter. The
        // client gets one page of rows plus the overall count for paging.
        result.put("list", dnaIndexQueryService.indexCalcResultList(start, limit, filter));
        result.put("total", dnaIndexQueryService.countIndexCalcResult(filter));
        return result;
    }

    @ResponseBody
    @RequestMapping(value = "getPreDataDate.ajax", params = "f=DNA.0202")
    public String getPreDataDate(@RequestParam("indexId") String indexId, @RequestParam("dataDate") String dataDate) {
        // The index's frequency is read from its stored record by id, and the service uses it to
        // step back from the given data date.
        return dnaIndexQueryService.getPreDataDate(dnaIndexInfoMapper.selectById(indexId).getFreq(), dataDate);
    }

    @ResponseBody
    @RequestMapping(value = "compareObect.do", params = "f=DNA.0202")
    public String compareObect(@RequestParam("indexId") String indexId, @RequestParam("dataDate") String dataDate, @RequestParam("objectIds") String objectIds) {
        return dnaIndexQueryService.compareObect(indexId, dataDate, objectIds);
    }

    @ResponseBody
    @RequestMapping(value = "compareDataDate.do", params = "f=DNA.0202")
    public String compareDataDate(@RequestParam("indexId") String indexId, @RequestParam("dataDate") String dataDate) {
        return dnaIndexQueryService.compareDataDate(indexId, dataDate);
    }

    @ResponseBody
    @RequestMapping(value = "getIndexValueByBank.ajax", params = "f=DNA.0202")
    public String getIndexValueByBank(@RequestParam("indexId") String indexId, @RequestParam("freq") String freq) {
        // previous period of the given frequency, counted from today
        Frequence frequence = Frequence.getInstance(DateUtil.getToday(), FrequenceType.getTypeByString(freq)).prev(1);
        // The institution is taken from the current login, not from the request, so each user sees
        // values for their own institution only.
        return dnaIndexQueryService.getIndexValueByBank(indexId, LoginManager.getLogin().getInstId(),frequence.getDataDate());
    }
}
