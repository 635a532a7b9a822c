/*
 * Holds the two-part key for index metadata: a metadata type and an object name. Both are plain
 * strings with no checking.
 */
package jes.ioc.entity.dna;

public class DnaIndexMetaKey {

    private String metaType;

    private String objectName;

    public String getMetaType() {
        return metaType;
    }

    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
}
