/*
 * Holds two template ids, a relevance field for each, and a subject category, all as plain
 * strings. One instance describes one link. equals is not overridden, so the same link stored
 * twice gives two distinct objects, and the link from template 2 to template 1 is not treated as
 * the same.
 */
package jes.ioc.entity.dna;

/**
 * 报表之间的关联关系
 */
public class DnaReportRelationship {
    private String templateId1;

    private String templateId2;

    private String relevanceField1;

    private String relevanceField2;

    /** 主题 */
    private String category;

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

    public String getRelevanceField1() {
        return relevanceField1;
    }

    public void setRelevanceField1(String relevanceField1) {
        this.relevanceField1 = relevanceField1;
    }

    public String getRelevanceField2() {
        return relevanceField2;
    }

    public void setRelevanceField2(String relevanceField2) {
        this.relevanceField2 = relevanceField2;
    }

    /**
     * Subject category as a plain string; it is not looked up against any subject list here.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
