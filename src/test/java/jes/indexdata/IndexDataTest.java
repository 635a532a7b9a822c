/*
 * Tests the index fill workflow (tasks, filling, audit, viewing under DNA.0601 to DNA.0604) and
 * the index query pages under DNA.0202. The @Before fixture builds two subjects, one monthly index
 * IDX with two value columns, an object set returning the single object TB1, an open March fill
 * task, and two data rows: March still in FILL with no value and February FINISHed at 1.5. The
 * helpers build task requests for April, list requests filtered by step, subject and March, and
 * JSON bodies for one data row. Values move from FILL to AUDIT to FINISH through the fill and
 * audit endpoints, and list checks which step each request sees.
 */
package jes.indexdata;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import jes.WebTestBase;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** 指标填报任务、填报、审核、查看 (f=DNA.0601-0604) 与指标查询 (f=DNA.0202) */
public class IndexDataTest extends WebTestBase {

    /**
     * IDX is the index under test, SUBJ and OTHER are the two subjects' names (dictionary values),
     * and META names the object set giving TB1.
     */
    private static final String SUBJ = "T_IDXD主题", OTHER = "T_IDXD其他", IDX = "T_IDXD01", META = "T_IDXD_BANK";

    @Before
    public void rows() {
        clean();
        // SUBJ has key T_IDXD_S and OTHER T_IDXD_O; the tree assertions look subjects up by these
        // keys or names.
        jdbc.update("insert into jes_dictionary (DICT_TYPE,DICT_KEY,DICT_VALUE,SS_ID) values ('JES_INDEX_SUBJECT','T_IDXD_S',?,'DNA'),('JES_INDEX_SUBJECT','T_IDXD_O',?,'DNA')", SUBJ, OTHER);
        jdbc.update("insert into jes_index_info (INDEX_CODE,INDEX_NAME,SUBJECT_TYPE,FREQ,OBJECT_INFO,VALUE_NUMBERS,V0) values (?,'存款',?,'M',?,2,'余额')", IDX, SUBJ, META);
        jdbc.update("insert into dna_index_meta (META_TYPE,OBJECT_NAME,OBJECT_SQL) values ('OBJECT_ID',?,?)", META, "SELECT 'TB1' ID, '一行' NAME, NULL RES_TYPE FROM dual");
        // The March fill task, which is open (FILL_FLAG Y).
        jdbc.update("insert into dna_index_task (SUBJECT_ID,DATA_DATE,FREQ_ID,FILL_FLAG) values (?,'2024-03-31','M','Y')", SUBJ);
        // March is in FILL with a null value, February FINISHed at 1.5; the query and compare
        // tests rely on these two dates.
        jdbc.update("insert into data_zb_data (OBJECT_ID,DATA_DATE,INDEX_ID,CURRENT_STEP,V0) values ('TB1','2024-03-31',?,'FILL',null),('TB1','2024-02-29',?,'FINISH',1.5)", IDX, IDX);
    }

    @After
    public void clean() {
        jdbc.update("delete from jes_dictionary where DICT_KEY like 'T_IDXD%'");
        jdbc.update("delete from jes_index_info where INDEX_CODE = ?", IDX);
        jdbc.update("delete from dna_index_meta where OBJECT_NAME = ?", META);
        jdbc.update("delete from dna_index_task where SUBJECT_ID like 'T_IDXD%'");
        jdbc.update("delete from data_zb_data where INDEX_ID = ?", IDX);
        jdbc.update("delete from jes_auth_role_member where ROLE_ID = 'T_IDXD_R'");
        jdbc.update("delete from jes_auth_role_res where ROLE_ID = 'T_IDXD_R'");
        // The per-index data table created in fillSubmitsValuesForAudit.
        jdbc.execute("drop table if exists t_idxd_data");
    }

    private MockHttpServletRequestBuilder task(String url) {
        // Targets April, so tasks added here sit beside the fixture's March task.
        return post(url).param("f", "DNA.0601").param("subjectId", SUBJ).param("freqId", "M").param("dataDate", "2024-04-30");
    }

    private ResultActions list(String f, String url, String step) throws Exception {
        // indexResId selects the workflow step, and the filters fix subject, frequency M and data
        // date 2024-03-31.
        return mvc.perform(post(url).param("f", f).param("start", "0").param("limit", "20").param("indexResId", step)
                .param("resType", META).param("f.t.SUBJECT_TYPE:eq", SUBJ).param("f.t.FREQ:eq", "M").param("f.d.DATA_DATE:eq", "2024-03-31"));
    }

