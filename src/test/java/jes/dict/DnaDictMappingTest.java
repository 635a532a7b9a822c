/*
 * Tests the dictionary mapping requests, which link a business dictionary entry
 * (dna_data_dictionary, type BT under system BS) to an entry of a JS1 dictionary (jes_dictionary,
 * type JT). rows() seeds each side with a type row and two entries. map() posts one mapping
 * through addOrUpdateDictMapping, and mapped() reads the target key stored for a business key.
 * clean() removes both dictionaries' rows and every mapping of BS. The Excel test exports the
 * mappings, edits the workbook in memory with POI and imports it again.
 */
package jes.dict;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jes.WebTestBase;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

import com.fasterxml.jackson.databind.JsonNode;

/** 字典映射设置 (f=DNA.0104) */
public class DnaDictMappingTest extends WebTestBase {

    /**
     * The suffix has at most eight digits, and JT, BT and BS share it, so one run's rows can be
     * told apart.
     */
    private static final String N = String.valueOf(System.nanoTime() % 100000000);
    private static final String JT = "JT_" + N, BT = "BT_" + N, BS = "BS_" + N;

    @Before
    public void rows() {
        jdbc.update("INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, SS_ID) VALUES ('DICTIONARY_KEY', ?, '总行类型', 'JS1')", JT);
        jdbc.update("INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, SS_ID) VALUES (?, '01', '是', 'JS1')", JT);
        jdbc.update("INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, SS_ID) VALUES (?, '02', '否', 'JS1')", JT);
        jdbc.update("INSERT INTO dna_data_dictionary (DICT_KEY, DICT_TYPE, DICT_VALUE, BUS_SS_ID) VALUES (?, 'DICTIONARY_KEY', '业务类型', ?)", BT, BS);
        jdbc.update("INSERT INTO dna_data_dictionary (DICT_KEY, DICT_TYPE, DICT_VALUE, BUS_SS_ID) VALUES ('Y', ?, '是', ?)", BT, BS);
        jdbc.update("INSERT INTO dna_data_dictionary (DICT_KEY, DICT_TYPE, DICT_VALUE, BUS_SS_ID) VALUES ('N', ?, '否', ?)", BT, BS);
    }

    @After
    public void clean() {
        jdbc.update("DELETE FROM jes_dictionary WHERE DICT_TYPE = ? OR DICT_KEY = ?", JT, JT);
        jdbc.update("DELETE FROM dna_data_dictionary WHERE DICT_TYPE = ? OR DICT_KEY = ?", BT, BT);
        // Deleting by system BS removes every mapping made by map() or by the import.
        jdbc.update("DELETE FROM dna_dict_mapping WHERE BUS_SS_ID = ?", BS);
    }

    private JsonNode map(String busKey, String ssKey) throws Exception {
        return json(post("/addOrUpdateDictMapping.ajax").param("f", "DNA.0104.addOrUpdateDictMapping").param("busSsId", BS)
            .param("busDictType", BT).param("busDictKey", busKey).param("ssId", "JS1").param("ssDictType", JT).param("ssDictKey", ssKey));
    }

    private String mapped(String busKey) {
        // queryForObject needs exactly one mapping for the key; none or two would make it throw.
        return jdbc.queryForObject("SELECT SS_DICT_KEY FROM dna_dict_mapping WHERE BUS_SS_ID = ? AND BUS_DICT_KEY = ?", String.class, BS, busKey);
    }

    @Test
    public void pageOpens() throws Exception {
        mvc.perform(get("/dnaDictMapping.do").param("f", "DNA.0104"))
            .andExpect(model().attribute("content", containsString("\"key\":\"" + BT + "\"")));
    }

    @Test
    public void listShowsMappedType() throws Exception {
        map("Y", "01");
        // The filter is on the target type JT, so only this test's single mapping is counted.
        JsonNode r = json(post("/listDictMapping.ajax").param("f", "DNA.0104").param("start", "0").param("limit", "10").param("f.SS_DICT_TYPE:eq", JT));
        assertEquals(1, r.get("count").asInt());
        assertEquals(BT, r.get("list").get(0).get("busDictType").asText());
        assertEquals(BS, r.get("list").get(0).get("busSsId").asText());
    }

