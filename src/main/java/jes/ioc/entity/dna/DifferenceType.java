/*
 * Holds string constants that label each kind of structural difference found when comparing
 * tables: missing or extra tables and fields, a missing key or index, and differing fields or
 * keys.
 */
package jes.ioc.entity.dna;

/**
 * Carries no state; callers use only the static constants, and matching is on their exact text.
 */
public class DifferenceType {
	/**
	 * 缺少表
	 */
	public final static String SYSMORETABLE="缺少表";
	/**
	 * 缺少主键
	 */
	public final static String SYSMOREKEY="缺少主键";
	
	/**
	 * 缺少字段
	 */
	public final static String SYSMOREFIELD="缺少字段";
	
	/**
	 * 多出表
	 */
	public final static String MORETABLE="多出表";
	
	/**
	 * 多出字段
	 */
	public final static String MOREFIELD="多出字段";
	
	/**
	 * 字段差异
	 */
	public final static String DIFFERENCEFIELD="字段差异";
	
	/**
	 * 主键差异
	 */
	public final static String DIFFERENCEKEY="主键差异";
	
	
	/**
	 * 缺少索引
	 */
	public final static String SYSMOREINDEX="缺少索引";
	
	
}
