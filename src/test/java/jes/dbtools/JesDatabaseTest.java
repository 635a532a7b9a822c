/*
 * Drives the database administration pages end to end on tables whose names start with a per-test
 * prefix p. Each test creates its schema through jdbc (tables() makes the two base tables), calls
 * the controller through MockMvc, and checks XML exports, difference lists, generated SQL and data
 * round trips against what it wrote. clean() drops the view and all three tables and deletes the
 * data-prefix config row after every test. Calls build on each other: an export is edited and
 * uploaded, and the file key the upload returns drives the script download, the SQL for each
 * difference and its execution, and a final compare.
 */
package jes.dbtools;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jes.WebTestBase;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.StreamUtils;

import com.fasterxml.jackson.databind.JsonNode;

/** 数据库管理 (JesDatabaseController, f=DNA.0101) on tables made and dropped here. */
public class JesDatabaseTest extends WebTestBase {

    /**
     * nanoTime modulo 100000000 keeps at most eight digits, giving names like dbx12345678_a. JUnit
     * makes a new instance for each test, so each test gets its own prefix.
     */
    private final String p = "dbx" + System.nanoTime() % 100000000;
    private final String t1 = p + "_a", t2 = p + "_b", t3 = p + "_c";

    @After
    public void clean() {
        jdbc.execute("DROP VIEW IF EXISTS " + p + "_v");
        // IF EXISTS lets cleanup run whatever a test created. t3 only exists after the generated
        // SQL for the extra table has been executed.
        jdbc.execute("DROP TABLE IF EXISTS " + t1 + ", " + t2 + ", " + t3);
        // Only dataAsXmlLoadsBack inserts this row, but it is deleted after every test.
        jdbc.update("DELETE FROM jes_sub_system_config WHERE SS_ID='DNA' AND ITEM_ID='DNA_TABLE_DATAPREFIX'");
    }

    private void tables() {
        // NAME is a NOT NULL VARCHAR(50), the one column the compare test widens. NOTE and DAY
        // give the export a CLOB and a DATE field to write.
        jdbc.execute("CREATE TABLE " + t1 + " (ID NUMBER(10) NOT NULL, NAME VARCHAR2(50) NOT NULL, NOTE CLOB, DAY DATE, PRIMARY KEY (ID))");
        jdbc.execute("CREATE TABLE " + t2 + " (ID NUMBER(10) NOT NULL, CODE VARCHAR2(20), AMT NUMBER(12,2), PRIMARY KEY (ID))");
        // exportCompareAndFix drops this index after exporting, which produces a missing-index
        // difference.
        jdbc.execute("CREATE INDEX " + t2 + "_i ON " + t2 + "(CODE)");
    }

    private byte[] body(MockHttpServletRequestBuilder b) throws Exception {
        // Returns raw bytes so each caller can decode them with its own charset or read them as a
        // ZIP.
        return mvc.perform(b).andReturn().getResponse().getContentAsByteArray();
    }

    private MockHttpServletRequestBuilder upload(String url, String f, String xml) {
        // The XML goes in the multipart part named file, encoded by getBytes() in the platform
        // default charset. f is sent as a form parameter.
        return fileUpload(url).file(new MockMultipartFile("file", "x.xml", "text/xml", xml.getBytes())).param("f", f);
    }

    private static String tableXml(String xml, String name) {
        // The table name must be present, or indexOf returns -1 and substring throws. The + 8 is
        // the length of </table>, so the cut ends just after the closing tag.
        int i = xml.indexOf("<table name=\"" + name + "\"");
        return xml.substring(i, xml.indexOf("</table>", i) + 8);
    }

    private static List<JsonNode> diffs(JsonNode r) {
        List<JsonNode> l = new ArrayList<JsonNode>();
        // Entries without differenceType are skipped; only entries that carry it count as
        // differences.
        for (JsonNode d : r.get("data")) {
            if (d.has("differenceType")) {
                l.add(d);
            }
        }
        return l;
    }

