/*
 * Stand-in: the original MVEL build carried this class, the public mvel2 jar does not.
 * A small working replacement: holds the MvelContext bound to the current thread.
 */
package org.mvel2;

public class MvelContextManager {

	private static final ThreadLocal<MvelContext> CONTEXT = new ThreadLocal<MvelContext>() {
		@Override
		protected MvelContext initialValue() {
			return new MvelContext();
		}
	};

	private MvelContextManager() {
	}

	/** 绑定当前线程的上下文 */
	public static void setContext(MvelContext context) {
		CONTEXT.set(context);
	}

	/** 当前线程的上下文 (未绑定时为一个新的空上下文) */
	public static MvelContext getContext() {
		return CONTEXT.get();
	}
}
