/*
 * Holds one row of indicator results: a currency id and ten decimal values v0 through v9, added to
 * the key columns inherited from DataZbDataKey. Each value has a plain get/set pair. Nothing is
 * validated or computed here, so any field stays null until a caller sets it.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;

/**
 * 指标结果数据(DATA_ZB_DATA)，V0到V9为指标值
 */
public class DataZbData extends DataZbDataKey {
    /** 币种 */
    private String currId;

    /**
     * v0 through v9 are BigDecimal, which keeps the exact scale of the stored number.
     * BigDecimal.equals also compares scale, so 2.0 and 2.00 are unequal, while compareTo treats
     * them as the same value.
     */
    private BigDecimal v0;

    private BigDecimal v1;

    private BigDecimal v2;

    private BigDecimal v3;

    private BigDecimal v4;

    private BigDecimal v5;

    private BigDecimal v6;

    private BigDecimal v7;

    private BigDecimal v8;

    private BigDecimal v9;

    public String getCurrId() {
        return currId;
    }

    /**
     * Stores the currency id as given; it is not checked against any currency list here.
     */
    public void setCurrId(String currId) {
        this.currId = currId;
    }

    public BigDecimal getV0() {
        return v0;
    }

    public void setV0(BigDecimal v0) {
        this.v0 = v0;
    }

    public BigDecimal getV1() {
        return v1;
    }

    public void setV1(BigDecimal v1) {
        this.v1 = v1;
    }

    public BigDecimal getV2() {
        return v2;
    }

    public void setV2(BigDecimal v2) {
        this.v2 = v2;
    }

    public BigDecimal getV3() {
        return v3;
    }

    public void setV3(BigDecimal v3) {
        this.v3 = v3;
    }

    public BigDecimal getV4() {
        return v4;
    }

    public void setV4(BigDecimal v4) {
        this.v4 = v4;
    }

    public BigDecimal getV5() {
        return v5;
    }

    public void setV5(BigDecimal v5) {
        this.v5 = v5;
    }

    public BigDecimal getV6() {
        return v6;
    }

    public void setV6(BigDecimal v6) {
        this.v6 = v6;
    }

    public BigDecimal getV7() {
        return v7;
    }

    public void setV7(BigDecimal v7) {
        this.v7 = v7;
    }

    public BigDecimal getV8() {
        return v8;
    }

    public void setV8(BigDecimal v8) {
        this.v8 = v8;
    }

    public BigDecimal getV9() {
        return v9;
    }

    public void setV9(BigDecimal v9) {
        this.v9 = v9;
    }
}
