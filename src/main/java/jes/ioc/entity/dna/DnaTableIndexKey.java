/*
 * Holds the three key columns of a table index: index name, version id and table name.
 * DnaIndexFieldKey carries the same three plus a field name. equals is not overridden, so equality
 * is Object identity.
 */
package jes.ioc.entity.dna;

/**
 * 表索引：索引名、版本号、表名
 */
public class DnaTableIndexKey {
    /** 索引名 */
    private String indexName;

    /** 版本号 */
    private String versionId;

    /** 表名 */
    private String tableName;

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
}
