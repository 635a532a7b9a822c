/*
 * Drives the verify-rule configuration endpoints against a fresh data table. rows() creates table
 * t with four rows, registers its description, and adds a NAME not-null rule and an AMT negative
 * rule, both counting rows filtered by the ${YYYY-MM-DD} placeholder. Tests select rules with
 * updateGjpzSelectFlag, run them either directly through DnaVerifyConfigService (runHere) or
 * through the background endpoint with its online log, and then inspect dna_verify_log, the Excel
 * export and import, and the error-report workbooks. clean() drops t and deletes the config, log,
 * table and field rows keyed by it.
 */
package jes.verify;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.TreeSet;

import jes.WebTestBase;
import jes.ioc.s.dna.DnaVerifyConfigService;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.RequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** 校验公式配置: 公式维护、选中、后台运行与在线日志、校验日志、Excel 导出导入、错误数据报告 */
public class DnaVerifyConfigTest extends WebTestBase {

    /**
     * An instance field, so each test gets its own table name, such as VT56789012.
     */
    private final String t = "VT" + System.nanoTime() % 100000000;
    /**
     * The rule ids the tests expect insertVerifyConfig to build from busSsId S, the table, the
     * column and the rule type.
     */
    private final String nameRule = "S_" + t + "_NAME_NN", amtRule = "S_" + t + "_AMT_NEG";

    @Before
    public void rows() throws Exception {
        jdbc.execute("CREATE TABLE " + t + " (ID VARCHAR2(10), NAME VARCHAR2(20), AMT NUMBER(10), DT VARCHAR2(10))");
        // On the run date, rows 2 and 3 have a null NAME and row 2 has a negative AMT, so the
        // rules should count 2 and 1. Row 4 has both faults but a later date, so those counts show
        // the placeholder being replaced by the run date.
        jdbc.update("INSERT INTO " + t + " VALUES ('1', 'a', 5, '2024-01-31'), ('2', NULL, -1, '2024-01-31'), ('3', NULL, 2, '2024-01-31'), ('4', NULL, -3, '2024-02-29')");
        // The description becomes the title of the error report's summary sheet.
        jdbc.update("INSERT INTO dna_table_info (TABLE_NAME, VERSION_ID, TABLE_DESCRIPTION) VALUES (?, '0.0', '测试贷款表')", t);
        addRule("NAME", "NN", "SELECT COUNT(*) FROM " + t + " WHERE NAME IS NULL AND DT = '${YYYY-MM-DD}'");
        addRule("AMT", "NEG", "SELECT COUNT(*) FROM " + t + " WHERE AMT < 0 AND DT = '${YYYY-MM-DD}'");
    }

    @After
    public void clean() {
        jdbc.execute("DROP TABLE IF EXISTS " + t);
        jdbc.update("DELETE FROM dna_verify_config WHERE TABLE_ID = ?", t);
        jdbc.update("DELETE FROM dna_verify_log WHERE TABLE_ID = ?", t);
        jdbc.update("DELETE FROM dna_table_info WHERE TABLE_NAME = ?", t);
        jdbc.update("DELETE FROM dna_field_info WHERE TABLE_NAME = ?", t);
        jdbc.update("DELETE FROM dna_table_version WHERE VERSION_ID = 99999");
    }

    private void addRule(String column, String type, String countRule) throws Exception {
        // verifyContent keeps the ${columnId} placeholder, which the service fills in, giving
        // AMT校验 for the AMT rule.
        assertTrue(json(post("/insertVerifyConfig.ajax").param("f", "DNA.0507").param("busSsId", "S").param("tableId", t)
            .param("columnId", column).param("ruleType", type).param("verifyContent", "${columnId}校验").param("countRule", countRule))
            .get("success").asBoolean());
    }

    private String flag(String verifyId) {
        return jdbc.queryForObject("SELECT SELECTED_FLAG FROM dna_verify_config WHERE VERIFY_ID = ?", String.class, verifyId);
    }

