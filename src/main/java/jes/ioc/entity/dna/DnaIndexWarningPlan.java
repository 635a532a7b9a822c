/*
 * Holds one indicator warning plan as eight String properties with plain getters and setters: id
 * and name, user type, calculation type, owner, object info, the receiving role and a content
 * string. Nothing here validates, parses or defaults a value, so each field stays null until set
 * and the format of objectInfo or content is fixed by whatever code fills them.
 */
package jes.ioc.entity.dna;

/**
 * 数据管家系统-指标预警设置实体
 * <p>
 * <br/>
 *
 */
public class DnaIndexWarningPlan {
    /**
     * planId is the only identifying field, but the class defines no equals or hashCode, so two
     * plans with the same id are still distinct objects.
     */
    private String planId;

    private String planName;

    private String usersType;

    private String calcType;

    private String owner;

    private String objectInfo;

    private String receiveWarnMsgRole;

    private String content;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getUsersType() {
        return usersType;
    }

    public void setUsersType(String usersType) {
        this.usersType = usersType;
    }

    public String getCalcType() {
        return calcType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getObjectInfo() {
        return objectInfo;
    }

    public void setObjectInfo(String objectInfo) {
        this.objectInfo = objectInfo;
    }

    public String getReceiveWarnMsgRole() {
        return receiveWarnMsgRole;
    }

    public void setReceiveWarnMsgRole(String receiveWarnMsgRole) {
        this.receiveWarnMsgRole = receiveWarnMsgRole;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
