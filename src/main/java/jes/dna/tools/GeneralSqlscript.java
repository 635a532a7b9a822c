/*
 * Builds DDL for the database type resolved from JdbcSupportDAO and can run it on the shared
 * JdbcTemplate. Statement text comes from a GeneralDataBaseSql chosen by DataBaseSqlManage. Most
 * operations come in pairs: a ...Sql method returns text, and a matching method executes it
 * through executeSql and reports the outcome in a SQLInfoMessage, with executeMsg 1 for success
 * and -1 for failure plus the SQL and error message. Column changes take type descriptors such as
 * NUMBER(10,2), which getField parses into Field objects before old and new are compared.
 */
package jes.dna.tools;

import java.sql.SQLException;

import jes.dna.db.manage.DataBaseSqlManage;
import jes.dna.db.manage.FieldTypeManage;
import jes.dna.db.manage.GeneralDataBaseSql;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

public class GeneralSqlscript {
	
	private static final Logger logger = Logger.getLogger(GeneralSqlscript.class);

	/**
	 * dbtype is resolved once per class load, while generalDataBaseSql is looked up for each new
	 * instance from that type.
	 */
	static DBType dbtype = JdbcSupportDAO.getDbType();

	String dbtypeStr = dbtype.toString();
	
	GeneralDataBaseSql generalDataBaseSql = DataBaseSqlManage.getGeneralDataBaseSql(dbtypeStr);
	

	public SQLInfoMessage createTable(Table table) {
		String sql = createTableSql(table);
		SQLInfoMessage smessage = new SQLInfoMessage();
		try {
			// executeSql itself handles BadSqlGrammarException; any other exception reaches this
			// catch, which fills a fresh failure message.
			smessage = executeSql(sql);
		} catch (Exception e) {
			logger.error("createTable(Table) 建表异常",e);
			smessage.setSuccess(false);
			smessage.setExecuteMsg(-1);
			smessage.setSql(sql);
			smessage.setMessage(e.getMessage());
		}
		return smessage;
	}

	public String createTableSql(Table table) {
		return generalDataBaseSql.getCreatTableSql(table);
	}

	public SQLInfoMessage addCoulmn(String tableName,Field field) {
		String sql = addCoulmnSql(tableName, field);
		SQLInfoMessage smessage = new SQLInfoMessage();
		try {
			smessage = executeSql(sql);
		} catch (Exception e) {
			logger.error("createTable(Table) 建表异常",e);
			smessage.setSuccess(false);
			smessage.setExecuteMsg(-1);
			smessage.setSql(sql);
			smessage.setMessage(e.getMessage());
		}
		return smessage;
	}

	public String addCoulmnSql(String tableName,Field field) {
		return generalDataBaseSql.getAddFieldSql(tableName, field);
	}

	public String deleteTable(String tableName) {
		return generalDataBaseSql.deleteTable(tableName);
	}
	
	public String deleteField(String tableName,String columnName) {
		return generalDataBaseSql.deleteField(tableName,columnName);
	}

	public SQLInfoMessage modityCoulmn(String tableName,String columnName,String oldType,String nullable1,String newType,String nullable2) {
		String sql = modityCoulmnSql(tableName, columnName, oldType, nullable1, newType, nullable2);
		SQLInfoMessage smessage = new SQLInfoMessage();
		try {
			smessage = executeSql(sql);
		} catch (Exception e) {
			logger.error("createTable(Table) 建表异常",e);
			smessage.setSuccess(false);
			smessage.setExecuteMsg(-1);
			smessage.setSql(sql);
			smessage.setMessage(e.getMessage());
		}
		return smessage;
	}

	/**
	 * Can emit a type statement, a nullability statement, both, or an empty string. If the type
	 * names match after normalization, old size 20 against new size 40 alone triggers the type
	 * statement, and a differing nullable flag adds the second statement.
	 */
	public String modityCoulmnSql(String tableName,String columnName,String oldType,String nullable1,String newType,String nullable2) {
		StringBuffer sqlBuffer = new StringBuffer();
		Field newfield = getField(columnName,newType,nullable2);
		Field oldfield = getField(columnName,oldType,nullable1);
		if(!newfield.getTypeName().equals(FieldTypeManage.getStandardFieldType(oldfield.getTypeName())) || newfield.getScale() !=oldfield.getScale() || newfield.getSize()!=oldfield.getSize()){//字段类型修改
			sqlBuffer.append(generalDataBaseSql.getModityFieldSql(tableName,newfield));
		}
		if(newfield.getNullable() != oldfield.getNullable()){//是否空
			sqlBuffer.append(generalDataBaseSql.getModiryColumnIsNull(tableName, newfield));
		}
		return sqlBuffer.toString();
	}

