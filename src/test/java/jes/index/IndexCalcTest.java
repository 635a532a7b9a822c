/*
 * Tests index calculation along four paths: the DNA-INDEXCALC group job, the scheduler, a direct
 * recalculation and individual JAVA calculation beans. The @Before fixture defines an object tree
 * under IXK_ORG (root IXK_R with children IXK_B1 and IXK_B2), a monthly group IXK_G and four
 * indexes of type SQL, JAVA, formula and total, each with one calculation way covering 2024.
 * Results are read back from data_zb_data through values, whose sorted map lets whole results be
 * compared as strings. Every row the tests create uses an IXK prefix (or the IXKRP/IXKCA ids),
 * which is how clean finds them before and after each test.
 */
package jes.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.TreeMap;

import jes.WebTestBase;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.IIndexCalcService;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.ScheduledTaskRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** 指标计算: SQL、JAVA、公式、合计，汇总到上级对象，补默认值；指标组作业与调度；JAVA 计算 bean */
public class IndexCalcTest extends WebTestBase {

    /**
     * Data date all calculations run for; its month part is "03".
     */
    private static final String D = "2024-03-31";

    private void sql(String... statements) {
        for (String s : statements) jdbc.update(s);
    }

    /** inserts rows given as "a|b|c" into all columns of table */
    private void rows(String table, String... rows) {
        // Builds one "?" per field: new String(new char[n - 1]) is n - 1 NUL characters, each
        // replaced by ",?". For example "IXK_B1|R1|1" has 3 fields and gives "(?,?,?)". All values
        // are bound as strings, and table may carry a column list, as in
        // recalculationReplacesTheMonthsValues.
        for (String r : rows) {
            String[] v = r.split("\\|");
            jdbc.update("insert into " + table + " values (?" + new String(new char[v.length - 1]).replace("\0", ",?") + ")", (Object[]) v);
        }
    }

    /**
     * Adds an index with frequency M, one value column, object set IXK_ORG and group IXK_G, plus
     * one calculation way valid from 2024-01-01 to 2024-12-31.
     */
    private void index(String code, String parent, String calcMethod, String fillFlag, String type, String define) {
        jdbc.update("insert into jes_index_info (INDEX_CODE, PARENT_CODE, FREQ, VALUE_NUMBERS, OBJECT_INFO, GROUP_ID, CALC_METHOD, FILL_FLAG)"
                + " values (?, ?, 'M', 1, 'IXK_ORG', 'IXK_G', ?, ?)", code, parent, calcMethod, fillFlag);
        jdbc.update("insert into dna_index_calc_ways (INDEX_ID, START_TIME, END_TIME, CALC_TYPE, CALC_DEFINE) values (?, '2024-01-01', '2024-12-31', ?, ?)",
                code, type, define);
    }

    /** OBJECT_ID -> V0 of an index for the month */
    private Map<String, Integer> values(String indexId) {
        // A TreeMap keeps OBJECT_ID in sorted order so toString gives a stable string; only
        // objects starting with IXK are read and V0 is truncated to int.
        Map<String, Integer> m = new TreeMap<String, Integer>();
        for (Map<String, Object> r : jdbc.queryForList("select OBJECT_ID, V0 from data_zb_data where INDEX_ID = ? and DATA_DATE = ? and OBJECT_ID like 'IXK%'", indexId, D)) {
            m.put((String) r.get("OBJECT_ID"), ((Number) r.get("V0")).intValue());
        }
        return m;
    }

    @Before
    public void rows() {
        // Clearing first removes leftovers from an interrupted run that would otherwise collide
        // with these inserts.
        clean();
        // The object SQL yields three rows (ID, NAME, PID): IXK_R as root and IXK_B1, IXK_B2 under
        // it. The report statuses give IXK_B1 two March rows and IXK_B2 one March row plus one
        // February row.
        sql("insert into dna_index_meta (META_TYPE, OBJECT_NAME, OBJECT_SQL) values ('OBJECT_ID', 'IXK_ORG', 'select ''IXK_R'' ID, ''r'' NAME, null PID from dual"
                + " union all select ''IXK_B1'', ''b1'', ''IXK_R'' from dual union all select ''IXK_B2'', ''b2'', ''IXK_R'' from dual')",
            "insert into dna_index_group (GROUP_ID, GROUP_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG) values ('IXK_G', 'M', 1, '02:00', 'N')",
            "insert into beehive_report_status (SS_ID, DATA_DATE, REPORT_ID, BANK_ID) values ('IXK', '2024-03-31', 'R1', 'IXK_B1'),"
                + " ('IXK', '2024-03-31', 'R2', 'IXK_B1'), ('IXK', '2024-03-31', 'R1', 'IXK_B2'), ('IXK', '2024-02-29', 'R1', 'IXK_B2')");
        // IXK_B1 is configured with three reports and IXK_B2 with one.
        rows("jxkh_object_config", "IXK_B1|R1|1", "IXK_B1|R2|1", "IXK_B1|R3|1", "IXK_B2|R1|1");
        // ${dataDate} and ${month} are substituted before running; for D they become 2024-03-31
        // and 03, so the February row is excluded and the counts are IXK_B1 = 2 and IXK_B2 = 1.
        index("IXK_1S", "IXK_T", "Y", "N", "SQL", "SELECT BANK_ID, COUNT(1) FROM beehive_report_status WHERE SS_ID = 'IXK'"
                + " AND DATA_DATE = '${dataDate}' AND substr(DATA_DATE, 6, 2) = '${month}' GROUP BY BANK_ID");
        index("IXK_2J", "IXK_T", "N", "Y", "JAVA", "jes.ioc.s.dna.NumberReportService");
        // Formula over other indexes' values for the same object: ten times IXK_1S plus IXK_2J.
        index("IXK_3F", null, "N", "N", "公式", "$IXK_1S * 10 + $IXK_2J");
        // Total index with no definition; IXK_1S and IXK_2J name it as their parent.
        index("IXK_T", null, "N", "N", "合计", null);
    }