    @Test
    public void pageTreeColumnsAndKey() throws Exception {
        tables();
        mvc.perform(get("/jesDatabase.do").param("f", "DNA.0101")).andExpect(model().attribute("content", containsString("getTreeModel.ajax")));
        mvc.perform(get("/getTreeModel.ajax").param("f", "DNA.0101.getTreeModel")).andExpect(content().string(containsString("\"id\":\"" + t1 + "\"")));
        // Index 1 is NAME, the second column in creation order. Its nullable 0 matches NOT NULL.
        mvc.perform(get("/getTableColumn.ajax").param("f", "DNA.0101.getTableColumn").param("text", t1))
                .andExpect(jsonPath("$[1].columnName").value("NAME")).andExpect(jsonPath("$[1].size").value(50)).andExpect(jsonPath("$[1].nullable").value(0));
        // fields lists the primary key columns, here only ID.
        mvc.perform(get("/getTableColumnKey.ajax").param("f", "DNA.0101.getTableColumnKey").param("text", t2)).andExpect(jsonPath("$.fields").value("ID"));
        // The query matches table names by the prefix. The answer is 2 because only t1 and t2
        // carry this test's prefix.
        mvc.perform(get("/getTableName.ajax").param("f", "DNA.0101").param("query", p)).andExpect(jsonPath("$.length()").value(2));
    }

    /** Exported, edited (a column widened, a table added) and uploaded after an index was dropped: exactly those, fixed by the generated SQL. */
    @Test
    public void exportCompareAndFix() throws Exception {
        tables();
        String xml = new String(body(get("/exportToXml.do").param("f", "DNA.0101.exportToXml")), "UTF-8");
        assertTrue(xml.contains("<databaseName>MySQL</databaseName>"));
        assertTrue(xml.contains("<field name=\"NOTE\" type=\"CLOB\" size=\"4294967295\" nullable=\"1\"/>\n"
                + "        <field name=\"DAY\" type=\"DATE\" size=\"0\" nullable=\"1\"/>"));
        assertTrue(xml.contains("<index name=\"" + t2 + "_i\" unique=\"false\" ordinal_position=\"1\" column=\"CODE\"/>"));
        // Keeps the text before the first table, then adds three tables and closes the root: t1
        // with size 50 replaced by 80, t2 as exported, and t1 again renamed to t3. In t1 only NAME
        // has size 50, so only NAME is widened.
        String edited = xml.substring(0, xml.indexOf("<table ")) + tableXml(xml, t1).replace("size=\"50\"", "size=\"80\"")
                + tableXml(xml, t2) + tableXml(xml, t1).replace(t1, t3) + "</database>";
        // Dropping the index after the export leaves the file holding an index that the database
        // lacks.
        jdbc.execute("DROP INDEX " + t2 + "_i ON " + t2);

        JsonNode r = json(upload("/importToXml.do", "DNA.0101.importToXml", edited));
        // errorMessage carries the key under which the upload is stored; every later call passes
        // it as fileKey.
        String key = r.get("errorMessage").asText();
        List<JsonNode> diffs = diffs(r);
        // There are exactly three differences: t3 exists only in the file, NAME is VARCHAR(50) in
        // the database but 80 in the file, and t2's CODE index exists only in the file.
        assertEquals(3, diffs.size());
        assertEquals("多出表 " + t3, diffs.get(0).get("differenceType").asText() + " " + diffs.get(0).get("tableName").asText());
        assertEquals("字段差异 NAME VARCHAR(50) VARCHAR(80)", diffs.get(1).get("differenceType").asText() + " " + diffs.get(1).get("columnName").asText()
                + " " + diffs.get(1).get("typeSys").asText() + " " + diffs.get(1).get("typeXml").asText());
        assertEquals("缺少索引 " + t2 + " NONUNIQUE:(CODE)", diffs.get(2).get("differenceType").asText() + " " + diffs.get(2).get("tableName").asText()
                + " " + diffs.get(2).get("diffIndex").asText());

        byte[] zip = body(get("/allSqlscript.do").param("f", "DNA.0101.allSqlscript").param("fileKey", key));
        Map<String, String> scripts = new HashMap<String, String>();
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
            // Entries are keyed by the first five characters of their names, and each script is
            // decoded as GBK.
            scripts.put(e.getName().substring(0, 5), new String(StreamUtils.copyToByteArray(zin), "GBK"));
        }
        // The update script brings the database in line with the file: it widens NAME and
        // recreates the index. CRLF separators and the double space are matched exactly as
        // generated.
        assertTrue(scripts.get("表结构更新").contains("ALTER TABLE " + t1 + " MODIFY NAME VARCHAR(80) NOT NULL;\r\nCREATE  INDEX " + t2 + "_i ON " + t2 + "(CODE);"));
        // The restore script reverses the file's changes: it drops t3 and narrows NAME back to 50.
        assertTrue(scripts.get("表结构恢复").contains("DROP TABLE " + t3 + ";\r\nALTER TABLE " + t1 + " MODIFY NAME VARCHAR(50) NOT NULL;"));

