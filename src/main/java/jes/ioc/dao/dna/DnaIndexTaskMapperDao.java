/*
 * Reads and updates DNA_INDEX_TASK. It lists subjects and subject-frequency pairs, returns the
 * tasks whose FILL_FLAG is 'Y', updates the flag by full key, and serves a paged task list with a
 * matching count built by DnaSqlProvider.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexTask;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface DnaIndexTaskMapperDao {

	/**
	 * Returns one map per distinct SUBJECT_ID, keyed by the column label the driver reports.
	 */
	@Select("SELECT DISTINCT(SUBJECT_ID) FROM dna_index_task")
	List<Map<String, String>> getSubject();

	/*** 返回主题 和 频度id**/
	@Select("SELECT SUBJECT_ID,FREQ_ID FROM dna_index_task GROUP BY SUBJECT_ID,FREQ_ID ORDER BY FREQ_ID")
	List<Map<String, String>> getSubjectAndFreq();
	/**
	* @Description 获取所有fill_flag 为 Y的数据
	* @return List<DnaIndexTask>
	**/
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM dna_index_task WHERE FILL_FLAG = 'Y'")
	List<DnaIndexTask> selectAll();
	/**
	* @Description 根据主题 日期 频度 更新fill_flag
	* @return 更新的行数
	**/
	@Update("UPDATE dna_index_task SET FILL_FLAG = #{fillFlag} " +
			"WHERE SUBJECT_ID = #{subjectId} AND DATA_DATE = #{dataDate} AND FREQ_ID = #{freqId}")
	int updateIndexTaskWidthFlag(DnaIndexTask indexTask);


	/*** 获取指标计算任务列表**/
	@SelectProvider(type = DnaSqlProvider.class, method = "getIndexTaskList")
	@ResultMap("BaseResultMap")
	List<DnaIndexTask> getIndexTaskList(RowBounds rowBounds, Map<String, String> params);
	
	/**
	 * Takes the same params map as getIndexTaskList, so the total agrees with the filtered pages.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "countIndexTask")
	int countIndexTask(Map<String, String> params);
}
