/*
 * Produces DB2 DDL by overriding the shared builders of GeneralDataBaseSql. Primary keys become a
 * constraint named PK_ plus the upper-cased table name. Column changes use ALTER COLUMN with SET
 * DATA TYPE or SET/DROP NOT NULL, and added columns use ADD COLUMN. Column types are resolved by
 * FieldTypeManage from the dbType stored on the instance, which DataBaseSqlManage sets right after
 * construction. getIndex runs the index query from JdbcUtil and turns each non-primary index row
 * into a TableIndex keyed by its INDNAME.
 */
package jes.dna.db.manage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.ioc.entity.dna.TableIndex;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <b>function:</b>DB2处理相关操作sql
 */
public class DB2DataBaseSql extends GeneralDataBaseSql {

    @Autowired
    private JdbcSupportDAO jdbcSupportDAO;

    @Override
    public String createTableWithKey(String tableName, Key key) {
        StringBuffer sb = new StringBuffer();
        // getCreatTableSql appends this after the last column's comma, hence the leading space.
        // Table "orders" with fields "ID" gives " CONSTRAINT PK_ORDERS PRIMARY KEY (ID)", and an
        // empty field string gives an empty clause.
        if (key.getFields().length() >= 1) {
            sb.append(" CONSTRAINT PK_");
            sb.append(tableName.toUpperCase());
            sb.append(" PRIMARY KEY (" + key.getFields() + ")");
        }
        return sb.toString();
    }

    /**
     * 获取修改字段的SQL
     *
     * @param tableName
     * @param field
     * @return String
     */
    @Override
    public String getModityFieldSql(String tableName, Field field) {
        StringBuffer sb = new StringBuffer();
        sb.append("ALTER TABLE ");
        sb.append(tableName);
        sb.append(" ALTER COLUMN ");
        sb.append(field.getColumnName());
        sb.append(" SET DATA TYPE ");
        // 得到和数据库相应标准的字段类型
        sb.append(FieldTypeManage.getDBFieldType(getDbType(), field.getTypeName()));
        // getNumber adds the length only when size > 0 and the type is not BLOB or CLOB: size 12,
        // scale 2 appends "(12,2)", and size 12, scale 0 appends "(12)".
        sb.append(getNumber(field.getSize(), field.getScale(), field.getTypeName()));
        sb.append(";");
        return sb.toString();
    }

    @Override
    public String getModiryColumnIsNull(String tableName, Field field) {
        StringBuffer sb = new StringBuffer();
        sb.append("ALTER TABLE ");
        sb.append(tableName);
        sb.append(" ALTER COLUMN ");
        sb.append(field.getColumnName());
        // 判断字段是否允许为空
        if (field.getNullable() == 0) {
            sb.append(" SET NOT NULL;");
        } else {
            sb.append(" DROP NOT NULL;");
        }
        return sb.toString();
    }

    @Override
    public String getAddKeySql(String tableName, Key key) {
        StringBuffer sb = new StringBuffer();
        sb.append("ALTER TABLE ");
        sb.append(tableName);
        sb.append(" ADD ");
        // getName() must be non-null. Any non-empty name yields the table-derived PK_ name rather
        // than the key's own name, while an empty name adds an unnamed primary key.
        if (!key.getName().equals("")) {
            sb.append("CONSTRAINT PK_");
            sb.append(tableName.toUpperCase());
        }
        sb.append(" PRIMARY KEY(");
        sb.append(key.getFields());
        sb.append(");");
        return sb.toString();
    }

    /**
     * 得到为表添加字段的SQL语句
     *
     * @return
     */
    @Override
    public String getAddFieldSql(String tableName, Field field) {
        if (field != null) {
            // Returns null for a null field. A nullable column gets no null clause, only a blank
            // before the semicolon.
            return "ALTER TABLE " + tableName + " ADD COLUMN " + field.getColumnName() + " " + FieldTypeManage.getDBFieldType(getDbType(), field.getTypeName()) + getNumber(field.getSize(), field.getScale(), field.getTypeName()) + " " + (field.getNullable() == 0 ? "NOT NULL" : "")  + ";";
        } else {
            return null;
        }
    }

    @Override
    public Map<String, TableIndex> getIndex(String tableName) {
        Map<String,TableIndex> indexMap = null;
        DatabaseInfo databaseInfo=JdbcSupportDAO.getDatabaseInfo();
        String shema = databaseInfo.getSchema();
        String sql = JdbcUtil.getIndexSql(databaseInfo.getDbType(), shema.toUpperCase(),tableName);
        final List<Map<String,Object>> indexList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
        indexMap=new HashMap<String,TableIndex>();
        for (Map<String,Object> index : indexList) {
            String indexname = (String)index.get("INDNAME");
            // Rows with unique rule "P" belong to the primary key and are left out of the map.
            if("P".equals(index.get("UNIQUERULE"))){
                continue;
            }
            TableIndex tableIndex=new TableIndex();
            Map<Integer,String> columnMap=new HashMap<Integer, String>();
            // COLNAMES 形如 "+COL1+COL2"，第一个分段为空
            String colnames[] = index.get("COLNAMES").toString().split("[+-]");
            // With "+ID-NAME" the split yields ["", "ID", "NAME"] and the map {1=ID, 2=NAME}; the
            // '+' or '-' sort-direction sign is discarded.
            for(int i=1;i<colnames.length;i++){
                columnMap.put(i,colnames[i]);
            }
            tableIndex.setColumnMap(columnMap);
            // Only "U" and "D" set the flag; any other rule leaves the TableIndex default. A
            // repeated INDNAME replaces the earlier entry.
            if("U".equals(index.get("UNIQUERULE"))){
                tableIndex.setUnique(true);
            }else if("D".equals(index.get("UNIQUERULE"))){
                tableIndex.setUnique(false);
            }
            indexMap.put(indexname, tableIndex);
        }
        return indexMap;
    }

}
