/*
 * Describes one indicator definition: code, name, parent code, subject, frequency, default
 * currency, date range, owning department and line, and the table its data lives in. It also holds
 * display names for up to ten values, v0 through v9, flags for filling and automatic calculation,
 * a group id, and the date and error text of the last calculation run. Every member is a plain
 * field with get/set, and nothing checks how the fields relate to one another.
 */
package jes.ioc.entity.dna;

/**
 * 指标定义(jes_index_info)
 */
public class DnaIndexInfo {
    /** 指标编号 */
    private String indexCode;

    /** 指标名称 */
    private String indexName;

    /** 上级指标编号 */
    private String parentCode;

    /** 对象 */
    private String objectInfo;

    /** 科目 */
    private String kmFlag;

    /** 主题 */
    private String subjectType;

    /** 频度 */
    private String freq;

    /** 币种(CURR_FLAG) */
    private String defaultCurr;

    /** 包含指标值个数 */
    private Short valueNumbers;

    /** 开始日期 */
    private String startDate;

    /** 结束日期 */
    private String endDate;

    /** 数据类型 */
    private String dataType;

    /** 部门 */
    private String ownerDept;

    /** 业务线 */
    private String busType;

    /** 数据表，空时为data_zb_data */
    private String tableName;

    /** 值0名称 */
    private String v0;

    /**
     * v1 through v9 continue the value names begun by v0, stored as strings.
     */
    private String v1;

    private String v2;

    private String v3;

    private String v4;

    private String v5;

    private String v6;

    private String v7;

    private String v8;

    private String v9;

    /** 是否需要填报 */
    private String fillFlag;

    /** 是否自动计算 */
    private String autoCalc;

    /** 指标组id */
    private String groupId;

    /** 是否汇总到上级对象 */
    private String calcMethod;

    /** 最后计算的数据日期 */
    private String lastExcuteDate;

    /** 最后一次计算的异常信息 */
    private String exceptionInfo;

    /** 扩展字段 */
    private String vEx1;

    /**
     * vEx2 to vEx5 continue the extension columns begun by vEx1.
     */
    private String vEx2;

    private String vEx3;

    private String vEx4;

    private String vEx5;

    public String getIndexCode() {
        return indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    /**
     * The parent is held only as a code, not as an object reference, so walking the hierarchy
     * means looking up indexCode values.
     */
    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getObjectInfo() {
        return objectInfo;
    }

    public void setObjectInfo(String objectInfo) {
        this.objectInfo = objectInfo;
    }

    public String getKmFlag() {
        return kmFlag;
    }

    public void setKmFlag(String kmFlag) {
        this.kmFlag = kmFlag;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public String getFreq() {
        return freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public String getDefaultCurr() {
        return defaultCurr;
    }

    public void setDefaultCurr(String defaultCurr) {
        this.defaultCurr = defaultCurr;
    }

    /**
     * A Short wrapper, so it can be null, and unboxing null into a short throws
     * NullPointerException. Nothing checks it against the v0..v9 names: valueNumbers 3 with v5 set
     * is accepted.
     */
    public Short getValueNumbers() {
        return valueNumbers;
    }

    public void setValueNumbers(Short valueNumbers) {
        this.valueNumbers = valueNumbers;
    }

    /**
     * Dates are strings, so comparing startDate with endDate as text gives date order only when
     * both use the same fixed-width form such as yyyyMMdd.
     */
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getOwnerDept() {
        return ownerDept;
    }

    public void setOwnerDept(String ownerDept) {
        this.ownerDept = ownerDept;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    /**
     * Returns the stored value as is, null or empty included. The data_zb_data fallback named in
     * the field's comment is not applied in this class.
     */
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getV0() {
        return v0;
    }

    public void setV0(String v0) {
        this.v0 = v0;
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

    public String getV6() {
        return v6;
    }

    public void setV6(String v6) {
        this.v6 = v6;
    }

    public String getV7() {
        return v7;
    }

    public void setV7(String v7) {
        this.v7 = v7;
    }

    public String getV8() {
        return v8;
    }

    public void setV8(String v8) {
        this.v8 = v8;
    }

    public String getV9() {
        return v9;
    }

    public void setV9(String v9) {
        this.v9 = v9;
    }

    /**
     * Flags such as fillFlag and autoCalc are strings; this class defines no allowed values for
     * them.
     */
    public String getFillFlag() {
        return fillFlag;
    }

    public void setFillFlag(String fillFlag) {
        this.fillFlag = fillFlag;
    }

    public String getAutoCalc() {
        return autoCalc;
    }

    public void setAutoCalc(String autoCalc) {
        this.autoCalc = autoCalc;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCalcMethod() {
        return calcMethod;
    }

    public void setCalcMethod(String calcMethod) {
        this.calcMethod = calcMethod;
    }

    public String getLastExcuteDate() {
        return lastExcuteDate;
    }

    public void setLastExcuteDate(String lastExcuteDate) {
        this.lastExcuteDate = lastExcuteDate;
    }

    /**
     * Plain stored text; this class never sets or clears it on its own.
     */
    public String getExceptionInfo() {
        return exceptionInfo;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }

    /**
     * The accessors keep a lowercase v after get (getvEx1). JavaBeans introspection then derives
     * the property name vEx1, while getVEx1 would derive VEx1, because a name whose first two
     * letters are uppercase is not decapitalised.
     */
    public String getvEx1() {
        return vEx1;
    }

    public void setvEx1(String vEx1) {
        this.vEx1 = vEx1;
    }

    public String getvEx2() {
        return vEx2;
    }

    public void setvEx2(String vEx2) {
        this.vEx2 = vEx2;
    }

    public String getvEx3() {
        return vEx3;
    }

    public void setvEx3(String vEx3) {
        this.vEx3 = vEx3;
    }

    public String getvEx4() {
        return vEx4;
    }

    public void setvEx4(String vEx4) {
        this.vEx4 = vEx4;
    }

    public String getvEx5() {
        return vEx5;
    }

    public void setvEx5(String vEx5) {
        this.vEx5 = vEx5;
    }
}
