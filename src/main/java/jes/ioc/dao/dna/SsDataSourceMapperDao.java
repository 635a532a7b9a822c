/*
 * Declares the lookup of a jes_datasource row by both SS_ID and DS_NAME; SsDataSourceMapper
 * inherits it.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.SsDataSource;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface SsDataSourceMapperDao {
	    
	//按SS_ID,DS_NAME查询特定的数据源
	@Select("select * from jes_datasource where SS_ID = #{ssId,jdbcType=VARCHAR}  AND DS_NAME = #{dsName,jdbcType=VARCHAR}")
	@ResultMap("BaseResultMap")
	public SsDataSource selectByPrimaryKeys(@Param("ssId")String ssId, @Param("dsName")String dsName);	
	
	}