    /** only this table's rules are selected, then they run for 2024-01-31 */
    private void runHere() throws Exception {
        // isNew=Y with a tableId leaves this table's rules selected. As selection() shows, it also
        // deselects rules that do not match.
        mvc.perform(post("/updateGjpzSelectFlag.ajax").param("f", "DNA.0506").param("isNew", "Y").param("tableId", t));
        // Calls the service bean directly instead of the background endpoint, and callers read the
        // log as soon as it returns.
        wac.getBean(DnaVerifyConfigService.class).runVerifyCofigBySelectFlag("2024-01-31", t);
    }

    /** the listed rule's description (the list is ordered by table only) */
    private String ruleContent(JsonNode r, String verifyId) {
        // Rules are found by id because their order within one table is not fixed. A null result
        // means the rule is not listed.
        for (JsonNode rule : r.get("verifyConfigList")) {
            if (verifyId.equals(rule.get("VERIFY_ID").asText())) {
                return rule.get("VERIFY_CONTENT").asText();
            }
        }
        return null;
    }

    private int logCount(String verifyId) {
        // queryForObject throws when the rule has no log row or several, so a call also fails in
        // those cases.
        return jdbc.queryForObject("SELECT COUNT_OF_RECORD FROM dna_verify_log WHERE VERIFY_ID = ?", Integer.class, verifyId);
    }

    private HSSFWorkbook xls(RequestBuilder request) throws Exception {
        return new HSSFWorkbook(new ByteArrayInputStream(mvc.perform(request).andReturn().getResponse().getContentAsByteArray()));
    }

    @Test
    public void pageAndRules() throws Exception {
        // The field description is looked up under the latest version. When dna_table_version is
        // empty, version 99999 is created, and clean() removes it.
        Double version = jdbc.queryForObject("SELECT MAX(VERSION_ID) FROM dna_table_version", Double.class);
        if (version == null) {
            jdbc.update("INSERT INTO dna_table_version (VERSION_ID) VALUES (99999)");
            version = 99999d;
        }
        jdbc.update("INSERT INTO dna_field_info (TABLE_NAME, VERSION_ID, FIELD_NAME, FIELD_DESCRIPTION) VALUES (?, ?, 'NAME', '客户名称')", t, version.toString());
        mvc.perform(get("/dnaVerifyConfig.do").param("f", "DNA.0501"))
            .andExpect(model().attribute("content", containsString("校验公式配置")))
            .andExpect(model().attribute("onlineLogWindow", containsString("getOnlineLog.ajax")));
        assertEquals("[NAME] 客户名称", json(post("/getColumnByTableName.ajax").param("f", "DNA.0508").param("tableName", t))
            .get("fieldInfoList").get(0).get("fieldDescription").asText());

        RequestBuilder list = post("/getDnaVerifyConfig.ajax").param("f", "DNA.0502").param("start", "0").param("limit", "10").param("f.TABLE_ID:eq", t);
        JsonNode r = json(list);
        assertEquals(2, r.get("total").asInt());
        assertEquals("AMT校验", ruleContent(r, amtRule));

        // The update addresses the rule by the same four keys, so it rewrites amtRule. The new
        // content is filled in as AMT为负.
        assertTrue(json(post("/updateVerifyConfig.ajax").param("f", "DNA.0509").param("busSsId", "S").param("tableId", t).param("columnId", "AMT")
            .param("ruleType", "NEG").param("verifyContent", "${columnId}为负").param("countRule", "SELECT 0")).get("success").asBoolean());
        assertEquals("AMT为负", ruleContent(json(list), amtRule));

        mvc.perform(post("/removeDnaVerifyConfig.ajax").param("f", "DNA.0503").param("verifyIds", amtRule)).andExpect(content().string("删除成功"));
        assertEquals(1, json(list).get("total").asInt());
        // Removing an id that no longer exists answers 删除失败.
        mvc.perform(post("/removeDnaVerifyConfig.ajax").param("f", "DNA.0503").param("verifyIds", amtRule)).andExpect(content().string("删除失败"));
    }

