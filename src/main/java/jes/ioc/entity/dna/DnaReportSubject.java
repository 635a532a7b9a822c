/*
 * Names one report subject: its category code, display name and the subsystem id it belongs to, as
 * plain get/set fields with no checks.
 */
package jes.ioc.entity.dna;

/**
 * 报表主题
 */
public class DnaReportSubject {
    /** 主题编号 */
    private String category;

    /** 主题名称 */
    private String subName;

    /** 子系统id */
    private String ssId;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }
}
