/*
 * Adds a fill-in task's start date, fill flag and submitter to the shared tree node. All three are
 * plain strings, so the start date keeps whatever format the caller supplies.
 */
package jes.dna.model;

import jes.pub.model.TreeNodeModel;

/**
 * 指标填报任务树的节点，带任务的开始日期、填报标识和提交人
 */
public class IndexTaskTreeNodeModel extends TreeNodeModel {
    /** 任务开始日期 */
    private String startDate;

    /** 填报标识 */
    private String fillFlag;

    /** 提交人 */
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
