/*
 * Adds a start date, fill flag and posting user to the index-task key of subject, data date and
 * frequency. All are strings stored as given.
 */
package jes.ioc.entity.dna;

public class DnaIndexTask extends DnaIndexTaskKey {
    private String startDate;

    private String fillFlag;

    private String postUser;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getFillFlag() {
        return fillFlag;
    }

    public void setFillFlag(String fillFlag) {
        this.fillFlag = fillFlag;
    }

    public String getPostUser() {
        return postUser;
    }

    public void setPostUser(String postUser) {
        this.postUser = postUser;
    }
}
