/*
 * Produces MySQL DDL: CREATE TABLE and the comment statements lower-case the table name. Comments
 * are set with ALTER TABLE ... COMMENT or a CHANGE clause instead of COMMENT ON, and column
 * changes go through a full MODIFY that restates type, length and nullability. getIndex reads rows
 * shaped like MySQL's SHOW INDEX output (Key_name, Seq_in_index, Column_name, Non_unique) and
 * merges the several rows of one index into one TableIndex. The static getNumber declared here
 * serves calls written in this class, while inherited methods keep the base copy.
 */
package jes.dna.db.manage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.TableIndex;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

/**
 * <b>function:</b>Mysql数据库相关SQL
 */
public class MysqlDataBaseSql extends GeneralDataBaseSql {

    @Override
    public String getCreatTableSql(Table table) {
        List<Field> columns = table.getFields();
        Key key = table.getKey();
        String tableName = table.getName();
        StringBuffer sb = new StringBuffer();
        // Only CREATE TABLE lower-cases the table name; the key clause from the inherited
        // createTableWithKey writes no constraint name.
        sb.append("CREATE TABLE " + tableName.toLowerCase() + " (");
        for (Field field : columns) {
            sb.append(" " + field.getColumnName() + " ");
            sb.append(" " + FieldTypeManage.getDBFieldType(getDbType(), field.getTypeName()));
            sb.append(getNumber(field.getSize(), field.getScale(), field.getTypeName()));
            // Unlike the base class, nullable columns state NULL explicitly.
            sb.append(" " + ((field.getNullable() == 0) ? ("NOT NULL") : ("NULL")) + ",");
        }
        if (null == key) {
            sb.replace(sb.length() - 1, sb.length(), "");
        } else {
            sb.append(createTableWithKey(tableName, key));
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public String updateTableComment(String tableName, String comment) {
        // A comment "it's" on Orders gives "alter table orders comment='it''s'".
        return "alter table " + tableName.toLowerCase() + " comment='" + escapeLiteral(comment) + "'";
    }

    @Override
    public String updateColumnComment(Field field, String tableName) {
        // CHANGE restates the whole column definition, so the name is repeated and the type
        // rebuilt (DATE and the other standard types by their MySQL name), and CHAR, VARCHAR and
        // NUMBER print the size even when it is 0.
        String sql = "alter table " + tableName.toLowerCase() + " change " + field.getColumnName() + " " + field.getColumnName() + " ";
        // The type is compared upper-cased here, but getDBFieldType looks it up by the name as
        // given.
        if ("BLOB".equals(field.getTypeName().toUpperCase()) || "CLOB".equals(field.getTypeName().toUpperCase())) {
            sql += FieldTypeManage.getDBFieldType("mysql", field.getTypeName());
        } else if ("CHAR".equals(field.getTypeName().toUpperCase())
                || "VARCHAR".equals(field.getTypeName().toUpperCase())) {
            sql += FieldTypeManage.getDBFieldType("mysql", field.getTypeName()) + "(" + field.getSize() + ")";
        } else if ("NUMBER".equals(field.getTypeName().toUpperCase())) {
            if (field.getScale() > 0) {
                sql += FieldTypeManage.getDBFieldType("mysql", field.getTypeName()) + "(" + field.getSize() + "," + field.getScale() + ")";
            } else {
                sql += FieldTypeManage.getDBFieldType("mysql", field.getTypeName()) + "(" + field.getSize() + ")";
            }
        } else {
            sql += FieldTypeManage.getDBFieldType("mysql", field.getTypeName());
        }
        if (field.getNullable() == 0) {
            sql += " not null";
        }
        // A blank remark leaves out the comment clause. Because CHANGE replaces the whole
        // definition, the column then ends up without a comment.
        if (StringUtil.isNotBlank(field.getRemark())) {
            sql += " comment '" + escapeLiteral(field.getRemark()) + "'";
        }
        return sql;
    }

    @Override
    public Map<String, TableIndex> getIndex(String tableName) {
        Map<String, TableIndex> indexMap = null;
        DatabaseInfo databaseInfo = JdbcSupportDAO.getDatabaseInfo();
        String shema = databaseInfo.getSchema();
        // Unlike DB2, the schema is passed as configured, not upper-cased.
        String sql = JdbcUtil.getIndexSql(databaseInfo.getDbType(), shema, tableName);
        final List<Map<String, Object>> indexList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
        indexMap = new HashMap<String, TableIndex>();
        for (Map<String, Object> index : indexList) {
            String indexname = (String) index.get("Key_name");
            if ("PRIMARY".equals(index.get("Key_name"))) {
                continue;
            }
            TableIndex tableIndex = new TableIndex();
            Map<Integer, String> columnMap = new HashMap<Integer, String>();
            // Each row holds one column of an index at its 1-based Seq_in_index position.
            columnMap.put(Integer.parseInt(index.get("Seq_in_index").toString()), index.get("Column_name").toString());
            tableIndex.setColumnMap(columnMap);
            // The flag is set only when Non_unique is the String "0" or "1"; any other value
            // leaves the TableIndex default.
            if ("0".equals(index.get("Non_unique"))) {
                tableIndex.setUnique(true);
            } else if ("1".equals(index.get("Non_unique"))) {
                tableIndex.setUnique(false);
            }
            // 同一索引的多个列合并到已有的索引模型中
            if (indexMap.containsKey(indexname)) {
                // Rows (1, A) then (2, B) for IX_AB end as {1=A, 2=B}, and the unique flag stays
                // the one set from the first row.
                TableIndex oldTableIndex = indexMap.get(indexname);
                oldTableIndex.getColumnMap().putAll(columnMap);
            } else {
                indexMap.put(indexname, tableIndex);
            }

        }
        return indexMap;
    }

    @Override
    public String getModityFieldSql(String tableName, Field field) {
        // MODIFY replaces the whole column definition: without the nullability it would make the column nullable.
        return getModiryColumnIsNull(tableName, field);
    }

    @Override
    public Object getRestoreFieldSql(String tableName, Field field) {
        // the column's own type name, with its nullability; TEXT/BLOB kinds take no length
        return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName() + " " + field.getTypeName() + getNumber(field.getSize(), field.getScale(), FieldTypeManage.getStandardFieldType(field.getTypeName())) + ((field.getNullable() == 0) ? " NOT NULL" : " NULL") + ";";
    }

    @Override
    public String getModiryColumnIsNull(String tableName, Field field) {
        // Passes "mysql" directly instead of the stored dbType. A NUMBER field AMOUNT of size 10,
        // scale 2, nullable 0 gets its mapped type followed by "(10,2) NOT NULL;".
        return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName() + " " + FieldTypeManage.getDBFieldType("mysql", field.getTypeName()) + getNumber(field.getSize(), field.getScale(), field.getTypeName()) + ((field.getNullable() == 0) ? (" NOT NULL") : (" NULL")) + ";";
    }

    /**
     * 为了适应创表多出逗号的问题，并且能够针对有些类型的长度不跟在类型名后，而专门建立一个方法
     *
     * @param size
     * @param scale
     * @param typeName
     * @return
     */
    public static String getNumber(long size, int scale, String typeName) {
        // Same rule as the base getNumber, but as a static method it only serves calls written in
        // this class, such as getRestoreFieldSql and getModiryColumnIsNull.
        if ("BLOB".equals(typeName) || "CLOB".equals(typeName)) {
            return "";
        }
        if (size > 0) {
            return "(" + size + (scale > 0 ? ("," + scale) : "") + ")";
        }
        return "";
    }

}
