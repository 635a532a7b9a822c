/*
 * Holds the two-part key of a migration setting as plain strings. It defines no equals or
 * hashCode, so two instances compare by identity.
 */
package jes.ioc.entity.dna;

/**
 * 数据迁移配置主键：表名与项目id一起标识一行
 */
public class DataMigrationKey {
    /** 表名 */
    private String tableName;

    /** 项目id */
    private String projectId;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
