/*
 * Maps the jes_index_info indicator table through MyBatis annotations. A row with no PARENT_CODE
 * acts as a parent indicator, and rows whose PARENT_CODE holds its INDEX_CODE are its children.
 * Fixed queries are written inline. The filtered and paged lists get their SQL from
 * DnaSqlProvider, which builds it from the String-to-String map passed in. Each list that takes
 * RowBounds is paired with a count method taking the same kind of map, so a caller can fetch one
 * page and the total with one map. The write statements delete a row, move it under another
 * parent, set AUTO_CALC, or blank LAST_EXCUTE_DATE.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexInfoExt;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * selectPdnaIndexInfo also treats an empty PARENT_CODE as a parent, whereas the subject-filtered
 * parent and child queries test only IS NULL. selectByPId returns the parent row together with its
 * direct children, while selectChildren returns only the children, in no set order.
 * countIndexByTheme turns the theme name into a SUBJECT_TYPE through jes_dictionary entries of
 * type JES_INDEX_SUBJECT; a name with no entry gives 0. The two WidthDate queries left-join
 * dna_index_calc_ways rows whose START_TIME to END_TIME range covers dataDate. An indicator with
 * no such row still comes back, with null CALC_TYPE and CALC_DEFINE, and one with two covering
 * rows comes back twice.
 */
public interface DnaIndexInfoMapperDao {

	/**
	 * 根据指标主题查询所有子指标
	 *
	 * @param subjectType
	 * @return List<DnaIndexInfo>
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM jes_index_info WHERE PARENT_CODE IS NOT NULL AND SUBJECT_TYPE =#{subjectType,jdbcType=VARCHAR} ORDER BY INDEX_CODE")
	List<DnaIndexInfo> selectAllByQuery(String subjectType);


	/**
	 * 查询所有子指标
	 * @return
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM jes_index_info WHERE PARENT_CODE IS NOT NULL ORDER BY INDEX_CODE")
	List<DnaIndexInfo> selectAllSubIndex();

	/**
	 * 查询所有指标
	 *
	 * @return List<DnaIndexInfo>
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM jes_index_info  ORDER BY INDEX_CODE")
	List<DnaIndexInfo> selectAllIndex();

	/**
	 * 根据指标主题查询父指标
	 *
	 * @param subjectType
	 * @return List<DnaIndexInfo>
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM jes_index_info WHERE PARENT_CODE IS NULL AND SUBJECT_TYPE =#{subjectType,jdbcType=VARCHAR} ORDER BY INDEX_CODE")
	List<DnaIndexInfo> selectPdnaIndexInfoByQuery(String subjectType);

	/**
	 * 查询所有父指标
	 * @return List<DnaIndexInfo>
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info WHERE PARENT_CODE IS NULL OR PARENT_CODE = '' ORDER BY INDEX_CODE")
	List<DnaIndexInfo> selectPdnaIndexInfo();

	/**
	 * 查询父指标及其子指标
	 * 根据父指标id
	 * @return List<DnaIndexInfo>
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info WHERE INDEX_CODE =#{pId,jdbcType=VARCHAR} OR PARENT_CODE=#{pId,jdbcType=VARCHAR} ORDER BY INDEX_CODE")
	List<DnaIndexInfo> selectByPId(String pId);

	/**
	 * 选择所有子项指标
	 *
	 * @param pId
	 * @return List<DnaIndexInfo>
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM jes_index_info WHERE PARENT_CODE = #{pId,jdbcType=VARCHAR}")
	List<DnaIndexInfo> selectChildren(String pId);

	/**
	 * 删除数据通过id
	 *
	 * @param id
	 * @return 删除的行数
	 */
	@Delete("DELETE FROM jes_index_info WHERE  INDEX_CODE = #{Id,jdbcType=VARCHAR}")
	int removeDnaIndexInfo(String id);

