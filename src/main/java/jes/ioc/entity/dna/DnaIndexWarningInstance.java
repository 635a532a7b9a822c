/*
 * Records one warning raised for an object's index value on a data date under a warning plan. It
 * carries a warning flag, message, and handling and sending statuses. It can be built empty and
 * filled through setters, or built from its identifying values in one constructor call.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;

public class DnaIndexWarningInstance {
		
	   /**
     * 预警实例ID
     */
    private String wanringId;

    /**
     * 预警计划ID
     */
    private String planId;

    /**
     * 指标ID
     */
    private String indexId;

    /**
     * 对象ID
     */
    private String objectId;

    /**
     * 数据日期
     */
    private String dataDate;

    /**
     * 预警标识
     */
    private String warningFlag;

    /**
     * 处理状态
     */
    private String dealStatus;
    
    /**
     * 发送状态
     */
    private String sendStatus;
  

    /**
     * 预警信息
     */
    private String warningInfo;

  	public String getWanringId() {
		return wanringId;
	}

	public void setWanringId(String wanringId) {
		this.wanringId = wanringId;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getIndexId() {
		return indexId;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getWarningFlag() {
		return warningFlag;
	}

	public void setWarningFlag(String warningFlag) {
		this.warningFlag = warningFlag;
	}

	public String getDealStatus() {
		return dealStatus;
	}

	public void setDealStatus(String dealStatus) {
		this.dealStatus = dealStatus;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getWarningInfo() {
		return warningInfo;
	}

	public void setWarningInfo(String warningInfo) {
		this.warningInfo = warningInfo;
	}
	
	/**
	 * Leaves every field null, for callers that fill the record through setters.
	 */
	public DnaIndexWarningInstance() {
	}	
		

	/**
	 * Sets the ids, data date, flag and message in one call. dealStatus and sendStatus are not
	 * assigned and start null until their setters are used.
	 */
	public DnaIndexWarningInstance(String wanringId, String planId,
			String indexId, String objectId, String dataDate,BigDecimal warningValue,String warningFlag,String warningInfo) {
		this.wanringId = wanringId;
		this.planId = planId;
		this.indexId = indexId;
		this.objectId = objectId;
		this.dataDate = dataDate;
		this.warningFlag = warningFlag;
		this.warningInfo = warningInfo;
	}
    
}
