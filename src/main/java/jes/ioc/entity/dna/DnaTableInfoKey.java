/*
 * Pairs a table name with a version id as the two-part key of a table-info record; both are plain
 * Strings and the class defines no equals or hashCode.
 */
package jes.ioc.entity.dna;

/**
 * 数据管家系统-物理表维护复合主键实体
 * <p>
 * <br/>
 *
 */
public class DnaTableInfoKey {
    private String tableName;

    private String versionId;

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
