/*
 * CRUD statements for DNA_BANK_TABLE, keyed by SYSTEMTABLE_ID with a single SYSTEMTABLE_NAME
 * column. The extended DnaBankTableMapperDao contributes a lookup of table names.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaBankTable;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaBankTableMapper extends DnaBankTableMapperDao {
    /**
     * The single String parameter binds to the placeholder regardless of its name. Returns the
     * count of rows deleted.
     */
    @Delete({
        "delete from DNA_BANK_TABLE",
        "where SYSTEMTABLE_ID = #{systemtableId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String systemtableId);

    @Insert({
        "insert into DNA_BANK_TABLE (SYSTEMTABLE_ID, SYSTEMTABLE_NAME)",
        "values (#{systemtableId,jdbcType=VARCHAR}, #{systemtableName,jdbcType=VARCHAR})"
    })
    int insert(DnaBankTable record);

    int insertSelective(DnaBankTable record);

    @Select({
        "select",
        "SYSTEMTABLE_ID, SYSTEMTABLE_NAME",
        "from DNA_BANK_TABLE",
        "where SYSTEMTABLE_ID = #{systemtableId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaBankTable selectByPrimaryKey(String systemtableId);

    int updateByPrimaryKeySelective(DnaBankTable record);

    /**
     * Renames a table by id and leaves the id untouched. A null name is written as SQL NULL.
     */
    @Update({
        "update DNA_BANK_TABLE",
        "set SYSTEMTABLE_NAME = #{systemtableName,jdbcType=VARCHAR}",
        "where SYSTEMTABLE_ID = #{systemtableId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaBankTable record);
}
