/*
 * Exercises the data migration controller end to end against one throwaway table and two sub
 * systems created for each test. rows builds table t with two records, a group sub system pd, and
 * a child pt whose parent is pd. It also adds two dna_migration rows that tie t to pt with type t
 * and to pd with type d. Tests read generated files back with file, post XML documents through
 * upload, and check dumps, converted scripts, standard XML exports, difference zips and comment
 * scripts. clean drops the tables and rows and deletes both project folders under
 * target/dataMigration.
 */
package jes.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.zip.ZipInputStream;

import jes.WebTestBase;
import jes.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StreamUtils;

/** 数据迁移 (DataMigrationController, f=DNA.0403): a table, sub systems and migration rows made here. */
public class DataMigrationTest extends WebTestBase {

    /**
     * The nanosecond clock, cut to eight digits, gives each test instance its own table name
     * across repeated runs.
     */
    private final String t = "zzm" + System.nanoTime() % 100000000;
    /**
     * The upper-cased name with T or D appended; pt is the child project and pd the group project
     * in jes_sub_system.
     */
    private final String pt = t.toUpperCase() + "T", pd = t.toUpperCase() + "D";

    @Before
    public void rows() {
        // The default 'a', the primary key and the table comment are what the converted create
        // script is later checked to carry over.
        jdbc.execute("CREATE TABLE " + t + " (ID VARCHAR2(20) NOT NULL, NAME VARCHAR2(50) DEFAULT 'a', CDATE DATE, PRIMARY KEY (ID)) COMMENT '迁移表'");
        // The doubled quote stores O'B, which is used below to check how each export escapes
        // quotes.
        jdbc.update("INSERT INTO " + t + " VALUES ('1', 'O''B', NULL)");
        jdbc.update("INSERT INTO " + t + " VALUES ('2', '乙', NULL)");
        // pt's row names pd in its third column, which is what puts pt under pd in the subsystem
        // tree.
        jdbc.update("INSERT INTO jes_sub_system VALUES (?, '迁移组', 'GROUP', 998), (?, '迁移', ?, 999)", pd, pt, pd);
        // Both rows have a null filter; pt's row has type t and pd's row has type d, matching the
        // t_ and d_ prefixes of the files checked later.
        jdbc.update("INSERT INTO dna_migration VALUES (?, ?, NULL, 't'), (?, ?, NULL, 'd')", t, pt, t, pd);
    }

    @After
    public void clean() {
        // The _n table is made only by the no-key test; IF EXISTS keeps the drop from failing in
        // the others.
        jdbc.execute("DROP TABLE IF EXISTS " + t + ", " + t + "_n");
        jdbc.update("DELETE FROM jes_sub_system WHERE SS_ID IN (?, ?)", pt, pd);
        jdbc.update("DELETE FROM dna_migration WHERE PROJECT_ID IN (?, ?)", pt, pd);
        FileUtil.deleteDirectory(new File("target/dataMigration/" + pt));
        FileUtil.deleteDirectory(new File("target/dataMigration/" + pd));
    }

    /**
     * Reads a generated file from the project's folder under target/dataMigration in the given
     * charset: UTF-8 for dumps, GBK for converted scripts.
     */
    private String file(String project, String name, String charset) throws Exception {
        return new String(FileCopyUtils.copyToByteArray(new File("target/dataMigration/" + project, name)), charset);
    }

    /**
     * Sends xml, encoded as UTF-8, as a multipart part named file, together with the page code f.
     */
    private MockHttpServletRequestBuilder upload(String url, String f, String xml) throws Exception {
        return fileUpload(url).file(new MockMultipartFile("file", "x.xml", "text/xml", xml.getBytes("UTF-8"))).param("f", f);
    }

    @Test
    public void pageListAndSubsystems() throws Exception {
        assertTrue(mvc.perform(get("/dataMigration.do").param("f", "DNA.0403.dataMigration")).andReturn().getModelAndView().getModel().get("content").toString().contains("getDataMigration.ajax"));
        // Filtering on pt, which has exactly one dna_migration row, gives total 1.
        String list = text(get("/getDataMigration.ajax").param("f", "dna.migration").param("start", "0").param("limit", "10")
                .param("f.PROJECT_ID:eq", pt));
        assertTrue(list, list.contains("\"total\":1") && list.contains("\"tableName\":\"" + t + "\""));
        String tree = text(get("/getAllSubsystems.ajax").param("f", "dna.getAllSubsystems"));
        // pt must be the first child listed under pd.
        assertTrue(tree, tree.contains("\"id\":\"" + pd + "\"") && tree.contains("\"children\":[{\"id\":\"" + pt + "\""));
    }

