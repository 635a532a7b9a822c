/*
 * Adds a calc variant that takes a type alongside the object and date.
 */
package jes.ioc.s.dna;

/**
 * 带类型参数的指标计算接口
 */
public interface IndexCalcService extends IIndexCalcService{

	void calc(String collectionObjectId, String currentDate, String type);

}
