/*
 * Tests the maintenance requests for rows of dna_verify_define. Each row has a key built from
 * prefix K, a display value and an SQL template. rows() seeds K1 to K3 before each test. clean()
 * deletes every define row and every dna_verify_config row whose key starts with K, so rows added
 * during a test, such as K4, go as well.
 */
package jes.dict;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import jes.WebTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.RequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;

/** 校验公式类型维护 (dna_verify_define) */
public class DnaVerifyDefineTest extends WebTestBase {

    /**
     * One LIKE pattern on K% finds every key built from it, K1 through K4.
     */
    private static final String K = "VD" + System.nanoTime() % 100000000;

    @Before
    public void rows() {
        for (int i = 1; i <= 3; i++) {
            jdbc.update("INSERT INTO dna_verify_define (INFO_TYPE, INFO_KEY, INFO_VALUE, SQL_TEMPLATE) VALUES ('VERIFY_DEFINE', ?, ?, ?)",
                K + i, "类型" + i, "select count(*) from t" + i);
        }
    }

    @After
    public void clean() {
        jdbc.update("DELETE FROM dna_verify_define WHERE INFO_KEY LIKE ?", K + "%");
        jdbc.update("DELETE FROM dna_verify_config WHERE RULE_TYPE LIKE ?", K + "%");
    }

    @Test
    public void pageOpens() throws Exception {
        mvc.perform(get("/dnaDevInfo.do").param("f", "DNA.0601"))
            .andExpect(model().attribute("content", containsString("\"key\":\"" + K + "2\",\"value\":\"类型2\"")));
    }

    @Test
    public void listFiltersAndPages() throws Exception {
        // Both filters select K3 alone, so total is 1 and the first row's template is t3's.
        JsonNode r = json(post("/getdnaVerifyDefine.ajax").param("f", "DNA.0602").param("start", "0").param("limit", "5")
            .param("f.INFO_VALUE:eq", "类型3").param("f.INFO_KEY:eq", K + "3"));
        assertEquals(1, r.get("total").asInt());
        assertEquals("select count(*) from t3", r.get("verifyDefineList").get(0).get("sqlTemplate").asText());
    }

    @Test
    public void addRefusesDuplicate() throws Exception {
        RequestBuilder add = post("/addVerifyDefine.ajax").param("f", "DNA.0603").param("infoKey", K + "4").param("infoValue", "新类型")
            .param("sqlTemplate", "select 1 from dual");
        assertTrue(json(add).get("success").asBoolean());
        // The repeated request fails on the existing key, and only one K4 row remains.
        assertEquals("数据的主键重复", json(add).get("msg").asText());
        assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM dna_verify_define WHERE INFO_KEY = ?", Integer.class, K + "4"));
    }

    @Test
    public void update() throws Exception {
        assertTrue(json(post("/updateVerifyDefine.ajax").param("f", "DNA.0605").param("infoKey", K + "1").param("infoValue", "改名")
            .param("sqlTemplate", "select 2 from dual")).get("success").asBoolean());
        assertEquals("改名", jdbc.queryForObject("SELECT INFO_VALUE FROM dna_verify_define WHERE INFO_KEY = ?", String.class, K + "1"));
    }

    @Test
    public void deleteRefusedWhileRulesUseIt() throws Exception {
        // A config row whose RULE_TYPE is K2 marks that type as in use and blocks its deletion.
        jdbc.update("INSERT INTO dna_verify_config (VERIFY_ID, RULE_TYPE) VALUES (?, ?)", K, K + "2");
        RequestBuilder remove = post("/removeVerifyDefine.ajax").param("f", "DNA.0604").param("infoType", "VERIFY_DEFINE")
            .param("infoKey", K + "2").param("sqlTemplate", "select count(*) from t2");
        mvc.perform(remove).andExpect(content().string("删除失败,不能删除正在使用的校验类型"));
        jdbc.update("DELETE FROM dna_verify_config WHERE RULE_TYPE = ?", K + "2");
        // Once the type is unused the delete succeeds; the same request again finds no row and
        // fails.
        mvc.perform(remove).andExpect(content().string("删除成功"));
        mvc.perform(remove).andExpect(content().string("删除失败"));
    }
}
