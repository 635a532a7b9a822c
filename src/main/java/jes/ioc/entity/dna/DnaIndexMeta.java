/*
 * Adds an object SQL string and a resource id to the metadata key formed by metaType and
 * objectName.
 */
package jes.ioc.entity.dna;

public class DnaIndexMeta extends DnaIndexMetaKey {
    
    private String objectSql;

    private String resId;

    public String getObjectSql() {
        return objectSql;
    }

    public void setObjectSql(String objectSql) {
        this.objectSql = objectSql;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }
}
