/*
 * Drives the metadata pages under page code DNA.0506 through the mock MVC client. It checks both
 * the JSON replies and the dna_index_meta rows those pages leave behind. Each test adds rows named
 * with the T_META_ prefix through the meta helper, so clean can remove them by that prefix. The
 * delete test also writes a jes_index_info row whose bus_type names one of those objects, which is
 * why clean clears that index code as well.
 */
package jes.metadata;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

import jes.WebTestBase;

public class MetadataInfoTest extends WebTestBase {

    /**
     * Sent as metaType with every add, update and delete, and used as the list filter, so the list
     * counts only rows these tests add.
     */
    private static final String TYPE = "BUS_TYPE";

    /**
     * Runs both before and after each test, so rows left by a failed earlier run cannot turn an
     * add into a duplicate or change the list total.
     */
    @Before
    @After
    public void clean() {
        jdbc.update("delete from dna_index_meta where object_name like 'T_META_%'");
        jdbc.update("delete from jes_index_info where index_code = 'T_META_IDX'");
    }

    /**
     * Sends the page code plus metaType, objectName and objectSql to the given ajax url; some adds
     * and every delete pass a null sql.
     */
    private ResultActions meta(String url, String name, String sql) throws Exception {
        return call(url, "DNA.0506", "metaType", TYPE, "objectName", name, "objectSql", sql);
    }

    @Test
    public void pageOpens() throws Exception {
        mvc.perform(get("/metadataInfo.do").param("f", "DNA.0506"))
                .andExpect(forwardedUrl("/WEB-INF/jsp/nojsp4js.jsp"))
                .andExpect(model().attribute("jsContent", containsString("\"key\":\"OBJECT_ID\"")));
    }

    @Test
    public void addsListsAndRefusesADuplicate() throws Exception {
        meta("/addMeta.ajax", "T_META_A", "select 1 from dual").andExpect(jsonPath("$.success").value(true));
        meta("/addMeta.ajax", "T_META_B", null).andExpect(jsonPath("$.success").value(true));
        // Same name as the first add, so the reply must be success false.
        meta("/addMeta.ajax", "T_META_A", null).andExpect(jsonPath("$.success").value(false));
        // Two rows match but limit is 1: total still reports 2 while metas holds only the one row
        // of the first page.
        mvc.perform(post("/getMetaList.ajax").param("f", "DNA.0506").param("start", "0").param("limit", "1")
                .param("f.META_TYPE:eq", TYPE).param("f.OBJECT_NAME:like", "T_META_"))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.metas.length()").value(1));
    }

    @Test
    public void updates() throws Exception {
        meta("/addMeta.ajax", "T_META_U", "old");
        meta("/updateMeta.ajax", "T_META_U", "new").andExpect(jsonPath("$.success").value(true));
        // No row has this name, so the update reports false and T_META_U keeps the value set just
        // before.
        meta("/updateMeta.ajax", "T_META_NONE", "new").andExpect(jsonPath("$.success").value(false));
        org.junit.Assert.assertEquals("new", jdbc.queryForObject(
                "select object_sql from dna_index_meta where object_name = 'T_META_U'", String.class));
    }

    @Test
    public void deletesUnlessAnIndexUsesIt() throws Exception {
        meta("/addMeta.ajax", "T_META_D", null);
        // An index whose bus_type is T_META_D makes the next delete answer false.
        jdbc.update("insert into jes_index_info (index_code, index_name, bus_type) values ('T_META_IDX', 'x', 'T_META_D')");
        meta("/deleteMeta.ajax", "T_META_D", null).andExpect(jsonPath("$.success").value(false));
        jdbc.update("delete from jes_index_info where index_code = 'T_META_IDX'");
        meta("/deleteMeta.ajax", "T_META_D", null).andExpect(jsonPath("$.success").value(true));
        // The row is already gone, so a second delete also reports false.
        meta("/deleteMeta.ajax", "T_META_D", null).andExpect(jsonPath("$.success").value(false));
    }
}
