/*
 * Records how one column found in both table descriptions differs. Each of the four flags starts
 * true, meaning no difference, and is set to false only for the aspect found to differ, so several
 * can be false at once.
 */
package jes.dna.model;

/**
 * 两份表都有的字段的差异：field1为数据库中的字段，field2为xml中的字段，各标识为false的项有差异。
 */
public class DifferenceOfField {
    private Field field1;

    private Field field2;

    /** false表示两者是否可空不同 */
    private boolean nullable = true;

    /** false表示两者类型不同 */
    private boolean type = true;

    /** false表示xml中的长度更大 */
    private boolean size = true;

    /** false表示xml中的小数位更多 */
    private boolean scale = true;

    public Field getField1() {
        return field1;
    }

    public void setField1(Field field1) {
        this.field1 = field1;
    }

    public Field getField2() {
        return field2;
    }

    public void setField2(Field field2) {
        this.field2 = field2;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public void setSize(boolean size) {
        this.size = size;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }
}
