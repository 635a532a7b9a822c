/*
 * Covers the index definition function DNA.0201: index create, edit, move, flag and remove,
 * subject maintenance, Excel export and import, and calculation ways kept per period. The add
 * helper creates indexes under the subject "IXJ主题" and parentOf reads a parent back from
 * jes_index_info. Every index, subject and calculation way created here uses an IXJ prefix, which
 * clean clears before and after each test.
 */
package jes.index;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayOutputStream;

import jes.WebTestBase;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

/** 指标定义 (f=DNA.0201): 指标、主题、Excel、计算方式 */
public class IndexInfoTest extends WebTestBase {

    @Before
    @After
    public void clean() {
        jdbc.update("delete from jes_index_info where index_code like 'IXJ%'");
        jdbc.update("delete from jes_dictionary where dict_type = 'JES_INDEX_SUBJECT' and dict_key = 'IXJ_S'");
        jdbc.update("delete from dna_index_calc_ways where index_id like 'IXJ%'");
    }

    private ResultActions add(String code, String parent) throws Exception {
        // The function code carries the action name as a suffix, and every index is created under
        // the subject "IXJ主题".
        return call("/addIndexInfo.ajax", "DNA.0201.addIndexInfo", "indexCode", code, "parentCode", parent, "subjectType", "IXJ主题");
    }

    private String parentOf(String code) {
        return jdbc.queryForObject("select parent_code from jes_index_info where index_code = ?", String.class, code);
    }

    @Test
    public void definesEditsMovesAndRemovesIndexes() throws Exception {
        // An empty parentCode creates a top-level index and the answer is the string "true".
        add("IXJ_P", "").andExpect(jsonPath("$.success").value("true"));
        add("IXJ_A", "IXJ_P");
        add("IXJ_B", "IXJ_P");
        // A duplicate code answers isExitId and an unknown parent answers noPid, as the next line
        // shows.
        add("IXJ_A", "IXJ_P").andExpect(jsonPath("$.success").value("isExitId"));
        add("IXJ_C", "IXJ_NONE").andExpect(jsonPath("$.success").value("noPid"));
        // The subject tree has IXJ_P as first node with its two children IXJ_A and IXJ_B.
        call("/getTreeModel.ajax", "DNA.0201", "subjectType", "IXJ主题").andExpect(jsonPath("$[0].children.length()").value(2));
        // an index is not made its own parent
        call("/editDnaIndexInfo.ajax", "DNA.0201", "indexCode", "IXJ_B", "parentCode", "IXJ_B").andExpect(jsonPath("$.success").value("3"));
        assertEquals("IXJ_P", parentOf("IXJ_B"));
        // the moved index gets the new parent; making two indexes each other's parent is refused
        call("/changePid.ajax", "DNA.0201.changePid", "indexCode", "IXJ_B", "parentCode", "IXJ_A").andExpect(content().string("1"));
        assertEquals("IXJ_A", parentOf("IXJ_B"));
        // IXJ_B is now IXJ_A's child, so making IXJ_B the parent of IXJ_A would form a cycle and
        // is refused with "2".
        call("/changePid.ajax", "DNA.0201.changePid", "indexCode", "IXJ_A", "parentCode", "IXJ_B").andExpect(content().string("2"));
        call("/autoCalc.ajax", "DNA.0201.autoCalc", "indexCode", "IXJ_A", "autoCalc", "Y").andExpect(content().string("1"));
        // an index with children stays
        call("/removeDnaIndexInfo.ajax", "DNA.0201", "ids", "IXJ_A,IXJ_B");
        // IXJ_B is removed but IXJ_A stays even though its only child was in the same removal
        // list, so the children check is made against the rows present before removal.
        assertEquals("[IXJ_A, IXJ_P]", jdbc.queryForList("select index_code from jes_index_info where index_code like 'IXJ%' order by 1", String.class).toString());
    }

