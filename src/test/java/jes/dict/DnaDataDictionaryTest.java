/*
 * Tests the data dictionary maintenance requests on one dictionary type T under system QS1. rows()
 * registers T as a DICTIONARY_KEY row and adds entries A, B and C before each test, and clean()
 * removes them afterwards. Requests go through MockMvc, and results are read back from
 * dna_data_dictionary with jdbc; count() gives the number of entries of type T.
 */
package jes.dict;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import jes.WebTestBase;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.RequestBuilder;

/** 数据字典维护 (f=DNA.0105) */
public class DnaDataDictionaryTest extends WebTestBase {

    /**
     * Static, so one type name serves every test of the class, while its rows are created again
     * for each test.
     */
    private static final String T = "TQ_" + System.nanoTime() % 100000000;

    @Before
    public void rows() {
        jdbc.update("INSERT INTO dna_data_dictionary (DICT_KEY, DICT_TYPE, DICT_VALUE, BUS_SS_ID) VALUES (?, 'DICTIONARY_KEY', '测试类型', 'QS1')", T);
        for (String k : new String[] {"A", "B", "C"}) {
            jdbc.update("INSERT INTO dna_data_dictionary (DICT_KEY, DICT_TYPE, DICT_VALUE, BUS_SS_ID) VALUES (?, ?, ?, 'QS1')", k, T, "值" + k);
        }
    }

    @After
    public void clean() {
        // DICT_TYPE = T matches the entries, and DICT_KEY = T matches the type's own registration
        // row.
        jdbc.update("DELETE FROM dna_data_dictionary WHERE DICT_TYPE = ? OR DICT_KEY = ?", T, T);
    }

    private String entry(String key, String value) {
        return "{\"busSsId\":\"QS1\",\"dictType\":\"" + T + "\",\"dictKey\":\"" + key + "\",\"dictValue\":\"" + value + "\",\"oldKey\":\"__new__\"}";
    }

    @Test
    public void pageOpens() throws Exception {
        mvc.perform(get("/dnaDataDictionary.do").param("f", "DNA.0105"))
            .andExpect(model().attribute("content", containsString("\"key\":\"" + T + "\"")));
    }

    @Test
    public void listPagesOneType() throws Exception {
        // start is an offset: with 3 entries, start 2 and limit 2 leave one row, while count still
        // reports all 3 that match the filter.
        JsonNode r = json(post("/getDataDictionary.ajax").param("f", "DNA.0105.getDataDictionary").param("start", "2").param("limit", "2")
                .param("f.DICT_TYPE:eq", T));
        assertEquals(3, r.get("count").asInt());
        assertEquals(1, r.get("list").size());
    }

    @Test
    public void typeListOfSystem() throws Exception {
        mvc.perform(post("/dnaDataDictionaryTypeList.ajax").param("f", "DNA.0105.dnaDataDictionaryTypeList").param("f.BUS_SS_ID:eq", "QS1"))
            .andExpect(content().string(containsString("\"dictKey\":\"" + T + "\"")));
    }

    @Test
    public void addListSkipsExistingKeys() throws Exception {
        mvc.perform(post("/addDataDictionary.ajax").param("f", "DNA.0105.addDataDictionary").contentType(MediaType.APPLICATION_JSON)
                .content("[" + entry("D", "丁") + "," + entry("E", "戊") + "]"))
            .andExpect(content().string("success"));
        // A and B already exist, so they are skipped and returned as A,B in request order. F is
        // still inserted and A keeps its value 值A, giving 3 + D + E + F = 6.
        mvc.perform(post("/addDataDictionary.ajax").param("f", "DNA.0105.addDataDictionary").contentType(MediaType.APPLICATION_JSON)
                .content("[" + entry("A", "新") + "," + entry("F", "己") + "," + entry("B", "新") + "]"))
            .andExpect(content().string("A,B"));
        assertEquals(6, count());
        assertEquals("值A", jdbc.queryForObject("SELECT DICT_VALUE FROM dna_data_dictionary WHERE DICT_TYPE = ? AND DICT_KEY = 'A'", String.class, T));
    }

    @Test
    public void update() throws Exception {
        assertTrue(json(post("/updateDataDictionary.ajax").param("f", "DNA.0105.updateDataDictionary").param("dictType", T).param("dictKey", "A")
                .param("dictValue", "改").param("busSsId", "QS1")).get("success").asBoolean());
        assertEquals("改", jdbc.queryForObject("SELECT DICT_VALUE FROM dna_data_dictionary WHERE DICT_TYPE = ? AND DICT_KEY = 'A'", String.class, T));
    }

    @Test
    public void delete() throws Exception {
        // The same request is sent twice: the first removes C, and the second finds nothing and
        // reports failure, leaving A and B.
        RequestBuilder delete = post("/deleteDataDictionary.ajax").param("f", "DNA.0105.deleteDataDictionary").param("dictType", T).param("dictKey", "C");
        assertTrue(json(delete).get("success").asBoolean());
        assertFalse(json(delete).get("success").asBoolean());
        assertEquals(2, count());
    }

    private int count() {
        return jdbc.queryForObject("SELECT COUNT(*) FROM dna_data_dictionary WHERE DICT_TYPE = ?", Integer.class, T);
    }
}
