/*
 * Checks the server file browser and the SQL runner of the database manager pages on a folder and
 * a table named for each test instance. sqlFile writes run.sql, which holds a create and an insert
 * for table t, next to an empty sub folder in a directory under the temp path. The tests list that
 * folder, read the file, and run it through executeSql. clean drops the table, the folder and any
 * target/t.sql.
 */
package jes.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.File;

import jes.WebTestBase;
import jes.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.springframework.util.FileCopyUtils;

/** 服务器文件与SQL脚本 (DatabaseManagerController, f=DNA.0402) on a folder and a table made here. */
public class DatabaseManagerTest extends WebTestBase {

    /**
     * The nanosecond suffix keeps the table and folder names distinct between runs.
     */
    private final String t = "zzf" + System.nanoTime() % 100000000;
    private final File dir = new File(FileUtil.TEMP_PATH_NAME, t);

    @After
    public void clean() {
        jdbc.execute("DROP TABLE IF EXISTS " + t);
        FileUtil.deleteDirectory(dir);
        new File("target", t + ".sql").delete();
    }

    private File sqlFile() throws Exception {
        // The empty sub folder tells the two listings apart: the tree must show only folders and
        // the file list only files.
        new File(dir, "sub").mkdirs();
        File sql = new File(dir, "run.sql");
        FileCopyUtils.copy(("CREATE TABLE " + t + " (A NUMBER(5));\nINSERT INTO " + t + " VALUES (7);\n").getBytes("UTF-8"), sql);
        return sql;
    }

    @Test
    public void browseFoldersAndReadFile() throws Exception {
        File sql = sqlFile();
        assertTrue(mvc.perform(get("/fileManager.do").param("f", "DNA.0402")).andReturn().getModelAndView().getModel()
                .get("content").toString().contains("getFileTree.ajax"));
        // The root node answers with the filesystem root, whose id is /.
        assertTrue(text(get("/getFileTree.ajax").param("f", "dna.getFileTree").param("node", "root")).contains("\"id\":\"/\""));
        String dirs = text(get("/getFileTree.ajax").param("f", "dna.getFileTree").param("node", dir.getPath()));
        assertTrue(dirs, dirs.contains("\"text\":\"sub\"") && !dirs.contains("run.sql"));
        String files = text(get("/getFiles.ajax").param("f", "dna.getFiles").param("filePath", dir.getPath()));
        assertTrue(files, files.contains("\"fileName\":\"run.sql\"") && files.contains("\"filetype\":\"sql\"") && !files.contains("sub"));
        assertTrue(text(get("/getFilecontentView.ajax").param("f", "dna.view").param("filePath", sql.getPath()))
                .startsWith("CREATE TABLE " + t));
    }

    @Test
    public void runSqlFileThroughClient() throws Exception {
        File sql = sqlFile();
        // The reply is 0, and afterwards table t holds the inserted value 7.
        assertEquals("0", text(get("/executeSql.ajax").param("f", "dna.executeSql").param("filePath", sql.getPath())
                .param("dbType", "Oracle").param("ip", "127.0.0.1").param("port", "3306").param("database", "dna")
                .param("username", "dna").param("password", "dna").param("filename", t)));
        assertEquals(Integer.valueOf(7), jdbc.queryForObject("SELECT A FROM " + t, Integer.class));
        // the client's settings are put around the file's own statements, which stay whole
        assertEquals("set define off\r\nCREATE TABLE " + t + " (A NUMBER(5));\nINSERT INTO " + t + " VALUES (7);\ncommit",
                new String(FileCopyUtils.copyToByteArray(sql), "UTF-8"));
    }
}
