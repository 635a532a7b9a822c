/*
 * Runs one mapper call per item from a BatchHandler in a single BATCH-mode MyBatis session, so the
 * statements are queued and sent together, then committed once; each execute call opens and closes
 * its own session.
 */
package jes.pub.runtime.dao;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 通过 BATCH 模式的 SqlSession 批量执行 Mapper 语句 (有 Spring 事务时加入该事务)。
 */
@Component
public class MybatisBatchDAO {

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	public <M, T> void execute(Class<M> mapperClass, BatchHandler<M, T> handler) {
		// Auto-commit is off, so nothing is committed before commit below; if the handler throws,
		// flush and commit are skipped and the finally block still closes the session.
		SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
		try {
			M mapper = session.getMapper(mapperClass);
			for (T data : handler.getDatas()) {
				handler.doIt(mapper, data);
			}
			session.flushStatements();
			session.commit();
		} finally {
			session.close();
		}
	}
}
