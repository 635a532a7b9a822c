/*
 * Maps the dna_migration table, whose rows pair a TABLE_NAME and PROJECT_ID key with a FILTER and
 * a MIG_TYPE code. Fixed CRUD statements sit in annotations. The paged condition search and both
 * counts get their SQL from DnaSqlProvider at call time. One extra query reads jes_sub_system.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DataMigration;
import jes.ioc.entity.dna.DataMigrationKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface DataMigrationMapper {
	/**
	 * The provider builds the SQL from the condition map. RowBounds is kept out of the SQL
	 * parameters, and MyBatis skips the offset rows and stops at the limit while mapping, so
	 * offset 40 with limit 20 yields rows 41 to 60.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByCondition4DataMigration")
	@ResultMap("BaseResultMap")
	List<DataMigration> selectByCondition(Map<String, String> param, RowBounds rowBounds);

	@SelectProvider(type = DnaSqlProvider.class, method = "getCountByCondition4DataMigration")
	int getCountByCondition(Map<String, String> param);

	/**
	 * Both TABLE_NAME and PROJECT_ID must match. Returns the number of rows removed, 0 when the
	 * pair is absent.
	 */
	@Delete({ "delete from dna_migration", "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
			"and PROJECT_ID = #{projectId,jdbcType=VARCHAR}" })
	int deleteByPrimaryKey(DataMigrationKey key);

	@Insert({ "insert into dna_migration (TABLE_NAME, PROJECT_ID, ", "FILTER, MIG_TYPE)",
			"values (#{tableName,jdbcType=VARCHAR}, #{projectId,jdbcType=VARCHAR}, ",
			"#{filter,jdbcType=VARCHAR}, #{migType,jdbcType=CHAR})" })
	int insert(DataMigration record);

	int insertSelective(DataMigration record);

	@ResultMap("BaseResultMap")
	@Select({ "select", "TABLE_NAME, PROJECT_ID, FILTER, MIG_TYPE", "from dna_migration",
			"where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
			"and PROJECT_ID = #{projectId,jdbcType=VARCHAR}" })
	DataMigration selectByPrimaryKey(DataMigrationKey key);

	/**
	 * Has no SQL annotation, so MyBatis needs a statement registered under this method's id.
	 */
	int updateByPrimaryKeySelective(DataMigration record);

	@Update({ "update dna_migration", "set FILTER = #{filter,jdbcType=VARCHAR},",
			"MIG_TYPE = #{migType,jdbcType=CHAR}",
			"where TABLE_NAME = #{tableName,jdbcType=VARCHAR}", "and PROJECT_ID = #{projectId,jdbcType=VARCHAR}" })
	int updateByPrimaryKey(DataMigration record);

	@ResultMap("BaseResultMap")
	@Select({ "select", "TABLE_NAME, PROJECT_ID, FILTER, MIG_TYPE", "from dna_migration",
			"where PROJECT_ID = #{projectId,jdbcType=VARCHAR} ", "and MIG_TYPE = #{type,jdbcType=VARCHAR}" })
	List<DataMigration> selectByProjectId(@Param("projectId") String projectId, @Param("type") String type);

	// 获取所有的子系统
	@Select({ "select", "SS_ID, SS_NAME, SS_SUBJECT", "from jes_sub_system", "order by SS_ORDER" })
	List<Map<String, String>> getAllSubsystems();

	@SelectProvider(type = DnaSqlProvider.class, method = "getCountByPk")
	int getCountByPk(Map<String, String> param);

}
