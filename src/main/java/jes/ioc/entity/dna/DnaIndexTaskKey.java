/*
 * Holds the composite key of an index task: subject id, data date and frequency id. All three
 * together identify one task, and none is checked.
 */
package jes.ioc.entity.dna;

public class DnaIndexTaskKey {
    private String subjectId;

    private String dataDate;

    private String freqId;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getFreqId() {
        return freqId;
    }

    public void setFreqId(String freqId) {
        this.freqId = freqId;
    }
}