    @After
    public void clean() {
        sql("delete from jes_index_info where index_code like 'IXK%'", "delete from dna_index_calc_ways where index_id like 'IXK%'",
            "delete from data_zb_data where index_id like 'IXK%'", "delete from dna_index_meta where object_name like 'IXK%'",
            "delete from dna_index_group where group_id like 'IXK%'", "delete from jes_djob_instance where djob_param = 'IXK_G'",
            "delete from jxkh_object_config where object_id like 'IXK%'", "delete from jxkh_report_cate where report_id = 'IXKRP'",
            "delete from beehive_caliber where caliber_id = 'IXKCA'", "delete from beehive_column where caliber_id = 'IXKCA'",
            "delete from beehive_row where caliber_id = 'IXKCA'", "drop table if exists rd_ixkrp");
        // Clears the report platform tables filled by javaBeansCountFromTheReportPlatform, one
        // beehive_ table per name.
        for (String t : "report,task_template,task_instance,ti_banks,ti_reports,report_status,data_history".split(",")) {
            jdbc.update("delete from beehive_" + t + " where ss_id = 'IXK'");
        }
    }

    @Test
    public void groupJobCalculatesEachTypeWithRollUpAndFill() {
        ClusterService cluster = wac.getBean(ClusterService.class);
        // Expected values traced from the fixture: IXK_1S gives 2 and 1 with IXK_R = 3 summed from
        // its children; IXK_2J gives 3 and 1 (the configured report counts) and IXK_R only the
        // filled 0, marked FILL. The formula gives 2*10+3 = 23, 1*10+1 = 11 and 3*10+0 = 30; the
        // total adds IXK_1S and IXK_2J per object: 5, 2 and 3.
        assertTrue(cluster.issuedDjob("DNA-INDEXCALC", D, "IXK_G"));
        assertEquals("{IXK_B1=2, IXK_B2=1, IXK_R=3}", values("IXK_1S").toString());
        assertEquals("{IXK_B1=3, IXK_B2=1, IXK_R=0}", values("IXK_2J").toString());
        assertEquals("FILL", jdbc.queryForObject("select CURRENT_STEP from data_zb_data where INDEX_ID = 'IXK_2J' and OBJECT_ID = 'IXK_R'", String.class));
        assertEquals("{IXK_B1=23, IXK_B2=11, IXK_R=30}", values("IXK_3F").toString());
        assertEquals("{IXK_B1=5, IXK_B2=2, IXK_R=3}", values("IXK_T").toString());
    }

    @Test
    public void schedulerCalculatesAnAutoGroupWithoutARequest() {
        ScheduledTaskRunner runner = wac.getBean(ScheduledTaskRunner.class);
        // At 03:00 on 1 April, past the group's 02:00 time on day offset 1, nothing is calculated
        // yet because AUTO_REG_FLAG is N.
        runner.runAll(LocalDateTime.of(2024, 4, 1, 3, 0));
        assertEquals(0, values("IXK_T").size());
        // a group with a malformed time, scheduled before IXK_G, is logged and does not stop it
        sql("update dna_index_group set AUTO_REG_FLAG = 'Y' where group_id = 'IXK_G'",
            "insert into dna_index_group (GROUP_ID, GROUP_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG) values ('IXK_A', 'M', 1, '8点', 'Y')");
        runner.runAll(LocalDateTime.of(2024, 4, 1, 3, 0));
        // The scheduler records the run as a job instance for D with the group id as parameter.
        assertEquals("SUCCESS", jdbc.queryForObject("select STATUS from jes_djob_instance where DJOB_ID = 'DNA-INDEXCALC'"
                + " and BUSINESS_DATE = ? and DJOB_PARAM = 'IXK_G'", String.class, D));
        assertEquals("{IXK_B1=5, IXK_B2=2, IXK_R=3}", values("IXK_T").toString());
    }

