/*
 * Checks the regulatory-table pages for function codes DNA.0701 and DNA.0702 against rows that
 * rows() seeds under a per-class SS id. The seed is a bdm-layer table T with two fields, an
 * ods-layer table, two verify rules on T's CUST_TYPE, and a dictionary entry of type CT. tree()
 * asks getTableTree for the children of a node: root lists tables, and a table id lists its
 * fields. clean() deletes by SS after each test, so each test starts from the same seeded rows.
 */
package jes.regulatory;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import jes.WebTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** 监管表 (RegulatoryController f=DNA.0701, FromMsgController f=DNA.0702) */
public class RegulatoryTest extends WebTestBase {

    /**
     * Static, so the id is fixed once per class load. A nanoTime of 123456789012 gives RS56789012
     * and T_BDM_RS56789012, which keeps these rows apart from others in the shared tables.
     */
    private static final String SS = "RS" + System.nanoTime() % 100000000;
    private static final String T = "T_BDM_" + SS;

    @Before
    public void rows() {
        jdbc.update("INSERT INTO DNA_TABLE_INFO (TABLE_NAME, VERSION_ID, TABLE_DESCRIPTION, SS_ID, TABLE_LAYER) VALUES (?, '1.0', '贷款表', ?, 'bdm')", T, SS);
        // An ods-layer table under the same SS, which the DNA.0701 root tree must leave out.
        jdbc.update("INSERT INTO DNA_TABLE_INFO (TABLE_NAME, VERSION_ID, TABLE_DESCRIPTION, SS_ID, TABLE_LAYER) VALUES (?, '1.0', '源表', ?, 'ods')", "T_ODS_" + SS, SS);
        // CUST_TYPE carries a dictionary type, a source table, a minimum length and a fill
        // message. AMT below has none of these, so its tree values come back as JSON nulls.
        jdbc.update("INSERT INTO DNA_FIELD_INFO (FIELD_NAME, TABLE_NAME, VERSION_ID, FIELD_DESCRIPTION, DICT_ITEM, SS_ID, TABLE_FROM, MIN_LENGTH, FILL_MSG)"
                + " VALUES ('CUST_TYPE', ?, '1.0', '客户类型', 'CT', ?, 'T_ODS_LOAN', '2', '必填')", T, SS);
        jdbc.update("INSERT INTO DNA_FIELD_INFO (FIELD_NAME, TABLE_NAME, VERSION_ID, FIELD_DESCRIPTION, SS_ID) VALUES ('AMT', ?, '1.0', '金额', ?)", T, SS);
        // Two rules on CUST_TYPE, so the tree reports checkRelation 2 for it and queryRelation
        // returns two rows.
        for (String r : new String[] {"R1", "R2"}) {
            jdbc.update("INSERT INTO DIS_VERIFY_CONFIG (RULE_IMP_ID, RULE_ID, RULE_DES, SS_ID, TEMPLATE_ID, COL_ID) VALUES (?, ?, '非空', ?, ?, 'CUST_TYPE')", r, r, SS, T);
        }
        jdbc.update("INSERT INTO dna_data_dictionary (DICT_KEY, DICT_TYPE, DICT_VALUE, BUS_SS_ID) VALUES ('01', 'CT', '个人', ?)", SS);
    }

    @After
    public void clean() {
        jdbc.update("DELETE FROM DNA_TABLE_INFO WHERE SS_ID = ?", SS);
        jdbc.update("DELETE FROM DNA_FIELD_INFO WHERE SS_ID = ?", SS);
        jdbc.update("DELETE FROM DIS_VERIFY_CONFIG WHERE SS_ID = ?", SS);
        jdbc.update("DELETE FROM dna_data_dictionary WHERE BUS_SS_ID = ?", SS);
    }

    private JsonNode tree(String f, String node) throws Exception {
        return json(post("/getTableTree.ajax").param("f", f).param("node", node).param("ssId", SS));
    }

    @Test
    public void pagesOpen() throws Exception {
        mvc.perform(get("/dnafill.do").param("f", "DNA.0701").param("ssId", SS)).andExpect(model().attribute("jsContent", containsString("var ssId = '" + SS + "'")));
        mvc.perform(get("/dnaFrom.do").param("f", "DNA.0702").param("ssId", SS)).andExpect(model().attribute("jsContent", containsString("var ssId = '" + SS + "'")));
    }

    @Test
    public void treeOfBdmTablesAndTheirFields() throws Exception {
        JsonNode tables = tree("DNA.0701", "root");
        assertEquals(1, tables.size());
        assertEquals(T, tables.get(0).get("id").asText());
        JsonNode fields = tree("DNA.0701", T);
        assertEquals(2, fields.size());
        for (JsonNode f : fields) {
            boolean custType = f.get("name").asText().equals("CUST_TYPE");
            // checkRelation counts the rules on the field. Under DNA.0701, tableFrom drops the
            // T_ODS_ prefix, so T_ODS_LOAN becomes LOAN. Jackson's asText renders the null values
            // as the word null.
            assertEquals(custType ? "2" : "0", f.get("checkRelation").asText());
            assertEquals(custType ? "LOAN 2 必填" : "null null null", f.get("tableFrom").asText() + " " + f.get("minLength").asText() + " " + f.get("fillMsg").asText());
        }
    }

    @Test
    public void fromTreeShowsNamesWithoutPrefix() throws Exception {
        // Adds a second bdm table named just BDM. T's listed name must then be SS, which is T
        // without its T_BDM_ prefix.
        jdbc.update("INSERT INTO DNA_TABLE_INFO (TABLE_NAME, VERSION_ID, TABLE_DESCRIPTION, SS_ID, TABLE_LAYER) VALUES ('BDM', ?, '短名', ?, 'bdm')", SS, SS);
        JsonNode tables = tree("DNA.0702", "root");
        assertEquals(2, tables.size());
        // The order of the two tables is not fixed, so the test picks the node whose id is T.
        JsonNode loan = tables.get(tables.get(0).get("id").asText().equals(T) ? 0 : 1);
        assertEquals(SS, loan.get("name").asText());
        JsonNode fields = tree("DNA.0702", loan.get("id").asText());
        assertEquals(2, fields.size());
        JsonNode custType = fields.get(fields.get(0).get("name").asText().equals("CUST_TYPE") ? 0 : 1);
        // Under DNA.0702, tableFrom keeps the full source table name.
        assertEquals("T_ODS_LOAN 2 必填", custType.get("tableFrom").asText() + " " + custType.get("minLength").asText() + " " + custType.get("fillMsg").asText());
    }

    @Test
    public void dictAndRelationLookups() throws Exception {
        // Both function codes must serve the same dictionary and relation lookups from the seeded
        // rows.
        for (String f : new String[] {"DNA.0701", "DNA.0702"}) {
            JsonNode r = json(post("/queryDict.ajax").param("f", f).param("BUS_SS_ID", SS).param("DICT_TYPE", "CT"));
            assertEquals("个人", r.get("dict").get(0).get("DICT_VALUE").asText());
            r = json(post("/queryRelation.ajax").param("f", f).param("SS_ID", SS).param("TEMPLATE_ID", T).param("COL_ID", "CUST_TYPE"));
            assertEquals(2, r.get("relation").size());
        }
    }
}
