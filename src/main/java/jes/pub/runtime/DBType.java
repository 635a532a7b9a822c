package jes.pub.runtime;

/**
 * 数据库类型。toString() 为小写名称 (oracle, mysql, sqlserver, db2)；MariaDB 属于 mysql。
 */
public enum DBType {
	oracle, mysql, sqlserver, db2
}
