/*
 * Drives the system file manager endpoints for function DNA.0302 through the inherited mvc and
 * jdbc, and checks the results against the dna_file_ex and jes_sub_system tables. Each test
 * instance works under its own ss subsystem id, so every row it creates can be found and removed
 * by clean after the test. The upload helper posts a multipart file and then reads the FILE_KEY
 * the server assigned back from the table, and download fetches the stored bytes by that key. Most
 * tests chain the two, so upload must run before any download, edit, replace or delete of the same
 * key.
 */
package jes.files;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jes.WebTestBase;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

import com.fasterxml.jackson.databind.JsonNode;

/** 系统制品管理 (f=DNA.0302) */
public class SystemFileManagerTest extends WebTestBase {

    /**
     * Function code sent as the f parameter on every request in this class.
     */
    private static final String F = "DNA.0302";

    /**
     * "ZT" plus the last eight digits of System.nanoTime(); for example nanoTime 1234567890123
     * gives 67890123 and the id "ZT67890123". JUnit 4 builds a new instance for each test method,
     * so each test gets its own value.
     */
    private final String ss = "ZT" + System.nanoTime() % 100000000;

    /**
     * Set by subSystemLookups only when no BSYS row existed before the test and it inserted one
     * itself; clean reads it to decide whether BSYS is deleted.
     */
    private boolean bsys;

    @After
    public void clean() {
        jdbc.update("DELETE FROM dna_file_ex WHERE SS_ID = ?", ss);
        // The third placeholder is BSYS only when this test added it; otherwise ss is bound again,
        // so an existing BSYS row is left alone.
        jdbc.update("DELETE FROM jes_sub_system WHERE SS_ID IN (?, ?, ?)", ss, ss + "C", bsys ? "BSYS" : ss);
        // Removes the DNA_SYSTEM_TYPE entry that pageOpens inserts under the key ss.
        jdbc.update("DELETE FROM jes_dictionary WHERE DICT_TYPE = 'DNA_SYSTEM_TYPE' AND DICT_KEY = ?", ss);
    }

    /** uploads bytes as fileName with desc; returns the new FILE_KEY */
    private String upload(String fileName, String desc, byte[] bytes) throws Exception {
        // The part name must be upload_file and the content type is left null; the body only has
        // to contain "success":true.
        mvc.perform(fileUpload("/uploadFile.do").file(new MockMultipartFile("upload_file", fileName, null, bytes))
                .param("f", F).param("ssId", ss).param("fileDesc", desc))
            .andExpect(content().string(containsString("\"success\":true")));
        // queryForObject fails unless exactly one row matches, so each test gives its uploads
        // distinct file names within ss.
        return jdbc.queryForObject("SELECT FILE_KEY FROM dna_file_ex WHERE SS_ID = ? AND FILE_NAME = ?", String.class, ss, fileName);
    }

    /**
     * Returns the raw response body without checking the status, so an error page shows up as a
     * byte mismatch in the caller's assertArrayEquals.
     */
    private byte[] download(String key) throws Exception {
        return mvc.perform(get("/downloadSystemFile.ajax").param("f", F).param("ssId", ss).param("fileKey", key))
            .andReturn().getResponse().getContentAsByteArray();
    }

