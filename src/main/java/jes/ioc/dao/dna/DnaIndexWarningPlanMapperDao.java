/*
 * Holds the query side of the warning-plan mapper: a paged and filtered plan list whose SQL
 * DnaSqlProvider builds, plus an id-and-name listing, a full listing, a CONTENT-only update and an
 * existence check. The instance query joins warning instances to their plan to add USERS_TYPE and
 * OWNER. It keeps only rows whose is_send is 'N', null or empty, so any other value, such as 'Y',
 * drops the row.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.ioc.entity.dna.DnaIndexWarningPlanInstance;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface DnaIndexWarningPlanMapperDao {

	/**
	 * 获取监控指标列表
	 * @param pager 分页
	 * @param para 筛选条件
	 * @return 方案列表
	 */
	@ResultMap("ResultMapWithBLOBs")
    @SelectProvider(type = DnaSqlProvider.class, method = "getWarningPlanList")
	List<DnaIndexWarningPlan> getWarningPlanList(RowBounds pager, Map<String, String> para);

	/**
	 * Takes the same filter map as getWarningPlanList but no RowBounds, so it gives the total that
	 * paging needs. Pass identical filters, or the total will not match the listed rows.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "countWarningPlanList")
    int countWarningPlanList(Map<String, String> para);
	
	/**
	 * 获取编号名称
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT PLAN_ID, PLAN_NAME FROM dna_index_warning_plan")
	List<DnaIndexWarningPlan> getPlanIdName();
	/**
	 * 获取条件配置
	 */
	@ResultMap("BaseResultMap")
	@Select("select * from dna_index_warning_plan")
	List<DnaIndexWarningPlan> selectAll();
	
	/**
	 * Changes only CONTENT for the given PLAN_ID and leaves every other column as it is. It
	 * returns 0 when the plan does not exist.
	 */
	@Update("UPDATE dna_index_warning_plan SET CONTENT = #{content} WHERE PLAN_ID = #{planId}")
	int updateDnaIndexWarnig(DnaIndexWarningPlan record);
	/**
	 * 根据条件判断是否存在该方案
	 * @param para
	 */
    @SelectProvider(type = DnaSqlProvider.class, method = "isExistWarningPlan")
	int isExistWarningPlan(Map<String, String> para);
    /**
     * 查询实例表对应的用户及未发的数据
     */
    @ResultMap("ResultMapWidthUserType")
    @Select("SELECT i.*,p.USERS_TYPE,p.OWNER FROM dna_index_warning_instance i INNER JOIN dna_index_warning_plan p ON i.PLAN_ID = p.PLAN_ID WHERE (is_send ='N' or is_send is null or is_send='')")
    List<DnaIndexWarningPlanInstance> selectWarningValueWidthPlanUserType();
}
