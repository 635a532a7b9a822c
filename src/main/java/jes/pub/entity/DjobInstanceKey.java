/*
 * Four-string key of a job instance: job id, business date, subsystem id and job parameter.
 */
package jes.pub.entity;

/**
 * jes_djob_instance 的主键: 作业号, 业务日期, 子系统, 作业参数。
 */
public class DjobInstanceKey {

	private String djobId;

	private String businessDate;

	private String ssId;

	private String djobParam;

	/**
	 * Leaves all four fields null, so the object can be filled through the setters.
	 */
	public DjobInstanceKey() {
	}

	/**
	 * Sets all four key fields at once, in the order job id, business date, subsystem id,
	 * parameter; arguments are stored as given, null included.
	 */
	public DjobInstanceKey(String djobId, String businessDate, String ssId, String djobParam) {
		this.djobId = djobId;
		this.businessDate = businessDate;
		this.ssId = ssId;
		this.djobParam = djobParam;
	}

	public String getDjobId() {
		return djobId;
	}

	public void setDjobId(String djobId) {
		this.djobId = djobId;
	}

	public String getBusinessDate() {
		return businessDate;
	}

	public void setBusinessDate(String businessDate) {
		this.businessDate = businessDate;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getDjobParam() {
		return djobParam;
	}

	public void setDjobParam(String djobParam) {
		this.djobParam = djobParam;
	}
}
