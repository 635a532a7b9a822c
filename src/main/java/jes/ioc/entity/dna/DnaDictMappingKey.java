/*
 * Holds the three strings that form a composite key: the source system id, the mapping type and
 * the source dictionary key. All three are needed to identify one mapping, and each accessor
 * stores or returns its value unchanged.
 */
package jes.ioc.entity.dna;

/**
 *源系统id、映射类型、原系统字典key作为复合主键
 */
public class DnaDictMappingKey {
	/**
	 *源系统id
	 */
    private String busSsId;
    /**
     *映射类型
     */
    private String busDictType;
    /**
     *原系统字典key
     */
    private String busDictKey;
    
	public String getBusSsId() {
		return busSsId;
	}
	public void setBusSsId(String busSsId) {
		this.busSsId = busSsId;
	}
	public String getBusDictType() {
		return busDictType;
	}
	public void setBusDictType(String busDictType) {
		this.busDictType = busDictType;
	}
	public String getBusDictKey() {
		return busDictKey;
	}
	public void setBusDictKey(String busDictKey) {
		this.busDictKey = busDictKey;
	}
    
   
}
