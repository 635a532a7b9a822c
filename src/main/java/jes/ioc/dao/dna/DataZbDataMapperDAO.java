package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DataZbData;
import jes.ioc.entity.dna.DataZbDataKey;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface DataZbDataMapperDAO {

    /**
     * Filters only on DATA_DATE and INDEX_ID (the 指标, ZB) from the key. The return type is a single object, so more
     * than one matching row makes MyBatis throw.
     */
    @Select({"select",
            "OBJECT_ID, DATA_DATE, INDEX_ID, CURR_ID, V0, V1, V2, V3, V4, V5, V6, V7, V8, V9",
            "from data_zb_data",
            "where ",
            " DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
            "and INDEX_ID = #{indexId,jdbcType=VARCHAR}"})
    @ResultMap("BaseResultMap")
    DataZbData getDataZbByZb(DataZbDataKey key);
}
