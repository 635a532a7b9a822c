/*
 * Job instance record: the four key fields inherited from DjobInstanceKey plus a status string and
 * start and end times as java.util.Date, each null until set.
 */
package jes.pub.entity;

import java.util.Date;

/**
 * 作业实例 (jes_djob_instance): 下发的作业及其状态和起止时间。
 */
public class DjobInstance extends DjobInstanceKey {

	private String status;

	private Date startTime;

	private Date endTime;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
