/*
 * Declares the paged warning-instance view query and its count, both built by DnaSqlProvider from
 * a params map. A caller fetches one page through RowBounds and the total through
 * countWarningDataView.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexWarningInstance;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface DnaIndexWarningInstanceMapperDao {
    
    /**
     * 
     * @param rowBounds
     * @param params
     * @return
     */
    @ResultMap("ResultMapWithBLOBs")
    @SelectProvider(type = DnaSqlProvider.class, method = "getWarningDataViewList")
    List<DnaIndexWarningInstance> getWarningDataViewList(RowBounds rowBounds, Map<String, String> params);
    
    /**
     * 
     * @param params
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "countWarningDataView")
    int countWarningDataView(Map<String, String> params);
    
}
