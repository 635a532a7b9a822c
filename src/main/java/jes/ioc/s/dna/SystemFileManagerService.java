/*
 * Manages file records kept as BLOBs in the dna_file_ex table, keyed by subsystem id and file key.
 * Paged listing goes through the MyBatis mapper and labels each record with a dictionary name.
 * Upload and update first insert or update the metadata row through the mapper, then stream the
 * content into FILE_BLOB via saveFile. Reads either copy a BLOB into a cached file under the temp
 * directory (getFileEx) or stream it straight into an HttpServletResponse as an attachment; the
 * generic variants splice caller-given column, table and where text into the SQL. updateFile and
 * deleteFileRecord remove the cached temp copy so that a later getFileEx reads the database again.
 */
package jes.ioc.s.dna;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaFieldInfoMapper;
import jes.ioc.dao.dna.DnaFileExMapper;
import jes.ioc.dao.dna.DnaTableIndexMapper;
import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaTableVersionMapper;
import jes.ioc.entity.dna.DnaFileEx;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.Entry;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.ZipUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * DNA文件管理服务
 */
@Service
public class SystemFileManagerService {
    /**
     * Used for debug start/end traces and for errors that are logged and swallowed instead of
     * rethrown.
     */
    private static final Logger logger = Logger.getLogger(SystemFileManagerService.class);
	@Autowired
    private DnaTableInfoMapper dnaTableInfoMapper;
    @Autowired
    private DnaTableVersionMapper dnaTableVersionMapper;
    @Autowired
    private DnaTableIndexMapper dnaTableIndexMapper;
    @Autowired
    private DnaFieldInfoMapper dnaFieldInfoMapper;
    /**
     * All metadata reads, inserts, updates and deletes in this class go through this mapper, as
     * does the BLOB read in fileToZip; the other BLOB reads and writes go through JdbcSupportDAO.
     */
    @Autowired
    private DnaFileExMapper dnaFileExMapper;
    /**
     * Supplies dictionary maps that turn stored codes into display names.
     */
    @Autowired
    private DataModelService dataModelService;

    /**
     * 分页查询文件列表
     * 
     */
    public List<DnaFileEx> getFileInfoList(int offset, int limit, Map<String, String> conditionUAndU) {
        // RowBounds applies the paging, so offset 20 and limit 10 return rows 21 to 30 of the
        // filtered result.
        List<DnaFileEx> fileDisplayList = dnaFileExMapper.getFileInfoList(new RowBounds(offset, limit), conditionUAndU);
        // Maps a subsystem id to its display name; a record whose ssId is not in the dictionary
        // gets a null ssIdCN.
        Map<String, String> senceTypeMap = dataModelService.getDictMap("DNA_CHECKBOX_SSID");
        for (DnaFileEx f:fileDisplayList) {
        	f.setSsIdCN(senceTypeMap.get(f.getSsId()));
		}
        return fileDisplayList;
    }

    /**
     * 获得文件总数
     * 
     */
    public int getFileInfoListCount(Map<String, String> conditionMap) {
        // Takes the same condition map as getFileInfoList so that the caller can compute the page
        // count.
        return dnaFileExMapper.getFileInfoListCount(conditionMap);
    }

    /**
     * 保存文件流到blob
     * 
     */
    public int saveFile(String ssId, String fieldKey, InputStream inputStream) {
    	// Writes the stream into FILE_BLOB of the row matched by ssId and fieldKey; uploadFile and
    	// updateFile insert or update that row before calling. Returns the blobUpdate result, or
    	// -1 on SQLException.
    	if (logger.isDebugEnabled()) {
			logger.debug("saveFile(String, String, String, InputStream) - start");
		}
    	
		try {
			// The where clause is built as text, not with bound parameters, so both keys pass
			// through quoteLiteral; an ssId of O'K becomes 'O''K'.
			int ex = JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), "dna_file_ex", "FILE_BLOB", "SS_ID='" + quoteLiteral(ssId) + "' and FILE_KEY='" + quoteLiteral(fieldKey) + "'", inputStream);
			
