/*
 * Adds two ordering strings, descend and ascOrDesc, to the inherited index-field key. They are
 * stored separately and never reconciled.
 */
package jes.ioc.entity.dna;

public class DnaIndexField extends DnaIndexFieldKey {

    private String descend;

    private String ascOrDesc;

    public String getDescend() {
        return descend;
    }

    public void setDescend(String descend) {
        this.descend = descend;
    }

    public String getAscOrDesc() {
        return ascOrDesc;
    }

    public void setAscOrDesc(String ascOrDesc) {
        this.ascOrDesc = ascOrDesc;
    }
}
