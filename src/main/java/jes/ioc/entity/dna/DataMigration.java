/*
 * Adds a filter string and a migration type to the fields inherited from DataMigrationKey.
 */
package jes.ioc.entity.dna;

public class DataMigration extends DataMigrationKey {
		
	private String filter;
    private String migType;
    
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	/**数据迁移方式
	 */
    public String getMigType() {
		return migType;
	}
	public void setMigType(String migType) {
		this.migType = migType;
	}
 
}
