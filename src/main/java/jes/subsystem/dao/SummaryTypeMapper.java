package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 汇总类型 jes_summary_type。
 */
public interface SummaryTypeMapper {

	/** 某子系统的汇总类型: SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME */
	@Select("SELECT SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME FROM jes_summary_type WHERE SS_ID = #{ssId} ORDER BY SUMMARY_TYPE_ID")
	List<Map<String, Object>> getSummaryTypesBySsId(@Param("ssId") String ssId);
}
