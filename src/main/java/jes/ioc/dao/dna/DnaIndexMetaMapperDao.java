package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexMeta;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface DnaIndexMetaMapperDao {
    
    @ResultMap("BaseResultMap")
    @SelectProvider(type = DnaSqlProvider.class, method = "getMetaList")
    List<DnaIndexMeta> getMetaList(RowBounds rowBounds, Map<String, String> params);
    
    @SelectProvider(type = DnaSqlProvider.class, method = "countMeta")
    int countMeta(Map<String, String> params);
    /**
     * Counts index rows whose bus_type equals the record's objectName. Only objectName is read from
     * the record. The result is non-zero while any index row still uses that object.
     */
    @Select("select count(1) from jes_index_info "
			+ "where  bus_type = #{objectName}")
    int isDeleteMeta(DnaIndexMeta record);
    /**
     * Only OBJECT_NAME is selected, so every other field of the returned objects stays unset.
     */
    @ResultMap("BaseResultMap")
    @Select("select OBJECT_NAME from dna_index_meta where META_TYPE = #{type}")
	List<DnaIndexMeta> getMetaInfo(String type);
 
}
