/*
 * Holds a rate entry between two templates, templateId1 and templateId2, with two values. value
 * and value2 are plain strings and are not parsed here. Nothing in this class says whether
 * swapping the two template ids means the same entry.
 */
package jes.ioc.entity.dna;

/**
 * 模板间比率
 */
public class DnaRateTable {
    private String templateId1;

    private String templateId2;

    private String value;

    private String value2;

    public String getTemplateId1() {
        return templateId1;
    }

    public void setTemplateId1(String templateId1) {
        this.templateId1 = templateId1;
    }

    public String getTemplateId2() {
        return templateId2;
    }

    public void setTemplateId2(String templateId2) {
        this.templateId2 = templateId2;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }
}