    @Test
    public void subjectWithIndexesIsNotDeleted() throws Exception {
        // The subject's dictValue is the same text the indexes use as subjectType, which is what
        // ties IXJ_P to it below.
        call("/addThemeKeyValue.ajax", "DNA.0201.addThemeKeyValue", "dictKey", "IXJ_S", "dictValue", "IXJ主题").andExpect(jsonPath("$.success").value(true));
        call("/isDuplKey.ajax", "DNA.0201.isDuplKey", "dictKey", "IXJ_S").andExpect(content().string("true"));
        add("IXJ_P", "");
        // Deletion is refused while IXJ_P still uses the subject and succeeds once that index row
        // is gone.
        call("/deleteThemeKeyValue.ajax", "DNA.0201.deleteThemeKeyValue", "dictKey", "IXJ_S").andExpect(jsonPath("$.success").value(false));
        jdbc.update("delete from jes_index_info where index_code = 'IXJ_P'");
        call("/deleteThemeKeyValue.ajax", "DNA.0201.deleteThemeKeyValue", "dictKey", "IXJ_S").andExpect(jsonPath("$.success").value(true));
    }

    @Test
    public void exportsAndImportsExcel() throws Exception {
        add("IXJ_P", "");
        add("IXJ_A", "IXJ_P");
        byte[] xls = mvc.perform(get("/exportDnaIndexInfoExcel.ajax").param("f", "DNA.0201")).andReturn().getResponse().getContentAsByteArray();
        // ISO-8859-1 maps each byte to one character, so the ASCII code can be found in the binary
        // workbook.
        assertEquals(true, new String(xls, "ISO-8859-1").contains("IXJ_A"));
        // One header row and two data rows: IXJ_A is an existing index to rename to a2, IXJ_N a
        // new one under IXJ_P.
        String[][] rows = {{"对象", "指标编号", "指标名称", "上级指标编号"}, {"", "IXJ_A", "a2", "IXJ_P"}, {"", "IXJ_N", "n", "IXJ_P"}};
        HSSFWorkbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet();
        // a blank row between the two is skipped
        for (int i = 0; i < rows.length; i++) {
            // Rows are written at 0, 1 and 3, leaving row 2 empty; the import must skip it and
            // still report 2 records.
            Row row = sheet.createRow(i < 2 ? i : i + 1);
            for (int j = 0; j < 4; j++) row.createCell(j).setCellValue(rows[i][j]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        mvc.perform(fileUpload("/importDnaIndexInfoExcel.do").file(new MockMultipartFile("filePath", "i.xls", null, out.toByteArray()))
                .param("f", "DNA.0201")).andExpect(content().string(containsString("成功导入2条记录")));
        assertEquals("a2", jdbc.queryForObject("select index_name from jes_index_info where index_code = 'IXJ_A'", String.class));
        assertEquals("IXJ_P", parentOf("IXJ_N"));
    }

    @Test
    public void keepsCalculationWaysPerPeriod() throws Exception {
        String url = "/addOrUpdateIndexCalcWays.ajax";
        // The first way covers January to June; the second, from March to December, overlaps it
        // and is rejected with a message about existing calculation periods.
        call(url, "DNA.0201", "indexId", "IXJ_A", "startTime", "2024-01-01", "endTime", "2024-06-30", "calcType", "SQL", "calcDefine", "SELECT 1")
                .andExpect(content().string("计算方式保存成功"));
        call(url, "DNA.0201", "indexId", "IXJ_A", "startTime", "2024-03-01", "endTime", "2024-12-31", "calcType", "JAVA")
                .andExpect(content().string(containsString("不能存在已有计算方式的时间段内")));
        call("/selectCalcWays.ajax", "DNA.0201", "f.INDEX_ID:eq", "IXJ_A").andExpect(jsonPath("$[0].calcDefine").value("SELECT 1"));
        // A calculation way is identified by index id plus start time.
        call("/deleteIndexCalcWays.ajax", "DNA.0201", "indexId", "IXJ_A", "startTime", "2024-01-01").andExpect(content().string("删除成功"));
    }
}
