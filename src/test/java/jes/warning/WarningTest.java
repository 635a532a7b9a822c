/*
 * Tests index warning plans on seeded data. The seed is role WT_R with users wt_u1 and wt_u2,
 * object set WT_BANK whose SQL yields WT1, WT2 and WT3, and monthly indexes WT_I1 and WT_I2 with
 * values on D, plus one null WT_I1 value on a later date. plan() stores a plan in two posts: first
 * its header, then its JSON definition built by def() and row(). evaluate() runs the plan for D
 * and returns the warned objects. On D, WT_I1 is 50, 150 and 250.5 and WT_I2 is 5, 30 and 1 for
 * WT1 to WT3.
 */
package jes.warning;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jes.WebTestBase;
import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.ioc.s.dna.DnaMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.web.servlet.ResultActions;

/** 指标预警: 方案 (f=DNA.0605)、执行预警与消息、预览 (DNA.0606)、已存预警 (DNA.0607) */
public class WarningTest extends WebTestBase {

    private static final String D = "2024-03-31";

    @Before
    public void rows() {
        // Cleaning first removes rows an aborted run may have left, so the inserts below do not
        // collide.
        clean();
        jdbc.update("insert into jes_auth_role (ROLE_ID,ROLE_NAME) values ('WT_R','预警接收')");
        jdbc.update("insert into jes_auth_role_member (ROLE_ID,USER_ID) values ('WT_R','wt_u1'),('WT_R','wt_u2')");
        // OBJECT_SQL is stored as text and yields the three objects the plans range over.
        jdbc.update("insert into dna_index_meta (META_TYPE,OBJECT_NAME,OBJECT_SQL) values ('OBJECT_ID','WT_BANK',?)",
                "select 'WT1' ID, 'b1' NAME from dual union all select 'WT2', 'b2' from dual union all select 'WT3', 'b3' from dual");
        jdbc.update("insert into jes_index_info (INDEX_CODE,INDEX_NAME,FREQ,OBJECT_INFO,V0) values ('WT_I1','存款','M','WT_BANK','余额'),('WT_I2','贷款','M','WT_BANK','余额')");
        // The later null value feeds the preview of an object that has no data.
        jdbc.update("insert into data_zb_data (OBJECT_ID,DATA_DATE,INDEX_ID,V0) values ('WT1',?,'WT_I1',50),('WT2',?,'WT_I1',150),('WT3',?,'WT_I1',250.5),"
                + "('WT1',?,'WT_I2',5),('WT2',?,'WT_I2',30),('WT3',?,'WT_I2',1),('WT1','2024-04-30','WT_I1',null)", D, D, D, D, D, D);
    }

    @After
    public void clean() {
        jdbc.update("delete from jes_auth_role where ROLE_ID = 'WT_R'");
        jdbc.update("delete from jes_auth_role_member where ROLE_ID = 'WT_R'");
        jdbc.update("delete from dna_index_meta where OBJECT_NAME = 'WT_BANK'");
        // The backslash escapes _ for LIKE, so the pattern matches a literal underscore rather
        // than any character.
        jdbc.update("delete from jes_index_info where INDEX_CODE like 'WT\\_I%'");
        jdbc.update("delete from data_zb_data where INDEX_ID like 'WT\\_I%'");
        jdbc.update("delete from dna_index_warning_plan where PLAN_ID like 'WT\\_P%'");
        jdbc.update("delete from dna_index_warning_instance where PLAN_ID like 'WT\\_P%'");
        jdbc.update("delete from jes_message where USER_ID like 'wt\\_u%'");
    }

    private ResultActions plan(String id, String calcType, String content) throws Exception {
        // The first post creates the plan with its object set and receiving role. The second post
        // carries only planId and content, stores the definition, and its result is returned.
        mvc.perform(post("/addContentWarningPlan.ajax").param("f", "DNA.0605").param("planId", id).param("planName", "方案" + id)
                .param("usersType", "PUB").param("calcType", calcType).param("objectInfo", "WT_BANK").param("receiveWarnMsgRole", "WT_R"));
        return mvc.perform(post("/addContentWarningPlan.ajax").param("f", "DNA.0605").param("planId", id).param("content", content));
    }

    private static String row(String type, String index, String lower, String upper) {
        // A null lower limit leaves the lowerLimit key out entirely, which differs from sending an
        // empty string.
        return "{\"indexCalcType\":\"" + type + "\",\"indexId\":\"" + index + "\"" + (lower == null ? "" : ",\"lowerLimit\":\"" + lower + "\"")
                + ",\"upperLimit\":\"" + upper + "\",\"objectRange\":\"ALL\"}";
    }

    private static String def(String... rows) {
        return "{\"multiIndexObjectRange\":\"ALL\",\"datas\":[" + String.join(",", rows) + "]}";
    }

    private List<String> evaluate(String id) throws Exception {
        mvc.perform(post("/test.ajax").param("f", "DNA.0605").param("planId", id).param("dataDate", D)).andExpect(status().isOk());
        // Ordering by OBJECT_ID makes the lists comparable regardless of storage order.
        return jdbc.queryForList("select OBJECT_ID from dna_index_warning_instance where PLAN_ID = ? order by OBJECT_ID", String.class, id);
    }

