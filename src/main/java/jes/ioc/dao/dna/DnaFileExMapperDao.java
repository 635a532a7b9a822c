/*
 * Reads the system file list a page at a time, along with its total and the sub-system rows;
 * DnaSqlProvider builds each statement's SQL from the params map.
 */
package jes.ioc.dao.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaFileEx;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 系统文件列表查询。列表不读FILE_BLOB。
 */
public interface DnaFileExMapperDao {
    @SelectProvider(type = DnaSqlProvider.class, method = "getFileInfoList")
    @ResultMap("BaseResultMap")
    List<DnaFileEx> getFileInfoList(RowBounds rowBounds, Map<String, String> params);

    /**
     * Pass the same params as getFileInfoList so the total matches the filtered list; no RowBounds
     * applies here.
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getFileInfoListCount")
    int getFileInfoListCount(Map<String, String> params);

    /**
     * 子系统(jes_sub_system)，每行为列名到值的map。
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getSubSystem")
    List<HashMap<String, String>> getSubSystem(Map<String, String> params);
}
