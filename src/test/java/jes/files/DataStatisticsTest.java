/*
 * Checks the statistics page for one system ss. The test seeds two tables and four fields with
 * jdbc and matches the counts written into the page's jsContent. clean() removes the field and
 * table rows of ss after each test.
 */
package jes.files;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import jes.WebTestBase;

import org.junit.After;
import org.junit.Test;

/** 数据统计 (f=DNA.9527) */
public class DataStatisticsTest extends WebTestBase {

    /**
     * A suffix of at most eight digits, new for each test instance, keeps this system's rows
     * separate.
     */
    private final String ss = "ZS" + System.nanoTime() % 100000000;

    @After
    public void clean() {
        jdbc.update("DELETE FROM dna_field_info WHERE SS_ID = ?", ss);
        jdbc.update("DELETE FROM dna_table_info WHERE SS_ID = ?", ss);
    }

    private void field(String name, String type, String isNull, String handwork, String ability, String dict, String busUser) {
        jdbc.update("INSERT INTO dna_field_info (FIELD_NAME, TABLE_NAME, VERSION_ID, SS_ID, FIELD_TYPE, FIELD_ISNULL, HANDWORK_FLAG, SUPPLY_ABILITY, DICT_ITEM, BUS_USER)"
                + " VALUES (?, 'T1', '1.0', ?, ?, ?, ?, ?, ?, ?)", name, ss, type, isNull, handwork, ability, dict, busUser);
    }

    @Test
    public void pageShowsCountsOfTheSystem() throws Exception {
        jdbc.update("INSERT INTO dna_table_info (TABLE_NAME, VERSION_ID, SS_ID) VALUES ('T1', '1.0', ?), ('T2', '1.0', ?)", ss, ss);
        // Supply abilities are A, A, B and A, giving A 3 and B 1. Two fields have a dictionary
        // item and two do not. The types are two VARCHAR2, one NUMBER and one DATE.
        field("F1", "VARCHAR2", "N", "Y", "A", "D1", "a");
        field("F2", "VARCHAR2", "Y", null, "A", null, "a,b");
        field("F3", "NUMBER", "N", "Y", "B", "D2", "b,o'neil");
        field("F4", "DATE", null, null, "A", null, null);
        // For bus users, F4's null counts under 无, a appears in F1 and F2, b in F2 and F3, and
        // o'neil only in F3. The comma before ] is part of the matched text.
        mvc.perform(get("/dataStatistics.do").param("f", "DNA.9527").param("ssId", ss))
            .andExpect(model().attribute("jsContent", allOf(
                containsString("tableCount: '2', fieldCount: '4', handWorkFieldCount: '2', fieldIsNullCount: '2'"),
                containsString("{name: 'A', value: 3}"), containsString("{name: 'B', value: 1}"),
                containsString("{name: '字典项', value: 2},{name: '非字典项', value: 2}"),
                containsString("{name: 'NUMBER', value: 1}"), containsString("{name: 'VARCHAR2', value: 2}"),
                // a user listed alone and in a comma-separated list gets both counts; names are written escaped
                containsString("busUsers = [{name: '无', value: 1},{name: 'a', value: 2},{name: 'b', value: 2},{name: 'o\\'neil', value: 1},]"))));
    }
}
