/*
 * Opens the index definition, index group and index calculation pages and runs a full add, modify,
 * list and delete cycle on index groups through the inherited call helper. All groups it creates
 * have ids starting with IXG, which clean removes both before and after each test so a leftover
 * group cannot trigger the duplicate-id failure.
 */
package jes.index;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import jes.WebTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** 指标定义、指标组、指标计算的页面；指标组 (f=DNA.0601) */
public class IndexGroupTest extends WebTestBase {

    @Before
    @After
    public void clean() {
        jdbc.update("delete from dna_index_group where group_id like 'IXG%'");
    }

    @Test
    public void pagesOpen() throws Exception {
        // The index definition page must list ReportBelatedly among the JAVA calculation choices.
        mvc.perform(get("/dnaIndexInfo.do").param("f", "DNA.0201"))
                .andExpect(model().attribute("content", containsString("\"jes.ioc.s.dna.calc.ReportBelatedly\"")));
        mvc.perform(get("/dnaIndexGroup.do").param("f", "DNA.0601"))
                .andExpect(model().attribute("content", containsString("var dependInfo")))
                .andExpect(model().attribute("content", containsString("<option value=\"M\">月</option>")));
        // The calculation page must carry a frequency entry with key Q.
        mvc.perform(get("/indexCalcManage.do").param("f", "DNA.0704")).andExpect(model().attribute("content", containsString("\"key\":\"Q\"")));
    }

    @Test
    public void addsModifiesListsAndDeletesGroups() throws Exception {
        call("/addDnaIndexGroup.ajax", "DNA.0601", "groupId", "IXG_1", "groupName", "ixg one", "groupFreq", "M", "dayOffset", "3", "autoRegFlag", "N")
                .andExpect(jsonPath("$.success").exists());
        // Adding an id that already exists fails with the message that the group id exists, even
        // with no other fields.
        call("/addDnaIndexGroup.ajax", "DNA.0601", "groupId", "IXG_1").andExpect(jsonPath("$.failure").value("组编号已经存在"));
        // A second group with only a name, so the list below has two matches for "ixg".
        call("/addDnaIndexGroup.ajax", "DNA.0601", "groupId", "IXG_2", "groupName", "ixg two");
        // 计算页的自动计算开关送整组, 只改标志
        call("/modDnaIndexGroup.ajax", "DNA.0601", "groupId", "IXG_1", "groupName", "ixg one", "groupFreq", "M", "dayOffset", "3", "autoRegFlag", "Y")
                .andExpect(jsonPath("$.success").exists());
        // Both groups match "ixg", so total is 2 while limit 1 returns one row; that row is IXG_1
        // with the flag Y set by the modify call and dayOffset as the number 3.
        call("/getDnaIndexGroup.ajax", "DNA.0601", "start", "0", "limit", "1", "f.I.GROUP_NAME:like", "ixg")
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.groups[0].autoRegFlag").value("Y"))
                .andExpect(jsonPath("$.groups[0].groupName").value("ixg one")).andExpect(jsonPath("$.groups[0].dayOffset").value(3)).andExpect(jsonPath("$.groups.length()").value(1));
        // groupIds takes a comma-separated list, and the delete removes both groups in one call.
        call("/delDnaIndexGroup.ajax", "DNA.0601", "groupIds", "IXG_1,IXG_2").andExpect(content().string("删除组信息成功"));
        call("/getDnaIndexGroup.ajax", "DNA.0601", "start", "0", "limit", "5", "f.I.GROUP_ID:like", "IXG").andExpect(jsonPath("$.total").value(0));
    }
}