	/**
	 * 根据指标id查询指标
	 * @return DnaIndexInfo
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM jes_index_info WHERE INDEX_CODE =#{id,jdbcType=VARCHAR}")
	DnaIndexInfo selectById(String id);

	/**
	 * 根据id更新父指标
	 *
	 * @param indexInfo
	 * @return 更新的行数
	 */
	@Update({ "UPDATE jes_index_info",
			"SET PARENT_CODE = #{parentCode,jdbcType=VARCHAR} WHERE INDEX_CODE =  #{indexCode,jdbcType=VARCHAR}" })
	int updateDnaIndexInfoByselect(DnaIndexInfo indexInfo);

	/**
	 * 根据条件查询
	 *
	 * @param condition
	 * @return List<DnaIndexInfo>
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByCondition")
	@ResultMap("ResultMapWithBLOBs")
	List<DnaIndexInfo> selectByCondition(Map<String, String> condition);

	/**
	 * 根据条件查询，查询出所有子指标
	 *
	 * @param condition
	 * @return List<DnaIndexInfo>
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByCondition2")
	@ResultMap("ResultMapWithBLOBs")
	List<DnaIndexInfo> selectByCondition2(Map<String, String> condition);

	/**
	 * 根据主题ID，查询所有主指标
	 *
	 * @param condition
	 * @return List<DnaIndexInfo>
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionPId")
	@ResultMap("BaseResultMap")
	List<DnaIndexInfo> selectByConditionPId(Map<String, String> condition);
	/**
	 * 根据id更新autoCalc
	 *
	 * @param indexInfo
	 * @return 更新的行数
	 */
	@Update("UPDATE jes_index_info SET AUTO_CALC = #{autoCalc,jdbcType=VARCHAR} WHERE INDEX_CODE =  #{indexCode,jdbcType=VARCHAR}")
	int autoCalc(DnaIndexInfo indexInfo);

	/**
	 * 根据指标集id查询指标
	 * @return List<DnaIndexInfo>
	 **/
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info WHERE GROUP_ID = #{groupId,jdbcType=VARCHAR}")
	List<DnaIndexInfo> getDnaIndexInfoByGroupId(String groupId);

	/**
	 * 统计某主题下的指标数量
	 * @return 指标数量
	 **/
	@Select("SELECT count(1) FROM jes_index_info WHERE SUBJECT_TYPE = (SELECT DICT_VALUE FROM jes_dictionary WHERE DICT_TYPE='JES_INDEX_SUBJECT' AND DICT_KEY=#{themeName} )")
	int  countIndexByTheme(String themeName);


	/**
	 * 查询所有指标
	 * @return List<DnaIndexInfo>
	 **/
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info")
	List<DnaIndexInfo> selectAll();
	/**
	 * @Description 根据指标集id查询指标
	 * @return List<DnaIndexInfo>
	 **/
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info WHERE GROUP_ID = #{groupId}")
	List<DnaIndexInfo> selectAllBy(String groupId);

	/**
	* @Description 根据主题和频度查询指标
	 * @param: theme 指标对界 主题
	 * @param: freq  指标频度
	* @return List<DnaIndexInfo>
	**/
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info WHERE SUBJECT_TYPE = #{theme} AND FREQ = #{freq}")
	List<DnaIndexInfo> selectAllByTheme(@Param("theme") String theme ,@Param("freq") String freq);

	/**
	* @Description 重新设置指标计算状态根据主题（SUBJECT_TYPE）
	 * @param: theme 指标对界 主题
	 * @param: freq  指标计算频度
	* @return
	**/
	@Update("UPDATE jes_index_info SET LAST_EXCUTE_DATE = '' WHERE SUBJECT_TYPE = #{theme} AND FREQ = #{freq} ")
	int reSetIndexBySubject(@Param("theme") String theme, @Param("freq") String freq);

	/**
	* @Description 重新设置指标计算状态根据指标id
	 * @param: indexId 指标id
	* @return
	**/
	@Update("UPDATE jes_index_info SET LAST_EXCUTE_DATE = '' WHERE INDEX_CODE = #{indexId}")
	int reSetIndexByIndexId(String indexId);

