/*
 * Holds the parsed CONTENT of a warning plan: one comma-separated object range used for
 * multi-index warnings, and a list with one condition entry per index. Both fields stay null until
 * set.
 */
package jes.dna.model;

import java.util.List;
import jes.ioc.entity.dna.DnaIndexWarningContentAttribute;

/**
 * 预警方案内容(dna_index_warning_plan.CONTENT的JSON)
 */
public class DnaIndexWarningContent {
    /** 多指标预警的对象范围，逗号分隔 */
    private String multiIndexObjectRange;

    /** 各指标的预警条件 */
    private List<DnaIndexWarningContentAttribute> datas;

    public String getMultiIndexObjectRange() {
        return multiIndexObjectRange;
    }

    public void setMultiIndexObjectRange(String multiIndexObjectRange) {
        this.multiIndexObjectRange = multiIndexObjectRange;
    }

    public List<DnaIndexWarningContentAttribute> getDatas() {
        return datas;
    }

    public void setDatas(List<DnaIndexWarningContentAttribute> datas) {
        this.datas = datas;
    }
}
