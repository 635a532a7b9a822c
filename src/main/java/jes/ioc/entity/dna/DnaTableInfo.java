/*
 * Describes one managed physical table. Its key columns are inherited from DnaTableInfoKey, and
 * the fields here record description, statuses, data source, layer, origin, supply mode and
 * ability, caliber, ETL and storage settings, responsible users, review and time ranges, and
 * source-system names. Three fields ending in CN carry display names and are not columns. Every
 * value is a String with plain accessors, so no code, date or user is checked. equals and hashCode
 * are not overridden, unlike in DnaFieldInfo, so two instances describing the same table are
 * unequal unless they are the same object.
 */
package jes.ioc.entity.dna;

/**
 * 数据管家系统-物理表维护实体(DNA_TABLE_INFO)
 */
public class DnaTableInfo extends DnaTableInfoKey {
    private String tableDescription;

    /**
     * status, tableStatus and faceStatus are three separate columns; setting one leaves the others
     * unchanged.
     */
    private String status;

    private String datasource;

    private String tableLayer;

    private String tableOrigin;

    private String tableStatus;

    private String supplyMode;

    /**
     * Raw value; its display name is the separate supplyAbilityCN field.
     */
    private String supplyAbility;

    private String caliber;

    private String etlSystem;

    private String storageFreq;

    private String storageType;

    private String itUser;

    /**
     * The property here is bussUser, but the matching one in DnaFieldInfo is busUser, so copying
     * values between the two classes by property name will not pair them.
     */
    private String bussUser;

    private String baUser;

    private String faceTime;

    /**
     * startTime and endTime are strings, not dates. No check keeps startTime before endTime, and
     * text comparison gives date order only in a fixed-width form.
     */
    private String startTime;

    private String endTime;

    private String faceStatus;

    private String isDoubt;

    /**
     * ssId, busSsId and busTableName are independent strings; this class does not relate them.
     */
    private String ssId;

    private String busSsId;

    private String busTableName;

    /**
     * Free text. DnaFieldInfo has an isLost flag in its place, and this class has none.
     */
    private String lostContent;

    /**
     * Timestamp in whatever string format the writer used; nothing here parses it.
     */
    private String operDateTime;

    /**
     * v1 to v9 with no v0, the same set as DnaFieldInfo.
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

    /** 表层级名称(显示用，非表字段) */
    private String tableLayerCN;

    /** 存储频度名称(显示用，非表字段) */
    private String storageFreqCN;

    /** 供数能力名称(显示用，非表字段) */
    private String supplyAbilityCN;

    public String getTableDescription() {
        return tableDescription;
    }

    public void setTableDescription(String tableDescription) {
        this.tableDescription = tableDescription;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getTableLayer() {
        return tableLayer;
    }

    public void setTableLayer(String tableLayer) {
        this.tableLayer = tableLayer;
    }

    public String getTableOrigin() {
        return tableOrigin;
    }

    public void setTableOrigin(String tableOrigin) {
        this.tableOrigin = tableOrigin;
    }

    public String getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(String tableStatus) {
        this.tableStatus = tableStatus;
    }

    public String getSupplyMode() {
        return supplyMode;
    }

    public void setSupplyMode(String supplyMode) {
        this.supplyMode = supplyMode;
    }

    public String getSupplyAbility() {
        return supplyAbility;
    }

    public void setSupplyAbility(String supplyAbility) {
        this.supplyAbility = supplyAbility;
    }

    public String getCaliber() {
        return caliber;
    }

    public void setCaliber(String caliber) {
        this.caliber = caliber;
    }

    public String getEtlSystem() {
        return etlSystem;
    }

    public void setEtlSystem(String etlSystem) {
        this.etlSystem = etlSystem;
    }

    public String getStorageFreq() {
        return storageFreq;
    }

    public void setStorageFreq(String storageFreq) {
        this.storageFreq = storageFreq;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public String getItUser() {
        return itUser;
    }

    public void setItUser(String itUser) {
        this.itUser = itUser;
    }

    public String getBussUser() {
        return bussUser;
    }

    public void setBussUser(String bussUser) {
        this.bussUser = bussUser;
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

    public String getLostContent() {
        return lostContent;
    }

    public void setLostContent(String lostContent) {
        this.lostContent = lostContent;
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

    /**
     * Null until a caller sets it. Nothing here derives it from tableLayer, so it can still show
     * an old name after setTableLayer.
     */
    public String getTableLayerCN() {
        return tableLayerCN;
    }

    public void setTableLayerCN(String tableLayerCN) {
        this.tableLayerCN = tableLayerCN;
    }

    /**
     * Display name set by the caller; it is not derived from storageFreq.
     */
    public String getStorageFreqCN() {
        return storageFreqCN;
    }

    public void setStorageFreqCN(String storageFreqCN) {
        this.storageFreqCN = storageFreqCN;
    }

    /**
     * Display name set by the caller; it is not derived from supplyAbility.
     */
    public String getSupplyAbilityCN() {
        return supplyAbilityCN;
    }

    public void setSupplyAbilityCN(String supplyAbilityCN) {
        this.supplyAbilityCN = supplyAbilityCN;
    }
}
