/*
 * Describes an index group: id, name, frequency id, day and time offsets, the last modifier and
 * modification time, and an auto-registration flag. Only the day-offset getter changes what it
 * returns.
 */
package jes.ioc.entity.dna;

public class DnaIndexGroup {
	/** 指标组id **/
	private String groupId;
	/** 指标组名称 **/
	private String groupName;
	/** 频率id **/
	private String groupFreq;

	/** 数据日期偏移量 **/
	private Short dayOffset;

	/** 时间偏移 **/
	private String timeOffset;

	/** 修改人 **/
	private String midifyUser;

	/** 修改时间 **/
	private String midifyDt;

	/** 是否自动注册组标识 **/
	private String autoRegFlag;
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupFreq() {
		return groupFreq;
	}
	public void setGroupFreq(String groupFreq) {
		this.groupFreq = groupFreq;
	}
	/**
	 * A null offset reads as 0, while a stored value passes through. For example, unset gives 0
	 * and -1 gives -1. The setter still stores null, so the field and the getter can differ.
	 */
	public Short getDayOffset() {
		return dayOffset == null ? 0:dayOffset;
	}
	public void setDayOffset(Short dayOffset) {
		this.dayOffset = dayOffset;
	}
	public String getTimeOffset() {
		return timeOffset;
	}
	public void setTimeOffset(String timeOffset) {
		this.timeOffset = timeOffset;
	}
	public String getMidifyUser() {
		return midifyUser;
	}
	public void setMidifyUser(String midifyUser) {
		this.midifyUser = midifyUser;
	}
	public String getMidifyDt() {
		return midifyDt;
	}
	public void setMidifyDt(String midifyDt) {
		this.midifyDt = midifyDt;
	}
	public String getAutoRegFlag() {
		return autoRegFlag;
	}
	public void setAutoRegFlag(String autoRegFlag) {
		this.autoRegFlag = autoRegFlag;
	}
	
	

}
