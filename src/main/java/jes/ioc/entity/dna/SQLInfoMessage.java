/*
 * Extends the result message with the SQL text and an integer execution result, so one object
 * returns both the statement and its outcome.
 */
package jes.ioc.entity.dna;

import jes.pub.model.ResultMsg;

public class SQLInfoMessage extends ResultMsg {

    private String sql;
    private int executeMsg;

    public int getExecuteMsg() {
        return executeMsg;
    }

    public void setExecuteMsg(int executeMsg) {
        this.executeMsg = executeMsg;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