	/**
	 * Parses a descriptor: NUMBER(10,2) gives type NUMBER, size 10 and scale 2; CHAR(5) gives size
	 * 5 and scale 0; DATE sets only the name, leaving size and scale at Field defaults. nullable1
	 * must be an integer string, otherwise Integer.parseInt throws NumberFormatException; a "(" at
	 * position 0 is treated as no parenthesis.
	 */
	public Field getField(String columnName,String oldType,String nullable1) {
		Field oldfield = new Field();
		oldfield.setColumnName(columnName);
		oldfield.setNullable(Integer.parseInt(nullable1));
		if (oldType.indexOf("(") > 0) {
			String[] p1 = oldType.split("\\(");
			String typeName = p1[0];
			String[] ps1 = p1[1].replaceAll("\\)", "").split(",");
			oldfield.setTypeName(typeName);
			oldfield.setSize(Integer.parseInt(ps1[0]));
			oldfield.setScale(Integer.parseInt((ps1.length > 1 ? ps1[1] : "0")));
		} else {
			oldfield.setTypeName(oldType);
		}
		return oldfield;
	}

	/**
	 * Both keys are parsed from strings by GeneralDataBaseSql.getEntityKey; a failed run is logged
	 * as a warning and still returned to the caller.
	 */
	public SQLInfoMessage modityKey(String tableName,String newKey,String oldkey) {
		Key oKey = GeneralDataBaseSql.getEntityKey(oldkey);
		Key nKey = GeneralDataBaseSql.getEntityKey(newKey);
		String sql = modityKeySql(tableName, nKey, oKey);
		SQLInfoMessage smessage = new SQLInfoMessage();
		try {
			smessage = executeSql(sql);
			if(smessage.getExecuteMsg() == -1){
				logger.warn(smessage.getMessage());
			}
		} catch (Exception e) {
			logger.error("createTable(Table) 建表异常",e);
			smessage.setSuccess(false);
			smessage.setExecuteMsg(-1);
			smessage.setSql(sql);
			smessage.setMessage(e.getMessage());
		}
		return smessage;
	}

	public String modityKeySql(String tableName,Key nKey,Key oKey) {
		return generalDataBaseSql.getModityKeySql(tableName,nKey,oKey);
	}

	public SQLInfoMessage executeSql(String sql) throws SQLException {
		SQLInfoMessage smessage = new SQLInfoMessage();
		try {
			// The script is split on every ';' and the parts run one by one, so statements before
			// a failing one have already been sent, and the message carries the whole script.
			String[] sqls = sql.split(";");
			for(String s : sqls){
				JdbcSupportDAO.getJdbcTemplate().execute(s);
			}
			smessage.setSuccess(true);
			smessage.setExecuteMsg(1);
			smessage.setSql(sql);
		} catch (BadSqlGrammarException e) {
			logger.error("executeSql(sql) sql执行异常",e);
			smessage.setSuccess(false);
			smessage.setExecuteMsg(-1);
			smessage.setSql(sql);
			smessage.setMessage(e.getMessage());
		}
		return smessage;
	}
	
	/**
	 * Unlike the string overload, a nullability change is folded into the single modify statement
	 * built from newfield. restoreCoulmnSql applies the same test but builds its statement from
	 * oldfield, giving the reverse change.
	 */
	public String modityCoulmnSql(String tableName, Field oldfield, Field newfield) {
		StringBuffer sqlBuffer = new StringBuffer();
		if(!newfield.getTypeName().equals(FieldTypeManage.getStandardFieldType(oldfield.getTypeName())) || newfield.getSize() != oldfield.getSize() || oldfield.getScale() !=newfield.getScale() || newfield.getNullable() != oldfield.getNullable()){//字段类型修改包括 列精度，长度高了低
			sqlBuffer.append(generalDataBaseSql.getModityFieldSql(tableName,newfield));
		}
		return sqlBuffer.toString();
	}
	
	public String restoreCoulmnSql(String tableName, Field oldfield, Field newfield) {
		StringBuffer sqlBuffer = new StringBuffer();
		if(!newfield.getTypeName().equals(FieldTypeManage.getStandardFieldType(oldfield.getTypeName())) || newfield.getSize() != oldfield.getSize() || oldfield.getScale() !=newfield.getScale() || newfield.getNullable() != oldfield.getNullable()){//字段类型修改包括 列精度，长度高了低
			sqlBuffer.append(generalDataBaseSql.getRestoreFieldSql(tableName,oldfield));
		}
		return sqlBuffer.toString();
	}

	public String getDropKeySql(String tableName, Key key) {
		return generalDataBaseSql.getDropKeySql(tableName, key);
	}

	public String getAddKeySql(String tableName, Key key) {
		return generalDataBaseSql.getAddKeySql(tableName, key);
	}
	
	public String createIndex(String tableName,String indexName,String columnName){
		return generalDataBaseSql.createIndex(tableName, indexName, columnName);
	}

	/**
	 * Same statement as createIndex, but executed, with any non-grammar exception turned into a
	 * failure message.
	 */
	public SQLInfoMessage generalCreateIndexSQLScript(String tableName, String indexName, String columnName) {
		String sql = generalDataBaseSql.createIndex(tableName, indexName, columnName);
		SQLInfoMessage smessage = new SQLInfoMessage();
		try {
			smessage = executeSql(sql);
		} catch (Exception e) {
			logger.error(tableName + "表:创建索引异常" + indexName,e);
			smessage.setSuccess(false);
			smessage.setExecuteMsg(-1);
			smessage.setSql(sql);
			smessage.setMessage(e.getMessage());
		}
		return smessage;
	}
}
