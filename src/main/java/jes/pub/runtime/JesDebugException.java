/*
 * Unchecked, so it can be thrown without being declared; it carries only a message.
 */
package jes.pub.runtime;

/**
 * 运行中发现的数据或配置错误 (非受检异常)。
 */
public class JesDebugException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JesDebugException(String message) {
		super(message);
	}
}
