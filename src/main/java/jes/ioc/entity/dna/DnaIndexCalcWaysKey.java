/*
 * Holds the two key parts of an indicator calculation-method record, indicator id and start time,
 * as plain strings. startTime is not parsed, so any comparison between start times is textual.
 */
package jes.ioc.entity.dna;

/**
 * 指标计算方式主键：指标id与开始时间
 */
public class DnaIndexCalcWaysKey {
    /** 指标id */
    private String indexId;

    /** 开始时间 */
    private String startTime;

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