    @Test
    public void plansAreAddedEditedAndDeleted() throws Exception {
        // The plan page offers WT_BANK as an object set.
        mvc.perform(get("/dnaIndexWarningPlan.do").param("f", "DNA.0605")).andExpect(model().attribute("content", containsString("\"key\":\"WT_BANK\"")));
        plan("WT_P1", "SINGLEINDEX", def(row("YUZHI", "WT_I1", "60", "200"))).andExpect(jsonPath("$.success").value(true));
        mvc.perform(get("/isExistWarningPlan.ajax").param("f", "DNA.0605").param("f.PLAN_ID:eq", "WT_P1")).andExpect(content().string("1"));
        // The third root of the index tree lists the plan, with its object set in other.
        mvc.perform(get("/getIndexTreeModel.ajax").param("f", "DNA.0605")).andExpect(jsonPath("$[2].children[?(@.id=='WT_P1')].other").value("WT_BANK"));
        // The plan name P'1 must reach the page escaped as P\'1 inside a quoted script string.
        mvc.perform(get("/indexWaringDefine.do").param("f", "DNA.0605").param("planId", "WT_P1").param("planName", "P'1").param("objectInfo", "WT_BANK"))
                .andExpect(content().string(containsString("\"indexId\":\"WT_I1\""))).andExpect(content().string(containsString("WT_R")))
                .andExpect(content().string(containsString("planName: 'P\\'1'")));
        mvc.perform(get("/indexWaringDefineView.do").param("f", "DNA.0605").param("id", "multiIndexModel")).andExpect(content().string(containsString("'MULTIINDEX'")));
        // 方案页改名称, 再由预警定义改接收角色 (连同方案的其他字段): 两者都保留
        mvc.perform(post("/updateWarningPlan.ajax").param("f", "DNA.0605").param("planId", "WT_P1").param("planName", "新名").param("usersType", "PUB")
                .param("calcType", "SINGLEINDEX").param("objectInfo", "WT_BANK")).andExpect(jsonPath("$.success").value(true));
        mvc.perform(post("/updateWarningPlan.ajax").param("f", "DNA.0605").param("planId", "WT_P1").param("planName", "新名").param("usersType", "PUB")
                .param("calcType", "SINGLEINDEX").param("objectInfo", "WT_BANK").param("receiveWarnMsgRole", "WT_R2")).andExpect(jsonPath("$.success").value(true));
        assertEquals(Arrays.asList("新名", "WT_R2", "WT_BANK"), jdbc.queryForObject(
                "select PLAN_NAME, RECEIVE_WARN_MSG_ROLE, OBJECT_INFO from dna_index_warning_plan where PLAN_ID = 'WT_P1'",
                (rs, i) -> Arrays.asList(rs.getString(1), rs.getString(2), rs.getString(3))));
        mvc.perform(post("/deleteWarningPlan.ajax").param("f", "DNA.0605").param("planId", "WT_P1")).andExpect(jsonPath("$.msg").value("删除成功"));
        // Deleting a plan that is already deleted answers success false.
        mvc.perform(post("/deleteWarningPlan.ajax").param("f", "DNA.0605").param("planId", "WT_P1")).andExpect(jsonPath("$.success").value(false));
    }

    @Test
    public void thresholdPlanStoresTheObjectsOutOfBoundsAndMessagesTheRole() throws Exception {
        plan("WT_P2", "SINGLEINDEX", def(row("YUZHI", "WT_I1", "60", "200")));
        // Limits 60 to 200: WT1 at 50 is below, WT3 at 250.5 is above, and WT2 at 150 is inside.
        assertEquals(Arrays.asList("WT1", "WT3"), evaluate("WT_P2"));
        // Four messages that mention WT_I1 go to the two role members.
        assertEquals(Integer.valueOf(4), jdbc.queryForObject("select count(*) from jes_message where USER_ID in ('wt_u1','wt_u2') and CONTENT like '%WT_I1%'", Integer.class));
        mvc.perform(get("/dnaIndexWarningDataView.do").param("f", "DNA.0607")).andExpect(model().attribute("content", containsString("getWarningDataViewList.ajax")));
        // limit=1 returns one row while total still reports both warnings.
        mvc.perform(get("/getWarningDataViewList.ajax").param("f", "DNA.0607").param("start", "0").param("limit", "1").param("f.PLAN_ID:eq", "WT_P2"))
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.list.length()").value(1));
    }

    @Test
    public void aMissingLimitCountsAsZero() throws Exception {
        plan("WT_P3", "SINGLEINDEX", def(row("YUZHI", "WT_I1", null, "200")));
        // With no lower limit the range is 0 to 200, so 50 and 150 pass and only WT3 at 250.5
        // warns.
        assertEquals(Arrays.asList("WT3"), evaluate("WT_P3"));
        // 预览图的上下限线同样把空下限画作 0
        mvc.perform(get("/compareDataDate.do").param("f", "DNA.0606").param("planId", "WT_P3").param("indexId", "WT_I1").param("dataDate", D))
                .andExpect(status().isOk()).andExpect(content().string(containsString("yAxis: 0,")));
    }

