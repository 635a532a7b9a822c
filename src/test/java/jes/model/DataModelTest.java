/*
 * Drives the data model pages under page code DNA.0301 with a mock session whose login carries
 * version 0.3. rows first runs clean, then seeds versions 0.3 and 0.4 of data source mt_test.
 * Table bdm_mt_a is in both versions, with a NAME field of length 50 in 0.3 and 80 in 0.4.
 * bdm_mt_b is only in 0.3, with status 1 and no description. Tests browse tables, maintain table
 * and field rows, compare the versions, export to Excel and read the query pages, and clean
 * removes both versions' rows and the MT_DICT entries.
 */
package jes.model;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import jes.WebTestBase;
import jes.pub.runtime.LoginManager;

/** Data model pages (f=DNA.0301) on versions 0.3 and 0.4 of table bdm_mt_a, whose NAME column changes. */
public class DataModelTest extends WebTestBase {

    private static final String F = "DNA.0301";

    /**
     * Shared by every request of a test, so the login stored in it during rows reaches each page.
     */
    private final MockHttpSession session = new MockHttpSession();

    @Before
    public void rows() {
        // Clearing first keeps rows left by an aborted earlier run from adding to the counts
        // checked below.
        clean();
        // Rebuilds mvc so every request defaults to a POST carrying this session, replacing the
        // client from the base class.
        mvc = MockMvcBuilders.webAppContextSetup(wac).defaultRequest(post("/").session(session)).build();
        LoginManager.Login login = new LoginManager.Login();
        // Pages called without a versionId, such as the query page, then work on version 0.3.
        login.setAttribute("dna_dataModel_versionId", "0.3");
        session.setAttribute(LoginManager.class.getName(), login);
        // version_id is written unquoted here but quoted in the other tables, and clean deletes
        // each table in the matching form.
        jdbc.update("insert into dna_table_version (version_id, datasource) values (0.3, 'mt_test'), (0.4, 'mt_test')");
        jdbc.update("insert into dna_table_info (table_name, version_id, table_description, status) values"
                + " ('bdm_mt_a', '0.3', '模型测试', '0'), ('bdm_mt_b', '0.3', null, '1'), ('bdm_mt_a', '0.4', '模型测试', '0')");
        // ID is the key and not nullable; NAME differs between the versions only in max_length,
        // which is the single difference the compare test finds.
        jdbc.update("insert into dna_field_info (field_name, table_name, version_id, field_description, field_type, max_length,"
                + " max_digit, field_key, field_isnull, ordinal_position) values"
                + " ('ID', 'bdm_mt_a', '0.3', '编号', 'VARCHAR2', '20', '0', 'Y', 'N', '1'),"
                + " ('NAME', 'bdm_mt_a', '0.3', '名称', 'VARCHAR2', '50', '0', 'N', 'Y', '2'),"
                + " ('ID', 'bdm_mt_a', '0.4', '编号', 'VARCHAR2', '20', '0', 'Y', 'N', '1'),"
                + " ('NAME', 'bdm_mt_a', '0.4', '名称', 'VARCHAR2', '80', '0', 'N', 'Y', '2')");
    }

    @After
    public void clean() {
        jdbc.update("delete from dna_table_info where version_id in ('0.3', '0.4')");
        jdbc.update("delete from dna_field_info where version_id in ('0.3', '0.4')");
        jdbc.update("delete from dna_table_version where version_id in (0.3, 0.4)");
        jdbc.update("delete from dna_data_dictionary where DICT_TYPE = 'MT_DICT'");
    }