    @Test
    public void lookups() throws Exception {
        map("N", "02");
        // get(1) is the second JT entry returned, key 02.
        assertEquals("否", json(get("/getDictionaryByType.ajax").param("f", "DNA.0104.getDictionaryByType").param("ssId", "JS1")
            .param("dictType", JT)).get(1).get("dictValue").asText());
        // Business entries carry their mapped target key as jesDictKey: N comes first and maps to
        // 02, out of the 2 entries of type BT.
        JsonNode bus = json(get("/getDataDictionaryByType.ajax").param("f", "DNA.0104.getDataDictionaryByType").param("ssId", BS).param("dictType", BT));
        assertEquals("N", bus.get(0).get("dictKey").asText());
        assertEquals("02", bus.get(0).get("jesDictKey").asText());
        assertEquals(2, bus.size());
    }

    @Test
    public void addThenUpdate() throws Exception {
        assertTrue(map("Y", "01").get("success").asBoolean());
        // A second mapping for Y replaces the target key instead of adding a row; otherwise
        // mapped() would find two rows.
        assertTrue(map("Y", "02").get("success").asBoolean());
        assertEquals("02", mapped("Y"));
    }

    @Test
    public void deleteTypeMapping() throws Exception {
        map("Y", "01");
        map("N", "02");
        // The answer is the number of mappings deleted for type BT, here 2.
        mvc.perform(post("/deleteDictMapping.ajax").param("f", "DNA.0104.deleteDictMapping").param("busDictType", BT).param("busSsId", BS))
            .andExpect(content().string("2"));
    }

    @Test
    public void exportedFileImportsBack() throws Exception {
        map("Y", "01");
        map("N", "02");
        byte[] xls = mvc.perform(get("/exportExcel.ajax").param("f", "DNA.0104.exportExcel")).andReturn().getResponse().getContentAsByteArray();
        // keep the header and this test's rows; the others' rows are left as blank rows
        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(xls));
        HSSFSheet sheet = wb.getSheetAt(0);
        // Goes down from the last row and stops before row 0, so the header is never tested.
        // Column 0 holds the business system id.
        for (int i = sheet.getLastRowNum(); i > 0; i--) {
            if (!BS.equals(sheet.getRow(i).getCell(0).getStringCellValue())) {
                sheet.removeRow(sheet.getRow(i));
            }
        }
        // N once more, and a key typed as the number 12: N is inserted once, 12 is read as "12"
        String[] cells = {BS, BT, "N", "否", "JS1", JT, "02"};
        // New rows go after the highest row still present.
        int n = sheet.getLastRowNum();
        HSSFRow again = sheet.createRow(n + 1), number = sheet.createRow(n + 2);
        for (int c = 0; c < cells.length; c++) {
            again.createCell(c).setCellValue(cells[c]);
            number.createCell(c).setCellValue(cells[c]);
        }
        // Column 2 is the business key, and the row is otherwise a copy of the N row, so the
        // import maps 12 to 02.
        number.getCell(2).setCellValue(12);
        // Creates a row without cells and leaves the row number before it unused.
        sheet.createRow(sheet.getLastRowNum() + 2);
        // rows whose content was cleared: cells A-C empty, and only an empty cell B
        HSSFRow cleared = sheet.createRow(sheet.getLastRowNum() + 1);
        for (int c = 0; c < 3; c++) {
            cleared.createCell(c).setCellValue("");
        }
        sheet.createRow(sheet.getLastRowNum() + 1).createCell(1).setCellValue("");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        // Before the import, Y points at x and N is deleted, so the asserts show that the import
        // overwrote Y and inserted N again.
        jdbc.update("UPDATE dna_dict_mapping SET SS_DICT_KEY = 'x' WHERE BUS_SS_ID = ?", BS);
        jdbc.update("DELETE FROM dna_dict_mapping WHERE BUS_SS_ID = ? AND BUS_DICT_KEY = 'N'", BS);
        assertTrue(json(fileUpload("/importExcel.do").file(new MockMultipartFile("filePath", "m.xls", null, out.toByteArray()))
            .param("f", "DNA.0104.importExcel")).get("success").asBoolean());
        assertEquals("01", mapped("Y"));
        assertEquals("02", mapped("N"));
        assertEquals("02", mapped("12"));
        // Neither the blank rows nor the cleared rows produce a mapping with an empty key.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM dna_dict_mapping WHERE BUS_DICT_KEY = ''", Integer.class));
    }

    @Test
    public void importRefusesOtherFiles() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HSSFWorkbook wb = new HSSFWorkbook();
        // A one-sheet workbook whose only cell is unrelated text, which is not the export's
        // layout.
        wb.createSheet().createRow(0).createCell(0).setCellValue("别的表");
        wb.write(out);
        JsonNode r = json(fileUpload("/importExcel.do").file(new MockMultipartFile("filePath", "m.xls", null, out.toByteArray()))
            .param("f", "DNA.0104.importExcel"));
        assertEquals("导入数据不是字典映射相关数据！", r.get("msg").asText());
    }
}
