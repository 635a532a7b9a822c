/*
 * Holds one warning-rule detail: which index and calculation type it applies to, the object range
 * it covers, and its upper and lower limits. Every value is a string stored unchanged.
 */
package jes.ioc.entity.dna;

/**
 * 指标预警规则明细表
 */
public class DnaIndexWarningContentAttribute {
	
    /**
     * 指标计算方式
     */
    private String indexCalcType;

    /**
     * 指标ID
     */
    private String indexId;

    /**
     * 对象范围
     */
    private String objectRange;
    
    /**
     * 上限
     */
    private String upperLimit;

    /**
     * 下限
     */
    private String lowerLimit;

    public String getIndexCalcType() {
        return indexCalcType;
    }

    public void setIndexCalcType(String indexCalcType) {
        this.indexCalcType = indexCalcType;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    /**
     * Stored as an opaque string. Nothing here parses it or checks it against objectId values.
     */
    public String getObjectRange() {
        return objectRange;
    }

    public void setObjectRange(String objectRange) {
        this.objectRange = objectRange;
    }

    /**
     * The limits are strings, so a caller must convert them before any numeric comparison. An
     * unset limit stays null.
     */
    public String getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }

    public String getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }


}
