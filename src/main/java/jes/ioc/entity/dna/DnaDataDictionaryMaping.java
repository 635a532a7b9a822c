/*
 * Extends the source-system dictionary record with the head-office dictionary key, subsystem id
 * and dictionary type that the source entry maps to.
 */
package jes.ioc.entity.dna;

/**
 * 源系统与总行映射字典表字段
 */
public class DnaDataDictionaryMaping extends DnaDataDictionary{

	/**
	 * 总行字典key
	 */
    private String jesDictKey;

    /**
     * 总行字典子系统ID
     */
    private String jesSsId;

    /**
     * 总行字典类型
     */
    private String jesDictType;

	/**
	 * This field shadows the parent's private jesDictKey. Through these overrides, reads and
	 * writes go only to this class's copy.
	 */
	@Override
	public String getJesDictKey() {
		return jesDictKey;
	}

	@Override
	public void setJesDictKey(String jesDictKey) {
		this.jesDictKey = jesDictKey;
	}

	public String getJesSsId() {
		return jesSsId;
	}

	public void setJesSsId(String jesSsId) {
		this.jesSsId = jesSsId;
	}

	public String getJesDictType() {
		return jesDictType;
	}

	public void setJesDictType(String jesDictType) {
		this.jesDictType = jesDictType;
	}
    
}
