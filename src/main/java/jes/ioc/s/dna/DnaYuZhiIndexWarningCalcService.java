/*
 * Threshold warning calculation: a value warns when it is below the lower limit or above the upper
 * limit, the limits themselves being allowed. calcIndexWarning and calcMultiIndexWarning share
 * calcWarning, which works over rows already computed by the previous step. The first hands its
 * result map to DnaIndexWarningPlanService.initMultiInstance to build warning instances, and the
 * second returns the map directly. calc instead checks one object by reading its V0 from the
 * index's table, resolving that table name and caching it in the caller's map.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexWarningPlanMapper;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexWarningContentAttribute;
import jes.ioc.entity.dna.DnaIndexWarningInstance;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 阈值指标预警计算
 */
@Service
public class DnaYuZhiIndexWarningCalcService implements DnaIndexWarningCalcService{
	
	private static final Logger logger = Logger.getLogger(DnaYuZhiIndexWarningCalcService.class);

	@Autowired
	private DnaIndexWarningPlanMapper dnaIndexWarningPlanMapper;
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	@Autowired
	private DnaIndexWarningPlanService dnaIndexWarningPlanService;
	
	/**
	 * 执行指标预警计算, 并生成预警实例
	 */
	@Override
	public List<DnaIndexWarningInstance> calcIndexWarning(String planId, String dataDate, DnaIndexWarningContentAttribute dnaIndexWarningContentAttribute, List<Map<String, Object>> dnaIndexCalcRecordListOfLastStep){
		String indexId = dnaIndexWarningContentAttribute.getIndexId();
		Map<String,String> calcWarningMap = calcWarning(planId, dataDate, dnaIndexWarningContentAttribute, dnaIndexCalcRecordListOfLastStep);
		
		// The whole map from calcWarning, with warning entries and VALUE entries together, is
		// handed over to build the instances.
		return dnaIndexWarningPlanService.initMultiInstance(planId, indexId, dataDate, "Y", calcWarningMap);
	}

	/**
	 * 执行指标预警计算, 返回各对象的预警信息
	 */
	@Override
	public Map<String, String> calcMultiIndexWarning(String planId, String dataDate, DnaIndexWarningContentAttribute dnaIndexWarningContentAttribute, List<Map<String, Object>> dnaIndexCalcRecordListOfLastStep){
		return calcWarning(planId, dataDate, dnaIndexWarningContentAttribute, dnaIndexCalcRecordListOfLastStep);
	}
	
	/**
	 * 具体计算逻辑
	 * 
	 * 返回: 对象ID -> 预警信息(仅超限时), 对象ID+"VALUE" -> 指标值
	 */
	private Map<String,String> calcWarning(String planId, String dataDate, DnaIndexWarningContentAttribute dnaIndexWarningContentAttribute, List<Map<String, Object>> dnaIndexCalcRecordListOfLastStep){
		String indexId = dnaIndexWarningContentAttribute.getIndexId();
		
		/**执行预警计算**/
		Map<String,String> calcWarningMap = new HashMap<>();
		
		/**校验上限值**/
		BigDecimal maxValue = new BigDecimal(StringUtil.isEmpty(dnaIndexWarningContentAttribute.getUpperLimit()) ? "0" : dnaIndexWarningContentAttribute.getUpperLimit());
		
		/**校验下限值**/
		BigDecimal minValue = new BigDecimal(StringUtil.isEmpty(dnaIndexWarningContentAttribute.getLowerLimit()) ? "0" : dnaIndexWarningContentAttribute.getLowerLimit());
		
		/**执行预警计算**/
		for(Map<String,Object> map : dnaIndexCalcRecordListOfLastStep) {
			String objectId = String.valueOf(map.get("OBJECT_ID"));
			String valueString = String.valueOf(map.get("V0"));
			// Rows whose V0 is empty are treated as 0 and checked like any other value.
			BigDecimal v0 = new BigDecimal(StringUtil.isEmpty(map.get("V0")) ? "0" : valueString);
		
			int flag1 = v0.compareTo(minValue);	//-1<,0=,1> 当前值与给定的指标下值的关系
			int flag2 = maxValue.compareTo(v0); //当前值与给定的指标上值的关系
			
			// With lower 10 and upper 100: value 120 gives flag2 -1 and warns, 5 gives flag1 -1
			// and warns, and 10 or 100 give 0 and do not warn.
			if( flag1 == -1 || flag2 == -1){ //当预警记录中的数值大于上限值或小于下限值 满足这两个条件中的任意一个 就会生成预警信息
				
				calcWarningMap.put(objectId, String.format("上限值：%s下限值：%s", maxValue, minValue));
			}
			
			// The value entry is written for every row, warning or not, so callers can read each
			// object's value under objectId + "VALUE".
			calcWarningMap.put(objectId + "VALUE", String.valueOf(v0));
		}
		
		return calcWarningMap;
	}