			if (logger.isDebugEnabled()) {
				logger.debug("saveFile(String, String, String, InputStream) - end");
			}
			return ex;
		} catch (SQLException e) {
			logger.error("saveFile(String, String, InputStream)", e);
			
			logger.error("saveFile(String, String, String, InputStream)", e);
			
			// -1 marks the SQL failure. uploadFile treats any value of 0 or more as success, while
			// updateFile requires a value above 0.
			return -1;
		}
    }

    /**
     * Doubles every apostrophe so the value can sit inside a single-quoted SQL literal; null is
     * returned as null, which string concatenation then turns into the text null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * 查询字段流文件并存放文件系统并返回文件名
     * 
     * @param ssId
     * @param fieldKey
     * @return 文件名
     */
    public String getFileEx(final String ssId, final String fieldKey) {
        // The temp file named from ssId and fieldKey acts as a cache. If it already exists, the
        // database is not queried and the name is returned at once, so updateFile and
        // deleteFileRecord must delete it to keep it current.
        final String fileName = FileUtil.getJesTempFileName(ssId, fieldKey, false);
        final File file = new File(FileUtil.TEMP_PATH_NAME + fileName);
        if (!file.exists()) {
            JdbcSupportDAO.getJdbcTemplate().query("select file_blob  from dna_file_ex where ss_id=? and file_key=?",
                new ResultSetExtractor<Object>() {
                    @Override
                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                    	
						if (logger.isDebugEnabled()) {
							logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - start");
						}
                    	
                        // Only the first row is used; with no matching row no file is created, yet
                        // the name is still returned.
                        if (rs.next()) {
                            InputStream in = rs.getBinaryStream("file_blob");
                            OutputStream out = null;
                            boolean written = false;
                            try {
                                out = new FileOutputStream(file);
                                // A null BLOB still leaves an empty file, because the output was
                                // opened before this check and written is set to true anyway.
                                if (in != null) {
                                    IOUtil.copy(in, out);
                                    out.close();
                                    in.close();
                                }
                                written = true;
                            } catch (Exception e) {
                                // 忽略异常
                                logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
                                    }
                                }
                                // After any exception the partial file is removed, so the exists()
                                // check never later treats it as a complete copy.
                                if (!written) {
                                    file.delete();
                                }
                            }
                        }
                        
						if (logger.isDebugEnabled()) {
							logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - end");
						}
                        return null;
                    }
                }, ssId, fieldKey);
        }
        // The name is relative to FileUtil.TEMP_PATH_NAME, not a full path.
        return fileName;
    }

    /**
     * 查询文件流并输出到响应供浏览器下载
     * 
     * @param ssId
     * @param fieldKey
     * @param response
     */
    public void downloadFileToZip(final String ssId, final String fieldKey, final HttpServletResponse response) {

        // Streams the stored bytes unchanged as an attachment named after file_name, with content
        // type application/bin; nothing is compressed here.
        JdbcSupportDAO
            .getJdbcTemplate()
            .query(
                "select file_name,file_blob " + "from dna_file_ex " + "where ss_id=? and file_key=?",
                new ResultSetExtractor<Object>() {

                    @Override
                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
						if (logger.isDebugEnabled()) {
							logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - start");
						}
                        if (rs.next()) {
                            String fileName = rs.getString("file_name");

                            InputStream in = null;
                            try {
                                in = rs.getBinaryStream("file_blob");
                                // A null BLOB writes nothing. Exceptions are logged and swallowed,
                                // so the caller cannot tell whether the download was sent.
                                if (in != null) {
                                    response.setContentType("application/bin");
                                    // URLEncoder uses form encoding, so a name such as a b.pdf is
                                    // sent as a+b.pdf.
                                    response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));// 设置响应头，控制浏览器下载该文件
                                    IOUtil.copy(in, response.getOutputStream());
                                    in.close();
                                    response.flushBuffer();
                                }
                            } catch (Exception e) {
                                // 忽略异常
                                logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
                            }
                        }
                        
                        if (logger.isDebugEnabled()) {
        					logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - end");
        				}
                        return null;
                    }
                }, ssId, fieldKey);

    }

    /**
     * @param field
     * @param tableName
     * @param whereClause
     * @param inputStream
     * @return int
     */
    public int updateFile(String field, String tableName, String whereClause, InputStream inputStream) {
        // ret stays 0 if blobUpdate throws SQLException; the error is only logged.
        int ret = 0;
        try {
            // The caller supplies the table, the column and a finished where clause as SQL text;
            // nothing here escapes them.
            ret = JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), tableName, field, whereClause, inputStream);
        } catch (SQLException e) {
        	logger.error("updateFile(String, String, String, InputStream)", e);
        	
        }
        return ret;
    }

    /**
     * 下载.
     * 
     * @param field
     * @param whereClause
     * @param tableName
     * @param response
     */
    public void downloadFileSingle(final String field, final String whereClause, final String tableName, final HttpServletResponse response) {
        // The query is assembled from caller text, and field must name a column that
        // getBinaryStream can read; the download name is always tp_database_file.
        JdbcSupportDAO.getJdbcTemplate().query("select " + field + " from " + tableName + " where " + whereClause, new ResultSetExtractor<Object>() {
            @Override
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                if (rs.next()) {
                    String fileName = "tp_database_file";
                    InputStream in = null;
                    try {
                        in = rs.getBinaryStream(field);
                        if (in != null) {
                            response.setContentType("application/bin");
                            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));// 设置响应头，控制浏览器下载该文件
                            IOUtil.copy(in, response.getOutputStream());
                            in.close();
                            response.flushBuffer();
                        }
                    } catch (Exception e) {
                        // 忽略异常
                        logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
                    }
                }
                return null;
            }
        });

    }

    /**
     * 形象展示.
     * 
     * @param fileName
     * @param field
     * @param whereClause
     * @param tableName
     * @param response
     */
    public void downloadFileBillboard(final String fileName, final String field, final String whereClause, final String tableName, final HttpServletResponse response) {
        JdbcSupportDAO
            .getJdbcTemplate()
            .query(
                "select " + fileName + "," + field + " from " + tableName + " where " + whereClause,
                new ResultSetExtractor<Object>() {
                    @Override
                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                        if (rs.next()) {
                            // The fileName parameter is a column name; that column's value in the
                            // first row becomes the download name.
                            String fileName2 = rs.getString(fileName);
                            InputStream in = null;
                            try {
                                in = rs.getBinaryStream(field);
                                if (in != null) {
                                    response.setContentType("application/bin");
                                    response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName2, "UTF-8"));// 设置响应头，控制浏览器下载该文件
                                    IOUtil.copy(in, response.getOutputStream());
                                    in.close();
                                    response.flushBuffer();
                                }
                            } catch (Exception e) {
                                // 忽略异常
                                logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
                            }
                        }
                        return null;
                    }
                });

    }

    /**
     * 文件下载
     * 
     * @param response
     * @param systemFile
     */
    public void downloadSystemFile(final HttpServletResponse response, final DnaFileEx systemFile) {
        // Same flow as downloadFileToZip, but the keys come from the entity. The outer catch logs
        // errors that escape the query itself, such as a null systemFile.
        try {
            JdbcSupportDAO
                .getJdbcTemplate()
                .query(
                    "select file_name,file_blob " + "from dna_file_ex " + "where ss_id=? and file_key=?", new ResultSetExtractor<Object>() {
                        @Override
                        public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                        	
    						if (logger.isDebugEnabled()) {
    							logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - start");
    						}
                        	
                            if (rs.next()) {
                                String fileName2 = rs.getString("file_name");
                                InputStream in = null;
                                try {
                                    in = rs.getBinaryStream("file_blob");
                                    if (in != null) {
                                        response.setContentType("application/bin");
                                        response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName2, "UTF-8"));// 设置响应头，控制浏览器下载该文件
                                        IOUtil.copy(in, response.getOutputStream());
                                        in.close();
                                        response.flushBuffer();
                                    }
                                } catch (Exception e) {
                                    // 忽略异常
                                    logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
                                }
                            }
                            
        					if (logger.isDebugEnabled()) {
        						logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - end");
        					}
                            return null;
                        }
                    }, systemFile.getSsId(), systemFile.getFileKey());
        } catch (Exception e) {
            logger.error("downloadFile(HttpServletResponse, DnaFileEx) - exception ignored", e);
        }
    }

    /**
     * 
     * @param dnaFileEx
     * @param file
     * @return 上传结果JSON
     */
    public Object uploadFile(DnaFileEx dnaFileEx, MultipartFile file) {
        EasyResult4FormSubmit result = null;
        // 30 * 1024 * 1024 is 31,457,280 bytes; any larger file is rejected before any database
        // work.
        if (file.getSize() > 30 * 1024 * 1024) {// 大小限制30M
            result = new EasyResult4FormSubmit(false);
        } else {
            // Proceeds only when no row exists for the key the client sent. The key is then
            // replaced by ssId joined with the value of reInitThreadUuid(), so the stored key is
            // not the one that was checked.
            if (dnaFileExMapper.selectByPrimaryKey(dnaFileEx.getFileKey()) == null) {// 没有被创建可以上传
                dnaFileEx.setFileKey(dnaFileEx.getSsId()+LoginManager.getLogin().reInitThreadUuid());
                // Names of 50 characters or more keep only their first 50; a 60-character name
                // keeps characters 0 to 49.
                dnaFileEx.setFileName(file.getOriginalFilename().length() < 50 ? file.getOriginalFilename() : file.getOriginalFilename().substring(0, 50));
                dnaFileEx.setFileLength(BigDecimal.valueOf(file.getSize()));
                dnaFileEx.setLastModifyDate(DateUtil.getNowTime());
                // The row is inserted before the content is written, so when saveFile fails the
                // row remains and the result is false.
                dnaFileExMapper.insertSelective(dnaFileEx);
                int ret = 0;
                if (!file.isEmpty()) {
                    try {
                        ret = saveFile(dnaFileEx.getSsId(),dnaFileEx.getFileKey(), file.getInputStream());
                        // 0 counts as success here, as does any other non-negative result.
                        if (ret >= 0) {
                            result = new EasyResult4FormSubmit(true);
                        } else {
                            result = new EasyResult4FormSubmit(false);
                        }
                    } catch (Exception e) {
                    	logger.warn("uploadFile(FileExpand, MultipartFile) - exception ignored", e);
                    	result = new EasyResult4FormSubmit(false);
                    }
                } else {
                    // An empty upload succeeds with only the metadata stored.
                    result = new EasyResult4FormSubmit(true);
                }
            } else {
                result = new EasyResult4FormSubmit(false);
            }
        }
        return StringUtil.jsonFromObject(result);
    }

    /**
     * 
     * @param dnaFileEx
     * @param file
     * @return 更新结果JSON
     */
    public Object updateFile(DnaFileEx dnaFileEx, MultipartFile file) {
        Map<String, String> map = new HashMap<String, String>();

        // Possible results are largeFile, updateOk and updateFalse. If the row does not exist or
        // the file is empty, the map stays empty and the JSON is {}.
        if (file.getSize() > 30 * 1024 * 1024) {// 大小限制30M
            map.put("success", "largeFile");
        } else {
            // A fresh entity carries only the keys plus the new name, date and length, so only
            // these fields take part in the selective update.
            DnaFileEx dnaFileEx2 = new DnaFileEx();
            dnaFileEx2.setSsId(dnaFileEx.getSsId());
            dnaFileEx2.setFileKey(dnaFileEx.getFileKey());
            if (dnaFileExMapper.selectByPrimaryKey(dnaFileEx.getFileKey()) != null) {// 只有被创建过可更新
                dnaFileEx2.setFileName(file.getOriginalFilename().length() < 50 ? file.getOriginalFilename() : file.getOriginalFilename().substring(0, 50));
                dnaFileEx2.setLastModifyDate(DateUtil.getNowTime());
                dnaFileEx2.setFileLength(BigDecimal.valueOf(file.getSize()));
                dnaFileExMapper.updateByPrimaryKeySelective(dnaFileEx2);
                int ret = 0;
                if (!file.isEmpty()) {
                    try {
                        ret = saveFile(dnaFileEx.getSsId(),dnaFileEx.getFileKey(), file.getInputStream());
                        // Unlike uploadFile, this requires a positive result.
                        if (ret > 0) {
                            map.put("success", "updateOk");
                            // Removes the cached temp copy so that the next getFileEx writes the
                            // new content to disk.
                            new File(FileUtil.TEMP_PATH_NAME + FileUtil.getJesTempFileName(dnaFileEx.getSsId(), dnaFileEx.getFileKey(), false)).delete();
                        } else {
                            map.put("success", "updateFalse");
                        }
                    } catch (IOException e) {
                        logger.error("updateFile(FileExpand, MultipartFile) - exception ignored", e);
                        map.put("success", "updateFalse");
                    }
                }
            }
        }
        return StringUtil.jsonFromObject(map);
    }

    /**
     * 修改文件信息.
     * 
     * @param dnaFileEx
     * @return
     */
    public Object editFileInfo(DnaFileEx dnaFileEx) {
        Map<String, String> map = new HashMap<String, String>();
        // Updates only when the key exists. The result is a map, not a JSON string as in
        // uploadFile and updateFile.
        if (dnaFileExMapper.selectByPrimaryKey(dnaFileEx.getFileKey()) != null) {
            dnaFileEx.setFilePath(dnaFileEx.getFilePath());
            dnaFileEx.setFileDesc(dnaFileEx.getFileDesc());
            dnaFileExMapper.updateByPrimaryKeySelective(dnaFileEx);
            map.put("success", "true");
        } else {
            map.put("success", "false");
        }
        return map;
    }

    /**
     * 删除一条文件资料.
     * 
     * @param dnaFileEx
     * @return
     */
    public Object deleteFileRecord(DnaFileEx dnaFileEx) {
        String msg = "exception";
        int ret = 0;
        // The stored row supplies the ssId for the temp file name, since the request entity is
        // only used for its key.
        DnaFileEx existing = dnaFileExMapper.selectByPrimaryKey(dnaFileEx.getFileKey());
        if (existing != null) {
            File f = new File(FileUtil.TEMP_PATH_NAME + FileUtil.getJesTempFileName(existing.getSsId(), existing.getFileKey(), false));
            if (f.exists()) {
                f.delete();
            }
            // The temp copy is removed before the row is deleted. The method returns "exception"
            // when no row matches the key.
            ret = dnaFileExMapper.deleteByPrimaryKey(dnaFileEx.getFileKey());

            if (ret > 0) {
                return "deleteOk";
            } else {
                return "deleteFalse";
            }
        }
        return msg;
    }

    /**
     * 批量压缩文件.
     * 
     * @param dnaFileList
     * @param response
     */
    public void fileToZip(List<DnaFileEx> dnaFileList, HttpServletResponse response) {
        // Response headers are set first. Each file is then read in full through the mapper and
        // wrapped in an in-memory stream as a zip entry, and all entries are written to the
        // response in one pass.
        ByteArrayOutputStream out = null;
        List<Entry> entrys = new ArrayList<Entry>();
        try {
            response.setContentType("application/zip");
            // The download name is fixed text plus .zip, URL-encoded as UTF-8.
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("制度文件" + ".zip", "UTF-8"));// 设置响应头，控制浏览器下载该文件

            for (DnaFileEx dnaFile : dnaFileList) {
                out = new ByteArrayOutputStream();
                // A key with no row makes fileExpand null; the exception is logged and no zip body
                // is written, although the headers are already set.
                DnaFileEx fileExpand = dnaFileExMapper.selectByPrimaryKey(dnaFile.getFileKey());
                out.write(fileExpand.getFileBlob());
                entrys.add(new Entry(fileExpand.getFileName(), out));
            }
            ZipUtil.zip(entrys, response.getOutputStream());
            response.flushBuffer();

        } catch (Exception e) {
        	logger.error("fileToZip(List<DnaFileEx>, HttpServletResponse) - exception ignored", e);
        }finally{
        	if(null != out){
        		try {
					out.close();
					out = null;
				} catch (IOException e) {
					logger.warn("fileToZip(List<DnaFileEx>, HttpServletResponse) - exception ignored", e);
				}
        	}
        }
    }

	/**
	 * 查询子系统
	 * @param conditionMap
	 * @return
	 */
	public List<HashMap<String, String>> querySubSystem(Map<String, String> conditionMap){
		List<HashMap<String, String>> querySubSystemList = dnaFileExMapper.getSubSystem(conditionMap);
        return querySubSystemList;
	}

	/**
	 * 查询子系统并转化成下拉列表，屏蔽BSYS子系统
	 * 
	 */
	public List<HashMap<String, String>> getModuleSsIds(Map<String, String> conditionMap) {
		// Removes only the first BSYS row. The break stops the loop right after the removal,
		// because continuing to iterate an ArrayList after remove throws
		// ConcurrentModificationException.
		List<HashMap<String, String>> querySubSystemList = dnaFileExMapper.getSubSystem(conditionMap);
		for (HashMap<String, String> map : querySubSystemList) {
			if ("BSYS".equals(map.get("SS_ID"))) {
				querySubSystemList.remove(map);
				break;
			}
		}
		for (HashMap<String, String> map : querySubSystemList) {
			// Each label combines the id and the name through StringUtil.idNameText.
			map.put("SS_ID_NAME", StringUtil.idNameText(map.get("SS_ID"), map.get("SS_NAME")));
		}
		// Places a placeholder with an empty SS_ID at index 0, so it is the first choice in the
		// dropdown.
		querySubSystemList.add(0, new EasyMap().putValue("SS_ID", "").putValue("SS_ID_NAME", "请选择"));
		return querySubSystemList;
	}
}
