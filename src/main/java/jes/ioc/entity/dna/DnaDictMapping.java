/*
 * Maps one source-system dictionary entry to a head-office dictionary entry. The inherited key
 * columns and busDictName describe the source side, and ssId, ssDictType and ssDictKey describe
 * the target side. Ten more string columns, v0 through v9, travel alongside as plain get/set
 * pairs. Nothing here checks that the target entry exists; the pairing is only what the caller
 * stores.
 */
package jes.ioc.entity.dna;

/**
 * 源系统字典与总行字典的映射
 */
public class DnaDictMapping extends DnaDictMappingKey {
    /** 原系统字典名称 */
    private String busDictName;

    /** 总行子系统id */
    private String ssId;

    /** 总行字典类型 */
    private String ssDictType;

    /** 总行字典key */
    private String ssDictKey;

    /**
     * v0 through v9 are strings here, unlike the BigDecimal values in DataZbData, so any numeric
     * use needs parsing outside this class.
     */
    private String v0;

    private String v1;

    private String v2;

    private String v3;

    private String v4;

    private String v5;

    private String v6;

    private String v7;

    private String v8;

    private String v9;

    public String getBusDictName() {
        return busDictName;
    }

    public void setBusDictName(String busDictName) {
        this.busDictName = busDictName;
    }

    public String getSsId() {
        return ssId;
    }

    /**
     * Each target-side field is set on its own, so a half-filled mapping is possible; nothing here
     * requires all three together.
     */
    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getSsDictType() {
        return ssDictType;
    }

    public void setSsDictType(String ssDictType) {
        this.ssDictType = ssDictType;
    }

    public String getSsDictKey() {
        return ssDictKey;
    }

    public void setSsDictKey(String ssDictKey) {
        this.ssDictKey = ssDictKey;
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
}