    @Test
    public void selection() throws Exception {
        // Clears the selection flag; nameRule reads N afterwards.
        mvc.perform(post("/updateAllSelectFlag.ajax").param("f", "DNA.0510"));
        assertEquals("N", flag(nameRule));
        mvc.perform(post("/updateSelectFlag.ajax").param("f", "DNA.0510").param("verifyId", nameRule).param("selectedFlag", "Y"));
        assertEquals("Y", flag(nameRule));
        // Adding ruleType NEG narrows the selection to amtRule and clears nameRule, so isNew=Y
        // replaces the earlier selection instead of adding to it.
        mvc.perform(post("/updateGjpzSelectFlag.ajax").param("f", "DNA.0506").param("isNew", "Y").param("tableId", t).param("ruleType", "NEG"));
        assertEquals("N", flag(nameRule));
        assertEquals("Y", flag(amtRule));
    }

    @Test
    public void runInBackgroundWithOnlineLog() throws Exception {
        mvc.perform(post("/updateGjpzSelectFlag.ajax").param("f", "DNA.0506").param("isNew", "Y").param("tableId", t));
        // an imported rule whose run flag is not Y is not run
        jdbc.update("INSERT INTO dna_verify_config (VERIFY_ID, TABLE_ID, COUNT_RULE, RUNNING_FLAG, SELECTED_FLAG) VALUES (?, ?, 'SELECT 1', 'N', 'Y')", t + "_OFF", t);
        // The endpoint starts the run and answers with the id of its online log as plain text.
        String logId = mvc.perform(post("/runVerifyCofigBySelectFlag.ajax").param("f", "DNA.0511").param("runDataDate", "2024-01-31"))
            .andReturn().getResponse().getContentAsString();
        String lines = "";
        // Polls up to 100 times at 100 ms, about ten seconds, until the completion line appears.
        // from=0 returns the log from its first line.
        for (int i = 0; i < 100 && !lines.contains("源数据校验完成"); i++) {
            Thread.sleep(100);
            lines = json(post("/getOnlineLog.ajax").param("f", "DNA.0511").param("logId", logId).param("from", "0")).toString();
        }
        // Each rule logs its column, its filled-in description and its error count, which is 2 for
        // NAME.
        assertTrue(lines, lines.contains("列名:NAME;校验类型:NAME校验;错误数:2;"));
        assertEquals(2, logCount(nameRule));
        assertEquals(1, logCount(amtRule));
        // The run uses RUNNING_FLAG too: the rule with flag N is selected but leaves no log row.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM dna_verify_log WHERE VERIFY_ID = ?", Integer.class, t + "_OFF"));
        // from is an offset into the log lines; with from=4 the finished log returns an empty
        // array.
        assertEquals("[]", json(post("/getOnlineLog.ajax").param("f", "DNA.0511").param("logId", logId).param("from", "4")).toString());
    }

    @Test
    public void logs() throws Exception {
        runHere();
        JsonNode r = json(post("/getDnaVerifyLog.ajax").param("f", "DNA.0504").param("start", "0").param("limit", "10").param("f.TABLE_ID:eq", t));
        assertEquals(2, r.get("total").asInt());
        // New log rows start with V1 set to Y.
        assertEquals("Y", r.get("verifyLogList").get(0).get("V1").asText());
        String logId = r.get("verifyLogList").get(0).get("LOG_ID").asText();
        // The run date appears in the date filter store, and the table appears in the table filter
        // store.
        assertEquals("2024-01-31", json(post("/getDnaVerifyLogDataDate.ajax").param("f", "DNA.0504").param("f.TABLE_ID:eq", t))
            .get("dataDateStore").get(0).get("id").asText());
        assertEquals(t, json(post("/getDnaVerifyLogTableId.ajax").param("f", "DNA.0504").param("f.TABLE_ID:eq", t))
            .get("exportLogStore").get(0).get("tableId").asText());

        // V1 is toggled per rule under function code EAST2.6666. errorReportsListFailingRows uses
        // the same call to drop a rule from the report.
        mvc.perform(post("/updateSelectFlagdnaVerifyLog.ajax").param("f", "EAST2.6666").param("verifyId", nameRule).param("v1", "N").param("logId", logId));
        assertEquals("N", jdbc.queryForObject("SELECT V1 FROM dna_verify_log WHERE VERIFY_ID = ?", String.class, nameRule));

        // logIds and verifyIds are parallel comma lists. Both rows of the run share one LOG_ID and
        // are told apart by VERIFY_ID.
        RequestBuilder remove = post("/removeDnaVerifyLog.ajax").param("f", "DNA.0505").param("logIds", logId + "," + logId).param("verifyIds", nameRule + "," + amtRule);
        mvc.perform(remove).andExpect(content().string("删除成功"));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM dna_verify_log WHERE TABLE_ID = ?", Integer.class, t));
        mvc.perform(remove).andExpect(content().string("删除失败"));
    }

