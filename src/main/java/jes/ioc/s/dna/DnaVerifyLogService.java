/*
 * Thin service over DnaVerifyLogMapper for paged, counted and date-grouped queries of verification
 * logs, plus bulk removal and a flag update.
 */
package jes.ioc.s.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaVerifyLogMapper;
import jes.ioc.entity.dna.DnaVerifyLog;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DnaVerifyLogService {

	public static final Logger logger = Logger.getLogger(DnaVerifyLogService.class);
	
	@Autowired
	private DnaVerifyLogMapper dnaVerifyLogMapper;	
	
	
	public List<Map<String,String>> selectByConditionToVerifyLog( Map<String,String> filterParam, RowBounds rowBounds ){
		return dnaVerifyLogMapper.selectByConditionToVerifyLog( filterParam, rowBounds );
	}
	
	public int getCountByConditionToVerifyLog( Map<String,String> filterParam ){
		return dnaVerifyLogMapper.getCountByConditionToVerifyLog( filterParam );
	}
	
	public List<Map<String,String>> selectByConditionToVerifyLogDataDate( Map<String,String> filterParam ){
		return dnaVerifyLogMapper.selectByConditionToVerifyLogDataDate( filterParam );
	}

	public List<DnaVerifyLog> selectByConditionToVerifyLogTableId(Map<String,String> param) { 	
		return dnaVerifyLogMapper.selectByConditionToVerifyLogTableId(param);
	}
	
	public boolean removeDnaVerifyLog(String str, String tableIds){
		try{
			// The two comma lists are paired by position: "a,b" with "t1,t2" deletes (a,t1) then
			// (b,t2).
			String[] split = str.split(",");
			String[] tableId = tableIds.split(",");
			for(int i = 0; i< split.length; i++ ){
				// A pair deleting zero rows stops the loop and returns false; a tableIds list
				// shorter than str throws out of range, which the catch also turns into false.
				if(dnaVerifyLogMapper.removeDnaVerifyLog(split[i], tableId[i]) == 0)throw new Exception();
			}
		}catch (Exception e) {
			logger.error("方法:removeDanVerifyLog,参数:"+str+", 删除校验日志时错误:"+e);
			return false;
		}
		
		return true;
	}
	
	public int updateFlag() {
		// Returns the mapper's affected-row count unchanged.
		return dnaVerifyLogMapper.updateBydnaVerifyLog();

	}
}
