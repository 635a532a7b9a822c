package jes.subsystem.dao;

/**
 * 汇总关系。DNA 模块只注入它, 不调用其方法。
 */
public interface SummaryRelaMapper {
}
