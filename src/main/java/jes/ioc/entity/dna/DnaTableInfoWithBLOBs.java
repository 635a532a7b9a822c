/*
 * Adds four long free-text columns, operation notes and the IT, business and BA remarks, on top of
 * the base table-info record, keeping them in a subtype apart from the base fields.
 */
package jes.ioc.entity.dna;

/**
 * 数据管家系统-物理表维护表各字段描述实体
 * <p>
 * <br/>
 *
 */
public class DnaTableInfoWithBLOBs extends DnaTableInfo {
    /**
     *操作说明
     */
    private String operContent;
    /**
     *IT人员备注
     */
    private String itRemark;
    /**
     *业务人员备注
     */
    private String busRemark;
    /**
     *BA人员备注
     */
    private String baRemark;

    /**
     * Accessors only hand references in and out; no length limit or trimming is applied to these
     * texts here.
     */
    public String getOperContent() {
        return operContent;
    }

    public void setOperContent(String operContent) {
        this.operContent = operContent;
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
