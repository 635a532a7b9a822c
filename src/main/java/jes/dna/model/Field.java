/*
 * Describes one column so that two table structures can be compared field by field. Length is a
 * long, while scale, precision and nullability are ints; nullability uses 0 and 1 rather than a
 * boolean.
 */
package jes.dna.model;

/**
 * 表结构比较用的字段模型
 */
public class Field {
    /** 字段名 */
    private String columnName;

    /** 类型名 */
    private String typeName;

    /** 长度(数字为精度) */
    private long size;

    /** 小数位数 */
    private int scale;

    /** 数字精度，0时看长度 */
    private int precision;

    /** 是否可空：0不可空，1可空 */
    private int nullable;

    /** 字段备注 */
    private String remark;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public long getSize() {
        return size;
    }

    /**
     * A long can hold lengths beyond the int range.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getPrecision() {
        return precision;
    }

    public int getNullable() {
        return nullable;
    }

    /**
     * The setter does not check the value; only 0 and 1 carry a meaning.
     */
    public void setNullable(int nullable) {
        this.nullable = nullable;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