	/**
	 * 单个指标预警
	 */
	@Override
	public EasyResult4FormSubmit calc(String objectId, String dataDate, DnaIndexWarningContentAttribute dnaIndexWarningContentAttribute, Map<String,String> dnaColumnTableMap) {
		
		EasyResult4FormSubmit result = new EasyResult4FormSubmit(false);	
		String indexId = dnaIndexWarningContentAttribute.getIndexId();
		
		/**校验上限值**/
		BigDecimal maxValue = new BigDecimal(StringUtil.isEmpty(dnaIndexWarningContentAttribute.getUpperLimit()) ? "0" : dnaIndexWarningContentAttribute.getUpperLimit());
		
		/**校验下限值**/
		BigDecimal minValue = new BigDecimal(StringUtil.isEmpty(dnaIndexWarningContentAttribute.getLowerLimit()) ? "0" : dnaIndexWarningContentAttribute.getLowerLimit() );
			
		// dnaColumnTableMap persists across calls and is filled here, so the index table lookup
		// happens once per index for that map.
		String calcTableName = dnaColumnTableMap.get(indexId); //读取指标所在表
		if(StringUtil.isEmpty(calcTableName)) {
			DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(indexId);
			if(null != dnaIndexInfo && StringUtil.isNotEmpty(dnaIndexInfo.getTableName())) { //指标表已定义
				calcTableName = dnaIndexInfo.getTableName();
				dnaColumnTableMap.put(indexId, calcTableName);
			}else { //指标表没有定义, 默认从data_zb_data表获取
				calcTableName = "data_zb_data";
				dnaColumnTableMap.put(indexId, calcTableName);
			}
		}
		
		// Only the table name is formatted into the SQL; object, index and date are bound
		// parameters.
		String sql = String.format("SELECT V0 FROM %s WHERE OBJECT_ID = ? AND INDEX_ID = ? AND DATA_DATE = ?", calcTableName);	
		
		try {
			List<String> calcResultList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class, objectId, indexId, dataDate);
			// No row for this object, index and date means there is nothing to check, and it is
			// reported as not successful with no message.
			if(calcResultList.size() == 0){ //未找到该指标在数据表中，无法执行预警
				result.setSuccess(false);
				return result;
			}
			
			BigDecimal v0 = new BigDecimal(StringUtil.isEmpty(calcResultList.get(0)) ? "0" : calcResultList.get(0));
			int flag1 = v0.compareTo(minValue);	//-1<,0=,1> 当前值与给定的指标下值的关系
			int flag2 = maxValue.compareTo(v0); //当前值与给定的指标上值的关系
			
			if( flag1 == -1 || flag2 == -1){ //当预警记录中的数值大于上限值或小于下限值 满足这两个条件中的任意一个 就会生成预警信息
				// When both checks fail at once, which happens only if lower exceeds upper, the
				// upper-limit text is chosen.
				String flag = flag2 == -1?"大于上限值"+maxValue:"小于下限值"+minValue;
				
				result.setMsg(String.format("对象ID为：%s指标%s在%s执行异常,指标值%s%s。(预警的上限值为:%s,下限值为:%s)", objectId, indexId, dataDate, v0, flag, maxValue, minValue));
				result.setResult(new EasyMap().putValue("V0", v0)); 
				
				// Success true here means a warning was raised, with the message and V0 in the
				// result; an in-range value or a database error leaves success false.
				result.setSuccess(true);
			}
		} catch (DataAccessException e) {
			logger.error("calc(String, String, DnaIndexWarningContentAttribute, Map<String,String>)",e);
		}
		
		return result;
	}
}
