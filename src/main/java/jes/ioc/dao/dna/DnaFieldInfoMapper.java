/*
 * Basic create, read, update and delete for DNA_FIELD_INFO rows, whose key is the three columns
 * FIELD_NAME, TABLE_NAME and VERSION_ID. Extending DnaFieldInfoMapperDao puts these statements and
 * the search queries on one mapper. Rows come in two shapes: DnaFieldInfoWithBLOBs carries the
 * large text columns, which are bound as CLOB. Here the plain DnaFieldInfo is taken only by
 * updateByPrimaryKey. MyBatis joins each annotation's string fragments with a space, so the comma
 * between two columns must sit inside a fragment, or the two names merge.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaFieldInfo;
import jes.ioc.entity.dna.DnaFieldInfoKey;
import jes.ioc.entity.dna.DnaFieldInfoWithBLOBs;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Every int these statements return is the affected row count, so 0 from a delete or update means
 * no row had that key.
 */
public interface DnaFieldInfoMapper extends DnaFieldInfoMapperDao {

	/**
	 * All three key properties must be set; a null in any of them makes the SQL comparison never
	 * true, so nothing is deleted and the call returns 0.
	 */
	@Delete({ "delete from DNA_FIELD_INFO", "where FIELD_NAME = #{fieldName,jdbcType=VARCHAR}",
			"and TABLE_NAME = #{tableName,jdbcType=VARCHAR}", "and VERSION_ID = #{versionId,jdbcType=VARCHAR}" })
	int deleteByPrimaryKey(DnaFieldInfoKey key);

	/**
	 * Writes every column, CLOBs included, straight from the record, and null properties are
	 * stored as NULL. The jdbcType on each parameter tells the driver which SQL type a null has. A
	 * new column must be added to both lists at the same position.
	 */
	@Insert({ "insert into DNA_FIELD_INFO (FIELD_NAME, TABLE_NAME, ", "VERSION_ID, FIELD_DESCRIPTION, ",
			"FIELD_TYPE, FIELD_KEY, ", "FIELD_ISNULL, MAX_LENGTH, ", "MAX_DIGIT, ORDINAL_POSITION, ",
			"HANDWORK_FLAG, FIELD_FROM, ", "ETL_SYSTEM, SUPPLY_ABILITY, ", "DICT_ITEM, IT_USER, ",
			"BUS_USER, BA_USER, ", "FACE_TIME, FACE_STATUS, ", "IS_DOUBT, IS_LOST, ",
			"SS_ID, BUS_SS_ID, BUS_TABLE_NAME, ", "BUS_FIELD_NAME, BUS_FIELD_ETL_TYPE, ", "RULE_ID, OPER_DATE_TIME, ",
			"V1, V2, V3, ", "V4, V5, V6, ", "V7, V8, V9, ",
			"OPER_CONTENT, IT_MAPPING, ", "BUS_MAPPING, IT_CHECK, BUS_CHECK, ", "IT_REMARK, BUS_REMARK, BA_REMARK)",
			"values (#{fieldName,jdbcType=VARCHAR}, #{tableName,jdbcType=VARCHAR}, ",
			"#{versionId,jdbcType=VARCHAR}, #{fieldDescription,jdbcType=VARCHAR}, ",
			"#{fieldType,jdbcType=VARCHAR}, #{fieldKey,jdbcType=VARCHAR}, ",
			"#{fieldIsnull,jdbcType=VARCHAR}, #{maxLength,jdbcType=VARCHAR}, ",
			"#{maxDigit,jdbcType=VARCHAR}, #{ordinalPosition,jdbcType=VARCHAR}, ",
			"#{handworkFlag,jdbcType=VARCHAR}, #{fieldFrom,jdbcType=VARCHAR}, ",
			"#{etlSystem,jdbcType=VARCHAR}, #{supplyAbility,jdbcType=VARCHAR}, ",
			"#{dictItem,jdbcType=VARCHAR}, #{itUser,jdbcType=VARCHAR}, ",
			"#{busUser,jdbcType=VARCHAR}, #{baUser,jdbcType=VARCHAR}, ",
			"#{faceTime,jdbcType=VARCHAR}, #{faceStatus,jdbcType=VARCHAR}, ",
			"#{isDoubt,jdbcType=VARCHAR}, #{isLost,jdbcType=VARCHAR}, ",
			"#{ssId,jdbcType=VARCHAR}, #{busSsId,jdbcType=VARCHAR}, #{busTableName,jdbcType=VARCHAR}, ",
			"#{busFieldName,jdbcType=VARCHAR}, #{busFieldEtlType,jdbcType=VARCHAR}, ",
			"#{ruleId,jdbcType=VARCHAR}, #{operDateTime,jdbcType=VARCHAR}, ",
			"#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, ",
			"#{v4,jdbcType=VARCHAR}, #{v5,jdbcType=VARCHAR}, #{v6,jdbcType=VARCHAR}, ",
			"#{v7,jdbcType=VARCHAR}, #{v8,jdbcType=VARCHAR}, #{v9,jdbcType=VARCHAR}, ",
			"#{operContent,jdbcType=CLOB}, #{itMapping,jdbcType=CLOB}, ",
			"#{busMapping,jdbcType=CLOB}, #{itCheck,jdbcType=CLOB}, #{busCheck,jdbcType=CLOB}, ",
			"#{itRemark,jdbcType=CLOB}, #{busRemark,jdbcType=CLOB}, #{baRemark,jdbcType=CLOB})" })
	int insert(DnaFieldInfoWithBLOBs record);