	/**
	 * 获取无填报指标列表
	 * 
	 * @param params
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getListIndexFill")
	List<Map<String, String>> getListIndexFill(Map<String, String> params);

	/**
	 * 获取无填报指标列表
	 * 
	 * @param params
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getListIndexFill")
	List<Map<String, String>> getListIndexInfo(RowBounds rowBounds, Map<String, String> params);

	/**
	 * 统计无填报指标数量
	 * 
	 * @param params
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "countListIndexInfo")
	int countListIndexInfo(Map<String, String> params);

	/**
	 * 获取指标频度列表
	 * 
	 * @return
	 */
	@Select("SELECT DISTINCT(FREQ) FROM jes_index_info ORDER BY FREQ")
	List<Map<String, String>> getListIndexInfoOfFreq();

	/**
	 * 获取指标对应表字段信息
	 * 
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getListIndexInfoOfTable")
	List<Map<String, String>> getListIndexInfoOfTable(Map<String, String> params);

	/**
	 * 获创建表的时候指标表中字段的最大值
	 * 
	 * @param params
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getMaxIndexTableField")
	String getMaxIndexTableField(Map<String, String> params);
	/**
	 * 统计基本指标数量
	 * 
	 * @param params
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "countBaseIndexInfoList")
	int countBaseIndexInfoList(Map<String, String> params);
	/**
	*  查询基本指标列表
	 * @param params
	 * @return
	*/
	@SelectProvider(type = DnaSqlProvider.class, method = "getBaseIndexInfoList")
	@ResultMap("ResultMapWithBLOBs")
	List<DnaIndexInfo> getBaseIndexInfoList(RowBounds rowBounds,Map<String, String> params);
    /**
     *
      * @param condition
     * @return
     */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionSub")
	@ResultMap("BaseResultMap")
	List<DnaIndexInfo> selectByConditionSub(Map<String, String> condition);
	/**
	*  根据主题频度和日期查询指标
	 * @param theme
	 * @param freq
	 * @param dataDate 日期
	 * @return
	*/
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT i.*, w.CALC_TYPE,w.CALC_DEFINE FROM jes_index_info i LEFT JOIN dna_index_calc_ways w " +
			"ON i.INDEX_CODE = w.INDEX_ID AND #{dataDate} BETWEEN w.START_TIME AND w.END_TIME " +
			"WHERE i.SUBJECT_TYPE = #{theme} AND i.FREQ = #{freq} ")
	List<DnaIndexInfoExt> selectAllByThemeWidthDate(@Param("theme") String theme, @Param("freq") String freq, @Param("dataDate") String dataDate);
	/**
	*  根据指标主键和日期获取指标
	 * @param indexId
	 * @param dataDate
	 * @return
	*/
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT i.*,w.CALC_TYPE,w.CALC_DEFINE FROM jes_index_info i LEFT JOIN dna_index_calc_ways w " +
			"ON i.INDEX_CODE = w.INDEX_ID AND #{dataDate} BETWEEN w.START_TIME AND w.END_TIME WHERE i.INDEX_CODE = #{indexId} ")
	List<DnaIndexInfoExt> selectByIdWidthDate(@Param("indexId") String indexId, @Param("dataDate") String dataDate);

	/**
	*  获取指标计算结果表数据记录
	 * @param rowBounds
	 * @param params
	 * @return
	*/
	@SelectProvider(type = DnaSqlProvider.class, method = "indexCalcResultList")
	List<Map<String, String>> indexCalcResultList(RowBounds rowBounds,Map<String, String> params);
	/**
	*  统计指标计算结果记录数
	 * @param params
	 * @return
	*/
	@SelectProvider(type = DnaSqlProvider.class, method = "countIndexCalcResult")
	int countIndexCalcResult(Map<String, String> params);
}
