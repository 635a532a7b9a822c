/*
 * Outcome of an operation as a success flag and a message; success is false and message null until
 * set.
 */
package jes.pub.model;

/**
 * 执行结果: 是否成功及信息。
 */
public class ResultMsg {

	private boolean success;

	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