    @Test
    public void excelExportImportsBack() throws Exception {
        mvc.perform(post("/updateGjpzSelectFlag.ajax").param("f", "DNA.0506").param("isNew", "Y").param("tableId", t));
        // The export is taken after selecting the table's rules. The rules are then deleted, so
        // the import has to recreate them.
        byte[] rules = mvc.perform(get("/exportDnaVerifyConfigExcel.ajax").param("f", "DNA.0512")).andReturn().getResponse().getContentAsByteArray();
        jdbc.update("DELETE FROM dna_verify_config WHERE TABLE_ID = ?", t);
        JsonNode r = new ObjectMapper().readTree(mvc.perform(fileUpload("/importDnaVerifyConfigExcel.do").file(new MockMultipartFile("file", "r.xls", null, rules))
            .param("f", "DNA.0512")).andReturn().getResponse().getContentAsString());
        assertTrue(r.get("success").asBoolean());
        // The count SQL comes back verbatim, placeholder included.
        assertEquals("SELECT COUNT(*) FROM " + t + " WHERE AMT < 0 AND DT = '${YYYY-MM-DD}'",
            jdbc.queryForObject("SELECT COUNT_RULE FROM dna_verify_config WHERE VERIFY_ID = ?", String.class, amtRule));
        // a file that is no workbook is answered as a failure
        r = new ObjectMapper().readTree(mvc.perform(fileUpload("/importDnaVerifyConfigExcel.do")
            .file(new MockMultipartFile("file", "r.xls", null, "no excel".getBytes())).param("f", "DNA.0512")).andReturn().getResponse().getContentAsString());
        assertFalse(r.get("success").asBoolean());
    }

    @Test
    public void errorReportsListFailingRows() throws Exception {
        runHere();
        mvc.perform(post("/getDnaVerifyLog.ajax").param("f", "DNA.0504").param("start", "0").param("limit", "1"));// the page lists them: selected
        // Sets V1 to N on the AMT rule's log row so that the report leaves that rule out.
        mvc.perform(post("/updateSelectFlagdnaVerifyLog.ajax").param("f", "EAST2.6666").param("verifyId", amtRule).param("v1", "N")
            .param("logId", jdbc.queryForObject("SELECT LOG_ID FROM dna_verify_log WHERE VERIFY_ID = ?", String.class, amtRule)));
        HSSFWorkbook wb = xls(get("/dnaQueryData.do").param("f", "DNA.0513").param("f.table_name:eq", t));
        assertEquals("测试贷款表-校验信息统计", wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        assertEquals(2, wb.getNumberOfSheets());// the summary and the selected log's rule
        // Each rule's sheet is named by the column and rule type that end its verify id.
        HSSFSheet rows = wb.getSheet("NAME_NN");
        // getLastRowNum is zero-based, so 2 means a header row plus two failing rows.
        assertEquals(2, rows.getLastRowNum());
        // The first cell holds the failing row's ID, and a TreeSet sorts them because row order is
        // not fixed. The expected rows are 2 and 3, the rows with a null NAME on the run date.
        assertEquals("[2, 3]", new TreeSet<String>(Arrays.asList(rows.getRow(1).getCell(0).getStringCellValue(),
            rows.getRow(2).getCell(0).getStringCellValue())).toString());

        // The export by date and table still includes AMT_NEG although its log row has V1 set to
        // N. Its one row is row 2, the only negative AMT on the run date.
        wb = xls(get("/exportDnaQueryData.do").param("f", "DNA.export.0513").param("dataDate", "2024-01-31").param("tableIds", t).param("runTime", "1"));
        assertEquals(2, wb.getSheet("NAME_NN").getLastRowNum());
        assertEquals(1, wb.getSheet("AMT_NEG").getLastRowNum());
    }
}
