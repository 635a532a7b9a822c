/*
 * Describes one database index: sort direction as text, a uniqueness flag, and the indexed columns
 * as a map with Integer keys and String values.
 */
package jes.ioc.entity.dna;

import java.util.Map;

/**
 *  数据库索引内部类
 */
public class TableIndex {
    private String ascOrDesc;
    private Map<Integer, String> columnMap;
    private boolean isUnique; // 是否唯一索引

    public String getAscOrDesc() {
        return ascOrDesc;
    }

    public void setAscOrDesc(String ascOrDesc) {
        this.ascOrDesc = ascOrDesc;
    }

    public boolean isUnique() {
        return isUnique;
    }

    /**
     * Named setUnique, so bean tools see the boolean property as unique, matching isUnique().
     */
    public void setUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }

    public Map<Integer, String> getColumnMap() {
        return columnMap;
    }

    public void setColumnMap(Map<Integer, String> columnMap) {
        this.columnMap = columnMap;
    }
}
