/*
 * Describes one column of a managed table. To the field name, table name and version id inherited
 * from DnaFieldInfoKey it adds type, key and null flags, length and digits, position, sourcing,
 * responsible users, review status and source-system names. Every field declared here is a String,
 * including lengths, positions and timestamps, so no number or date is parsed or checked.
 * fieldTypeAll and handworkFlagCN hold display text only and are not table columns. equals and
 * hashCode use only the inherited field name, so records from different tables or versions with
 * the same field name collapse into one entry in a HashSet or HashMap.
 */
package jes.ioc.entity.dna;

/**
 * 数据管家系统-表字段描述实体(DNA_FIELD_INFO)
 */
public class DnaFieldInfo extends DnaFieldInfoKey {
    private String fieldDescription;

    /**
     * Short type as stored; the full text shown to users sits in fieldTypeAll, and nothing here
     * keeps the two in step.
     */
    private String fieldType;

    private String fieldKey;

    /**
     * String flag rather than a boolean; this class defines no allowed values for it.
     */
    private String fieldIsnull;

    /**
     * Held as text, not a number, so "10" and "010" are different values and a text sort puts "9"
     * after "10".
     */
    private String maxLength;

    private String maxDigit;

    /**
     * Also text, so sorting fields by it as strings puts "10" before "2".
     */
    private String ordinalPosition;

    /**
     * Raw flag value; its display name is the separate handworkFlagCN field, which is not derived
     * from it here.
     */
    private String handworkFlag;

    private String fieldFrom;

    private String etlSystem;

    private String supplyAbility;

    private String dictItem;

    private String itUser;

    private String busUser;

    private String baUser;

    private String faceTime;

    private String faceStatus;

    private String isDoubt;

    private String isLost;

    /**
     * ssId and busSsId are independent strings; this class does not relate one to the other.
     */
    private String ssId;

    private String busSsId;

    private String busTableName;

    private String busFieldName;

    private String busFieldEtlType;

    private String ruleId;

    /**
     * Timestamp kept in whatever string format the writer used; nothing here parses or orders it.
     */
    private String operDateTime;

    /**
     * v1 through v9 follow; unlike DnaDictMapping this class has no v0.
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

    /** 字段类型全称(显示用，非表字段) */
    private String fieldTypeAll;

    /** 手工标识名称(显示用，非表字段) */
    private String handworkFlagCN;

    public String getFieldDescription() {
        return fieldDescription;
    }

    public void setFieldDescription(String fieldDescription) {
        this.fieldDescription = fieldDescription;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldIsnull() {
        return fieldIsnull;
    }

    public void setFieldIsnull(String fieldIsnull) {
        this.fieldIsnull = fieldIsnull;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    public String getMaxDigit() {
        return maxDigit;
    }

    public void setMaxDigit(String maxDigit) {
        this.maxDigit = maxDigit;
    }

    public String getOrdinalPosition() {
        return ordinalPosition;
    }

    public void setOrdinalPosition(String ordinalPosition) {
        this.ordinalPosition = ordinalPosition;
    }

    public String getHandworkFlag() {
        return handworkFlag;
    }

    public void setHandworkFlag(String handworkFlag) {
        this.handworkFlag = handworkFlag;
    }

    public String getFieldFrom() {
        return fieldFrom;
    }

    public void setFieldFrom(String fieldFrom) {
        this.fieldFrom = fieldFrom;
    }

    public String getEtlSystem() {
        return etlSystem;
    }

    public void setEtlSystem(String etlSystem) {
        this.etlSystem = etlSystem;
    }

    public String getSupplyAbility() {
        return supplyAbility;
    }

    public void setSupplyAbility(String supplyAbility) {
        this.supplyAbility = supplyAbility;
    }

    public String getDictItem() {
        return dictItem;
    }

    public void setDictItem(String dictItem) {
        this.dictItem = dictItem;
    }

    public String getItUser() {
        return itUser;
    }

    public void setItUser(String itUser) {
        this.itUser = itUser;
    }

    public String getBusUser() {
        return busUser;
    }

    public void setBusUser(String busUser) {
        this.busUser = busUser;
    }

    public String getBaUser() {
        return baUser;
    }

    public void setBaUser(String baUser) {
        this.baUser = baUser;
    }

    public String getFaceTime() {
        return faceTime;
    }

    public void setFaceTime(String faceTime) {
        this.faceTime = faceTime;
    }

    public String getFaceStatus() {
        return faceStatus;
    }

    public void setFaceStatus(String faceStatus) {
        this.faceStatus = faceStatus;
    }

    public String getIsDoubt() {
        return isDoubt;
    }

    public void setIsDoubt(String isDoubt) {
        this.isDoubt = isDoubt;
    }

    public String getIsLost() {
        return isLost;
    }

    public void setIsLost(String isLost) {
        this.isLost = isLost;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getBusSsId() {
        return busSsId;
    }

    public void setBusSsId(String busSsId) {
        this.busSsId = busSsId;
    }

    public String getBusTableName() {
        return busTableName;
    }

    public void setBusTableName(String busTableName) {
        this.busTableName = busTableName;
    }

    public String getBusFieldName() {
        return busFieldName;
    }

    public void setBusFieldName(String busFieldName) {
        this.busFieldName = busFieldName;
    }

    public String getBusFieldEtlType() {
        return busFieldEtlType;
    }

    public void setBusFieldEtlType(String busFieldEtlType) {
        this.busFieldEtlType = busFieldEtlType;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getOperDateTime() {
        return operDateTime;
    }

    public void setOperDateTime(String operDateTime) {
        this.operDateTime = operDateTime;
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

    public String getFieldTypeAll() {
        return fieldTypeAll;
    }

    public void setFieldTypeAll(String fieldTypeAll) {
        this.fieldTypeAll = fieldTypeAll;
    }

    public String getHandworkFlagCN() {
        return handworkFlagCN;
    }

    public void setHandworkFlagCN(String handworkFlagCN) {
        this.handworkFlagCN = handworkFlagCN;
    }

    /**
     * Fields are the same field when their names are equal, whatever the version or the other
     * columns: comparing two versions of a table pairs its fields by name.
     */
    @Override
    public boolean equals(Object obj) {
        // The identity check returns early and also keeps equals reflexive when the field name is
        // null.
        if (this == obj) {
            return true;
        }
        // A null argument fails instanceof, so equals(null) is false. Subclasses of DnaFieldInfo
        // can match by name, but a plain DnaFieldInfoKey with the same name cannot, because it
        // fails this test.
        if (!(obj instanceof DnaFieldInfo)) {
            return false;
        }
        // Null-safe comparison: two null names are equal, and a null name never equals a non-null
        // one. String.equals is case-sensitive, so "ACCT_NO" and "acct_no" are different fields.
        String name = ((DnaFieldInfo) obj).getFieldName();
        return getFieldName() == null ? name == null : getFieldName().equals(name);
    }

    /**
     * Hashes the same single value that equals compares, so equal objects share a hash, and a null
     * name hashes to 0. If fieldName changes while the object sits in a HashSet or HashMap, it
     * stays in the bucket of its old hash and lookups miss it.
     */
    @Override
    public int hashCode() {
        return getFieldName() == null ? 0 : getFieldName().hashCode();
    }
}