    @Test
    public void formulaPlanWarnsWhereTheFormulaHolds() throws Exception {
        // The formula marks index codes with $. WT1 fails 50 > 100; WT2 passes 150 > 100 but fails
        // 30 < 10; WT3 passes with 250.5 and 1.
        plan("WT_P4", "SINGLEINDEX", def(row("CALC", "$WT_I1 > 100 && $WT_I2 < 10", "", "")));
        assertEquals(Arrays.asList("WT3"), evaluate("WT_P4"));
    }

    @Test
    public void multiIndexPlanWarnsOnlyWhereEveryIndexIsOutOfBounds() throws Exception {
        // WT_I1 outside 60 to 200 flags WT1 and WT3. WT_I2 outside 2.5 to 20.5 flags WT2 at 30 and
        // WT3 at 1. Only WT3 is in both.
        plan("WT_P5", "MULTIINDEX", def(row("YUZHI", "WT_I1", "60", "200"), row("YUZHI", "WT_I2", "2.5", "20.5")));
        assertEquals(Arrays.asList("WT3"), evaluate("WT_P5"));
        // Two messages, one for each role member, for the single warned object.
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(*) from jes_message where USER_ID like 'wt\\_u%'", Integer.class));
    }

    @Test
    public void previewFlagsEachObjectAndDrawsTheLimits() throws Exception {
        plan("WT_P6", "SINGLEINDEX", def(row("YUZHI", "WT_I1", "60.5", "200")));
        mvc.perform(get("/dnaIndexWarningPlanDataView.do").param("f", "DNA.0606")).andExpect(model().attribute("content", containsString("getWarningViewDataList.ajax")));
        // With lower limit 60.5, each object gets a warningFlag: Y for WT1 at 50 and WT3 at 250.5,
        // N for WT2 at 150.
        mvc.perform(get("/getWarningViewDataList.ajax").param("f", "DNA.0606").param("start", "0").param("limit", "10").param("planId", "WT_P6").param("dataDate", D))
                .andExpect(jsonPath("$[?(@.warningFlag=='Y')].objectId").value(hasItems("WT1", "WT3")))
                .andExpect(jsonPath("$[?(@.objectId=='WT2')].warningFlag").value(equalTo((Object) Arrays.asList("N"))));
        // 空值的对象也列出 (值为空)
        mvc.perform(get("/getWarningViewDataList.ajax").param("f", "DNA.0606").param("start", "0").param("limit", "10").param("planId", "WT_P6").param("dataDate", "2024-04-30"))
                .andExpect(jsonPath("$.length()").value(1)).andExpect(jsonPath("$[0].warningValue").doesNotExist());
        // The plan's object set is reported as its object type.
        mvc.perform(get("/getObjectType.ajax").param("f", "DNA.0606").param("planId", "WT_P6")).andExpect(jsonPath("$[0]").value("WT_BANK"));
        // The date comparison chart draws the lower limit line at 60.5.
        mvc.perform(get("/compareDataDate.do").param("f", "DNA.0606").param("planId", "WT_P6").param("indexId", "WT_I1").param("dataDate", D))
                .andExpect(content().string(containsString("yAxis: 60.5")));
        // The object comparison chart has a series named for each requested object, WT3 among
        // them.
        mvc.perform(get("/compareObject.do").param("f", "DNA.0606").param("planId", "WT_P6").param("indexId", "WT_I1").param("objectIds", "WT1,WT3"))
                .andExpect(content().string(containsString("name: 'WT3'")));
    }

    @Test
    public void pluginsGetTheMessageTitleAndReceivers() throws Exception {
        final List<String> seen = new ArrayList<String>();
        // The stub is registered as a singleton in the parent context's bean factory. The final
        // assertion shows that the warning run found it and called it.
        DefaultListableBeanFactory factory = (DefaultListableBeanFactory) ((ConfigurableApplicationContext) wac.getParent()).getBeanFactory();
        factory.registerSingleton("wtPlugin", new DnaMessageService() {
            public boolean beforeSendWarnMessage(DnaIndexWarningPlan model, String content, String title, String receivers) {
                // Records the plan id, whether the content names WT3, the title and the receivers,
                // for the assertion after the run.
                seen.add(model.getPlanId() + "|" + content.contains("WT3") + "|" + title + "|" + receivers);
                return true;
            }

            public boolean aftereSendWarnMessage() {
                return true;
            }
        });
        try {
            // Limits 0 to 200 leave WT3 at 250.5 as the one warned object.
            plan("WT_P7", "SINGLEINDEX", def(row("YUZHI", "WT_I1", "0", "200")));
            evaluate("WT_P7");
        } finally {
            // Destroying the stub in finally keeps it away from other tests that share the
            // context.
            factory.destroySingleton("wtPlugin");
        }
        // One call for the plan: the title is the plan name 方案WT_P7, and the receivers are the
        // role's members joined by commas.
        assertEquals(Arrays.asList("WT_P7|true|方案WT_P7|wt_u1,wt_u2"), seen);
    }
}
