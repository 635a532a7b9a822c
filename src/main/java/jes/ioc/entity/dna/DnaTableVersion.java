/*
 * Plain data holder for one row of table-wide version information: a version number, a start and
 * end time and a data source. Each is set and read through pass-through accessors, with no checks
 * or defaults.
 */
package jes.ioc.entity.dna;

/**
 * 表全局版本信息(dna_table_version)
 */
public class DnaTableVersion {
    /** 版本号 */
    private Double versionId;

    /** 开始时间 */
    private String startTime;

    /** 结束时间 */
    private String endTime;

    /** 数据源 */
    private String datasource;

    /**
     * Boxed Double, so it is null until set; callers that unbox it must handle that case.
     */
    public Double getVersionId() {
        return versionId;
    }

    public void setVersionId(Double versionId) {
        this.versionId = versionId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }
}
