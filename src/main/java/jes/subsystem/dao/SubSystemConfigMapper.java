package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.SubSystemConfig;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 子系统配置项 jes_sub_system_config。
 */
public interface SubSystemConfigMapper {

	/** 某子系统的全部配置项 */
	@Select("SELECT ITEM_ID \"itemId\", ITEM_VALUE \"itemValue\" FROM jes_sub_system_config WHERE SS_ID = #{ssId} ORDER BY ITEM_ID")
	List<SubSystemConfig> getAll(@Param("ssId") String ssId);
}
