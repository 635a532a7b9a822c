/*
 * Wraps the index metadata mapper for paged listing, counting, insert, delete, update, lookup, a
 * deletability check and a name list for one index.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.dao.dna.DnaIndexMetaMapper;
import jes.ioc.entity.dna.DnaIndexMeta;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetadataInfoService {

	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;
	@Autowired
	private DnaIndexInfoMapper dnaIndexInfoMapper;

	/**
	 * RowBounds skips start rows and returns at most length rows, so start 20 and length 10 yields
	 * rows 21 to 30.
	 */
	public List<DnaIndexMeta> getMetaList(int start, int length, Map<String, String> map) {
		RowBounds rowBounds = new RowBounds(start, length);
		return dnaIndexMetaMapper.getMetaList(rowBounds, map);
	}
	
	/**
	 * Takes the same filter map as getMetaList, which gives the total for paging.
	 */
	public int countMeta(Map<String, String> map){
		return dnaIndexMetaMapper.countMeta(map);
	}

	public int addMeta(DnaIndexMeta meta) {
		return dnaIndexMetaMapper.insert(meta);
	}
	
	public int deleteMeta(DnaIndexMeta meta){
		return dnaIndexMetaMapper.deleteByPrimaryKey(meta);
	}

	public int updataMeta(DnaIndexMeta meta) {
		return dnaIndexMetaMapper.updateByPrimaryKeySelective(meta);
	}

	public DnaIndexMeta selectMetaById(DnaIndexMeta meta) {
		return dnaIndexMetaMapper.selectByPrimaryKey(meta);
	}

	/**
	 * Returns true only when the mapper's count is zero or less; for example, a count of 2 gives
	 * false.
	 */
	public boolean isDeleteMeta(DnaIndexMeta meta) {
		return dnaIndexMetaMapper.isDeleteMeta(meta) <= 0;
	}
	
	/**
	 * Each metadata object name goes into its own single-entry map under "key", in mapper order;
	 * no metadata yields an empty list.
	 */
	public List<Map<String, String>> getMetaInfo(String indexId){
		List<Map<String, String>> resList = new ArrayList();
		List<DnaIndexMeta> metaList = dnaIndexMetaMapper.getMetaInfo(indexId);
		for(DnaIndexMeta meta : metaList){
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", meta.getObjectName());
			resList.add(map);
		}
		
		return resList;
		
	}

}