    @Test
    public void browsesAVersionsTables() throws Exception {
        call("/dataModelTableManager.do", F).andExpect(model().attribute("content", containsString("dmField.load")));
        // bdm_mt_b has no description: the tree filter must still take it, whatever the case of the query.
        String tree = text(request("/getTableTree.ajax", F, "f.I.VERSION_ID:eq", "0.3", "f.I.TABLE_NAME:like", "MT_"));
        assertTrue(tree, tree.contains("模型测试[bdm_mt_a]") && tree.contains("\"bdm_mt_b\""));
        // Two tables match but limit is 1: total reports 2 while datas holds one row.
        call("/getTableInfoList.ajax", F, "start", "0", "limit", "1", "versionId", "0.3", "f.I.table_name:like", "bdm_mt_")
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.datas.length()").value(1));
        assertTrue(text(request("/getTableInfo.ajax", F, "tableName", "bdm_mt_a", "versionId", "0.3")).contains("模型测试"));
    }

    @Test
    public void addsEditsAndDeletesATable() throws Exception {
        // msg y means the name is free; it turns to n once the update creates the row, and back to
        // y after the delete.
        call("/existsTableInfo.ajax", F, "tableName", "bdm_mt_c", "versionId", "0.3").andExpect(jsonPath("$.msg").value("y"));
        call("/updateTableInfo.ajax", F, "tableName", "bdm_mt_c", "versionId", "0.3", "tableDescription", "新");
        call("/existsTableInfo.ajax", F, "tableName", "bdm_mt_c", "versionId", "0.3").andExpect(jsonPath("$.msg").value("n"));
        // A second update on the same key edits the row; the check reads description and status
        // joined, and admin recorded in oper_content.
        call("/updateTableInfo.ajax", F, "tableName", "bdm_mt_c", "versionId", "0.3", "tableDescription", "改", "status", "0");
        assertEquals("改0", jdbc.queryForObject("select table_description || status from dna_table_info"
                + " where table_name = 'bdm_mt_c' and version_id = '0.3' and oper_content like '%admin%'", String.class));
        call("/deleteTableInfo.ajax", F, "tableName", "bdm_mt_c", "versionId", "0.3");
        call("/existsTableInfo.ajax", F, "tableName", "bdm_mt_c", "versionId", "0.3").andExpect(jsonPath("$.msg").value("y"));
    }

    @Test
    public void maintainsFields() throws Exception {
        // The field returned for AMT carries handworkFlag Y, which the listing below keeps.
        assertTrue(text(request("/addDnaFieldInfo.ajax", F, "fieldName", "AMT")).contains("\"handworkFlag\":\"Y\""));
        call("/updateDnaFieldInfo.ajax", F, "fieldName", "AMT", "tableName", "bdm_mt_a", "versionId", "0.3", "fieldType", "NUMBER",
                "maxLength", "10", "maxDigit", "2", "ordinalPosition", "3");
        // The batch update by field name and version changes length and digits, so the type reads
        // NUMBER(12,3) instead of the NUMBER(10,2) set just before.
        call("/batchUpdateFieldInfo.ajax", F, "fieldName", "AMT", "versionId", "0.3", "maxLength", "12", "maxDigit", "3");
        // There are now three fields, with AMT third because of its ordinal position 3.
        call("/getFieldByParam.ajax", F, "tableName", "bdm_mt_a", "versionId", "0.3")
                .andExpect(jsonPath("$.total").value(3)).andExpect(jsonPath("$.datas[2].fieldTypeAll").value("NUMBER(12,3)"))
                .andExpect(jsonPath("$.datas[2].handworkFlag").value("Y"));
        call("/getFieldInfoList.ajax", F, "start", "0", "limit", "10", "f.I.version_id:eq", "0.3", "f.I.field_name:eq", "AMT")
                .andExpect(jsonPath("$.total").value(1));
        call("/deleteFieldInfo.ajax", F, "fieldName", "AMT", "tableName", "bdm_mt_a", "versionId", "0.3");
        call("/getFieldByParam.ajax", F, "tableName", "bdm_mt_a", "versionId", "0.3").andExpect(jsonPath("$.total").value(2));
    }

