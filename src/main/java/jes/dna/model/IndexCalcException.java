/*
 * A checked exception for index calculations; its message joins the map's keys with commas, e.g.
 * "[A,B]计算失败.", and getDetail returns each key's cause.
 */
package jes.dna.model;

import java.util.Map;

import jes.utils.StringUtil;

public class IndexCalcException extends Exception {

	private static final long serialVersionUID = -7674809357006578330L;
	
	private Map<String,Throwable> detail = null;
	
	public IndexCalcException(Map<String,Throwable> indexs){
		super(
				"["+
				StringUtil.collectionToDelimitedString(indexs.keySet(),",")
				+"]计算失败."
		);
		this.detail = indexs;
	}

	public Map<String,Throwable> getDetail(){
		return this.detail;
	}
}