    /**
     * Builds a non-repeating-looking pattern where byte i is (i * 31 + 7) truncated to 8 bits; i =
     * 0 gives 7, i = 1 gives 38, i = 9 gives 286, which wraps to 30. A shifted or truncated copy
     * therefore fails the comparison.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31 + 7);
        }
        return b;
    }

    @Test
    public void pageOpens() throws Exception {
        // The value is stored as o'neil (the SQL doubles the quote), and the page must emit it
        // with the quote escaped as o\'neil inside the JavaScript literal.
        jdbc.update("INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE) VALUES ('DNA_SYSTEM_TYPE', ?, 'o''neil')", ss);
        mvc.perform(get("/systemFileManager.do").param("f", F))
            .andExpect(model().attribute("content", containsString("getFileInfoList.ajax")))
            .andExpect(model().attribute("content", containsString("{key: '" + ss + "', value: 'o\\'neil'}")));
    }

    @Test
    public void uploadDownloadsBackByteForByte() throws Exception {
        // 200000 bytes and a non-ASCII file name check that large content and Chinese names
        // survive the round trip unchanged.
        byte[] data = bytes(200000);
        String key = upload("制度.bin", "d", data);
        // The assigned FILE_KEY is expected to start with the subsystem id.
        assertTrue(key.startsWith(ss));
        assertArrayEquals(data, download(key));
    }

    @Test
    public void listFiltersAndCountsWithDescription() throws Exception {
        upload("a.txt", "alpha doc", bytes(3));
        upload("b.txt", "beta doc", bytes(4));
        upload("c.txt", "gamma", bytes(5));
        // ssId is sent as " ZT..., " with padding and a trailing comma, which the endpoint must
        // tolerate; the like filter "alpha,beta" matches a.txt and b.txt but not c.txt ("gamma"),
        // giving total 2.
        JsonNode r = json(request("/getFileInfoList.ajax", F, "start", "0", "limit", "10", "ssId", " " + ss + ", ", "f.I.file_desc:like", "alpha,beta"));
        assertEquals(2, r.get("total").asInt());
        assertEquals(2, r.get("datas").size());
        // Paging with start 1 and limit 1 still reports all 3 files in total but returns one row.
        r = json(request("/getFileInfoList.ajax", F, "start", "1", "limit", "1", "ssId", ss));
        assertEquals(3, r.get("total").asInt());
        assertEquals(1, r.get("datas").size());
    }

    @Test
    public void replaceFile() throws Exception {
        String key = upload("old.bin", "d", bytes(10));
        byte[] data = "新内容".getBytes("UTF-8");
        // Replacement uses the part name update_file and must answer exactly
        // {"success":"updateOk"}; the key stays the same while content and FILE_NAME change.
        mvc.perform(fileUpload("/updateFile.do").file(new MockMultipartFile("update_file", "new.bin", null, data))
                .param("f", F).param("ssId", ss).param("fileKey", key))
            .andExpect(content().string("{\"success\":\"updateOk\"}"));
        assertArrayEquals(data, download(key));
        assertEquals("new.bin", jdbc.queryForObject("SELECT FILE_NAME FROM dna_file_ex WHERE FILE_KEY = ?", String.class, key));
    }

    @Test
    public void editFileInfo() throws Exception {
        String key = upload("e.bin", "old", bytes(10));
        // Only description and path are edited; the assertions below check that the name and the
        // stored bytes are untouched.
        assertEquals("true", json(request("/editFileInfo.ajax", F, "fileKey", key, "fileDesc", "新描述", "filePath", "/p")).get("success").asText());
        Map<String, Object> row = jdbc.queryForMap("SELECT FILE_DESC, FILE_PATH, FILE_NAME FROM dna_file_ex WHERE FILE_KEY = ?", key);
        assertEquals("新描述", row.get("FILE_DESC"));
        assertEquals("/p", row.get("FILE_PATH"));
        assertEquals("e.bin", row.get("FILE_NAME"));
        assertArrayEquals(bytes(10), download(key));
    }

    @Test
    public void deleteFileRecord() throws Exception {
        String key = upload("x.bin", "d", bytes(10));
        mvc.perform(post("/deleteFileRecord.ajax").param("f", F).param("fileKey", key)).andExpect(content().string("deleteOk"));
        // Deleting the same key a second time answers "exception" rather than "deleteOk".
        mvc.perform(post("/deleteFileRecord.ajax").param("f", F).param("fileKey", key)).andExpect(content().string("exception"));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM dna_file_ex WHERE SS_ID = ?", Integer.class, ss));
    }

    @Test
    public void batchDownloadZipsFilesByteForByte() throws Exception {
        // HashMap iteration order is not fixed, so the zip entries are matched by name, not by
        // position.
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        files.put("一.bin", bytes(70000));
        files.put("b.txt", "a b".getBytes("UTF-8"));
        StringBuilder datas = new StringBuilder();
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            // Builds a JSON array such as [{"ssId":"ZT..","fileKey":".."},{...}]: the first
            // element opens with "[" and later ones with ","; each file is uploaded here and its
            // key inserted directly.
            datas.append(datas.length() == 0 ? "[" : ",").append("{\"ssId\":\"" + ss + "\",\"fileKey\":\"" + upload(e.getKey(), "d", e.getValue()) + "\"}");
        }
        // The closing "]" is added here, and the whole array is URL-encoded before being set as a
        // parameter value, so the endpoint receives the encoded text.
        byte[] zip = mvc.perform(get("/bathDownload.ajax").param("f", F).param("datas", URLEncoder.encode(datas + "]", "UTF-8")))
            .andReturn().getResponse().getContentAsByteArray();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        int n = 0;
        // Reads entries until getNextEntry returns null, counting them in n; IOUtils.toByteArray
        // reads only the current entry's data.
        for (ZipEntry e; (e = in.getNextEntry()) != null; n++) {
            assertArrayEquals(e.getName(), files.get(e.getName()), IOUtils.toByteArray(in));
        }
        // Exactly two entries, so no duplicates or extra files were zipped.
        assertEquals(2, n);
    }

    @Test
    public void subSystemLookups() throws Exception {
        // Inserts a GROUP row with id ss and a child row ss + "C" whose SS_SUBJECT is ss.
        jdbc.update("INSERT INTO jes_sub_system (SS_ID, SS_NAME, SS_SUBJECT) VALUES (?, '分组', 'GROUP'), (?, '子系统', ?)", ss, ss + "C", ss);
        // Must be set before any assertion can fail, so that clean knows whether to delete BSYS.
        bsys = jdbc.queryForObject("SELECT COUNT(*) FROM jes_sub_system WHERE SS_ID = 'BSYS'", Integer.class) == 0;
        if (bsys) {
            jdbc.update("INSERT INTO jes_sub_system (SS_ID, SS_NAME, SS_SUBJECT) VALUES ('BSYS', '基础', 'SYS')");
        }
        // Filtering on both ids yields a single root, the group, whose first child is labelled
        // "[ssC] 子系统".
        JsonNode tree = json(request("/getSsIdTreeData.ajax", F, "f.I.SS_ID:in", ss + "," + ss + "C"));
        assertEquals(1, tree.size());
        assertEquals("[" + ss + "C] 子系统", tree.get(0).get("children").get(0).get("text").asText());
        JsonNode types = json(request("/getSystemType.ajax", F, "f.I.SS_ID:in", ss));
        // The first system type entry has an empty SS_ID and the filtered subsystem comes second.
        assertEquals("", types.get(0).get("SS_ID").asText());
        assertEquals(ss, types.get(1).get("SS_ID").asText());
        String modules = json(request("/getModuleSsIds.ajax", F)).toString();
        // The module list labels the group as "[ss] 分组" and leaves out BSYS.
        assertTrue(modules.contains("\"SS_ID_NAME\":\"[" + ss + "] 分组\""));
        assertFalse(modules.contains("\"BSYS\""));
    }
}
