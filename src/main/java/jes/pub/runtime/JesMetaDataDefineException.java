/*
 * Unchecked exception holding only a message, so methods that throw it need not declare it.
 */
package jes.pub.runtime;

/**
 * 元数据定义有误 (非受检异常)。
 */
public class JesMetaDataDefineException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JesMetaDataDefineException(String message) {
		super(message);
	}
}
