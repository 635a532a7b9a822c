/*
 * Checks the database-version snapshot endpoints against real tables. tables() builds a local
 * table with a primary key and a named index, a separate source database with one table, and a
 * jes_datasource row pointing at it, then records the highest version_id as a baseline. Each test
 * takes snapshots through snapshot(), which reads back the newest version_id, and inspects the
 * metadata rows with field() or plain queries. clean() deletes metadata rows above the baseline so
 * the test's snapshots do not pile up; wipesAllMetadata instead backs up and restores whole
 * tables, because its endpoint empties them.
 */
package jes.model;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jes.WebTestBase;

/** Metadata snapshots of the local database (table bdm_mt_local) and of data source MTS_src (database dna_src_mt). */
public class DatabaseVersionTest extends WebTestBase {

    /**
     * The metadata tables written under a version_id. clean() and wipesAllMetadata both loop over
     * this list, so a table missing from it keeps its test rows.
     */
    private static final String[] META = {"dna_table_version", "dna_table_info", "dna_field_info", "dna_table_index", "dna_index_field"};

    /**
     * Highest version_id before the test, or 0 if there is none. If it is 4, clean() removes the
     * rows whose version_id is above 4.
     */
    private BigDecimal before;

    /** Takes a snapshot of dataSourceId and returns the new version's id, e.g. "5.0". */
    private String snapshot(String dataSourceId) throws Exception {
        assertTrue(text(request("/insertDataTable.ajax", "DNA.0103.insertDataTable", "dataSourceId", dataSourceId)).contains("操作成功"));
        // The new version is taken as the maximum version_id, which holds only if nothing else
        // adds a version in the meantime. BigDecimal.toString keeps the stored scale.
        return jdbc.queryForObject("select max(version_id) from dna_table_version", BigDecimal.class).toString();
    }

    private String field(String v, String table, String field, String column) {
        // The column name is concatenated into the SQL, while version, table and field are bound
        // as parameters. JdbcTemplate throws if no row or more than one row matches.
        return jdbc.queryForObject("select " + column + " from dna_field_info where version_id = ? and table_name = ? and field_name = ?",
                String.class, v, table, field);
    }

    @Before
    public void tables() {
        // Dropping first lets a table left by an aborted run be recreated. The primary key and
        // IDX_MT_NAME are what the key and index assertions check.
        jdbc.execute("DROP TABLE IF EXISTS bdm_mt_local");
        jdbc.execute("CREATE TABLE bdm_mt_local (ID VARCHAR(10) PRIMARY KEY COMMENT '编号', NAME VARCHAR(20), KEY IDX_MT_NAME (NAME)) COMMENT '本地表'");
        // IF NOT EXISTS on both statements tolerates a source database left behind by an aborted
        // run.
        jdbc.execute("CREATE DATABASE IF NOT EXISTS dna_src_mt");
        jdbc.execute("CREATE TABLE IF NOT EXISTS dna_src_mt.t_src (CODE INT PRIMARY KEY, NAME VARCHAR(20)) COMMENT '源表'");
        // Removing MTS first keeps the insert from colliding with a leftover row. The source is
        // later listed and snapshotted as MTS_src, its ss_id and ds_name joined.
        jdbc.update("delete from jes_datasource where ss_id = 'MTS'");
        jdbc.update("insert into jes_datasource (ss_id, ds_name, ds_type, name_or_url, driver_name, jdbc_username, jdbc_password)"
                + " values ('MTS', 'src', 'JDBC', 'jdbc:mariadb://127.0.0.1:3306/dna_src_mt', 'org.mariadb.jdbc.Driver', 'dna', 'ZG5h')");
        before = jdbc.queryForObject("select nvl(max(version_id), 0) from dna_table_version", BigDecimal.class);
    }

    @After
    public void clean() {
        for (String t : META) {
            jdbc.update("delete from " + t + " where version_id > ?", before);
        }
        jdbc.update("delete from jes_datasource where ss_id = 'MTS'");
        jdbc.execute("DROP TABLE bdm_mt_local");
        jdbc.execute("DROP DATABASE dna_src_mt");
    }