	/**
	 * It has no SQL annotation, so the call works only if MyBatis has a mapped statement with this
	 * method's id from its XML configuration.
	 */
	int insertSelective(DnaFieldInfoWithBLOBs record);

	/**
	 * Reads one full row, CLOB columns included, through the result map named ResultMapWithBLOBs.
	 * It returns null when no row has this key, and MyBatis throws if more than one row matches.
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select({ "select", "FIELD_NAME, TABLE_NAME, VERSION_ID, FIELD_DESCRIPTION, FIELD_TYPE, FIELD_KEY, ",
			"FIELD_ISNULL, MAX_LENGTH, MAX_DIGIT, ORDINAL_POSITION, HANDWORK_FLAG, FIELD_FROM, ",
			"ETL_SYSTEM, SUPPLY_ABILITY, DICT_ITEM, IT_USER, BUS_USER, BA_USER, FACE_TIME, ",
			"FACE_STATUS, IS_DOUBT, IS_LOST, SS_ID, BUS_SS_ID, BUS_TABLE_NAME, BUS_FIELD_NAME, ",
			"BUS_FIELD_ETL_TYPE, RULE_ID, OPER_DATE_TIME, V1, V2, V3, V4, V5, V6, V7, V8, ",
			"V9, OPER_CONTENT, IT_MAPPING, BUS_MAPPING, IT_CHECK, BUS_CHECK, IT_REMARK, BUS_REMARK, ",
			"BA_REMARK", "from DNA_FIELD_INFO", "where FIELD_NAME = #{fieldName,jdbcType=VARCHAR}",
			"and TABLE_NAME = #{tableName,jdbcType=VARCHAR}", "and VERSION_ID = #{versionId,jdbcType=VARCHAR}" })
	DnaFieldInfoWithBLOBs selectByPrimaryKey(DnaFieldInfoKey key);

	/**
	 * Like insertSelective, it carries no annotation and depends on a mapped statement with the
	 * same id.
	 */
	int updateByPrimaryKeySelective(DnaFieldInfoWithBLOBs record);

	/**
	 * Overwrites every non-key column, CLOBs included, with the record's values, so a null
	 * property clears that column. The three key columns only select the row and are never
	 * changed.
	 */
	@Update({ "update DNA_FIELD_INFO", "set FIELD_DESCRIPTION = #{fieldDescription,jdbcType=VARCHAR},",
			"FIELD_TYPE = #{fieldType,jdbcType=VARCHAR},", "FIELD_KEY = #{fieldKey,jdbcType=VARCHAR},",
			"FIELD_ISNULL = #{fieldIsnull,jdbcType=VARCHAR},", "MAX_LENGTH = #{maxLength,jdbcType=VARCHAR},",
			"MAX_DIGIT = #{maxDigit,jdbcType=VARCHAR},", "ORDINAL_POSITION = #{ordinalPosition,jdbcType=VARCHAR},",
			"HANDWORK_FLAG = #{handworkFlag,jdbcType=VARCHAR},", "FIELD_FROM = #{fieldFrom,jdbcType=VARCHAR},",
			"ETL_SYSTEM = #{etlSystem,jdbcType=VARCHAR},", "SUPPLY_ABILITY = #{supplyAbility,jdbcType=VARCHAR},",
			"DICT_ITEM = #{dictItem,jdbcType=VARCHAR},", "IT_USER = #{itUser,jdbcType=VARCHAR},",
			"BUS_USER = #{busUser,jdbcType=VARCHAR},", "BA_USER = #{baUser,jdbcType=VARCHAR},",
			"FACE_TIME = #{faceTime,jdbcType=VARCHAR},", "FACE_STATUS = #{faceStatus,jdbcType=VARCHAR},",
			"IS_DOUBT = #{isDoubt,jdbcType=VARCHAR},", "IS_LOST = #{isLost,jdbcType=VARCHAR},",
			"SS_ID = #{ssId,jdbcType=VARCHAR},", "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR},",
			"BUS_TABLE_NAME = #{busTableName,jdbcType=VARCHAR},", "BUS_FIELD_NAME = #{busFieldName,jdbcType=VARCHAR},",
			"BUS_FIELD_ETL_TYPE = #{busFieldEtlType,jdbcType=VARCHAR},", "RULE_ID = #{ruleId,jdbcType=VARCHAR},",
			"OPER_DATE_TIME = #{operDateTime,jdbcType=VARCHAR},", "V1 = #{v1,jdbcType=VARCHAR},",
			"V2 = #{v2,jdbcType=VARCHAR},", "V3 = #{v3,jdbcType=VARCHAR},",
			"V4 = #{v4,jdbcType=VARCHAR},", "V5 = #{v5,jdbcType=VARCHAR},", "V6 = #{v6,jdbcType=VARCHAR},",
			"V7 = #{v7,jdbcType=VARCHAR},", "V8 = #{v8,jdbcType=VARCHAR},", "V9 = #{v9,jdbcType=VARCHAR},",
			"OPER_CONTENT = #{operContent,jdbcType=CLOB},", "IT_MAPPING = #{itMapping,jdbcType=CLOB},",
			"BUS_MAPPING = #{busMapping,jdbcType=CLOB},", "IT_CHECK = #{itCheck,jdbcType=CLOB},",
			"BUS_CHECK = #{busCheck,jdbcType=CLOB},", "IT_REMARK = #{itRemark,jdbcType=CLOB},",
			"BUS_REMARK = #{busRemark,jdbcType=CLOB},", "BA_REMARK = #{baRemark,jdbcType=CLOB}",
			"where FIELD_NAME = #{fieldName,jdbcType=VARCHAR}", "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
			"and VERSION_ID = #{versionId,jdbcType=VARCHAR}"

	})
	int updateByPrimaryKeyWithBLOBs(DnaFieldInfoWithBLOBs record);

