package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaTableInfoWithBLOBs;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * (DnaTableInfo)数据库访问类.
 */
public interface DnaTableInfoMapperDao {

    /**
     * 分页获取表信息视图全部数据
     *
     * @param rb 分页参数
     * @param param 查询条件
     * @return 结果
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getTableInfoList")
    @ResultMap("ResultMapWithBLOBs")
    List<DnaTableInfoWithBLOBs> getTableInfoList(RowBounds rb, Map<String, String> param);

    /**
     * 获取表信息视图全部行数
     *
     * @return 结果
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getTableInfoListCount")
    int getTableInfoListCount(Map<String, String> param);

    /**
     * 获取表信息视图全部行
     *
     * @return 结果
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getTableInfoListOrder")
    @ResultMap("ResultMapWithBLOBs")
    List<DnaTableInfoWithBLOBs> getTableInfoData(Map<String, String> param);

    /**
     * 获取表名列表
     *
     * @param param 查询条件
     * @return 结果
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getTableNameList")
    List<String> getTableNameList(Map<String, String> param);

    /**
     * 删除tableinfo表的内容
     *
     * @return 结果
     */
    @Delete("delete from dna_table_info")
    int deleteAll();

    /**
     * 获取全部表名及表描述(去重)
     *
     * @return 结果
     */
    @Select("SELECT DISTINCT TABLE_NAME,TABLE_DESCRIPTION FROM dna_table_info")
    List<Map<String, String>> selectAll();

    /**
     * 获取指定版本的表名及表描述(去重)
     *
     * @param versionId 版本号
     * @return 结果
     */
    @Select("SELECT DISTINCT TABLE_NAME,TABLE_DESCRIPTION FROM dna_table_info where VERSION_ID=#{0}")
    List<Map<String, String>> selectAllCurrentVersion(String versionId);


    /**
     * 获取表名映射
     *
     * @param param 查询条件
     * @return 结果
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getTableNameMap")
    List<Map<String, String>> getTableNameMap(Map<String, String> param);
}
