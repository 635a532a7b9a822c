/*
 * Spring MVC controller for maintaining index tasks, whose handlers all require f=DNA.0601. The
 * page handler serialises the subject dictionary and the "DNA" frequency list to JSON and merges
 * them into a JavaScript template. The ajax handlers page through tasks and base index infos, and
 * pass form-bound DnaIndexTask objects to DnaIndexTaskService for add, update, flag update and
 * delete.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexTask;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.DnaIndexTaskService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.dao.DictionaryMapper;
import jes.tools.frequence.FrequenceModel;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DnaIndexTaskController {
    @Autowired
    private DictionaryMapper dictionaryMapper;
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;
    @Autowired
    private DnaIndexTaskService dnaIndexTaskService;

    @RequestMapping(value = "dnaIndexTask.do", params = "f=DNA.0601")
    public String dnaIndexTask(ModelMap model) {
        Map<String,Object> params = new HashMap<String,Object>();
        // Dictionary entries of type JES_INDEX_SUBJECT are turned into a JSON string so the
        // template can write them directly into script as the theme options.
        params.put("themes", StringUtil.jsonFromObject(dictionaryMapper.selectByType("JES_INDEX_SUBJECT")));
        params.put("freqs", StringUtil.jsonFromObject(FrequenceModel.getFreqs("DNA")));
        // This view reads the merged script from "jsContent", whereas the other pages in this
        // package use "content".
        model.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexTask.js",params));
        return "nojsp4js";
    }

    @ResponseBody
    @RequestMapping(value = "getIndexTaskList.ajax", params = "f=DNA.0601")
    public Map<String, Object> getIndexTaskList(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> filter) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("taskList",dnaIndexTaskService.getIndexTaskList(start, limit, filter));
        result.put("total", dnaIndexTaskService.countIndexTask(filter));

        return result;
    }

    @ResponseBody
    @RequestMapping(value = "getIndexInfoList.ajax", params = "f=DNA.0601")
    public Map<String, Object> getIndexInfoList(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> filter) {
        Map<String, Object> result = new HashMap<String, Object>();
        // Returns base index infos, not tasks, under "infoList", with its own total from the same
        // filter.
        result.put("infoList", dnaIndexInfoService.getBaseIndexInfoList(start, limit, filter));
        result.put("total", dnaIndexInfoService.countBaseIndexInfoList(filter));

        return result;
    }

    @ResponseBody
    @RequestMapping(value = "addIndexTaskList.ajax", params = "f=DNA.0601")
    public EasyResult4FormSubmit addIndexTaskList(DnaIndexTask task){
        return dnaIndexTaskService.addIndexTask(task);
    }

    @ResponseBody
    @RequestMapping(value = "udpateIndexTaskWidthFlag.ajax", params = "f=DNA.0601")
    public EasyResult4FormSubmit udpateIndexTaskWidthFlag(DnaIndexTask task){
        return dnaIndexTaskService.udpateIndexTaskWidthFlag(task);
    }

    @ResponseBody
    @RequestMapping(value = "udpateIndexTask.ajax", params = "f=DNA.0601")
    public EasyResult4FormSubmit udpateIndexTask(DnaIndexTask task){
        return dnaIndexTaskService.udpateIndexTask(task);
    }

    @ResponseBody
    @RequestMapping(value = "delIndexTaskList.ajax", params = "f=DNA.0601")
    public EasyResult4FormSubmit delIndexTaskList(DnaIndexTask task){
        return dnaIndexTaskService.delIndexTaskList(task);
    }
}
