/*
 * MyBatis mapper for rows of jes_datasource, keyed by SS_ID. It inserts a full row, lists every
 * row, reads one row by SS_ID, overwrites or deletes rows by SS_ID, and inherits a lookup by SS_ID
 * plus DS_NAME from SsDataSourceMapperDao. Each select maps its columns through the result map
 * named BaseResultMap.
 */
package jes.ioc.dao.dna;

import java.util.List;

import jes.ioc.entity.dna.SsDataSource;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface SsDataSourceMapper extends SsDataSourceMapperDao{

    /**
     * Writes all eight columns on every call. Each jdbcType=VARCHAR lets a null field be bound as
     * SQL NULL, so an unset property stores NULL rather than being skipped. The method returns the
     * number of rows inserted.
     */
    @Insert({
        "insert into jes_datasource (SS_ID, DS_TYPE, ",
        "NAME_OR_URL, DRIVER_NAME, ",
        "JDBC_USERNAME, JDBC_PASSWORD, ",
        "ENABLE, DS_NAME)",
        "values (#{ssId,jdbcType=VARCHAR}, #{dsType,jdbcType=VARCHAR}, ",
        "#{nameOrUrl,jdbcType=VARCHAR}, #{driverName,jdbcType=VARCHAR}, ",
        "#{jdbcUsername,jdbcType=VARCHAR}, #{jdbcPassword,jdbcType=VARCHAR}, ",
        "#{enable,jdbcType=VARCHAR}, #{dsName,jdbcType=VARCHAR})"
    })
    int insert(SsDataSource record);
    
    
	/**
	 * 新增数据源
	 */
	int insertSelective(SsDataSource record);
    
    
	/**
	 * Selects every column with *, so the columns returned follow the table definition.
	 * BaseResultMap decides which of them reach SsDataSource.
	 */
	@Select("select * from jes_datasource")
	@ResultMap("BaseResultMap")
	public List<SsDataSource> getAll();
	
    
    /**
     * Lists the eight columns explicitly. The method returns null when no row has the given SS_ID.
     */
    @Select({
        "select",
        "SS_ID, DS_TYPE, NAME_OR_URL, DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD,ENABLE,DS_NAME",
        "from jes_datasource",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    SsDataSource selectByPrimaryKey(String ssId);
    
    /**
     * Has no SQL annotation, so MyBatis binds this method to a mapped statement with the same id
     * in this mapper's namespace.
     */
    int updateByPrimaryKeySelective(SsDataSource record);

    
    /**
     * Sets every non-key column from the record, so a null property clears the stored value. It
     * returns how many rows matched SS_ID, which is 0 when none did.
     */
    @Update({
        "update jes_datasource",
        "set DS_TYPE = #{dsType,jdbcType=VARCHAR},",
          "NAME_OR_URL = #{nameOrUrl,jdbcType=VARCHAR},",
          "DRIVER_NAME = #{driverName,jdbcType=VARCHAR},",
          "JDBC_USERNAME = #{jdbcUsername,jdbcType=VARCHAR},",
          "JDBC_PASSWORD = #{jdbcPassword,jdbcType=VARCHAR},",
          "ENABLE = #{enable,jdbcType=VARCHAR},",
          "DS_NAME = #{dsName,jdbcType=VARCHAR}",
       
        "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(SsDataSource record);    
    
    /**
     * Removes every row whose SS_ID matches and returns how many were deleted.
     */
    @Delete({
        "delete",
        " from jes_datasource",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteDatasource(String ssId);

}
