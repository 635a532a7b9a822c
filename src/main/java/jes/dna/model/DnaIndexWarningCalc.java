package jes.dna.model;

import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.pub.model.EasyResult4FormSubmit;

/**
 * 预警方案的计算方式(单指标、多指标)。
 */
public interface DnaIndexWarningCalc {

	/**
	 * 按方案计算预警
	 *
	 * @param plan 预警方案
	 * @param objectRange 对象范围
	 * @return 计算结果
	 */
	EasyResult4FormSubmit calc(DnaIndexWarningPlan plan, String objectRange);
}
