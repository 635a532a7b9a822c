/*
 * Extends the warning instance record with display data for one plan hit: object name, user type,
 * owner and the indicator value as a BigDecimal, so the value keeps its decimal scale. The
 * accessors only read and write these four fields.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;

/**
 * 数据管家系统-指标预警设置实例实体类
 * <p>
 * <br/>
 *
 */
public class DnaIndexWarningPlanInstance extends DnaIndexWarningInstance{

    /**
     * 对象名称
     */
    private String objectName;

    /**
     * 用户类型
     */
    private String userType;

    /**
     * 指标数据
     */
    private BigDecimal warningValue;

    /**
     * 所有者
     */
    private String owner;

    /**
     * A null here means no value was set; nothing defaults it to zero.
     */
    public BigDecimal getWarningValue() {
        return warningValue;
    }

    public void setWarningValue(BigDecimal warningValue) {
        this.warningValue = warningValue;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
}
