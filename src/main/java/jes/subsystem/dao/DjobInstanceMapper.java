/*
 * Reads, creates and updates job-instance rows keyed by DJOB_ID, BUSINESS_DATE, SS_ID and
 * DJOB_PARAM; ClusterService inserts a row before a run and updates it afterwards.
 */
package jes.subsystem.dao;

import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 作业实例 jes_djob_instance。
 */
public interface DjobInstanceMapper {

	/**
	 * All four key columns must match; SQL "=" is never true against NULL, so a key part left null
	 * finds no row. Returns null when none matches.
	 */
	@Select("SELECT DJOB_ID \"djobId\", BUSINESS_DATE \"businessDate\", SS_ID \"ssId\", DJOB_PARAM \"djobParam\", STATUS \"status\", START_TIME \"startTime\", END_TIME \"endTime\""
			+ " FROM jes_djob_instance WHERE DJOB_ID = #{djobId} AND BUSINESS_DATE = #{businessDate} AND SS_ID = #{ssId} AND DJOB_PARAM = #{djobParam}")
	DjobInstance selectByPrimaryKey(DjobInstanceKey key);

	@Insert("INSERT INTO jes_djob_instance (DJOB_ID, BUSINESS_DATE, SS_ID, DJOB_PARAM, STATUS, START_TIME, END_TIME)"
			+ " VALUES (#{djobId}, #{businessDate}, #{ssId}, #{djobParam}, #{status}, #{startTime}, #{endTime})")
	int insert(DjobInstance instance);

	/**
	 * Only STATUS, START_TIME and END_TIME are written; the key columns locate the row. Returns
	 * the updated row count.
	 */
	@Update("UPDATE jes_djob_instance SET STATUS = #{status}, START_TIME = #{startTime}, END_TIME = #{endTime}"
			+ " WHERE DJOB_ID = #{djobId} AND BUSINESS_DATE = #{businessDate} AND SS_ID = #{ssId} AND DJOB_PARAM = #{djobParam}")
	int updateByPrimaryKey(DjobInstance instance);
}
