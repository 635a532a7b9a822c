/*
 * Extends DnaFieldInfo with eight free-text strings: an operation content, plus mapping, check and
 * remark texts in it and bus variants, and a ba remark. Every accessor stores and returns its
 * value unchanged.
 */
package jes.ioc.entity.dna;

public class DnaFieldInfoWithBLOBs extends DnaFieldInfo {
    private String operContent;

    /**
     * itMapping and busMapping are stored independently, and nothing here compares or syncs them.
     * The check and remark pairs below work the same way.
     */
    private String itMapping;

    private String busMapping;

    private String itCheck;

    private String busCheck;

    private String itRemark;

    private String busRemark;

    private String baRemark;

    public String getOperContent() {
        return operContent;
    }

    public void setOperContent(String operContent) {
        this.operContent = operContent;
    }

    public String getItMapping() {
        return itMapping;
    }

    public void setItMapping(String itMapping) {
        this.itMapping = itMapping;
    }

    public String getBusMapping() {
        return busMapping;
    }

    public void setBusMapping(String busMapping) {
        this.busMapping = busMapping;
    }

    public String getItCheck() {
        return itCheck;
    }

    public void setItCheck(String itCheck) {
        this.itCheck = itCheck;
    }

    public String getBusCheck() {
        return busCheck;
    }

    public void setBusCheck(String busCheck) {
        this.busCheck = busCheck;
    }

    public String getItRemark() {
        return itRemark;
    }

    public void setItRemark(String itRemark) {
        this.itRemark = itRemark;
    }

    public String getBusRemark() {
        return busRemark;
    }

    public void setBusRemark(String busRemark) {
        this.busRemark = busRemark;
    }

    public String getBaRemark() {
        return baRemark;
    }

    public void setBaRemark(String baRemark) {
        this.baRemark = baRemark;
    }
}
