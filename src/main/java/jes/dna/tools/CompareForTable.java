/*
 * Compares a table read from the database with a table defined in XML and collects key, column and
 * index differences into a DifferenceOfTable; across a list of XML tables it builds a Difference
 * that also records tables the database lacks. compareWithTables drives the walk: a table found by
 * name is loaded through ClassifyByTableName under its upper-cased name and passed to compare,
 * which calls compareWithField for each column matched without regard to case. getSize turns each
 * table result into a count, and the running total stops the walk early once it reaches 100.
 * compareView separately counts XML view names that have no matching database view.
 */
package jes.dna.tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jes.dna.db.manage.FieldTypeManage;
import jes.dna.model.Difference;
import jes.dna.model.DifferenceOfField;
import jes.dna.model.DifferenceOfTable;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.TableIndex;
import jes.utils.MapUtil;

public class CompareForTable {

	/**
	 * 
	 * @param table  数据库表模型对象 
	 * @param table2 xml定义文件表模型对象　
	 * 
	 * 该方法返回表之间的差异对象DifferenceOfTable，返回通常为空，或者有差异的信息，差异包括字段差异，索引差异
	 * 
	 */
	public DifferenceOfTable compare(Table table, Table table2, String dbtype) {
		// boo only tracks key and column differences; index differences are judged afterwards by
		// whether indexdiff is left non-empty.
		boolean boo = false;
		DifferenceOfTable difftable = new DifferenceOfTable();//返回的表差异对象
		List<Field> ptables = table2.getFields();//xml定义表字段集合
		List<Field> rfields = table.getFields();//数据库表字段结合
        Map<String,TableIndex> pImap = table2.getIndex();//xml定义索引
        Map<String,TableIndex> dbImap = table.getIndex();//数据库索引
		Key pkey = table.getKey();//数据库表主键
		Key prkey = table2.getKey();//xml定义主键

		//表设置
		difftable.setTable1(table);
		difftable.setTable2(table2);
		difftable.setKey1(pkey);
		difftable.setKey2(prkey);
		// A null database key matches only a null XML key; when the database key exists,
		// Key.equals decides.
		if(null != pkey){
			if(!pkey.equals(prkey)){
				boo = true;
				difftable.setKeyEquals(false);
			}
		}else {
			if(null!=prkey){
				boo = true;
				difftable.setKeyEquals(false);
			}
		}
		//字段比较
		for (Field ptabfield : ptables) {
			String fname = ptabfield.getColumnName();
			
			boolean isAdd = true;
			DifferenceOfField fdiff = null;
			for (Field tfield : rfields) {
				if(fname.toUpperCase().equals(tfield.getColumnName().toUpperCase())){
					isAdd = false;
					fdiff = compareWithField(tfield, ptabfield, dbtype);
				}
			}
			if(isAdd){
				boo = true;
				difftable.addMoreFieldsOfTable2(ptabfield);//设定xml存在数据库中不存在的字段
			}
			if(null != fdiff){
				boo = true;
				difftable.addDifferenceOfFields(fdiff);//设定xml与数据库中共有字段的字段属性（类型，精度，是否可空）差异
			}
		}
		//找到xml存在，数据库中不存在的索引
		Map<String,TableIndex> indexdiff = new HashMap<String, TableIndex>();
		indexdiff.putAll(pImap);
		for (Map.Entry<String, TableIndex> entry : pImap.entrySet()) {
			String indexname = entry.getKey();
			TableIndex mtableIndex = entry.getValue();
			Map<Integer, String> columnmap = mtableIndex.getColumnMap();
			
			Iterator<Entry<String, TableIndex>> sit = dbImap.entrySet().iterator(); 
			while (sit.hasNext()) { 
				boolean diff = true; 
				Map.Entry<String, TableIndex> entryindex = sit.next(); 
				TableIndex stableIndex = entryindex.getValue();
				if(mtableIndex.isUnique() == stableIndex.isUnique()){
					diff = false;
					if(MapUtil.MapCompare(columnmap, stableIndex.getColumnMap())){
						indexdiff.remove(indexname);
						break;
					}
				}
			}
		}
		difftable.setIndexdiff(indexdiff);
		
		// Null means no difference at all, which compareWithTables uses to skip the table.
		if(boo || !indexdiff.isEmpty()){
			return difftable;
		}
		return null;
	}
	
