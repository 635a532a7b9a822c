/*
 * Drives the regulatory fill page for function DNA.0701. The page handler merges a template with
 * the ssId and the cached customer-type dictionary. getTableTree feeds a tree loaded one level at
 * a time: a request for "root" lists the tables for ssId, and a request for any other node lists
 * that table's columns. Table node ids are table names, so the id a client sends back on expansion
 * is the name getColumnInfo needs. The last two handlers pass all request parameters to the
 * service's dictionary and relation queries and wrap each list under one key.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.Regulatory;
import jes.ioc.s.dna.RegulatoryService;
import jes.pub.model.TreeModel;
import jes.subsystem.s.DictionaryService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class RegulatoryController {

    @Autowired
    private RegulatoryService regulatoryService;
    @Autowired
    DictionaryService dictionaryService;

    @RequestMapping(value = "dnafill.do", params = "f=DNA.0701")
    public String gotoGridPage(ModelMap model, @RequestParam("ssId") String ssId) {

        // 初始化Java变量
        Map<String, Object> variable = new HashMap<String, Object>();
        // The caller's ssId goes into the template so that later tree requests can send it back.
        variable.put("ssId", ssId);
        //客户类型
        variable.put("customerTypeMap", this.dictionaryService.getDictMapFromCache("CUST_TYPE_CD"));

        String jsCode = TextTemplateUtil.mergingByClassPath("vm/dna/regulatory.js", variable);
        model.put("jsContent", jsCode);
        return "nojsp4js";
    }

    /**
     * The node parameter must be present, and f must equal DNA.0701, for this mapping to match.
     */
    @RequestMapping(value = "getTableTree.ajax", params = {"node", "f=DNA.0701"})
    @ResponseBody
    public Object getTableTree(@RequestParam("node") String id, @RequestParam("ssId") String ssId) {

        TreeModel model = null;
        // "root" requests the top level; any other value is taken as a table name.
        if ("root".equals(id)) {
            // 树根节点，即表
            List<Map<String, Object>> listTable = this.regulatoryService.getTableInfo(ssId);
            model = new TreeModel();
            for (Map columnMap : listTable) {
                Regulatory regulatory = new Regulatory();
                // Id and name are both TABLE_NAME, so expanding this node sends the table name
                // back as node.
                regulatory.setId((String) columnMap.get("TABLE_NAME"));
                regulatory.setName((String) columnMap.get("TABLE_NAME"));
                regulatory.setCnName((String) columnMap.get("TABLE_DESCRIPTION"));
                regulatory.setVersion((String) columnMap.get("VERSION_ID"));
                regulatory.setItUser((String) columnMap.get("IT_USER"));
                regulatory.setBusUser((String) columnMap.get("BUSS_USER"));
                regulatory.setIconCls("table-button");
                // Marking tables as non-leaf lets the tree expand them and request their columns.
                regulatory.setLeaf(false);
                model.addNode(regulatory, null);
            }

        } else {
            // 列
            List<Map<String, Object>> listColumn = this.regulatoryService.getColumnInfo(id, ssId);
            model = new TreeModel();
            for (Map columnMap : listColumn) {
                Regulatory regulatory = new Regulatory();
                // Table and field names are joined with a double underscore, for example T1 and F1
                // give T1__F1, so fields with the same name in different tables keep distinct ids.
                regulatory.setId((String) columnMap.get("TABLE_NAME") + "__" + (String) columnMap.get("FIELD_NAME"));
                regulatory.setName((String) columnMap.get("FIELD_NAME"));
                regulatory.setCnName((String) columnMap.get("FIELD_DESCRIPTION"));
                regulatory.setVersion((String) columnMap.get("VERSION_ID"));
                regulatory.setFieldType((String) columnMap.get("FIELD_TYPE"));
                regulatory.setMaxLength((String) columnMap.get("MAX_LENGTH"));
                regulatory.setMinLength((String) columnMap.get("MIN_LENGTH"));
                regulatory.setMaxDigit((String) columnMap.get("MAX_DIGIT"));
                regulatory.setFieldIsNull((String) columnMap.get("FIELD_ISNULL"));
                regulatory.setDictItem((String) columnMap.get("DICT_ITEM"));
                String tableFrom = (String) columnMap.get("TABLE_FROM");
                // the first 6 characters are dropped, so a 10-character value keeps its last 4;
                // a missing or shorter value is kept as it is.
                regulatory.setTableFrom(tableFrom == null || tableFrom.length() < 6 ? tableFrom : tableFrom.substring(6, tableFrom.length()));
                regulatory.setFieldFrom((String) columnMap.get("FIELD_FROM"));
                regulatory.setHandworkFlag((String) columnMap.get("HANDWORK_FLAG"));
                regulatory.setItUser((String) columnMap.get("IT_USER"));
                regulatory.setBusUser((String) columnMap.get("BUS_USER"));
                regulatory.setSupplyAbility((String) columnMap.get("SUPPLY_ABILITY"));
                regulatory.setFillMsg((String) columnMap.get("FILL_MSG"));
                Object relation = columnMap.get("CHECK_RELATION");
                // A missing value, or one StringUtil treats as empty, defaults to "0". toString is
                // used because the column value is not cast to String.
                if (relation == null || StringUtil.isNullValue(relation.toString())) {
                    relation = "0";
                }
                regulatory.setCheckRelation(relation.toString());
                //列字段描述
                regulatory.setFieldDesc("");
                regulatory.setIconCls("column-button");
                // Columns are leaves, so the tree makes no further request below them.
                regulatory.setLeaf(true);
                model.addNode(regulatory, null);
            }

        }
        return model;
    }

    // 查询字典信息
    @ResponseBody
    @RequestMapping(value = "queryDict.ajax", params = "f=DNA.0701")
    public Object queryDict(@RequestParam Map<String, String> param) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // The unchecked cast trusts the service to return a list of string maps, which the client
        // reads under "dict".
        List<Map<String, String>> listDict = (List<Map<String, String>>) this.regulatoryService.queryDict(param);
        resultMap.put("dict", listDict);
        return resultMap;
    }

    // 查询关联信息
    @ResponseBody
    @RequestMapping(value = "queryRelation.ajax", params = "f=DNA.0701")
    public Object queryRelation(@RequestParam Map<String, String> param) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // Same pattern as queryDict, with the service's result placed under "relation".
        List<Map<String, String>> listRelation = (List<Map<String, String>>) this.regulatoryService.queryRelation(param);
        resultMap.put("relation", listRelation);
        return resultMap;
    }

}
