/*
 * Links one reporting system id to one template id as a plain pair, so a system with several
 * templates needs one instance per template.
 */
package jes.ioc.entity.dna;

/**
 * 上报系统与模板的对应
 */
public class DnaRateRelationship {
    /** 系统id */
    private String systemId;

    /** 模板id */
    private String templateId;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
