/*
 * Holds the result of comparing two table sets, the sys side and the xml side. It keeps the tables
 * found only on one side, a per-table diff for tables present on both, and a nextCompare flag. The
 * getters return the live lists, so callers' additions go into this object.
 */
package jes.dna.model;

import java.util.ArrayList;
import java.util.List;

public class Difference {
	private List<Table> moreTables1 = new ArrayList<Table>(); // sys比xml多的表
	private List<Table> moreTables2 = new ArrayList<Table>(); // xml比sys多的表
	private List<DifferenceOfTable> differenceOfTable = new ArrayList<DifferenceOfTable>(); // 两份都有的表的差异
	/**
	 * This is only stored and returned here; nothing in this class reads it.
	 */
	private boolean nextCompare = false;

	public List<Table> getMoreTables2() {
		return moreTables2;
	}

	public List<DifferenceOfTable> getDifferenceOfTable() {
		return differenceOfTable;
	}

	public void addXmlMoreTable(Table table) {
		this.moreTables2.add(table);
	}

	public void addDifferenceOfTable(DifferenceOfTable differenceOfTable) {
		this.differenceOfTable.add(differenceOfTable);
	}

	public void addSysMoreTable(Table table) {
		this.moreTables1.add(table);
	}

	public List<Table> getMoreTables1() {
		return moreTables1;
	}

	public boolean isNextCompare() {
		return nextCompare;
	}

	public void setNextCompare(boolean nextCompare) {
		this.nextCompare = nextCompare;
	}

	
}
