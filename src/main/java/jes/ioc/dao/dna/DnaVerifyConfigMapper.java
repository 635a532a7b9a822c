/*
 * Reads the dna_verify_config rows whose SELECTED_FLAG is Y and maps them to DnaVerifyConfig
 * through BaseResultMap.
 */
package jes.ioc.dao.dna;

import java.util.List;

import jes.ioc.entity.dna.DnaVerifyConfig;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface DnaVerifyConfigMapper extends DnaVerifyConfigMapperDao {

    /**
     * Rows with any other flag value, or a null flag, are left out.
     */
    @Select("SELECT * FROM dna_verify_config where SELECTED_FLAG='Y'")
    @ResultMap("BaseResultMap")
    List<DnaVerifyConfig> selectAll();

}
