/*
 * Tests the table structure sync pages on a table named p_a, which the table tree lists under node
 * p. After reading the table's columns, it posts added, updated, original and deleted columns to
 * updateTable. That writes script files into target whose names contain -t- and a HH-mm-ss time.
 * The test sorts the files by suffix, checks their text, runs the remaining script against the
 * database, and compares the resulting columns. clean drops the table and deletes every script
 * file matching the name.
 */
package jes.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.util.List;
import java.util.Map;

import jes.WebTestBase;
import jes.utils.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.springframework.util.FileCopyUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

/** 表结构同步 (SynchroController, f=DNA.0404): columns of a table made here, change scripts in the script folder. */
public class SynchroTest extends WebTestBase {

    /**
     * The _a suffix on t gives the tree the prefix p as the parent node.
     */
    private final String p = "zzs" + System.nanoTime() % 100000000, t = p + "_a";

    @After
    public void clean() {
        jdbc.execute("DROP TABLE IF EXISTS " + t);
        for (File f : scripts()) {
            f.delete();
        }
    }

    private File[] scripts() {
        // Matches only this run's scripts, by the -t- fragment in the file name.
        return new File("target").listFiles((d, name) -> name.contains("-" + t + "-"));
    }

    @Test
    public void columnsAndChangeScripts() throws Exception {
        // The columns are ID, NAME, AMT and OLD in that order; the list indexes used below, 1 to 2
        // for NAME and AMT and 3 for OLD, depend on it.
        jdbc.execute("CREATE TABLE " + t + " (ID VARCHAR2(20) NOT NULL, NAME VARCHAR2(50) COMMENT '名称', AMT NUMBER(10,2) COMMENT '金额', OLD CHAR(1), PRIMARY KEY (ID))");
        assertTrue(mvc.perform(get("/getDbInfo.do").param("f", "DNA.0404")).andReturn().getModelAndView().getModel()
                .get("content").toString().contains("getTableInfo.ajax"));
        String tree = text(get("/getAllTables.ajax").param("f", "dna.getAllTables"));
        assertTrue(tree, tree.contains("\"text\":\"" + p + "\"") && tree.contains("\"children\":[{\"id\":\"" + t + "\""));

        ObjectMapper json = new ObjectMapper();
        // columnList is read as generic maps so its entries can be sent back unchanged.
        List<?> cols = (List<?>) json.readValue(text(get("/getTableInfo.ajax").param("f", "dna.getTableInfo").param("tableName", t)), Map.class).get("columnList");
        assertEquals("名称", ((Map<?, ?>) cols.get(1)).get("COLUMN_COMMENT"));

        // Times taken before and after the post bound the time written into each script's name.
        String before = DateUtil.getNow("HH-mm-ss");
        // updateColumnt carries the NAME and AMT entries as read, subList(1, 3), alongside their
        // new definitions in updateColumns; deleteColumns carries OLD, subList(3, 4).
        mvc.perform(post("/updateTable.ajax").param("f", "dna.updateTable").param("tableName", t)
                .param("addColumns", "[{\"COLUMN_NAME\":\"NEWC\",\"TYPE_NAME\":\"VARCHAR2\",\"COLUMN_SIZE\":\"20\",\"NULLABLE\":\"0\",\"COLUMN_DEF\":\"'x'\",\"COLUMN_COMMENT\":\"新\"},"
                        + "{\"COLUMN_NAME\":\"DT\",\"TYPE_NAME\":\"DATE\",\"NULLABLE\":\"1\"}]")
                .param("updateColumns", "[{\"COLUMN_NAME\":\"NAME\",\"TYPE_NAME\":\"VARCHAR\",\"COLUMN_SIZE\":\"80\",\"NULLABLE\":\"1\",\"COLUMN_DEF\":\"'n'\",\"COLUMN_COMMENT\":\"名称\"},"
                        + "{\"COLUMN_NAME\":\"AMT\",\"TYPE_NAME\":\"DECIMAL\",\"COLUMN_SIZE\":\"10\",\"DECIMAL_DIGITS\":\"2\",\"NULLABLE\":\"0\",\"COLUMN_COMMENT\":\"金额\"}]")
                .param("updateColumnt", json.writeValueAsString(cols.subList(1, 3)))
                .param("deleteColumns", json.writeValueAsString(cols.subList(3, 4))));
        String after = DateUtil.getNow("HH-mm-ss");

        String o = null, d = null, m = null;
        for (File f : scripts()) {
            // Cuts the time out of a name containing -t-HH-mm-ss_X.sql by starting one character
            // past the table name and dropping the last six characters; for ...-t-12-30-05_O.sql
            // this gives 12-30-05.
            String time = f.getName().substring(f.getName().indexOf(t) + t.length() + 1, f.getName().length() - 6);
            // Fixed-width HH-mm-ss strings compare in time order.
            assertTrue(f.getName(), time.compareTo(before) >= 0 && time.compareTo(after) <= 0);
            String s = new String(FileCopyUtils.copyToByteArray(f), "GBK");
            // _O holds VARCHAR2 types and comment on column statements, _D uses plain VARCHAR, and
            // any other matching file is kept as the script run below.
            if (f.getName().endsWith("_O.sql")) o = s; else if (f.getName().endsWith("_D.sql")) d = s; else m = s;
        }
        assertTrue(o, o.contains("alter table " + t + " add NEWC VARCHAR2(20) DEFAULT 'x' not null;\r\ncomment on column " + t + ".NEWC is '新';"));
        assertTrue(d, d.contains("add NEWC VARCHAR(20) DEFAULT 'x' not null;") && !d.contains("VARCHAR2"));
        assertTrue(o, o.contains("add DT DATE"));
        // the MySQL script runs as it is
        for (String sql : m.split(";\r\n")) {
            // Each piece from splitting on a semicolon plus CRLF is one statement; String.split
            // drops the empty piece after the final separator.
            jdbc.execute(sql);
        }
        // OLD is gone, NAME is nullable with default 'n', AMT is not null, and the two added
        // columns come last in the order they were posted.
        assertEquals("[{COLUMN_NAME=ID, IS_NULLABLE=NO, COLUMN_DEFAULT=null, COLUMN_COMMENT=}, "
                + "{COLUMN_NAME=NAME, IS_NULLABLE=YES, COLUMN_DEFAULT='n', COLUMN_COMMENT=名称}, "
                + "{COLUMN_NAME=AMT, IS_NULLABLE=NO, COLUMN_DEFAULT=null, COLUMN_COMMENT=金额}, "
                + "{COLUMN_NAME=NEWC, IS_NULLABLE=NO, COLUMN_DEFAULT='x', COLUMN_COMMENT=新}, "
                + "{COLUMN_NAME=DT, IS_NULLABLE=YES, COLUMN_DEFAULT=NULL, COLUMN_COMMENT=}]",
                jdbc.queryForList("SELECT COLUMN_NAME, IS_NULLABLE, COLUMN_DEFAULT, COLUMN_COMMENT FROM information_schema.COLUMNS"
                        + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION", t).toString());
    }
}