	/**
	 * 
	 * @param tables 数据库表名集合
	 * @param ptables xml文件表集合
	 * 
	 * 该方法返回xml与数据库之间的差异，包括ptables中比tables多的表以及表差异
	 * 
	 */
	public Difference compareWithTables(List<String> tables,List<Table> ptables,String dbType){
		Difference mdiff = new Difference();
		ClassifyByTableName ctn = new ClassifyByTableName();//根据表名从数据库中得到该表信息
		// i counts differences: each table missing from the database adds 1 and each differing
		// table adds getSize. With 98 counted, a table with 3 extra columns brings i to 101, so
		// the method returns with nextCompare set and the remaining tables are not examined.
		int i = 0; 
		for (Table mtable : ptables) {
			DifferenceOfTable difftable = null;
			String tabeleName = mtable.getName();
			// A table counts as present only when its all-upper or all-lower name appears in the
			// list, so a mixed-case name in the list does not match.
			if(!(tables.contains(tabeleName.toUpperCase())) && !(tables.contains(tabeleName.toLowerCase()))){//表比较，查看xml中多余表
				i++;
				mdiff.addXmlMoreTable(mtable);
			}else{//表差异比较，包括字段差异，表索引差异
				Table table = new Table();//数据库中获取的表信息
				table.setName(tabeleName.toUpperCase());
				table.setFields(ctn.getColumnFeater(tabeleName.toUpperCase()));
				table.setIndex(ctn.getIndex(tabeleName.toUpperCase()));
				table.setKey(ctn.getColumnKey(tabeleName.toUpperCase()));
				
				difftable = compare(table, mtable ,dbType);
				if(null != difftable){
					i += getSize(difftable);
					mdiff.addDifferenceOfTable(difftable);
				}
			}
			if(i>=100){
				mdiff.setNextCompare(true);
				return mdiff;
			}
		}
		return mdiff;
	}
	
	/**
	 * 
	 * @param field  数据库中字段对象
	 * @param pfield　xml文件中字段对象
	 * 
	 * 该方法比较两个字段属性的差异，返回字段差异对象。
	 */
	public DifferenceOfField compareWithField(Field field, Field pfield,String dbType) {//字段比较
		boolean boo = false;
		DifferenceOfField diffField = new DifferenceOfField();
		diffField.setField1(field);
		diffField.setField2(pfield);
		if(pfield.getNullable() != field.getNullable()){
			diffField.setNullable(false);
			boo = true;
		}
		// The database type name is normalized through FieldTypeManage before comparison, while
		// the XML type name is compared as written.
		if(!FieldTypeManage.getStandardFieldType(field.getTypeName()).equals(pfield.getTypeName())){
			diffField.setType(false);
			boo = true;
		}
		// Size and scale are skipped for BLOB and CLOB, and only a larger XML value counts: XML
		// size 50 against database size 100 is no difference, XML 200 is one. The scale check is
		// skipped when the database scale is below 0.
		if(!(pfield.getTypeName().equals("BLOB")||pfield.getTypeName().equals("CLOB"))){
			if(pfield.getSize() > field.getSize()){
				diffField.setSize(false);
				boo = true;
			}
			if(field.getScale()>-1 && pfield.getScale()>field.getScale()){
				diffField.setScale(false);
				boo = true;
			}
		}
		
		if(boo)
			return diffField;
		return null;
	}

	/**
	 * Returns how many names in pviews have no row in views whose TABLE_NAME matches ignoring
	 * case; a null pviews gives 0.
	 */
	public int compareView(List<Map<String, Object>> views, List<String> pviews) {
		int i = 0;
		if(pviews!=null){
			for (String mview : pviews) {
				boolean has = false;
				for (Map<String, Object> treemap : views) {
					if(mview.toUpperCase().equals(treemap.get("TABLE_NAME").toString().toUpperCase()))
						has = true;
				}
				if(!has){
					i++;
				}
			}	
		}
		return i;
	}

	/**
	 * A key mismatch counts 1, plus one for each extra column, differing column and missing index,
	 * with null collections counting 0. For example, a differing key, 2 extra columns and 1
	 * missing index give 4.
	 */
	public int getSize(DifferenceOfTable difftable) {
		int i = 0;
		if(!difftable.isKeyEquals()){
			i++;
		}
		if(null != difftable.getMoreFieldsOfTable2()){
			i = i + difftable.getMoreFieldsOfTable2().size();
		}
		if(null != difftable.getDifferenceOfFields()){
			i = i + difftable.getDifferenceOfFields().size();
		}
		if(null != difftable.getIndexdiff()){
			i = i + difftable.getIndexdiff().size();
		}
		
		return i;
		
	}

}
