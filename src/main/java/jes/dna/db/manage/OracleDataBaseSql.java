/*
 * Produces Oracle DDL: new primary keys are named PK_ plus the upper-cased table name, and a key
 * with its own name is dropped by DROP CONSTRAINT. getIndex first reads the table's primary-key
 * constraint name, then merges the per-column index rows by INDEX_NAME, leaving out the index
 * whose name equals that constraint.
 */
package jes.dna.db.manage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.model.Key;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;

/**
 * <b>function:</b>Oracle数据库相关SQL
 */
public class OracleDataBaseSql extends GeneralDataBaseSql {

	@Override
	public String createTableWithKey(String tableName,Key key){
		StringBuffer sb = new StringBuffer();
		// Table "orders" with fields "ID" gives " CONSTRAINT PK_ORDERS PRIMARY KEY (ID)", while an
		// empty field string gives nothing.
		if(key.getFields().length()>=1){
			sb.append(" CONSTRAINT PK_");
			sb.append(tableName.toUpperCase());
			sb.append(" PRIMARY KEY ("+key.getFields()+")");
		}
		return sb.toString();
	}
	
	@Override
	public String getAddKeySql(String tableName, Key key) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("ALTER TABLE ");
		sb.append(tableName);
		sb.append(" ADD ");
		if(!key.getName().equals("")){
			sb.append("CONSTRAINT PK_");
			sb.append(tableName.toUpperCase());
		}
		sb.append(" PRIMARY KEY(");
		sb.append(key.getFields());
		// There is no trailing semicolon here, so getModityKeySql ends with "... PRIMARY KEY(ID)"
		// right after the drop statement's ';'.
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String getDropKeySql(String tableName, Key key) {
		// getName() must be non-null. An empty name or "PRIMARY" falls back to DROP PRIMARY KEY;
		// any other name is dropped as that constraint.
		if(key.getName().equals("") || key.getName().equals("PRIMARY")){
			return super.getDropKeySql(tableName, key);
		}
		String sql = "ALTER TABLE "+tableName+" DROP CONSTRAINT "+key.getName()+";";
		return sql;
	}
	
	@Override
	public Map<String, TableIndex> getIndex(String tableName) {
		Map<String,TableIndex> indexMap = null;
		DatabaseInfo databaseInfo=JdbcSupportDAO.getDatabaseInfo();
		String shema = databaseInfo.getSchema();
		DBType dbType = databaseInfo.getDbType();
		String primeKeySqlOfTable = JdbcUtil.getPrimeKeySqlOfTable(dbType, shema, tableName);
		final List<Map<String,Object>> primeKeyList = JdbcSupportDAO.getJdbcTemplate().queryForList(primeKeySqlOfTable);
		String primeKeyName="";
		// Only the first row's constraint name is used. With no rows the name stays empty and
		// matches no named index.
		if(primeKeyList!=null&&primeKeyList.size()>0){
			primeKeyName = (String)primeKeyList.get(0).get("CONSTRAINT_NAME");
		}
		String sql = JdbcUtil.getIndexSql(dbType,shema,tableName);
		final List<Map<String,Object>> indexList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		indexMap=new HashMap<String,TableIndex>();
		for (Map<String,Object> index : indexList) {
			String indexname = (String)index.get("INDEX_NAME");
			// 跳过主键对应的索引
			if(primeKeyName.equals(indexname)){
				continue;
			}
			TableIndex tableIndex=new TableIndex();
			Map<Integer,String> columnMap=new HashMap<Integer, String>();
			// COLUMN_POSITION is 1-based. Rows of the same index merge into one column map and
			// keep the first row's unique flag, which is set only for "UNIQUE" or "NONUNIQUE".
			columnMap.put(Integer.parseInt(index.get("COLUMN_POSITION").toString()),index.get("COLUMN_NAME").toString());
			tableIndex.setColumnMap(columnMap);
			if("UNIQUE".equals(index.get("UNIQUENESS"))){
				tableIndex.setUnique(true);
			}else if("NONUNIQUE".equals(index.get("UNIQUENESS"))){
				tableIndex.setUnique(false);
			}
			if(indexMap.containsKey(indexname)){
				TableIndex oldTableIndex = indexMap.get(indexname);
				oldTableIndex.getColumnMap().putAll(columnMap);
			}else{
				indexMap.put(indexname, tableIndex);
			}
			
		}
		return indexMap;
	}
}
