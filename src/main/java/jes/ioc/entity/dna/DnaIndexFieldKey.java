/*
 * Holds the four key columns of an index-field record: index name, version id, table name and
 * field name. equals and hashCode are not overridden, so two keys with the same four values are
 * still different objects to sets and maps, unlike how DnaFieldInfo compares by name.
 */
package jes.ioc.entity.dna;

/**
 * 索引字段主键：索引名、版本号、表名、字段名
 */
public class DnaIndexFieldKey {
    /** 索引名 */
    private String indexName;

    /** 版本号 */
    private String versionId;

    /** 表名 */
    private String tableName;

    /** 字段名 */
    private String fieldName;

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