	/**
	 * The same as updateByPrimaryKeyWithBLOBs but without the eight CLOB columns from OPER_CONTENT
	 * to BA_REMARK, which keep their stored text; this lets it take a plain DnaFieldInfo. V9 is
	 * the last SET item and has no trailing comma, so a column added after it needs one.
	 */
	@Update({ "update DNA_FIELD_INFO", "set FIELD_DESCRIPTION = #{fieldDescription,jdbcType=VARCHAR},",
			"FIELD_TYPE = #{fieldType,jdbcType=VARCHAR},", "FIELD_KEY = #{fieldKey,jdbcType=VARCHAR},",
			"FIELD_ISNULL = #{fieldIsnull,jdbcType=VARCHAR},", "MAX_LENGTH = #{maxLength,jdbcType=VARCHAR},",
			"MAX_DIGIT = #{maxDigit,jdbcType=VARCHAR},", "ORDINAL_POSITION = #{ordinalPosition,jdbcType=VARCHAR},",
			"HANDWORK_FLAG = #{handworkFlag,jdbcType=VARCHAR},", "FIELD_FROM = #{fieldFrom,jdbcType=VARCHAR},",
			"ETL_SYSTEM = #{etlSystem,jdbcType=VARCHAR},", "SUPPLY_ABILITY = #{supplyAbility,jdbcType=VARCHAR},",
			"DICT_ITEM = #{dictItem,jdbcType=VARCHAR},", "IT_USER = #{itUser,jdbcType=VARCHAR},",
			"BUS_USER = #{busUser,jdbcType=VARCHAR},", "BA_USER = #{baUser,jdbcType=VARCHAR},",
			"FACE_TIME = #{faceTime,jdbcType=VARCHAR},", "FACE_STATUS = #{faceStatus,jdbcType=VARCHAR},",
			"IS_DOUBT = #{isDoubt,jdbcType=VARCHAR},", "IS_LOST = #{isLost,jdbcType=VARCHAR},",
			"SS_ID = #{ssId,jdbcType=VARCHAR},", "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR},",
			"BUS_TABLE_NAME = #{busTableName,jdbcType=VARCHAR},", "BUS_FIELD_NAME = #{busFieldName,jdbcType=VARCHAR},",
			"BUS_FIELD_ETL_TYPE = #{busFieldEtlType,jdbcType=VARCHAR},", "RULE_ID = #{ruleId,jdbcType=VARCHAR},",
			"OPER_DATE_TIME = #{operDateTime,jdbcType=VARCHAR},", 
			"V1 = #{v1,jdbcType=VARCHAR},",
			"V2 = #{v2,jdbcType=VARCHAR},", "V3 = #{v3,jdbcType=VARCHAR},",
			"V4 = #{v4,jdbcType=VARCHAR},", "V5 = #{v5,jdbcType=VARCHAR},", "V6 = #{v6,jdbcType=VARCHAR},",
			"V7 = #{v7,jdbcType=VARCHAR},", "V8 = #{v8,jdbcType=VARCHAR},", "V9 = #{v9,jdbcType=VARCHAR}",
			"where FIELD_NAME = #{fieldName,jdbcType=VARCHAR}", "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
			"and VERSION_ID = #{versionId,jdbcType=VARCHAR}" })
	int updateByPrimaryKey(DnaFieldInfo record);
}