        for (JsonNode d : diffs) {
            // Each pair is a request parameter name and the difference field it is copied from; a
            // field the difference lacks is sent as an empty string.
            String[][] names = {{"tableName", "tableName"}, {"dfType", "differenceType"}, {"typeDB", "typeSys"}, {"nullableDB", "nullableSys"},
                    {"keyDB", "keySys"}, {"columnName", "columnName"}, {"typeXml", "typeXml"}, {"nullableXml", "nullableXml"},
                    {"keyXml", "keyXml"}, {"indexName", "indexName"}, {"diffIndex", "diffIndex"}};
            Map<String, String> v = new HashMap<String, String>();
            for (String[] n : names) {
                v.put(n[0], d.has(n[1]) ? d.get(n[1]).asText() : "");
            }
            // createSqlscript returns one difference's statement in msg, and executeSqlScript must
            // run that same statement. If the run fails, the assertion message shows the SQL.
            JsonNode s = json(withParams(post("/createSqlscript.ajax").param("f", "DNA.0101.createSqlscript").param("fileKey", key), v));
            assertTrue(s.get("success").asBoolean());
            JsonNode e = json(withParams(post("/executeSqlScript.ajax").param("f", "DNA.0101.executeSqlScript").param("fileKey", key), v));
            assertEquals(s.get("msg").asText(), e.get("sql").asText());
            assertTrue(e.get("sql").asText(), e.get("success").asBoolean());
        }
        // After all three statements have run, a new compare against the same stored file finds no
        // differences.
        assertEquals(0, diffs(json(get("/compareFromBinary.ajax").param("f", "DNA.0101.compare").param("fileKey", key))).size());
        // The stored upload is deleted by its key here, because clean() does not touch
        // dna_file_compare.
        jdbc.update("DELETE FROM dna_file_compare WHERE FILE_KEY=?", key);
    }

    private static MockHttpServletRequestBuilder withParams(MockHttpServletRequestBuilder b, Map<String, String> v) {
        for (Map.Entry<String, String> e : v.entrySet()) {
            b.param(e.getKey(), e.getValue());
        }
        return b;
    }

    @Test
    public void xmlToCreateTable() throws Exception {
        // A one-table file: ID is VARCHAR(20) with nullable 0, DAY is a DATE with nullable 1, and
        // the key is written as PRIMARY:ID.
        String xml = "<database><table name=\"" + t3 + "\"><field name=\"ID\" type=\"VARCHAR\" size=\"20\" nullable=\"0\"/>"
                + "<field name=\"DAY\" type=\"DATE\" size=\"0\" nullable=\"1\"/><key>PRIMARY:ID</key></table></database>";
        // The upload's msg is a path, which xmlToSqlLoad reads back to build the SQL. Nullable 0
        // becomes NOT NULL, nullable 1 becomes NULL, and the key becomes a PRIMARY KEY clause; no
        // table is created.
        String path = json(upload("/xmlToSqlUpload.do", "DNA.0101.xmlToSqlUpload", xml)).get("msg").asText();
        String sql = new String(body(get("/xmlToSqlLoad.do").param("f", "DNA.0101.xmlToSqlLoad").param("path", path)), "UTF-8");
        assertTrue(sql, sql.contains("<ADDTABLE>CREATE TABLE " + t3 + " ( ID  VARCHAR(20) NOT NULL, DAY  DATE NULL, PRIMARY KEY (ID))</ADDTABLE>"));
    }

    /** INSERTs exported as XML load back, also a value with a semicolon; the configured prefixes (two) are exported. */
    @Test
    public void dataAsXmlLoadsBack() throws Exception {
        tables();
        // The name holds a semicolon and a doubled quote and is stored as a;b'c. The reload must
        // neither split on the semicolon inside the literal nor lose the quote.
        jdbc.update("INSERT INTO " + t1 + " VALUES (1, 'a;b''c', 'x', NULL)");
        jdbc.update("INSERT INTO " + t2 + " VALUES (2, 'k', 1.25)");
        String xml = new String(body(get("/exportDataToXml.do").param("f", "DNA.0101.exportDataToXml").param("tableNames", t1 + "," + t2)), "UTF-8");
        // t1 is emptied and t2's code is changed, so only the reload can bring the exported values
        // back. t2's row must be replaced, not duplicated, or the single-row query below throws.
        jdbc.update("DELETE FROM " + t1);
        jdbc.update("UPDATE " + t2 + " SET CODE='z'");
        mvc.perform(upload("/executeSqlFromXml.do", "DNA.0101.executeSqlFromXml", xml)).andExpect(jsonPath("$.success").value(true));
        assertEquals("a;b'c", jdbc.queryForObject("SELECT NAME FROM " + t1 + " WHERE ID=1", String.class));
        assertEquals("k", jdbc.queryForObject("SELECT CODE FROM " + t2, String.class));

        // The configured value is a comma-separated list of the two table names.
        jdbc.update("INSERT INTO jes_sub_system_config VALUES ('DNA', 'DNA_TABLE_DATAPREFIX', ?)", p + "_a," + p + "_b");
        mvc.perform(get("/isConfigExportData.ajax").param("f", "DNA.0101.isConfigExportData")).andExpect(jsonPath("$.success").value(true));
        // No tableNames parameter is sent, so the exported tables come from the configured list.
        String byConfig = new String(body(get("/exportDataToXmlByConfig").param("f", "DNA.0101.exportDataToXmlByConfig")), "UTF-8");
        assertTrue(byConfig.contains("<table name=\"" + t1 + "\">") && byConfig.contains("<table name=\"" + t2 + "\">"));
    }

    @Test
    public void viewsExportAndCompare() throws Exception {
        tables();
        // The view's name uses the prefix so that clean() drops it.
        jdbc.execute("CREATE VIEW " + p + "_v AS SELECT ID FROM " + t1);
        String xml = new String(body(get("/exportViewToXml").param("f", "DNA.0101.exportViewToXml")), "UTF-8");
        assertTrue(xml.contains("<view name=\"" + p + "_v\">"));
        // The views just exported match the database. Adding an empty view _w, which does not
        // exist, gives one extra view in the file.
        mvc.perform(upload("/compareView.do", "DNA.0101.compareView", xml)).andExpect(jsonPath("$.msg").value("没有差异"));
        mvc.perform(upload("/compareView.do", "DNA.0101.compareView", xml.replace("</database>", "<view name=\"" + p + "_w\"/></database>")))
                .andExpect(jsonPath("$.msg").value("xml文件中多出1视图"));
    }

    @Test
    public void dumpAndLoadTable() throws Exception {
        tables();
        jdbc.update("INSERT INTO " + t2 + " VALUES (1, 'k', 1.25)");
        jdbc.update("INSERT INTO " + t2 + " VALUES (2, 'm', NULL)");
        // Only rows matching ID=2 are exported. After the drop, the import must recreate the table
        // from the XML and restore just that row, with AMT still NULL.
        String xml = new String(body(get("/extportTableDate.do").param("f", "DNA.0101").param("tableName", t2).param("query", "ID=2")), "UTF-8");
        jdbc.execute("DROP TABLE " + t2);
        mvc.perform(upload("/importTableDate.do", "DNA.0101", xml)).andExpect(jsonPath("$.success").value(true));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM " + t2 + " WHERE ID=2 AND CODE='m' AND AMT IS NULL", Integer.class));
    }
}
