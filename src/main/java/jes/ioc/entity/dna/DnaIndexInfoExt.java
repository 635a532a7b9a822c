/*
 * Adds an initialisation type and initialisation definition to the fields inherited from
 * DnaIndexInfo. Both are plain strings.
 */
package jes.ioc.entity.dna;

public class DnaIndexInfoExt extends DnaIndexInfo {
    private String initType;

    private String initDefine;

    public String getInitType() {
        return initType;
    }

    public void setInitType(String initType) {
        this.initType = initType;
    }

    public String getInitDefine() {
        return initDefine;
    }

    public void setInitDefine(String initDefine) {
        this.initDefine = initDefine;
    }
}
