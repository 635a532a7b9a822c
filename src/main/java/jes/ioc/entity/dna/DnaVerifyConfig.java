/*
 * Plain data holder for one verification rule: the table and column it applies to, the counting
 * SQL text, its type and filter, the date column and format, owner and business-system scoping,
 * and several status flags. Every field is a String with a pass-through getter and setter, so no
 * value is parsed, validated or defaulted here, and each starts as null. Flags and dates stay as
 * text, so the values they may take are fixed only by the code and storage that read and write
 * them.
 */
package jes.ioc.entity.dna;

/**
 * 校验公式配置(dna_verify_config)
 */
public class DnaVerifyConfig {
    /** 校验公式编号 */
    private String verifyId;

    /** 表名 */
    private String tableId;

    /** 字段 */
    private String columnId;

    /**
     * Kept as raw text and passed through unchanged, like the rule fields around it.
     */
    private String viewRule;

    /** 校验sql */
    private String countRule;

    /** 校验描述 */
    private String verifyContent;

    /** 校验类型 */
    private String ruleType;

    /** 过滤条件 */
    private String ruleFilter;

    /** 运行标识 */
    private String runningFlag;

    /** 选中标识 */
    private String selectedFlag;

    /** 上次运行时间 */
    private String averageTime;

    /** 日期字段 */
    private String dataDate;

    /** 日期格式 */
    private String dateFormat;

    /** 角色 */
    private String ownerRule;

    /** 机构 */
    private String nbjgh;

    /** 业务系统 */
    private String busSsId;

    /** 启用标识 */
    private String enableFlag;

    /**
     * The nine p-fields from here and the five v-fields after them are extra String slots with the
     * same pass-through accessors; this class gives them no meaning and no default, so each is
     * null until set.
     */
    private String p1;

    private String p2;

    private String p3;

    private String p4;

    private String p5;

    private String p6;

    private String p7;

    private String p8;

    private String p9;

    /**
     * The second group of extra slots, v1 to v5, is kept apart from p1 to p9 and is also null
     * until set.
     */
    private String v1;

    private String v2;

    private String v3;

    private String v4;

    private String v5;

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

    public String getViewRule() {
        return viewRule;
    }

    public void setViewRule(String viewRule) {
        this.viewRule = viewRule;
    }

    /**
     * Returns the stored text unchanged; this class does not combine it with ruleFilter, dataDate
     * or dateFormat.
     */
    public String getCountRule() {
        return countRule;
    }

    public void setCountRule(String countRule) {
        this.countRule = countRule;
    }

    public String getVerifyContent() {
        return verifyContent;
    }

    public void setVerifyContent(String verifyContent) {
        this.verifyContent = verifyContent;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getRuleFilter() {
        return ruleFilter;
    }

    public void setRuleFilter(String ruleFilter) {
        this.ruleFilter = ruleFilter;
    }

    public String getRunningFlag() {
        return runningFlag;
    }

    /**
     * The running, selected and enabled flags are all free text, so comparisons against them must
     * use the exact strings the rest of the system writes.
     */
    public void setRunningFlag(String runningFlag) {
        this.runningFlag = runningFlag;
    }

    public String getSelectedFlag() {
        return selectedFlag;
    }

    public void setSelectedFlag(String selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    /**
     * Stored and returned as plain text; no time or duration is computed from it here.
     */
    public String getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(String averageTime) {
        this.averageTime = averageTime;
    }

    public String getDataDate() {
        return dataDate;
    }

    /**
     * dataDate and dateFormat are independent strings; nothing here checks that the stored date
     * matches the stored format.
     */
    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getOwnerRule() {
        return ownerRule;
    }

    public void setOwnerRule(String ownerRule) {
        this.ownerRule = ownerRule;
    }

    public String getNbjgh() {
        return nbjgh;
    }

    public void setNbjgh(String nbjgh) {
        this.nbjgh = nbjgh;
    }

    public String getBusSsId() {
        return busSsId;
    }

    public void setBusSsId(String busSsId) {
        this.busSsId = busSsId;
    }

    public String getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(String enableFlag) {
        this.enableFlag = enableFlag;
    }

    public String getP1() {
        return p1;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public String getP2() {
        return p2;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public String getP3() {
        return p3;
    }

    public void setP3(String p3) {
        this.p3 = p3;
    }

    public String getP4() {
        return p4;
    }

    public void setP4(String p4) {
        this.p4 = p4;
    }

    public String getP5() {
        return p5;
    }

    public void setP5(String p5) {
        this.p5 = p5;
    }

    public String getP6() {
        return p6;
    }

    public void setP6(String p6) {
        this.p6 = p6;
    }

    public String getP7() {
        return p7;
    }

    public void setP7(String p7) {
        this.p7 = p7;
    }

    public String getP8() {
        return p8;
    }

    public void setP8(String p8) {
        this.p8 = p8;
    }

    public String getP9() {
        return p9;
    }

    public void setP9(String p9) {
        this.p9 = p9;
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
