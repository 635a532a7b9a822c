/*
 * Pairs a reporting system's id with its display name through plain getters and setters; neither
 * value is checked, and both stay null until set.
 */
package jes.ioc.entity.dna;

/**
 * 银行方 上报系统
 */
public class DnaBankSystem {
    /** 系统id */
    private String systemId;

    /** 系统名称 */
    private String systemName;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }
}
