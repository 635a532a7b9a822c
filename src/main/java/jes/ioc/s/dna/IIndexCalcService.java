package jes.ioc.s.dna;

/**
 * 指标计算
 */
public interface IIndexCalcService {

	/** 指标计算总接口 **/
	void calc(String dnaIndexId, String currentDate);

}
