/*
 * Carries a warning instance prepared for display, adding object name, calculation info text and
 * the indicator value to the base instance data. The full constructor passes a new random UUID
 * string as the base constructor's first argument on every call, and the no-argument constructor
 * leaves every field null for bean-style binding.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * 数据管家系统-指标预警设置实例展示实体
 * <p>
 * <br/>
 *
 */
public class DnaIndexWarningPlanInstanceView extends DnaIndexWarningInstance{
    private String objectName ;

    private String calcInfo ;

    private BigDecimal warningValue;

    public BigDecimal getWarningValue() {
        return warningValue;
    }

    public void setWarningValue(BigDecimal warningValue) {
        this.warningValue = warningValue;
    }

    public String getCalcInfo() {
        return calcInfo;
    }

    public void setCalcInfo(String calcInfo) {
        this.calcInfo = calcInfo;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public DnaIndexWarningPlanInstanceView(String planId, String indexId, String objectId, String dataDate, BigDecimal warningValue, String userType, String objectName, String calcInfo) {
        super(UUID.randomUUID().toString(), planId,indexId,objectId,dataDate,warningValue,userType,"");
        this.objectName = objectName;
        this.calcInfo = calcInfo;
        // warningValue goes both to the base constructor and into this class's own field, which is
        // the one getWarningValue here returns.
        this.warningValue = warningValue;
    }

    public DnaIndexWarningPlanInstanceView() {
    }
}
