/*
 * Answers permission questions with plain SQL through the injected JdbcTemplate; each method
 * returns ordered values, and an unknown role, user or subsystem yields an empty collection, not
 * null.
 */
package jes.subsystem.s;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 权限: 角色成员 (jes_auth_role_member), 角色所授资源项 (jes_auth_role_res), 用户可访问的机构 (jes_auth_inst)。
 */
@Service
public class AuthorityService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * 角色的成员 (用户号)。
	 */
	public List<String> getMembersByRoleId(String roleId) {
		// queryForList with String.class expects exactly one column, so only USER_ID is selected.
		return jdbcTemplate.queryForList("SELECT USER_ID FROM jes_auth_role_member WHERE ROLE_ID = ? ORDER BY USER_ID",
				String.class, roleId);
	}

	/**
	 * 用户经其角色在子系统 ssId 的资源 resId 下获授的全部资源项号。
	 */
	public Set<String> getAllResImpIdByUserId(String ssId, String resId, String userId) {
		// The join through jes_auth_role_member counts only roles the user belongs to; DISTINCT
		// drops ids granted by several roles, and LinkedHashSet keeps the ORDER BY order. Example:
		// roles R1 and R2 both granting X give one X.
		return new LinkedHashSet<String>(jdbcTemplate.queryForList("SELECT DISTINCT r.RES_IMP_ID FROM jes_auth_role_res r"
				+ " JOIN jes_auth_role_member m ON m.ROLE_ID = r.ROLE_ID"
				+ " WHERE r.SS_ID = ? AND r.RES_ID = ? AND m.USER_ID = ? ORDER BY r.RES_IMP_ID", String.class, ssId, resId, userId));
	}

	/**
	 * 用户在子系统 ssId 中可访问的机构号。
	 */
	public List<String> getInstAuthority(String userId, String ssId) {
		// Parameter order is userId then ssId, the reverse of getAllResImpIdByUserId.
		return jdbcTemplate.queryForList("SELECT INST_ID FROM jes_auth_inst WHERE USER_ID = ? AND SS_ID = ? ORDER BY INST_ID",
				String.class, userId, ssId);
	}
}
