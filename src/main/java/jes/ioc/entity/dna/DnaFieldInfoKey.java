/*
 * Holds the three key columns of a table-field record: field name, table name and version id, with
 * plain accessors. DnaFieldInfo extends it but compares only the field name, while this class
 * keeps Object identity as its equality.
 */
package jes.ioc.entity.dna;

/**
 * 数据管家系统-表字段复合主键：字段名、表名、版本号
 */
public class DnaFieldInfoKey {
    /** 字段名 */
    private String fieldName;

    /** 表名 */
    private String tableName;

    /** 版本号 */
    private String versionId;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