    private ResultActions postJson(String url, String f, String body) throws Exception {
        return mvc.perform(post(url).param("f", f).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    private String row(String step, String v0) {
        // V0 is inserted without quotes, so callers pass either a quoted string such as "\"12.5\""
        // or a bare number.
        return "[{\"INDEX_ID\":\"" + IDX + "\",\"DATA_DATE\":\"2024-03-31\",\"OBJECT_ID\":\"TB1\",\"TABLE_NAME\":\"\",\"V0\":" + v0 + ",\"CURRENT_STEP\":\"" + step + "\"}]";
    }

    @Test
    public void tasksAreIssuedSwitchedAndDeleted() throws Exception {
        mvc.perform(get("/dnaIndexTask.do").param("f", "DNA.0601")).andExpect(model().attribute("jsContent", containsString(SUBJ)));
        // Adding the April tasks succeeds; repeating the same add fails because they already
        // exist.
        mvc.perform(task("/addIndexTaskList.ajax").param("fillFlag", "Y")).andExpect(jsonPath("$.success").value(true));
        mvc.perform(task("/addIndexTaskList.ajax")).andExpect(jsonPath("$.success").value(false));
        // Two tasks for the subject: the March one from the fixture and the April one just added.
        mvc.perform(post("/getIndexTaskList.ajax").param("f", "DNA.0601").param("start", "0").param("limit", "10").param("f.SUBJECT_ID:eq", SUBJ))
                .andExpect(jsonPath("$.total").value(2));
        mvc.perform(post("/getIndexInfoList.ajax").param("f", "DNA.0601").param("start", "0").param("limit", "10").param("f.SUBJECT_TYPE:eq", SUBJ))
                .andExpect(jsonPath("$.infoList[0].indexCode").value(IDX));
        // 关闭填报的任务不在填报树中
        mvc.perform(task("/udpateIndexTaskWidthFlag.ajax").param("fillFlag", "N")).andExpect(jsonPath("$.msg").value("关闭成功"));
        // With April closed, only the March task remains under the subject in the fill tree.
        mvc.perform(post("/getSubject.ajax").param("f", "DNA.0602")).andExpect(jsonPath("$[?(@.id=='" + SUBJ + "')].children.length()").value(1));
        mvc.perform(task("/udpateIndexTask.ajax").param("postUser", "u2")).andExpect(jsonPath("$.success").value(true));
        mvc.perform(task("/delIndexTaskList.ajax")).andExpect(jsonPath("$.success").value(true));
        // Only the March task remains after the April delete.
        assertEquals(1, jdbc.queryForObject("select count(*) from dna_index_task where SUBJECT_ID = ?", Integer.class, SUBJ).intValue());
    }

    @Test
    public void fillSubmitsValuesForAudit() throws Exception {
        mvc.perform(get("/dnaIndexFill.do").param("f", "DNA.0602")).andExpect(forwardedUrl("/WEB-INF/jsp/nojsp4js.jsp"))
                .andExpect(model().attribute("jsContent", containsString("\"OBJECT_INFO\":\"" + META + "\"")));
        list("DNA.0602", "/getListIndexData.ajax", "FILL").andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.list[0].OBJECT_NAME").value("一行"));
        // V0 arrives as the string "12.5", and the stored value is checked as the number 12.5
        // below.
        postJson("/addIndexFill.ajax", "DNA.0602", row("AUDIT", "\"12.5\"")).andExpect(content().string("1条指标"));
        assertEquals(12.5, jdbc.queryForObject("select V0 from data_zb_data where INDEX_ID = ? and DATA_DATE = '2024-03-31'", Double.class, IDX), 0);
        // 已提交的不再在填报中, 而在审核中
        list("DNA.0602", "/getListIndexData.ajax", "FILL").andExpect(jsonPath("$.total").value(0));
        list("DNA.0602", "/getListIndexData.ajax", "AUDIT").andExpect(jsonPath("$.list[0].V0").value(12.5));
        // 指标有自己的表时, 填报、审核列表取该表
        jdbc.execute("create table t_idxd_data as select * from data_zb_data where 1 = 0");
        jdbc.update("insert into t_idxd_data (OBJECT_ID,DATA_DATE,INDEX_ID,CURRENT_STEP,V0) values ('TB1','2024-03-31',?,'AUDIT',4)", IDX);
        jdbc.update("update jes_index_info set TABLE_NAME = 't_idxd_data' where INDEX_CODE = ?", IDX);
        list("DNA.0602", "/getListIndexData.ajax", "AUDIT").andExpect(jsonPath("$.tableName").value("t_idxd_data")).andExpect(jsonPath("$.list[0].V0").value(4.0));
    }

    @Test
    public void fillListsOnlyGrantedBusinessTypes() throws Exception {
        // Grants the role FILL on business type T_IDXD_BT to user admin; while the index has no
        // BUS_TYPE it is not listed, and once it carries that type it is.
        jdbc.update("insert into jes_auth_role_member (ROLE_ID,USER_ID) values ('T_IDXD_R','admin')");
        jdbc.update("insert into jes_auth_role_res (ROLE_ID,SS_ID,RES_ID,RES_IMP_ID) values ('T_IDXD_R','DNA','FILL','T_IDXD_BT')");
        list("DNA.0602", "/getListIndexData.ajax", "FILL").andExpect(jsonPath("$.total").value(0));
        jdbc.update("update jes_index_info set BUS_TYPE = 'T_IDXD_BT' where INDEX_CODE = ?", IDX);
        list("DNA.0602", "/getListIndexData.ajax", "FILL").andExpect(jsonPath("$.total").value(1));
    }

    @Test
    public void auditFinishesValuesAndTheViewShowsThem() throws Exception {
        mvc.perform(get("/dnaIndexAudit.do").param("f", "DNA.0603")).andExpect(model().attribute("jsContent", containsString("'AUDIT'")));
        // 任务只在其主题下
        mvc.perform(post("/getAuditSubject.ajax").param("f", "DNA.0603"))
                .andExpect(jsonPath("$[?(@.id=='T_IDXD_S')].children.length()").value(1))
                .andExpect(jsonPath("$[?(@.id=='T_IDXD_O')].children.length()").value(0));
        postJson("/addIndexFill.ajax", "DNA.0602", row("AUDIT", "7.25"));
        // Auditing the row with step FINISH moves it out of audit, and the view below shows it as
        // FINISH with 7.25.
        postJson("/auditIndex.ajax", "DNA.0603", row("FINISH", "7.25")).andExpect(content().string("成功填报1条指标"));

        mvc.perform(get("/dnaIndexView.do").param("f", "DNA.0604")).andExpect(model().attribute("jsContent", containsString("'VIEW'")));
        mvc.perform(post("/getViewSubject.ajax").param("f", "DNA.0604")).andExpect(jsonPath("$[?(@.id=='T_IDXD_O')].children.length()").value(0));
        list("DNA.0604", "/getIndexDataViewList.ajax", "VIEW").andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.list[0].CURRENT_STEP").value("FINISH")).andExpect(jsonPath("$.list[0].V0").value(7.25));
        // Expects 2, which equals the VALUE_NUMBERS the fixture gave the index.
        list("DNA.0604", "/getViewMaxIndexTableField.ajax", "VIEW").andExpect(content().string("2"));
    }

    @Test
    public void queryListsAndComparesValues() throws Exception {
        mvc.perform(get("/dnaIndexQuery.do").param("f", "DNA.0202").param("stype", "T_IDXD_S"))
                .andExpect(forwardedUrl("/WEB-INF/jsp/nojspHighcarts.jsp")).andExpect(model().attribute("content", containsString("'T_IDXD_S'")));
        mvc.perform(post("/getIndexTree.ajax").param("f", "DNA.0202").param("stype", "T_IDXD_S")).andExpect(jsonPath("$[0].children[0].id").value(IDX));
        // Both fixture rows of the index, March and February, are counted.
        mvc.perform(post("/indexCalcResult.ajax").param("f", "DNA.0202").param("start", "0").param("limit", "10").param("indexId", IDX))
                .andExpect(jsonPath("$.total").value(2));
        // The previous monthly date before 2024-03-31 is 2024-02-29, since 2024 is a leap year.
        mvc.perform(post("/getPreDataDate.ajax").param("f", "DNA.0202").param("indexId", IDX).param("dataDate", "2024-03-31"))
                .andExpect(content().string("2024-02-29"));
        // 空值画作空缺
        mvc.perform(post("/compareDataDate.do").param("f", "DNA.0202").param("indexId", IDX).param("dataDate", "2024-03-31"))
                .andExpect(content().string(containsString("{name: '2024-03-31', type: 'bar', data: [null]")));
        // Gives March a value so both dates plot as bars.
        jdbc.update("update data_zb_data set V0 = 2.75 where INDEX_ID = ? and DATA_DATE = '2024-03-31'", IDX);
        mvc.perform(post("/compareDataDate.do").param("f", "DNA.0202").param("indexId", IDX).param("dataDate", "2024-03-31"))
                .andExpect(content().string(containsString("{name: '2024-02-29', type: 'bar', data: [1.5]")))
                .andExpect(content().string(containsString("{name: '2024-03-31', type: 'bar', data: [2.75]")));
        // Comparing by object gives one series for TB1 with February's 1.5 then March's 2.75.
        mvc.perform(post("/compareObect.do").param("f", "DNA.0202").param("indexId", IDX).param("dataDate", "2024-03-31").param("objectIds", "TB1"))
                .andExpect(content().string(containsString("{name: 'TB1', type: 'bar', data: [1.5,2.75]")));
        // The month before today is computed at run time, so this row's date follows the clock;
        // the endpoint is expected to return its 3 formatted as "3.000000".
        String prev = Frequence.getInstance(DateUtil.getToday(), FrequenceType.M).prev(1).getDataDate();
        jdbc.update("insert into data_zb_data (OBJECT_ID,DATA_DATE,INDEX_ID,V0) values ('001',?,?,3)", prev, IDX);
        mvc.perform(post("/getIndexValueByBank.ajax").param("f", "DNA.0202").param("indexId", IDX).param("freq", "M"))
                .andExpect(content().string("3.000000"));
    }
}
