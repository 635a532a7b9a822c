package jes.ioc.s.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexWarningContentAttribute;
import jes.ioc.entity.dna.DnaIndexWarningInstance;
import jes.pub.model.EasyResult4FormSubmit;

import org.springframework.stereotype.Service;

@Service
public interface DnaIndexWarningCalcService {
	/**
	 * 公式判断，处理类一，列转行，同一对象不同字段的判断
	 * 
	 * @param code
	 * @param dataDate
	 * @param model
	 * @param temp
	 * @return
	 */
	List<DnaIndexWarningInstance> calcIndexWarning(String code,
			String dataDate, DnaIndexWarningContentAttribute model,
			List<Map<String, Object>> temp);

	/**
	 * 列转列，不同对象各字段的结果信息 处理类二
	 * 
	 * @param code
	 * @param dataDate
	 * @param model
	 * @param list
	 * @return
	 */
	Map<String, String> calcMultiIndexWarning(String code,
			String dataDate, DnaIndexWarningContentAttribute model,
			List<Map<String, Object>> list);

	/**
	 * 公式判断，处理类三，列转列，同一个对象不同字段间的判断
	 * 
	 * @param code
	 * @param dataDate
	 * @param model
	 * @param temp
	 * @return
	 */
	EasyResult4FormSubmit calc(String code,
			String dataDate, DnaIndexWarningContentAttribute model,
			Map<String, String> temp);

}
