/*
 * Translates column type names between a standard vocabulary and each database's own names.
 * getDBFieldType picks a per-database type class from dbType and reads, by reflection, the public
 * field named after the type. getStandardFieldType folds vendor names back into standard ones, and
 * the two number helpers format length text without parentheses.
 */
package jes.dna.db.manage;

import jes.pub.runtime.DBType;

import org.apache.log4j.Logger;

/**
<b>function:</b> 得到数据类型管理类
*/
public class FieldTypeManage {

    private static final Logger logger = Logger.getLogger(FieldTypeManage.class);

    /**
     * Maps vendor type names onto VARCHAR, NUMBER, BLOB, CLOB or DATE, so NVARCHAR gives VARCHAR
     * and MySQL's LONGTEXT/DATETIME give CLOB/DATE. Anything else, including lower-case names,
     * becomes CHAR. typeName must be non-null.
     */
    public static String getStandardFieldType(String typeName) {

        if (typeName.equals("VARCHAR2")|| typeName.equals("VARCHAR")|| typeName.equals("NVARCHAR")) {
            return "VARCHAR";
        } else if (typeName.equals("NUMBER") || typeName.equals("DECIMAL") || typeName.equals("NUMERIC")) {
            return "NUMBER";
        } else if (typeName.equals("BLOB") || typeName.equals("LONGBLOB")|| typeName.equals("BLOB")||typeName.equals("VARBINARY")) {
            return "BLOB";
        }  else if (typeName.equals("CLOB") || typeName.equals("TEXT")|| typeName.equals("CLOB")|| typeName.equals("LONGTEXT")) {
            return "CLOB";
        } else if (typeName.equals("DATE") || typeName.equals("DATETIME")) {
            return "DATE";

        } else {
            return "CHAR";
        }
    }

    /**
     * 根据数据库类型获取数据库对应类型
     *
     * @param dbType
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static String getDBFieldType(String dbType, String typeName) {
        Class clazz = null;
        try {
            // dbType must be non-null, and a value matching none of the four database types
            // returns null.
            if (dbType.equals(DBType.mysql.toString()))
                clazz = Class.forName("jes.dna.model.MysqlType");
            else if (dbType.equals(DBType.oracle.toString())) {
                clazz = Class.forName("jes.dna.model.OracleType");
            } else if (dbType.equals(DBType.db2.toString())) {
                clazz = Class.forName("jes.dna.model.DB2Type");
            } else if (dbType.equals(DBType.sqlserver.toString())) {
                clazz = Class.forName("jes.dna.model.SqlServerType");
            }
            if (clazz == null) {
                return null;
            }
            // getField sees only public fields and matches typeName exactly, so the name must be
            // spelled as the field is; the field's value is read and turned into a string.
            return clazz.getField(typeName).get(clazz).toString();
        } catch (ClassNotFoundException e) {
            logger.error("getDBFieldType(String, String)", e);
        } catch (SecurityException e) {
            logger.error("getDBFieldType(String, String)", e);
        } catch (NoSuchFieldException e) {
            logger.error("getDBFieldType(String, String)", e);
        } catch (IllegalArgumentException e) {
            logger.error("getDBFieldType(String, String)", e);
        } catch (IllegalAccessException e) {
            logger.error("getDBFieldType(String, String)", e);
        }
        // Every caught reflection failure is logged and gives an empty string, so the statement is
        // built without a type.
        return "";
    }


    /**
     * 得到标准数据库列的长度类型
     *
     * @param size
     * @param scale
     * @return
     */
    public static String getStandardNumber(int size, int scale) {
        String sizes = "";
        // Size 10, scale 2 gives "10,2"; size 10, scale 0 gives "10"; a size of 0 or less gives ""
        // whatever the scale.
        if (size > 0) {
            sizes = size + (scale > 0 ? ("," + scale) : "");
        }
        return sizes;
    }

    /**
     * 得到标准的char的长度，超过4000或小于1时为空
     *
     * @param size
     * @return
     */
    public static String getStandardSize(int size) {
        String sizes = size + "";
        // 4000 is kept and 4001 is cleared; 0 and negatives are cleared too.
        if (size > 4000) {
            sizes = "";
        }
        if (size < 1) {
            sizes = "";
        }
        return sizes;
    }

}
