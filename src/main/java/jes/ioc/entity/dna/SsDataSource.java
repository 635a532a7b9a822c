/*
 * Describes one configured data source: its id, type, display name, database type, enable flag and
 * the connection details of name or URL, driver class, user name and password. All nine fields are
 * Strings with plain accessors, so enable is text rather than a boolean, and nothing here opens a
 * connection or checks that the values fit together.
 */
package jes.ioc.entity.dna;

/**
 * @Description 数据源数据实体
 **/
public class SsDataSource {
    private String ssId;
    private String dsType;
    private String nameOrUrl;
    private String driverName;
    private String jdbcUsername;
    private String jdbcPassword;
    /**
     * As a String, enable must be compared with equals against whatever flag text the store holds.
     */
    private String enable;
    private String dsName;
    private String dbType;

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getDsType() {
        return dsType;
    }

    public void setDsType(String dsType) {
        this.dsType = dsType;
    }

    public String getNameOrUrl() {
        return nameOrUrl;
    }

    public void setNameOrUrl(String nameOrUrl) {
        this.nameOrUrl = nameOrUrl;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getJdbcUsername() {
        return jdbcUsername;
    }

    public void setJdbcUsername(String jdbcUsername) {
        this.jdbcUsername = jdbcUsername;
    }

    /**
     * The password is returned exactly as stored; nothing here masks or transforms it.
     */
    public String getJdbcPassword() {
        return jdbcPassword;
    }

    public void setJdbcPassword(String jdbcPassword) {
        this.jdbcPassword = jdbcPassword;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }
}
