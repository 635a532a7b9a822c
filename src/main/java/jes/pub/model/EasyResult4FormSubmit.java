/*
 * Reply to a form submission that carries a success flag, a message and any result object, and is
 * turned into JSON text by toJson.
 */
package jes.pub.model;

import jes.utils.StringUtil;

/**
 * 表单提交的应答 (JSON): 是否成功, 提示信息, 附带的结果数据。
 */
public class EasyResult4FormSubmit {

	private boolean success;

	private String msg;

	private Object result;

	/**
	 * Leaves success false and msg and result null; the other constructors set only success, or
	 * success and msg.
	 */
	public EasyResult4FormSubmit() {
	}

	public EasyResult4FormSubmit(boolean success) {
		this.success = success;
	}

	public EasyResult4FormSubmit(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * 本应答的 JSON 文本。
	 */
	public String toJson() {
		// Delegates to StringUtil.jsonFromObject with the whole object.
		return StringUtil.jsonFromObject(this);
	}
}
