/*
 * Default DDL builders shared by the vendor subclasses, written in MODIFY and DROP PRIMARY KEY
 * style; subclasses override what their database spells differently. The dbType field is passed to
 * FieldTypeManage whenever a column type is rendered, and getNumber appends the length.
 * getCreatTableSql calls createTableWithKey, and getModityKeySql calls getDropKeySql and
 * getAddKeySql, so overriding those also changes these results. Statements are only returned as
 * strings.
 */
package jes.dna.db.manage;

import java.util.List;

import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;

/**
 * <b>function:</b> 这个类只实现不同数据库处理的大概基本通用功能，但是具体细节还需在不同数据库独立
 */
public abstract class GeneralDataBaseSql implements DataBaseSql {

    /**
     * This is null until setDbType runs. FieldTypeManage calls equals on it, so rendering a column
     * type before then throws.
     */
    private String dbType;

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    @Override
    public String getCreatTableSql(Table table) {
        List<Field> columns = table.getFields();
        Key key = table.getKey();
        String tableName = table.getName();
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE " + tableName + " (");
        // Every column ends with a comma, and the table needs at least one column for the trim
        // below to remove one.
        for (Field field : columns) {
            sb.append(" " + field.getColumnName() + " ");
            sb.append(" " + FieldTypeManage.getDBFieldType(dbType, field.getTypeName()));
            sb.append(getNumber(field.getSize(), field.getScale(), field.getTypeName()));
            sb.append(" " + ((field.getNullable() == 0) ? ("NOT NULL") : ("")) + ",");
        }
        // Without a key the last character, the trailing comma, is cut. With a key the comma stays
        // to separate the clause that createTableWithKey supplies.
        if (null == key) {
            // 去掉最后一个字段多出的逗号
            sb.replace(sb.length() - 1, sb.length(), "");
        } else {
            sb.append(createTableWithKey(tableName, key));
        }
        sb.append(")");
        return sb.toString();
    }

    public String createTableWithKey(String tableName, Key key) {
        StringBuffer sb = new StringBuffer();
        if (key.getFields().length() >= 1) {
            // The field string goes in verbatim, so "ID,CODE" gives " PRIMARY KEY (ID,CODE)" with
            // no constraint name.
            sb.append(" PRIMARY KEY (" + key.getFields() + ")");
        }
        return sb.toString();
    }

    @Override
    public String getModityFieldSql(String tableName, Field field) {
        // Only type and length are restated; nullability is not part of this statement.
        return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName() + " " + FieldTypeManage.getDBFieldType(dbType, field.getTypeName()) + getNumber(field.getSize(), field.getScale(), field.getTypeName()) + ";";
    }

    @Override
    public String getDropKeySql(String tableName, Key key) {
        String sql = "";
        sql = "ALTER TABLE " + tableName + " DROP PRIMARY KEY;";
        return sql;
    }

    @Override
    public String getAddKeySql(String tableName, Key key) {
        StringBuffer sb = new StringBuffer();

        sb.append("ALTER TABLE ");
        sb.append(tableName);
        sb.append(" ADD PRIMARY KEY(");
        sb.append(key.getFields());
        sb.append(");");

        return sb.toString();
    }

    @Override
    public String getModityKeySql(String tableName, Key newKey, Key oldKey) {
        // Drops, then adds, each part ending in ';': table T with both keys yields "ALTER TABLE T
        // DROP PRIMARY KEY;ALTER TABLE T ADD PRIMARY KEY(ID);". A null key skips its half, and two
        // nulls give an empty string.
        StringBuffer sb = new StringBuffer();
        if (null != oldKey) {
            sb.append(getDropKeySql(tableName, oldKey));
        }
        if (null != newKey) {
            sb.append(getAddKeySql(tableName, newKey));
        }

        return sb.toString();
    }

    @Override
    public String getAddFieldSql(String tableName, Field field) {
        if (field != null) {
            return "ALTER TABLE " + tableName + " ADD " + field.getColumnName() + " " + FieldTypeManage.getDBFieldType(dbType, field.getTypeName()) + getNumber(field.getSize(), field.getScale(), field.getTypeName()) + " " + ((field.getNullable() == 0) ? ("NOT NULL") : ("NULL")) + ";";
        } else {
            return null;
        }
    }

    @Override
    public String getInsertSql(String tablename) {
        return null;
    }

    @Override
    public String getModiryColumnIsNull(String tableName, Field field) {
        return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName() + ((field.getNullable() == 0) ? (" NOT NULL") : (" NULL")) + ";";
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
        // Because this is static, the copy declared in MysqlDataBaseSql hides it rather than
        // overriding it, and calls written in this class use this one. BLOB and CLOB match only in
        // upper case, and size 10, scale 2 gives "(10,2)".
        if ("BLOB".equals(typeName) || "CLOB".equals(typeName)) {
            return "";
        }
        if (size > 0) {
            return "(" + size + (scale > 0 ? ("," + scale) : "") + ")";
        }
        return "";
    }


    /**
     * 得到实体的键，null为没有主键，否则有
     *
     * @param key
     * @return
     */
    public static Key getEntityKey(String key) {
        // "PK_T:ID,CODE" gives name PK_T and fields ID,CODE. A string with no colon, or an empty
        // one, gives null, and ":ID" gives an empty name. Text after a second colon is ignored.
        String[] infos = key.split(":");
        Key k = null;
        if (infos.length > 1) {
            k = new Key();
            k.setName(infos[0]);
            k.setFields(infos[1]);
        }
        return k;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     *
     * @param value
     * @return
     */
    protected static String escapeLiteral(String value) {
        // Doubles each single quote, so it's becomes it''s; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String deleteTable(String tablenName) {
        return "DROP TABLE " + tablenName + ";";
    }

    @Override
    public String deleteField(String tablenName, String columnName) {
        return "ALTER TABLE " + tablenName + " DROP COLUMN " + columnName + ";";
    }

    @Override
    public String updateTableComment(String tableName, String comment) {
        // No trailing semicolon, unlike the DROP and ALTER builders above.
        return "comment on table " + tableName + " is '" + escapeLiteral(comment) + "'";
    }

    @Override
    public String updateColumnComment(Field field, String tableName) {
        return "comment on column " + tableName + "." + field.getColumnName() + " is '" + escapeLiteral(field.getRemark()) + "'";
    }

    public String createIndex(String tableName, String indexName, String indexType) {
        String sql = "CREATE ";
        // indexType is "<kind>:<rest>" and must contain a colon. Only the kind "UNIQUE" adds the
        // keyword, and rest is appended straight after the table name, so "UNIQUE:(A,B)" gives
        // "CREATE UNIQUE INDEX IX ON T(A,B)".
        String[] str = indexType.split(":");
        if ("UNIQUE".equals(str[0])) {
            sql += str[0];
        }
        sql = sql + " INDEX " + indexName + " ON " + tableName + str[1];
        return sql;
    }

    public Object getRestoreFieldSql(String tableName, Field field) {
        // Writes the field's type name as stored, without mapping it through FieldTypeManage.
        return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName() + " " + field.getTypeName() + getNumber(field.getSize(), field.getScale(), field.getTypeName()) + ";";
    }
}
