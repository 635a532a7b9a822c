package jes.pub.runtime.dao;

import java.util.List;

/**
 * 一次批量操作：对 getDatas() 的每条数据用 Mapper 执行 doIt。
 *
 * @param <M> MyBatis Mapper 接口
 * @param <T> 数据类型
 */
public interface BatchHandler<M, T> {

	void doIt(M mapper, T data);

	List<T> getDatas();
}
