/*
 * Holds the comparison result for one table present on both sides. It keeps the two table objects,
 * the two primary keys with flags for a missing or differing key, the fields found on only one
 * side, per-field differences, and an index map. The add methods append to lists created at
 * construction, so the lists are never null and duplicates are kept. The list getters return those
 * same lists. setIndexdiff replaces the map reference rather than merging into it.
 */
package jes.dna.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.TableIndex;

public class DifferenceOfTable {
	private Table table1;
	private Table table2;
	private Key key1;// sys主键
	private Key key2;// xml主键
	private boolean xmlMissingKey = false; // 标识xml是否缺少主键
	private boolean keyEquals = true; // 标识两份xml主键主键是否相同
	private List<Field> moreFieldsOfTable2 = new ArrayList<Field>(); // xml多的字段
	private List<DifferenceOfField> differenceOfFields = new ArrayList<DifferenceOfField>(); // 两份表都有的字段
	private List<Field> moreFieldsOfTable1 = new ArrayList<Field>(); // sys多的字段
	/**
	 * Starts empty and keyed by index name. Replacing it through setIndexdiff discards any earlier
	 * entries.
	 */
	private Map<String, TableIndex> indexdiff = new HashMap<String, TableIndex>();

	public boolean isXmlMissingKey() {
		return xmlMissingKey;
	}

	public void setXmlMissingKey(boolean xmlMissingKey) {
		this.xmlMissingKey = xmlMissingKey;
	}

	public boolean isKeyEquals() {
		return keyEquals;
	}

	public List<Field> getMoreFieldsOfTable1() {
		return moreFieldsOfTable1;
	}

	public void addSysMoreFieldsOfTable(Field field) {
		this.moreFieldsOfTable1.add(field);
	}

	public void setKeyEquals(boolean keyEquals) {
		this.keyEquals = keyEquals;
	}

	public void addMoreFieldsOfTable2(Field moreFieldsOfTable2) {
		this.moreFieldsOfTable2.add(moreFieldsOfTable2);
	}

	public void addDifferenceOfFields(DifferenceOfField differenceOfField) {
		this.differenceOfFields.add(differenceOfField);
	}

	public List<Field> getMoreFieldsOfTable2() {
		return moreFieldsOfTable2;
	}

	public List<DifferenceOfField> getDifferenceOfFields() {
		return differenceOfFields;
	}

	

	public Table getTable1() {
		return table1;
	}

	public void setTable1(Table table1) {
		this.table1 = table1;
	}

	public Table getTable2() {
		return table2;
	}

	public void setTable2(Table table2) {
		this.table2 = table2;
	}

	public Key getKey1() {
		return key1;
	}

	public void setKey1(Key key1) {
		this.key1 = key1;
	}

	public Key getKey2() {
		return key2;
	}

	public void setKey2(Key key2) {
		this.key2 = key2;
	}

	public Map<String, TableIndex> getIndexdiff() {
		return indexdiff;
	}

	public void setIndexdiff(Map<String, TableIndex> indexdiff) {
		this.indexdiff = indexdiff;
	}

}
