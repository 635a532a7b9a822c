package jes.tools;

import jes.subsystem.s.JdbcSupportDAO;

/**
 * 系统数据源的连接信息。
 */
public class JesDatasourceFactory {

	/** 系统数据源的登录用户名 (不含 "@主机" 部分) */
	public static String getUsername() {
		return JdbcSupportDAO.getDatabaseInfo().getUserName().split("@")[0];
	}
}
