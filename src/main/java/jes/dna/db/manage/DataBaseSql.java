package jes.dna.db.manage;

import java.util.Map;

import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.TableIndex;

/**
* <b>function:</b>数据库操作接口
*/
public interface DataBaseSql {
	
	/**
	 * 获取创建表的SQL语句
	 * @param table
	 * @return
	 */
	public  String getCreatTableSql(Table table);
		
	/**
	 * 获取修改字段的SQL
	 * @param tableName
	 * @param field
	 * @return
	 */
	public  String getModityFieldSql( String tableName,Field field);
	
	/**
	 * 得到修改字段是否为空
	 */
	public  String getModiryColumnIsNull(String tableName, Field field);
	
	/**
	 * 获取添加键的SQL
	 * @param tableName
	 * @param key
	 * @return
	 */
	public  String getAddKeySql(String tableName,Key key);
	
	/**
	 * 获取删除键的SQL
	 * @param tableName
	 * @param key
	 * @return
	 */
	public  String getDropKeySql(String tableName,Key key);

	/**
	 * 获取修改键的SQL
	 * @param tableName
	 * @param newKey
	 * @param oldKey
	 * @return
	 */
	public  String getModityKeySql(String tableName,Key newKey,Key oldKey);
		
	/**
	 * 获取添加字段SQL
	 * @param tableName
	 * @param field
	 * @return
	 */
	public  String getAddFieldSql( String tableName,Field field);
	
	/**
	 * 获取入库SQL
	 * @param tablename
	 * @return
	 */
	public  String getInsertSql(String tablename);
	
	/**
	 * 删除表
	 * @return
	 */
	public String deleteTable(String tablenName);
	/**
	 * 删除字段
	 * @param tablenName
	 * @param columnName
	 * @return
	 */
	public String deleteField(String tablenName, String columnName);
	
	/**
	 * 修改表备注
	 * @param tableName
	 * @param comment
	 * @return
	 */
	public String updateTableComment(String tableName,String comment);
	
	/**
	 * 修改字段备注
	 * @param field
	 * @param tableName
	 * @return
	 */
	public String updateColumnComment(Field field,String tableName);
	

	/**
	 * 获取表索引模型
	 * @param tableName
	 * @return
	 */
	public Map<String,TableIndex> getIndex(String tableName);
}
