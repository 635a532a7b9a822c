/*
 * Reply to a form data load that carries a success flag, the data object and an error message.
 */
package jes.pub.model;

/**
 * 表单加载数据的应答 (JSON): 是否成功, 数据, 错误信息。
 */
public class ExtJsForm4LoadData {

	/**
	 * Defaults to false, so a reply stays unsuccessful unless setSuccess(true) is called.
	 */
	private boolean success;

	private Object data;

	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
