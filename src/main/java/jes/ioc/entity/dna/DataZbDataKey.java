/*
 * Holds the three strings that together identify one data record: object id, data date and index
 * id. Each accessor stores or returns its field unchanged and performs no checks.
 */
package jes.ioc.entity.dna;

public class DataZbDataKey {

	    /**
	     * 对象id
	     */
	    private String objectId;

	    /**
	     * 数据日期
	     */
	    private String dataDate;

	    /**
	     * 指标id
	     */
	    private String indexId;

		public String getObjectId() {
			return objectId;
		}

		public void setObjectId(String objectId) {
			this.objectId = objectId;
		}

		public String getDataDate() {
			return dataDate;
		}

		public void setDataDate(String dataDate) {
			this.dataDate = dataDate;
		}

		public String getIndexId() {
			return indexId;
		}

		public void setIndexId(String indexId) {
			this.indexId = indexId;
		}
	    
	    
	    
}