    @Test
    public void comparesTwoVersionsAndDownloadsTheDifference() throws Exception {
        call("/getVersionList.ajax", F, "start", "0", "limit", "10", "f.I.DATASOURCE:eq", "mt_test").andExpect(jsonPath("$.total").value(2));
        // NAME's row shows fileTypeAll1 as VARCHAR2(50) and fileTypeAll2 as VARCHAR2(80), and is
        // marked red.
        call("/compareVersionInfo.ajax", F, "versionId1", "0.4", "versionId2", "0.3", "tableName", "bdm_mt_a")
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.datas[?(@.fieldName=='NAME')].fileTypeAll1").value(hasItem("VARCHAR2(50)")))
                .andExpect(jsonPath("$.datas[?(@.fieldName=='NAME')].fileTypeAll2").value(hasItem("VARCHAR2(80)")))
                .andExpect(jsonPath("$.datas[?(@.fieldName=='NAME')].color").value(hasItem("red")));
        // The expected report names version 0.4 before 0.3 and gives NAME's lengths as 80 and 50,
        // with each line ending in CRLF.
        String diff = text(request("/downloadFile.ajax", F, "versionId1", "0.3", "versionId2", "0.4", "tableName", "bdm_mt_a"));
        assertEquals("表[bdm_mt_a]版本0.4和版本0.3的对比结果:\r\nNAME字段有差异:整数部分位数有差异,版本0.4为[80],版本0.3为[50];\r\n\r\n", diff);
    }

    @Test
    public void exportsTheModelToExcel() throws Exception {
        // Exporting version 0.4 yields an xls workbook whose first sheet is named from a running
        // number, the description and the table name.
        byte[] xls = call("/dataModelExport.do", F, "f.I.version_id:eq", "0.4").andReturn().getResponse().getContentAsByteArray();
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
        assertEquals("(1)模型测试bdm_mt_a", sheet.getSheetName());
        // Row 2 holds the NAME field, with its name in column 2 and its full type, carrying the
        // 0.4 length, in column 4.
        assertEquals("NAME", sheet.getRow(2).getCell(2).getStringCellValue());
        assertEquals("VARCHAR2(80)", sheet.getRow(2).getCell(4).getStringCellValue());
    }

    @Test
    public void queryPageListsTheLoginVersionsTables() throws Exception {
        // With no version parameter, the page lists the tables of the login's version 0.3.
        call("/dataModelQuery.do", F, "tableLayer", "").andExpect(model().attribute("content", containsString("key: 'bdm_mt_a'")));
        assertTrue(text(request("/getBusTableName.ajax", F, "busSsId", "")).contains("[bdm_mt_a]模型测试"));
        assertTrue(text(request("/getBusFieldName.ajax", F, "busTableName", "bdm_mt_a")).contains("[NAME]名称"));
        // An empty dictItem gives an empty JSON array; once an MT_DICT row is inserted, that type
        // returns its value.
        assertEquals("[]", text(request("/getDictionaryByTypeId.ajax", F, "dictItem", "")));
        jdbc.update("insert into dna_data_dictionary (DICT_KEY, DICT_TYPE, DICT_VALUE) values ('01', 'MT_DICT', '是')");
        call("/getDictionaryByTypeId.ajax", F, "dictItem", "MT_DICT").andExpect(jsonPath("$[0].dictValue").value("是"));
    }

    @Test
    public void templateTablePageListsStatusZeroTables() throws Exception {
        call("/dataModelTmpTable.do", F).andExpect(model().attribute("content", containsString("getTmpTableInfoList.ajax")));
        assertTrue(text(request("/getDataModelTmpTable.do", F)).contains("tmpLoad()"));
        // In version 0.3 only bdm_mt_a has status 0, so total is 1.
        call("/getTmpTableInfoList.ajax", F, "start", "0", "limit", "10", "versionId", "0.3")
                .andExpect(jsonPath("$.total").value(1));
    }
}
