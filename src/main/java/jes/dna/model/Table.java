/*
 * Groups what a structure comparison needs about one table: its name, its ordered columns, its
 * primary key and its indexes by name. Key equality ignores spaces, letter case and the constraint
 * name, so primary keys read from different sources compare by their columns alone.
 */
package jes.dna.model;

import java.util.List;
import java.util.Map;
import jes.ioc.entity.dna.TableIndex;

/**
 * 表结构比较用的表模型
 */
public class Table {
    /** 表名 */
    private String name;

    /** 字段 */
    private List<Field> fields;

    /** 主键，没有时为null */
    private Key key;

    /** 索引名到索引 */
    private Map<String, TableIndex> index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public Map<String, TableIndex> getIndex() {
        return index;
    }

    public void setIndex(Map<String, TableIndex> index) {
        this.index = index;
    }
}
