package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaTableVersion;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * (DnaTableVersion)数据库访问类.
 */
public interface DnaTableVersionMapperDao {
    /**
     * 获取表全局版本信息下一个版本
     *
     * @return 结果
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getNextVersion")
    @ResultMap("BaseResultMap")
    DnaTableVersion getNextVersion();

    /**
     * 获取当前表全局版本信息
     *
     * @return 结果
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getCurrentVersion")
    @ResultMap("BaseResultMap")
    DnaTableVersion getCurrentVersion();

    /**
     * 分页获取表版本信息全部数据
     *
     * @param rb 分页参数
     * @param param 查询条件
     * @return 结果
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getVersionList")
    @ResultMap("BaseResultMap")
    List<DnaTableVersion> getVersionList(RowBounds rb, Map<String, String> param);

    /**
     * 获取分页版本信息全部行数
     *
     * @return 结果
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getVersionListCount")
    int getVersionListCount(Map<String, String> param);

    /**
     * 获取版本信息全部数据(不分页)
     *
     * @return 结果
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getVersionList")
    @ResultMap("BaseResultMap")
    List<DnaTableVersion> getVersionListData(Map<String, String> param);

    /**
     * 删除表全局版本信息
     *
     * @return 结果
     */
    @Delete("delete from dna_table_version")
    int deleteAll();
}
