/*
 * Runs a SQL query through the static JdbcSupportDAO template, builds an HSSF workbook with one
 * header row and then one row per result row, and streams it to the HTTP response as an .xls
 * attachment. The query finishes and releases its connection before anything is written to the
 * response. A second helper adds files from the export directory under the temp path to a zip
 * stream the caller supplies.
 */
package jes.subsystem.s;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.utils.FileUtil;
import jes.utils.ZipUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;

/**
 * 把查询结果导出为 Excel (xls) 下载；把导出目录中的文件写入 zip。
 */
@Service
public class ExcelExportService {

	private static final Logger logger = Logger.getLogger(ExcelExportService.class);

	/** 导出文件所在目录 */
	private static final String EXPORT_PATH_NAME = FileUtil.TEMP_PATH_NAME + File.separator + "export" + File.separator;

	/** 导出 sql 的结果，表头为结果集的列名 */
	public void export(String sql, HttpServletResponse response, String fileName) {
		// Null lists make the extractor use the result set's column labels both as header text and
		// for value lookup.
		export(sql, response, fileName, null, null);
	}

	/** 导出 sql 的结果中 headNames 各列，表头为对应的 headNameTexts */
	public void export(String sql, HttpServletResponse response, String fileName, final List<String> headNameTexts,
			final List<String> headNames) {
		HSSFWorkbook wb = JdbcSupportDAO.getJdbcTemplate().query(sql, new ResultSetExtractor<HSSFWorkbook>() {
			public HSSFWorkbook extractData(ResultSet rs) throws SQLException, DataAccessException {
				List<String> names = headNames;
				List<String> texts = headNameTexts;
				// Only headNames is tested, so a caller supplying headNames must supply
				// headNameTexts too; the two lists pair up by index.
				if (names == null) {
					ResultSetMetaData md = rs.getMetaData();
					names = new ArrayList<String>();
					// JDBC columns are numbered from 1; getColumnLabel gives the alias where one
					// is used.
					for (int i = 1; i <= md.getColumnCount(); i++) {
						names.add(md.getColumnLabel(i));
					}
					texts = names;
				}
				HSSFWorkbook wb = new HSSFWorkbook();
				HSSFSheet sheet = wb.createSheet();
				HSSFRow head = sheet.createRow(0);
				for (int i = 0; i < texts.size(); i++) {
					head.createCell(i).setCellValue(texts.get(i));
				}
				// Data starts below the header at row 1. An xls sheet holds at most 65,536 rows,
				// so at most 65,535 result rows fit.
				int r = 1;
				while (rs.next()) {
					HSSFRow row = sheet.createRow(r++);
					for (int i = 0; i < names.size(); i++) {
						// Every value, numbers included, is written as text; a SQL NULL leaves the
						// cell absent, so it shows blank.
						String v = rs.getString(names.get(i));
						if (v != null) {
							row.createCell(i).setCellValue(v);
						}
					}
				}
				return wb;
			}
		});
		try {
			response.setContentType("application/vnd.ms-excel");
			// URL-encoding keeps non-ASCII names intact in the header, though spaces become "+";
			// ".xls" is appended, so fileName carries no extension.
			response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xls");
			wb.write(response.getOutputStream());
			response.flushBuffer();
		} catch (IOException e) {
			// Write failures are only logged; query failures surface earlier as
			// DataAccessException, before any header is set.
			logger.error("导出Excel失败:" + fileName, e);
		}
	}

	/** 把导出目录中的文件 name 作为 entry 写入 zip */
	public void writeZipEntry(String name, ZipOutputStream out, ZipEntry entry) throws IOException {
		// name is appended to EXPORT_PATH_NAME, e.g. "a.xls" becomes TEMP_PATH_NAME +
		// "/export/a.xls" on a "/" file system.
		ZipUtil.addFile(out, new File(EXPORT_PATH_NAME + name), entry);
	}
}
