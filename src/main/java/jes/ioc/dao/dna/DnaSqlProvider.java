/*
 * Builds SQL strings for the dna_* tables and for jes_index_info, jes_dictionary and
 * jes_sub_system, mostly from a map of string parameters. Almost every method fixes a base SELECT,
 * COUNT or UPDATE text and passes it, with the map, to JdbcUtil.makeSqlCondition, whose return
 * value is the final SQL. List and count methods come in pairs over the same FROM clause. A few
 * methods first inline values themselves, quoted after escapeSql doubles single quotes, or splice
 * in table names taken from the map. getFileInfoListCount and getCountByPk remove keys from the
 * caller's map. No state is kept between calls.
 */
package jes.ioc.dao.dna;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

/**   
 * @Title: DnaSqlProvider
 */
public class DnaSqlProvider{
	
	/**
	 * Reads DEPART_NAME and INST_NAME as unqualified columns of the single table T and relabels
	 * them OWNER_DEPT_NAME and OWNER_BANK_NAME. The text has no WHERE and no ${condition} token,
	 * so placing any filter is left wholly to makeSqlCondition.
	 */
	public String dnaIndexInfoList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT T.*, DEPART_NAME AS OWNER_DEPT_NAME, INST_NAME AS OWNER_BANK_NAME");
		sql.append(" FROM jes_index_info T");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
		
	}
	public String selectByCondition4DnaIndexInfo(final Map<String, String> params){
		// The always-true (1=1) lets any text placed at ${condition} begin with AND, and the
		// ordering by index_code follows the token.
		String sql = "SELECT * FROM jes_index_info WHERE (1=1) ${condition}  order by index_code";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	/**
	 * Produces exactly the same text as selectByCondition4DnaIndexInfo.
	 */
	public String selectByCondition4DnaIndexInfo2(final Map<String, String> params){
		String sql = "SELECT * FROM jes_index_info WHERE (1=1) ${condition}  order by index_code";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	public String selectByCondition(final Map<String, String> params){
		// Matches top-level rows, treating both NULL and the empty string as having no parent.
		// selectByConditionSub tests only IS NOT NULL, so a row with an empty PARENT_CODE appears
		// in both results.
		String sql = "SELECT * FROM jes_index_info WHERE (PARENT_CODE is null or PARENT_CODE='') ${condition}";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	public String selectByCondition2(final Map<String, String> params){
		// #{pId} stays in the text as a bound parameter rather than being inlined, so the
		// parameter map needs a pId entry. The result is the pId row plus its direct children.
		// Both tests sit in parentheses, so an added condition applies to the pair as a whole.
		String sql = "SELECT * FROM jes_index_info WHERE (INDEX_CODE = #{pId} OR PARENT_CODE=#{pId}) ${condition} ORDER BY PARENT_CODE DESC,INDEX_CODE";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	public String selectByConditionPId(final Map<String, String> params){
		return JdbcUtil.makeSqlCondition(params,"SELECT * FROM jes_index_info WHERE 1=1 ${condition}");
	}
	public String getTableInfoList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM dna_table_info I");
		sql.append(" WHERE 1=1 ");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	/**
	 * Shares the FROM and WHERE text of getTableInfoList, so the two stay in step only if they are
	 * edited together.
	 */
	public String getTableInfoListCount(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(1) FROM dna_table_info I");
		sql.append(" WHERE 1=1 ");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	public String selectByCondition4DataMigration(final Map<String, String> params){
		String sql = "select * from dna_migration where (1=1)";
		sql = JdbcUtil.makeSqlCondition(params, sql);
		// ORDER BY is appended only after makeSqlCondition returns, so anything it adds at the end
		// of the WHERE text lands ahead of the ordering.
		sql += " order by TABLE_NAME";
		return sql;
	}
	public String getCountByCondition4DataMigration(final Map<String, String> params){
		return JdbcUtil.makeSqlCondition(params, "select count(*) from dna_migration  where (1=1)");
	}
	public String getTableNameList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT TABLE_NAME FROM dna_table_info I");
		sql.append(" WHERE 1=1 ${condition}");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}

	public String getTableNameMap(final Map<String, String> params){
		// 只需要 TABLE_NAME 和 TABLE_DESCRIPTION
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT TABLE_NAME , TABLE_DESCRIPTION  FROM dna_table_info I");
		sql.append(" WHERE 1=1 ${condition}");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String getNextVersion() {
		StringBuilder sql = new StringBuilder();
		// MAX over an empty dna_table_version is NULL, so on an empty table the result is NULL
		// rather than 1. With versions 3 and 7 the result is 8. Takes no parameters and adds no
		// conditions.
		sql.append("select max(version_id)+1 version_id from dna_table_version I");
		sql.append(" WHERE 1=1 ");
		return sql.toString();
	}

	public String getCurrentVersion() {
		StringBuilder sql = new StringBuilder();
		sql.append("select version_id,datasource from dna_table_version I");
		// The subquery picks the highest VERSION_ID, and the outer query returns every row holding
		// it together with its datasource; an empty table gives no rows.
		sql.append(" WHERE VERSION_ID =(SELECT MAX(VERSION_ID) VERSION_ID from dna_table_version)");
		return sql.toString();
	}
	
	public String getVersionList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM dna_table_version I");
		// ${condition} sits before ORDER BY VERSION_ID DESC, so the newest version comes first.
		sql.append(" WHERE 1=1 ${condition} ORDER BY VERSION_ID DESC");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String getVersionListCount(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(1) FROM dna_table_version I");
		sql.append(" WHERE 1=1 ");
		// Unlike getVersionList, this text has no ${condition} token.
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	/**
	 * 获取所有字段信息：界面：数据表字段库
	 */
	public String getFieldByParam(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT I.*,T.TABLE_DESCRIPTION  FROM dna_field_info I LEFT JOIN dna_table_info T ");
		// The LEFT JOIN needs both VERSION_ID and TABLE_NAME to match. A field whose table has no
		// row for that version is still listed, with a null TABLE_DESCRIPTION. Ordering by table
		// and then ordinal_position lists each table's columns in position order.
		sql.append("ON I.VERSION_ID = T.VERSION_ID AND I.TABLE_NAME = T.TABLE_NAME ");
		sql.append("WHERE 1 = 1 ${condition}  ");
		sql.append("ORDER BY I.table_name,I.ordinal_position ASC ");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	/**
	 * 获取所有字段信息：界面：数据表字段库
	 */
	public String getFieldByParamCount(final Map<String, String> params){
		StringBuilder sql = new StringBuilder();
		// Same join as getFieldByParam, without the ${condition} token or the ordering.
		sql.append("SELECT COUNT(1) FROM dna_field_info I LEFT JOIN dna_table_info T ");
		sql.append("ON I.VERSION_ID = T.VERSION_ID AND I.TABLE_NAME = T.TABLE_NAME ");
		sql.append("WHERE 1 = 1 ");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}

	public String getDnaFieldInfo(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM dna_field_info I");
		sql.append(" WHERE 1=1 ");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String selectByConditionToDnaDict(final Map<String, String> params){
		// The mapping join needs both DICT_KEY and DICT_TYPE to match. An entry with no mapping
		// still appears once, with null SY_ columns, and an entry with several mappings appears
		// once per mapping.
		String sql = "SELECT d.DICT_TYPE,d.DICT_VALUE,d.DICT_KEY,d.SYSTEM_DESC1,d.INNER_DESC2,d.V1,d.V2,d.V3,d.SS_ID,dm.SY_SS_ID,dm.SY_DICT_TYPE,dm.SY_DICT_KEY FROM dna_data_dictionary d LEFT JOIN dna_dict_mapping dm ON d.DICT_KEY = dm.BUS_DICT_KEY AND d.DICT_TYPE = dm.BUS_DICT_TYPE WHERE (1=1)";
		return JdbcUtil.makeSqlCondition(params, sql);
	}

	public String getTableInfoListOrder(final Map<String, String> params)
	{
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM dna_table_info I");
		sql.append(" WHERE 1=1  ${condition} ");
		sql.append(" ORDER BY I.table_name ASC");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String selectByConditionToVerifyConfig(final Map<String, String> params){
		// DISTINCT collapses rows duplicated by the two LEFT JOINs. TABLE_ID is matched against
		// TABLE_NAME in both table info and field info, and COLUMN_ID against FIELD_NAME. Config
		// rows with no matching metadata keep null descriptions.
		String sql = "select distinct c.table_name,b.*,c.FIELD_DESCRIPTION,a.TABLE_DESCRIPTION from dna_verify_config b left join dna_table_info a on a.TABLE_NAME=b.TABLE_ID left join dna_field_info c on b.COLUMN_ID=c.FIELD_NAME and b.TABLE_ID=c.TABLE_NAME WHERE 1=1";		
		sql = JdbcUtil.makeSqlCondition(params, sql);
		sql += " order by TABLE_ID";
		return sql;
	}
	
	public String getCountByConditionToVerifyConfig(final Map<String, String> params){
		// Counts dna_verify_config alone, without the joins or DISTINCT of
		// selectByConditionToVerifyConfig.
		return JdbcUtil.makeSqlCondition(params, "SELECT COUNT(*) FROM dna_verify_config WHERE 1=1");
	}
	
	public String selectByConditionToVerifyLog(final Map<String, String> params){
		String sql = "select distinct c.table_name,b.*,c.FIELD_DESCRIPTION,a.TABLE_DESCRIPTION from dna_verify_log b left join dna_table_info a on a.TABLE_NAME=b.TABLE_ID left join dna_field_info c on b.COLUMN_ID=c.FIELD_NAME and b.TABLE_ID=c.TABLE_NAME  WHERE 1=1";
		sql = JdbcUtil.makeSqlCondition(params, sql);
		// Same joins as the config list but over dna_verify_log, ordered by LOG_ID after the
		// output of makeSqlCondition.
		sql += " order by LOG_ID";
		return sql;
	}
	
	public String getCountByConditionToVerifyLog(final Map<String, String> params){
		return JdbcUtil.makeSqlCondition(params, "SELECT COUNT(*) FROM dna_verify_log WHERE 1=1");
	}
	
	
	public String selectByConditionToVerifyLogTableId(final Map<String, String> params){
		String sql = "SELECT TABLE_ID FROM dna_verify_log WHERE 1=1";
		sql = JdbcUtil.makeSqlCondition(params, sql);
		// Grouping after the conditions yields one row per TABLE_ID among the matching log rows.
		sql += " group by  TABLE_ID";
		return sql;
	}
	
	public String selectByConditionToVerifyLogDataDate(final Map<String, String> params){
		// DATA_DATE is returned twice, as id and as text, and grouping yields each matching date
		// once, newest first.
		String sql = "SELECT  DATA_DATE as id ,DATA_DATE as text   FROM dna_verify_log WHERE 1=1";
		sql = JdbcUtil.makeSqlCondition(params, sql);
		sql += " group by  DATA_DATE order by DATA_DATE desc ";
		return sql;
	}
	
	/**更新选择状态标志  */
	public String updateSelectFlagByParam(final Map<String, String> params){
		// The fixed text filters nothing beyond 1=1, so which rows get SELECTED_FLAG = 'Y' depends
		// wholly on what makeSqlCondition adds from params.
		String sql = "UPDATE dna_verify_config SET SELECTED_FLAG = 'Y' WHERE 1 = 1";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	public String selectByConditionToVerifyDefine(final Map<String, String> params){
		String sql = "SELECT * FROM dna_verify_define WHERE 1=1 ";
		// info_key and info_value are inlined as quoted literals after escapeSql, each only when
		// StringUtil.isEmpty rejects it. For example, info_key it's adds AND info_key='it''s'. The
		// map is then passed on unchanged, with both keys still in it.
		if(!StringUtil.isEmpty(params.get("info_key"))){
			sql  = sql+" AND info_key='"+escapeSql(params.get("info_key"))+"'";
		}
		if(!StringUtil.isEmpty(params.get("info_value"))){
			sql = sql+" AND info_value='"+escapeSql(params.get("info_value"))+"'";
		}
		sql = JdbcUtil.makeSqlCondition(params, sql);
		sql += " order by INFO_KEY";
		return sql;
	}
	
	public String getCountByConditionToVerifyDefine(final Map<String, String> params){
		return JdbcUtil.makeSqlCondition(params, "SELECT COUNT(*) FROM dna_verify_define WHERE 1=1");
	}
	
	public String getDataDictionary(final Map<String, String> params) {
		// DICTIONARY_KEY rows are excluded here, while dnaDataDictionaryTypeList selects only
		// them.
		return JdbcUtil.makeSqlCondition(params, "SELECT * FROM dna_data_dictionary WHERE DICT_TYPE != 'DICTIONARY_KEY' ${condition}");
	}

	public String countDataDictionary(final Map<String, String> params) {
		return JdbcUtil.makeSqlCondition(params, "SELECT count(*) FROM dna_data_dictionary WHERE DICT_TYPE != 'DICTIONARY_KEY' ${condition}");
	}

	public String listDictMapping(final Map<String, String> params) {
		// The inner grouping collapses dna_dict_mapping to one row per BUS_DICT_TYPE and
		// SS_DICT_TYPE pair, carrying the largest BUS_SS_ID and SS_ID. That row is joined to the
		// DICTIONARY_KEY rows of jes_dictionary. The outer wrapper lets ${condition} filter on the
		// aliased columns, such as SS_DICT_TYPE.
		return JdbcUtil.makeSqlCondition(params, "select * from (select bd.DICT_KEY SS_DICT_TYPE,bd.SS_ID SS_ID,BUS_DICT_TYPE ,dd.BUS_SS_ID from jes_dictionary bd left join (select max(BUS_SS_ID) BUS_SS_ID ,BUS_DICT_TYPE,SS_DICT_TYPE,max(SS_ID) SS_ID from dna_dict_mapping group by BUS_DICT_TYPE, SS_DICT_TYPE)dd on bd.DICT_KEY = dd.SS_DICT_TYPE where bd.DICT_TYPE= 'DICTIONARY_KEY'  order by dd.SS_ID,bd.SS_ID,bd.DICT_KEY) where (1=1) ${condition}");
	}

	public String countDictMapping(final Map<String, String> params) {
		// Wraps the same inner query as listDictMapping without its ORDER BY, so both filter the
		// same aliased columns.
		return JdbcUtil.makeSqlCondition(params, "SELECT COUNT(*) FROM (select bd.DICT_KEY SS_DICT_TYPE,bd.SS_ID SS_ID,BUS_DICT_TYPE ,dd.BUS_SS_ID from jes_dictionary bd left join (select max(BUS_SS_ID) BUS_SS_ID ,BUS_DICT_TYPE,SS_DICT_TYPE,max(SS_ID) SS_ID from dna_dict_mapping group by BUS_DICT_TYPE, SS_DICT_TYPE)dd on bd.DICT_KEY = dd.SS_DICT_TYPE where bd.DICT_TYPE= 'DICTIONARY_KEY' )where (1=1) ${condition}");
	}

	public String getFileInfoList(final Map<String, String> params) {
		String sql = "SELECT * FROM dna_file_ex I WHERE 1=1 ";
		
		sql = sql + appendField("I.file_desc", params.get("f.I.file_desc:like"));
		// 该条件已拼入, 其余条件取自去掉它的副本 (调用方的 map 不变, 列表与计数用同一个 map)
		Map<String, String> rest = new java.util.HashMap<String, String>(params);
		rest.remove("f.I.file_desc:like");
		return JdbcUtil.makeSqlCondition(rest, sql);
	}
	
	public String getFileInfoListCount(final Map<String, String> params) {
		String sql = "SELECT COUNT(1) FROM dna_file_ex I WHERE 1=1 ";
		
		// appendField builds the file_desc filter from the raw value. The removal that follows
		// changes the caller's map. When list and count share one map, this count must run after
		// getFileInfoList, or the list loses its file_desc filter.
		sql = sql + appendField("I.file_desc", params.get("f.I.file_desc:like"));
		// 清空字段
		params.remove("f.I.file_desc:like");
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	/**
	 * @Title: appendField 
	 * @Description: 添加字段
	 */
	private String appendField(String columnName, String value){
		// Splits the value on commas and ORs one LIKE '%…%' test per escaped piece. With
		// columnName I.file_desc and value a,b the result is " AND ( I.file_desc like '%a%' or
		// I.file_desc like '%b%' ) ". A blank value yields the empty string. split drops trailing
		// empty pieces, so a, gives a single test.
		StringBuffer buffer = new StringBuffer();
		if(StringUtil.isNotBlank(value)){
			String[] values = value.split(",");
			buffer.append(" AND ( ");
			for(int i = 0; i < values.length; i++){
				if(i > 0){
					buffer.append(" or ");
				}
				buffer.append(columnName + " like '%" + escapeSql(StringUtil.trim(values[i]))+"%'");
			}
			buffer.append(" ) ");
		}
		return buffer.toString();
	}

	/** 转义字符串字面量中的单引号 */
	private String escapeSql(String value){
		// Doubles each single quote, so it's becomes it''s inside a quoted literal. null passes
		// through as null, which string concatenation then writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public String getDataDictionarys(final Map<String, String> parameter) {
		// Joins mappings on DICT_TYPE alone, so each dictionary row repeats once per mapping row
		// of its type. getDataDictionaryByType also matches DICT_KEY.
		return JdbcUtil.makeSqlCondition(parameter, "SELECT d.*,m.SS_DICT_KEY FROM dna_data_dictionary d LEFT JOIN dna_dict_mapping m ON d.DICT_TYPE= m.BUS_DICT_TYPE WHERE (1=1) ${condition} ORDER BY d.DICT_KEY");
	}
	
	public String getDataDictionaryByType(final Map<String, String> parameter){
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT d.*,m.BUS_DICT_KEY");
		sql.append(" FROM dna_data_dictionary d LEFT JOIN dna_dict_mapping m ");
		sql.append("ON d.DICT_TYPE= m.BUS_DICT_TYPE and d.DICT_KEY=m.BUS_DICT_KEY");
		sql.append(" WHERE (1=1) ${condition} ORDER BY d.DICT_KEY");
		return JdbcUtil.makeSqlCondition(parameter, sql.toString());
	}

	public String dnaDataDictionaryTypeList(final Map<String, String> parameter) {
		// Selects only DICTIONARY_KEY rows that have a BUS_SS_ID, from the set of rows
		// getDataDictionary leaves out.
		return JdbcUtil.makeSqlCondition(parameter, "select * from dna_data_dictionary where DICT_TYPE='DICTIONARY_KEY' AND BUS_SS_ID IS NOT null");
	}

	public String getTableIdList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		// DISTINCT gives each TABLE_ID and DATA_DATE pair once.
		sql.append("SELECT DISTINCT TABLE_ID,DATA_DATE  FROM dna_verify_log WHERE 1=1 ");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	public String getTemplateId(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT TABLE_NAME FROM dna_table_info I");
		sql.append(" WHERE 1=1 ");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}

	public String getVerifyDistinctDataList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		// TABLE_ID is returned twice, once under the real_table_name label.
		sql.append("SELECT DISTINCT LOG_ID, TABLE_ID AS real_table_name,DATA_DATE ,TABLE_ID  ");
		sql
				.append("  FROM dna_verify_log WHERE 1=1");

		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	

	public String getVerifyDataList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql	.append("SELECT LOG_ID,VERIFY_ID,TABLE_ID AS real_table_name,");
		sql.append("TABLE_ID,COLUMN_ID,RULE_TYPE,VERIFY_CONTENT,COUNT_OF_RECORD,RUNNING_SERVER,START_TIME,END_TIME,");
		sql.append("DATA_DATE,BUS_SS_ID,V1,V2,V3,V4,V5 FROM dna_verify_log WHERE 1=1");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	/**
	 * 获取所有子系统
	 * **/
	public String getSubSystem(Map<String, String> params) {
		String sql = "select * from jes_sub_system I WHERE 1=1 ${condition} ";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	public String getCountByPk(final Map<String, String> params){
		// tableName is removed from the caller's map before the loop, so every remaining entry
		// becomes a condition. For example, {tableName=T, ID=7} yields select count(*) from T
		// WHERE 1=1 and ID='7' . Keys are inserted as given and only values pass through
		// escapeSql. Conditions follow the map's iteration order.
		String from = params.get("tableName");
		params.remove("tableName");
		
		String sql = "select count(*) from "+from+" WHERE 1=1 ";
		Iterator<Entry<String, String>> s = params.entrySet().iterator();
		while (s.hasNext()) {
			Map.Entry<String, String> item =s.next();
			sql += "and " + item.getKey() + "='" + escapeSql(item.getValue()) + "' ";
		}
		
		return sql;
	}
	
	public String getMetaList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("select * from dna_index_meta ");
		sql.append(" WHERE 1=1 ${condition} ");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String countMeta(Map<String, String> params){
		StringBuilder sql = new StringBuilder();
		sql.append("select count(1) from dna_index_meta ");
		sql.append(" WHERE 1=1 ${condition} ");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}

	public String getListIndexFill(final Map<String, String> params){
		StringBuilder sql = new StringBuilder();
		
		// tableName is spliced in as data table d, and objectTableName is placed inside
		// parentheses as derived table ot, so it may be a table name or subquery text. Both keys
		// stay in the map passed to makeSqlCondition. The V0–V9 columns of t are relabelled
		// VV0–VV9 so they stay distinct from any same-named columns in d.*.
		sql.append("select d.*,ot.NAME OBJECT_NAME,").
		append("t.OBJECT_INFO,t.BUS_TYPE,t.INDEX_NAME,").
		append("t.TABLE_NAME,t.V0 VV0,t.V1 VV1 ,t.V2 VV2 ,t.V3 VV3 ,t.V4 VV4 ,t.V5 VV5 ,").
		append("t.V6 VV6 ,t.V7 VV7,t.V8 VV8 ,t.V9 VV9,t.VALUE_NUMBERS,").
		append("t.DATA_PRECISION_FORMAT0,t.DATA_PRECISION_FORMAT1,t.DATA_PRECISION_FORMAT2,t.DATA_PRECISION_FORMAT3,").
		append("t.DATA_PRECISION_FORMAT4,t.DATA_PRECISION_FORMAT5,t.DATA_PRECISION_FORMAT6,t.DATA_PRECISION_FORMAT7,").
		append("t.DATA_PRECISION_FORMAT8,t.DATA_PRECISION_FORMAT9 ").
		append("FROM jes_index_info t INNER JOIN  ").append(params.get("tableName")).append(" d ON t.INDEX_CODE = d.INDEX_ID JOIN (").
		append(params.get("objectTableName")).append(") ot ON").
		append(" d.OBJECT_ID = ot.ID WHERE (1=1) ${condition} ORDER BY T.INDEX_CODE");
		
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String countListIndexInfo(final Map<String, String> params){
		StringBuilder sql = new StringBuilder();
		// Uses LEFT JOIN to d where getListIndexFill uses INNER JOIN, and keeps the ORDER BY
		// inside the count.
		sql.append("select count(1) FROM jes_index_info t LEFT JOIN  ").append(params.get("tableName")).append(" d").
		append(" ON t.INDEX_CODE = d.INDEX_ID JOIN (").append(params.get("objectTableName")).append(") ot ON").
		append(" d.OBJECT_ID = ot.ID WHERE (1=1) ${condition} ORDER BY T.INDEX_CODE");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String getListIndexInfoOfTable(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DISTINCT TABLE_NAME,OBJECT_INFO FROM jes_index_info t WHERE 1=1 ${condition}");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String getMaxIndexTableField(final Map<String, String> params){
		StringBuilder sql = new StringBuilder();
		// MAX returns NULL when no row matches.
		sql.append("SELECT MAX(VALUE_NUMBERS) FROM jes_index_info t WHERE 1=1 ${condition}");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String getIndexTaskList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM dna_index_task ");
		sql.append(" WHERE 1=1 ${condition}");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String countIndexTask(Map<String, String> params){
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT count(1) FROM dna_index_task ");
		sql.append(" WHERE 1=1 ${condition}");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String getBaseIndexInfoList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM jes_index_info ");
		sql.append(" WHERE 1=1 ${condition}");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String countBaseIndexInfoList(Map<String, String> params){
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT count(1) FROM jes_index_info ");
		sql.append(" WHERE 1=1 ${condition}");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String getWarningPlanList(final Map<String, String> params) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM dna_index_warning_plan ");
		sql.append(" WHERE 1=1 ${condition}");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}
	
	public String countWarningPlanList(Map<String, String> params){
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT count(1) FROM dna_index_warning_plan ");
		sql.append(" WHERE 1=1 ${condition}");
		return JdbcUtil.makeSqlCondition(params, sql.toString());
	}

	public String selectByConditionSub(Map<String, String> params) {
		String sql = "SELECT * FROM jes_index_info WHERE PARENT_CODE IS NOT NULL ${condition} ORDER BY PARENT_CODE DESC,INDEX_CODE";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	public String selectCalcWays(Map<String, String> params) {
		String sql = "SELECT * FROM dna_index_calc_ways WHERE (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(params, sql);
	}

	public String getGroupByPage(Map<String, String> params) {
		return JdbcUtil.makeSqlCondition(params, "SELECT * FROM dna_index_group I WHERE (1=1) ${condition} ORDER BY I.GROUP_ID");
	}

	public String getGroupCount(Map<String, String> params) {
		return JdbcUtil.makeSqlCondition(params, "SELECT count(1) FROM dna_index_group I WHERE (1=1) ${condition}");
	}

	public String isExistWarningPlan(Map<String, String> params){
		// Reports existence as a count; any value above zero means a matching plan exists.
		String sql = "SELECT count(1) FROM dna_index_warning_plan WHERE (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(params, sql);
	}

	public String getWarningDataViewList(Map<String, String> params) {
		String sql = "SELECT * FROM dna_index_warning_instance WHERE (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	public String countWarningDataView(Map<String, String> params){
		String sql = "SELECT count(1) FROM dna_index_warning_instance WHERE (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	
	public String indexCalcResultList(Map<String, String> params){
		// tableName is spliced in as table d and also stays in the map given to makeSqlCondition;
		// rows come newest DATA_DATE first.
		String sql = "select * from "+params.get("tableName")+" d where (1=1) ${condition} ORDER BY d.DATA_DATE DESC";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	public String countIndexCalcResult(Map<String, String> params){
		String sql = "select count(1) from "+params.get("tableName")+" d where (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
}
