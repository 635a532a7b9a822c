/*
 * Copies a blob from dna_file_ex into a file under the temp area on first request and serves later
 * requests from that file without querying the database; the returned name is relative to
 * FileUtil.TEMP_PATH_NAME.
 */
package jes.pub.runtime.dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.FileUtil;
import jes.utils.IOUtil;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Component;

/**
 * 系统表的 JDBC 访问。
 */
@Component
public class SysSpringJdbcDAO {

	/**
	 * 把 dna_file_ex 中 (ssId, fileKey) 的文件取到临时目录 (已有则不再取)，返回其相对 FileUtil.TEMP_PATH_NAME 的文件名。
	 */
	public String getFileEx(String ssId, String fileKey) {
		String fileName = FileUtil.getJesTempFileName(ssId, fileKey, false);
		final File file = new File(FileUtil.TEMP_PATH_NAME + fileName);
		// The file's existence is the cache check, which is why a partly written file is deleted
		// below.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			// Only the first matching row is read; with no row or a NULL blob no file is written
			// and the name is still returned.
			JdbcSupportDAO.getJdbcTemplate().query("select file_blob from dna_file_ex where ss_id=? and file_key=?",
					new ResultSetExtractor<Object>() {
						public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
							if (rs.next()) {
								InputStream in = rs.getBinaryStream("file_blob");
								if (in != null) {
									OutputStream out = null;
									boolean done = false;
									try {
										out = new FileOutputStream(file);
										IOUtil.copy(in, out);
										out.close();
										// Clearing out after the explicit close keeps the finally
										// block from closing it twice; done is set only after a
										// full copy and close.
										out = null;
										done = true;
									} catch (IOException e) {
										// Wrapped in SQLException because extractData may only
										// throw SQL or data-access exceptions; JdbcTemplate turns
										// it into a DataAccessException for the caller.
										throw new SQLException("写文件失败:" + file, e);
									} finally {
										if (out != null) {
											try {
												out.close();
											} catch (IOException e) {
											}
										}
										try {
											in.close();
										} catch (IOException e) {
										}
										if (!done) {
											// Removing an incomplete file makes the next call
											// fetch the blob again instead of serving a truncated
											// copy.
											file.delete();
										}
									}
								}
							}
							return null;
						}
					}, ssId, fileKey);
		}
		return fileName;
	}
}
