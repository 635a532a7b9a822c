/*
 * Extends the inherited calculation-way key with an end time, calculation type, description,
 * modifying user and calculation definition. All of these are strings stored as given.
 */
package jes.ioc.entity.dna;

public class DnaIndexCalcWays extends DnaIndexCalcWaysKey {
    private String endTime;

    private String calcType;

    private String calcDesc;

    private String modifyUser;

    /**
     * Kept as an opaque string. This class neither parses it nor checks it against calcType.
     */
    private String calcDefine;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCalcType() {
        return calcType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }

    public String getCalcDesc() {
        return calcDesc;
    }

    public void setCalcDesc(String calcDesc) {
        this.calcDesc = calcDesc;
    }

    public String getModifyUser() {
        return modifyUser;
    }

    public void setModifyUser(String modifyUser) {
        this.modifyUser = modifyUser;
    }

    public String getCalcDefine() {
        return calcDefine;
    }

    public void setCalcDefine(String calcDefine) {
        this.calcDefine = calcDefine;
    }
}
