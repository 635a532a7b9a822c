/*
 * Basic CRUD for DNA_BANK_SYSTEM, a two-column table of SYSTEM_ID and SYSTEM_NAME keyed by
 * SYSTEM_ID. Further queries would come from DnaBankSystemMapperDao, which it extends.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaBankSystem;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaBankSystemMapper extends DnaBankSystemMapperDao {
    /**
     * Takes the bare id string. With a single simple parameter, MyBatis binds it whatever name the
     * placeholder uses.
     */
    @Delete({
        "delete from DNA_BANK_SYSTEM",
        "where SYSTEM_ID = #{systemId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String systemId);

    @Insert({
        "insert into DNA_BANK_SYSTEM (SYSTEM_ID, SYSTEM_NAME)",
        "values (#{systemId,jdbcType=VARCHAR}, #{systemName,jdbcType=VARCHAR})"
    })
    int insert(DnaBankSystem record);

    int insertSelective(DnaBankSystem record);

    @Select({
        "select",
        "SYSTEM_ID, SYSTEM_NAME",
        "from DNA_BANK_SYSTEM",
        "where SYSTEM_ID = #{systemId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaBankSystem selectByPrimaryKey(String systemId);

    int updateByPrimaryKeySelective(DnaBankSystem record);

    /**
     * Only SYSTEM_NAME can change. Returns 0 when no row has the id.
     */
    @Update({
        "update DNA_BANK_SYSTEM",
        "set SYSTEM_NAME = #{systemName,jdbcType=VARCHAR}",
        "where SYSTEM_ID = #{systemId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaBankSystem record);
}