    @Test
    public void mysqldumpExportsAndOracleScripts() throws Exception {
        // a blank filter dumps the whole table (mysqldump --where="" fails)
        assertEquals("0", text(get("/updateData.ajax").param("f", "dna.update").param("migType", "t").param("filter", "")
                .param("projectId", pt).param("tableName", t)));
        // The dump escapes the inner quote with a backslash, as O\'B, and keeps the non-ASCII name
        // intact in UTF-8.
        String dump = file(pt, "t_" + t + ".sql", "UTF-8");
        assertTrue(dump, dump.contains("INSERT INTO " + t + " VALUES ('1','O\\'B',NULL);") && dump.contains("'乙'"));

        // The stored filter ID='2' is applied by the batch export, so the rewritten dump holds row
        // 2 and not row 1.
        jdbc.update("UPDATE dna_migration SET FILTER = 'ID=''2''' WHERE TABLE_NAME = ? AND PROJECT_ID = ?", t, pt);
        assertEquals("0", text(get("/batchExportDataByProjectId.ajax").param("f", "dna.exportBatch").param("projectId", pt)));
        dump = file(pt, "t_" + t + ".sql", "UTF-8");
        assertTrue(dump, dump.contains("'乙'") && !dump.contains("'1'"));
        // the filter reaches mysqldump as written, backquotes included
        assertEquals("0", text(get("/updateData.ajax").param("f", "dna.update").param("migType", "t").param("filter", "`ID`='1'")
                .param("projectId", pt).param("tableName", t)));
        dump = file(pt, "t_" + t + ".sql", "UTF-8");
        assertTrue(dump, dump.contains("'O\\'B'") && !dump.contains("'乙'"));

        // Converting pd's type d entries writes GBK scripts: a master pd.sql that references
        // d_t.sql, and the create script itself.
        mvc.perform(get("/batchTransformByProjectId.ajax").param("f", "dna.batchTransform").param("projectId", pd));
        assertTrue(file(pd, pd + ".sql", "GBK").contains("d_" + t + ".sql;"));
        String create = file(pd, "d_" + t + ".sql", "GBK");
        // The VARCHAR2 types, the default, the primary key and the table comment all appear in the
        // generated create and comment statements.
        assertTrue(create, create.contains("create table " + t + "(ID VARCHAR2(20) not null,NAME VARCHAR2(50) DEFAULT 'a',")
                && create.contains("PRIMARY KEY(ID));") && create.contains("comment on table " + t + " is '迁移表';"));
    }

    @Test
    public void standardStructureDataAndDifferenceScripts() throws Exception {
        // The structure export uses the group project and the data export uses the child project;
        // each row in the data XML carries its key as ID:2 and a full insert statement.
        String structure = text(get("/exportStandardStructure.do").param("f", "dna.exportSS").param("ssId", pd));
        assertTrue(structure, structure.contains("<table name=\"" + t + "\" comment=\"迁移表\">"));
        String data = text(get("/exportStandardData.do").param("f", "dna.exportSD").param("ssId", pt));
        assertTrue(data, data.contains("pk=\"ID:2\" insert=\"INSERT INTO " + t + "(ID,NAME,CDATE) VALUES ('2','乙',null)\""));

        // With row 2 deleted from the live table, the scripts made from the uploaded data must
        // hold an insert of row 2 and a delete keyed on ID='2', while row 1, present on both
        // sides, appears nowhere.
        jdbc.update("DELETE FROM " + t + " WHERE ID = '2'");
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(mvc.perform(upload("/generateDifferentScript.do",
                "dna.script.download", data)).andReturn().getResponse().getContentAsByteArray()));
        StringBuilder scripts = new StringBuilder();
        // Each zip entry is read to its end and decoded as GBK, and all entries are joined into
        // one string for the checks.
        while (in.getNextEntry() != null) {
            scripts.append(new String(StreamUtils.copyToByteArray(in), "GBK"));
        }
        assertTrue(scripts.toString(), scripts.indexOf("VALUES ('2','乙',null);") > 0
                && scripts.indexOf("delete from " + t + " WHERE 1=1 and ID='2' ;") >= 0 && scripts.indexOf("'1'") < 0);

        // Applying the same data XML puts row 2 back into the table.
        assertTrue(text(upload("/updateAllData.do", "dna.updateAllData", data)).contains("\"success\":true"));
        assertEquals("乙", jdbc.queryForObject("SELECT NAME FROM " + t + " WHERE ID = '2'", String.class));
    }

    @Test
    public void dataOfTableWithoutKeyIsRefused() throws Exception {
        jdbc.execute("CREATE TABLE " + t + "_n (A NUMBER(5))");
        // The keyless table is added to pt's list, so the data export for pt answers with the
        // failure message instead of XML.
        jdbc.update("INSERT INTO dna_migration VALUES (?, ?, NULL, 't')", t + "_n", pt);
        assertEquals("生成文件失败", text(get("/exportStandardData.do").param("f", "dna.exportSD").param("ssId", pt)));
    }

    @Test
    public void commentsFromStructureXml() throws Exception {
        // no table comment in the file: the table keeps its own
        String xml = "<database><table name=\"" + t + "\"><field name=\"NAME\" type=\"VARCHAR\" size=\"50\" nullable=\"1\" comment=\"名称\"/>"
                + "<field name=\"CDATE\" type=\"DATE\" size=\"19\" nullable=\"1\" comment=\"日期\"/></table></database>";
        // The expected script has one alter per field, each ending in CRLF, with the column type
        // rebuilt from the type and size attributes.
        String script = text(upload("/generateDifferentRemark.do", "dna.remark.download", xml));
        assertEquals("alter table " + t + " change NAME NAME VARCHAR(50) comment '名称';\r\nalter table " + t
                + " change CDATE CDATE DATE comment '日期';\r\n", script);

        // One query joins information_schema tables and columns to read the table comment, CDATE's
        // comment and CDATE's data type as a single string.
        assertTrue(text(upload("/updateRemark.ajax", "dna.updateRemark", xml)).contains("\"success\":true"));
        assertEquals("迁移表 日期 datetime", jdbc.queryForObject("SELECT CONCAT(t.TABLE_COMMENT, ' ', c.COLUMN_COMMENT, ' ', c.DATA_TYPE)"
                + " FROM information_schema.TABLES t JOIN information_schema.COLUMNS c ON c.TABLE_SCHEMA = t.TABLE_SCHEMA AND c.TABLE_NAME = t.TABLE_NAME"
                + " WHERE t.TABLE_SCHEMA = DATABASE() AND t.TABLE_NAME = ? AND c.COLUMN_NAME = 'CDATE'", String.class, t));
    }
}