    @Test
    public void recalculationReplacesTheMonthsValues() {
        DnaIndexInfoService service = wac.getBean(DnaIndexInfoService.class);
        // the index's own rows (IXK_1S, IXK_1S_*) are replaced; IXK_1SX, which LIKE 'IXK_1S_%' would match, stays
        rows("data_zb_data (OBJECT_ID, DATA_DATE, INDEX_ID, V0)", "IXK_B1|" + D + "|IXK_1SX|7", "IXK_B1|" + D + "|IXK_1S_A|9");
        // LIKE treats "_" as any single character, so the assertion below checks that IXK_1SX
        // keeps its 7 while IXK_1S_A is removed.
        assertTrue(service.calcIndex("IXK_1S", D));
        assertEquals("{IXK_B1=7} {}", values("IXK_1SX") + " " + values("IXK_1S_A"));
        // A second March report for IXK_B2 raises its count to 2 and the rolled-up IXK_R to 4.
        sql("insert into beehive_report_status (SS_ID, DATA_DATE, REPORT_ID, BANK_ID) values ('IXK', '2024-03-31', 'R2', 'IXK_B2')");
        assertTrue(service.calcIndex("IXK_1S", D));
        assertEquals("{IXK_B1=2, IXK_B2=2, IXK_R=4}", values("IXK_1S").toString());
    }

    @Test
    public void javaBeansCountFromTheReportPlatform() {
        // B1 is sent back, changed after and before the backout, submitted 1.33 days late; B2-X is sent back and changed only after
        rows("beehive_report", "IXK|IXKRP|M");
        rows("beehive_caliber", "IXKCA|IXKRP|2024-01-01|2024-12-31");
        rows("beehive_column", "IXKC1|IXKCA");
        rows("beehive_row", "IXKW1|IXKCA");
        rows("beehive_task_template", "IXK|IXKTT|M");
        // The task instance's time is 2024-04-10 00:00; IXK_B1's 2024-04-11 08:00 is 32 hours
        // after it, and IXK_B2's 2024-04-06 is before it.
        rows("beehive_task_instance", "IXK|IXKTT|2024-03-31|2024-04-10 00:00:00");
        rows("beehive_ti_banks", "IXK|IXKTT|2024-03-31|IXK_B1|2024-04-05 00:00:00", "IXK|IXKTT|2024-03-31|IXK_B2|2024-04-05 00:00:00");
        rows("beehive_ti_reports", "IXK|IXKTT|2024-03-31|IXKRP");
        rows("beehive_report_status", "IXK|IXKTT|2024-03-31|IXKRP|IXK_B1|SUBMITED|2024-04-11 08:00:00|2024-04-08 00:00:00",
                "IXK|IXKTT|2024-03-31|IXKRP|IXK_B2|SUBMITED|2024-04-06 00:00:00|2024-04-07 00:00:00");
        rows("beehive_data_history", "IXK|IXKRP|2024-03-31|IXK_B1|IXKW1|IXKC1|2024-04-09 00:00:00",
                "IXK|IXKRP|2024-03-31|IXK_B1|IXKW1|IXKC1|2024-04-07 12:00:00", "IXK|IXKRP|2024-03-31|IXK_B2|IXKW1|IXKC1|2024-04-08 00:00:00");
        // The third column differs per bank (3 for IXK_B2-X, 2 for IXK_B1); WeightReportService is
        // expected to return IXK_B1's 2.
        rows("jxkh_object_config", "IXK_B2-X|IXKRP|3", "IXK_B1|IXKRP|2");
        rows("jxkh_report_cate", "IXKRP|A");
        // Empty data table for report IXKRP, created so the beans have it to query.
        sql("create table rd_ixkrp (DDATE VARCHAR2(10), BANKID VARCHAR2(64), RID VARCHAR2(64))");
        assertEquals("{IXK_B1=1, IXK_B2-X=0}", calc("jes.ioc.s.dna.MissingReportService", "IXK_1S"));
        assertEquals("{IXK_B1=2}", calc("jes.ioc.s.dna.WeightReportService", "IXK_1S"));
        assertEquals("{IXK_B1=0, IXK_B2-X=1}", calc("jes.ioc.s.dna.LeakageReportService", "IXK_1S"));
        assertEquals("{IXK_B1=3, IXK_B2-X=2}", calc("jes.ioc.s.dna.LevelErrorReportService", "IXK_1S"));
        // ReportBelatedly writes its results under IXK_1S_A rather than IXK_1S, hence the
        // different result id.
        assertEquals("{IXK_B1=2, IXK_B2=0, IXK_R=0}", calc("jes.ioc.s.dna.calc.ReportBelatedly", "IXK_1S_A"));
        // left with a change before its own backout only (after B2-X's), B1 is not counted
        sql("delete from beehive_data_history where bank_id = 'IXK_B1' and modify_time > '2024-04-08'");
        assertEquals("{IXK_B1=0, IXK_B2-X=0}", calc("jes.ioc.s.dna.MissingReportService", "IXK_1S"));
    }

    /**
     * Clears every IXK result first, so the map holds only what this bean wrote; the bean is
     * looked up by its class name and always run for index IXK_1S on D, while resultId selects
     * which index's rows are read back.
     */
    private String calc(String bean, String resultId) {
        sql("delete from data_zb_data where index_id like 'IXK%'");
        ((IIndexCalcService) wac.getBean(bean)).calc("IXK_1S", D);
        return values(resultId).toString();
    }
}