    @Test
    public void snapshotsTheLocalDatabase() throws Exception {
        mvc.perform(post("/databaseVersion.do").param("f", "DNA.0103"))
                .andExpect(model().attribute("content", containsString("insertDataTable.ajax")));
        String v = snapshot("local");
        assertEquals("Y", field(v, "bdm_mt_local", "ID", "field_key"));
        // The version list must contain the new id just before a closing brace, as the last value
        // of a JSON object.
        assertTrue(text(request("/listVersionNum.ajax", "DNA.0103.listVersionNum")).contains(":" + v + "}"));
        // The page offers the recorded name of the current source ("local_mysql") for the next snapshot.
        String local = jdbc.queryForObject("select datasource from dna_table_version where version_id = ?", String.class, v);
        // Snapshotting again under DNA.0301 with the recorded source name must also succeed, and
        // it creates a further version.
        assertTrue(text(request("/getDbTableInfo.ajax", "DNA.0301", "dataSourceId", local)).contains("操作成功"));
        String next = jdbc.queryForObject("select max(version_id) from dna_table_version", BigDecimal.class).toString();
        assertEquals("VARCHAR", field(next, "bdm_mt_local", "NAME", "field_type"));
    }

    @Test
    public void snapshotsAConfiguredDataSource() throws Exception {
        assertTrue(text(request("/getDateSource.ajax", "DNA.0103.getDateSource")).contains("\"dsName\":\"MTS_src\""));
        String v = snapshot("MTS_src");
        assertEquals("MTS_src", jdbc.queryForObject("select datasource from dna_table_version where version_id = ?", String.class, v));
        assertEquals("源表", jdbc.queryForObject("select table_description from dna_table_info where version_id = ? and table_name = 't_src'",
                String.class, v));
        // Keys come from the source's own connection.
        assertEquals("Y", field(v, "t_src", "CODE", "field_key"));
        assertEquals("N", field(v, "t_src", "NAME", "field_key"));
    }

    @Test
    public void refreshesOneTableOfAVersion() throws Exception {
        String v = snapshot("local");
        // Adds an index row for a different table in the same version, to prove that the refresh
        // leaves other tables' rows alone.
        jdbc.update("insert into dna_table_index (index_name, version_id, table_name) values ('IDX_OTHER', ?, 'bdm_mt_other')", v);
        // Adds a column after the snapshot, so the refresh must pick up both the column and its
        // comment.
        jdbc.execute("ALTER TABLE bdm_mt_local ADD NOTE VARCHAR(5) COMMENT '备注'");
        assertTrue(text(request("/updateDbTableInfo.ajax", "DNA.0301", "versionId", v, "tableName", "bdm_mt_local")).contains("操作成功"));
        assertEquals("备注", field(v, "bdm_mt_local", "NOTE", "field_description"));
        // Only the refreshed table's index rows are replaced.
        assertEquals(1, jdbc.queryForObject("select count(*) from dna_table_index where version_id = ? and index_name = 'IDX_OTHER'",
                Integer.class, v).intValue());
        // The refreshed table ends with exactly two index rows, matching the two keys created in
        // tables(), so its old rows were not kept alongside the new ones.
        assertEquals(2, jdbc.queryForObject("select count(*) from dna_table_index where version_id = ? and table_name = 'bdm_mt_local'",
                Integer.class, v).intValue());
        // A table name with no physical table is answered with the 无实体表 message rather than
        // success.
        assertTrue(text(request("/updateDbTableInfo.ajax", "DNA.0301", "versionId", v, "tableName", "bdm_mt_none")).contains("无实体表"));
    }

    @Test
    public void wipesAllMetadata() throws Exception {
        for (String t : META) {
            // CREATE TABLE ... AS SELECT copies each table's rows into a _mtbak backup before the
            // endpoint empties it.
            jdbc.execute("CREATE TABLE " + t + "_mtbak AS SELECT * FROM " + t);
        }
        try {
            snapshot("local");
            assertEquals("success", text(request("/deleteTableInfo.ajax", "DNA.0103.deleteTableInfo")));
            for (String t : META) {
                // The table name is the assertion message, so a failure names the table that was
                // left non-empty.
                assertEquals(t, 0, jdbc.queryForObject("select count(*) from " + t, Integer.class).intValue());
            }
        } finally {
            for (String t : META) {
                // Restoring in finally keeps a failed assertion from leaving the shared metadata
                // tables empty. Rows are deleted first, then copied back, then the backup is
                // dropped.
                jdbc.update("delete from " + t);
                jdbc.update("insert into " + t + " select * from " + t + "_mtbak");
                jdbc.execute("DROP TABLE " + t + "_mtbak");
            }
        }
    }

    @Test
    public void showsTheTableTreeOfASnapshot() throws Exception {
        String v = snapshot("local");
        String tree = text(request("/dataSourceTreeStore.ajax", "DNA.0301.dataSourceTreeStore", "dataSourceId", "local", "flag", "N", "versionNum", v));
        // The tree must show a version node prefixed --V: and a node whose id is the local table.
        assertTrue(tree, tree.contains("--V:" + v) && tree.contains("\"id\":\"bdm_mt_local\""));
    }
}
