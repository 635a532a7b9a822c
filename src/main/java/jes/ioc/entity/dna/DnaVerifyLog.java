/*
 * Plain data holder for the result of one verification run: the rule it came from, its table,
 * column and rule type, the error count, the server that ran it, start and end times, the data
 * date and the business system. Every field except the count is a String passed through unchanged,
 * and all fields, the count included, start as null.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;

/**
 * 校验日志(dna_verify_log)，V1为导出选中标识
 */
public class DnaVerifyLog {
    /** 日志编号(运行时间) */
    private String logId;

    /** 校验公式编号 */
    private String verifyId;

    /** 表名 */
    private String tableId;

    /** 字段 */
    private String columnId;

    /** 校验类型 */
    private String ruleType;

    /** 校验描述 */
    private String verifyContent;

    /** 错误数 */
    private BigDecimal countOfRecord;

    /** 运行服务器 */
    private String runningServer;

    /** 开始时间 */
    private String startTime;

    /** 结束时间 */
    private String endTime;

    /** 数据日期 */
    private String dataDate;

    /** 业务系统 */
    private String busSsId;

    /**
     * Extra String slots v1 to v5 with pass-through accessors; each is null until set.
     */
    private String v1;

    private String v2;

    private String v3;

    private String v4;

    private String v5;

    /**
     * The log id is plain text; nothing here builds it from a run time or checks that it is
     * unique.
     */
    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getVerifyId() {
        return verifyId;
    }

    public void setVerifyId(String verifyId) {
        this.verifyId = verifyId;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getVerifyContent() {
        return verifyContent;
    }

    public void setVerifyContent(String verifyContent) {
        this.verifyContent = verifyContent;
    }

    /**
     * The count is the only numeric field, a BigDecimal, so it holds an exact value of any size;
     * it is null, not zero, until set, so callers that sum or compare it must check for null
     * first.
     */
    public BigDecimal getCountOfRecord() {
        return countOfRecord;
    }

    public void setCountOfRecord(BigDecimal countOfRecord) {
        this.countOfRecord = countOfRecord;
    }

    public String getRunningServer() {
        return runningServer;
    }

    public void setRunningServer(String runningServer) {
        this.runningServer = runningServer;
    }

    /**
     * Start and end times are separate strings; nothing here checks their format or that the end
     * comes after the start.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getBusSsId() {
        return busSsId;
    }

    public void setBusSsId(String busSsId) {
        this.busSsId = busSsId;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

    public String getV4() {
        return v4;
    }

    public void setV4(String v4) {
        this.v4 = v4;
    }

    public String getV5() {
        return v5;
    }

    public void setV5(String v5) {
        this.v5 = v5;
    }
}
