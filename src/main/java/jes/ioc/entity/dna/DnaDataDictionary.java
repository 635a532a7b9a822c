/*
 * Extends the inherited dictionary key with a dictionary value, two descriptions, three spare
 * slots v1 to v3, a system id, a dictionary key and an old key. Every accessor stores and returns
 * its field unchanged, and null is allowed everywhere.
 */
package jes.ioc.entity.dna;

/**
 * 源系统相关字典表字段
 */
public class DnaDataDictionary extends DnaDataDictionaryKey {

    private String dictValue;

    private String systemDesc1;

    private String innerDesc2;

    private String v1;

    private String v2;

    private String v3;
    
    /**
     * 银行特色系统id
     */
    private String busSsId;

    /**
     * 字典key
     */
    private String jesDictKey;
    
    /**
     * Kept beside the current key so that an earlier key value can travel with the record. Nothing
     * in this class keeps oldKey and the key fields consistent.
     */
    private String oldKey;

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }

    public String getSystemDesc1() {
        return systemDesc1;
    }

    public void setSystemDesc1(String systemDesc1) {
        this.systemDesc1 = systemDesc1;
    }

    public String getInnerDesc2() {
        return innerDesc2;
    }

    public void setInnerDesc2(String innerDesc2) {
        this.innerDesc2 = innerDesc2;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

	public String getBusSsId() {
		return busSsId;
	}

	public void setBusSsId(String busSsId) {
		this.busSsId = busSsId;
	}

	/**
	 * DnaDataDictionaryMaping overrides this getter and the setter below with its own jesDictKey
	 * field. On an instance of that subclass, these accessors therefore never touch this class's
	 * private field, which stays null.
	 */
	public String getJesDictKey() {
		return jesDictKey;
	}

	public void setJesDictKey(String jesDictKey) {
		this.jesDictKey = jesDictKey;
	}

	public String getOldKey() {
		return oldKey;
	}

	public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
	}
    
}
