/*
 * Carries the two parts of a source-system dictionary key, the dict key and the dict type, as
 * plain strings. equals is not overridden, so two keys with the same values are still different to
 * sets and maps.
 */
package jes.ioc.entity.dna;

/**
 * 源系统字典主键：字典key与字典类型
 */
public class DnaDataDictionaryKey {
    /** 字典key */
    private String dictKey;

    /** 字典类型 */
    private String dictType;

    public String getDictKey() {
        return dictKey;
    }

    public void setDictKey(String dictKey) {
        this.dictKey = dictKey;
    }

    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }
}
