package jes.dna.model;

/**
 * 表主键模型
 */
public class Key {
    /** 主键名 */
    private String name;

    /** 主键字段，逗号分隔 */
    private String fields;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    /**
     * Two keys are the same key when they cover the same columns, in the same order; the case of
     * the column names and the constraint name do not count (each database names its key its own
     * way).
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Key)) {
            return false;
        }
        return normal(fields).equals(normal(((Key) obj).fields));
    }

    @Override
    public int hashCode() {
        return normal(fields).hashCode();
    }

    private static String normal(String fields) {
        return fields == null ? "" : fields.replace(" ", "").toUpperCase();
    }
}
