/*
 * Plain data holder for one verification type definition: an info type and key, a display name and
 * an SQL template. All four are Strings with pass-through accessors that store and return values
 * unchanged and start as null.
 */
package jes.ioc.entity.dna;

/**
 * 校验类型定义(dna_verify_define)
 */
public class DnaVerifyDefine {
    /** 信息类型 */
    private String infoType;

    /** 校验类型编号 */
    private String infoKey;

    /** 校验类型名称 */
    private String infoValue;

    /** sql代码模板 */
    private String sqlTemplate;

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getInfoKey() {
        return infoKey;
    }

    public void setInfoKey(String infoKey) {
        this.infoKey = infoKey;
    }

    public String getInfoValue() {
        return infoValue;
    }

    public void setInfoValue(String infoValue) {
        this.infoValue = infoValue;
    }

    /**
     * The template is returned as stored; nothing here substitutes values into it.
     */
    public String getSqlTemplate() {
        return sqlTemplate;
    }

    public void setSqlTemplate(String sqlTemplate) {
        this.sqlTemplate = sqlTemplate;
    }
}
