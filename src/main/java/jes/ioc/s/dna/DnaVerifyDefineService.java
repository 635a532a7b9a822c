/*
 * Service layer for the data-quality check formula table: list and count queries go straight to
 * DnaVerifyDefineMapper, and the table dropdown comes from DnaTableInfoMapper. Insert, update and
 * delete treat the triple INFO_TYPE, INFO_KEY and SQL_TEMPLATE as a record's identity. Write
 * methods catch exceptions, log them and report failure as a result object or false instead of
 * throwing. A mapper call that affects zero rows is turned into an exception so it takes the same
 * failure path.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaVerifyDefineMapper;
import jes.ioc.entity.dna.DnaVerifyDefine;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Entry;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据质量核查公式表
 */
@Service
public class DnaVerifyDefineService {
	public static final Logger logger = Logger
			.getLogger(DnaVerifyDefineService.class);

	@Autowired
	private DnaVerifyDefineMapper dnaVerifyDefineMapper;
	@Autowired
	private DnaTableInfoMapper dnaTableInfoMapper;

	public List<Map<String, String>> getInfoValue() {
		return dnaVerifyDefineMapper.getInfoValue();
	}

	public List<Entry<String, String>> getInfokey() {
		return dnaVerifyDefineMapper.getInfoKey1();
	}

	/**
	 * 数据质量核查公式表-根据过滤条件查询
	 */
	public List<DnaVerifyDefine> selectByConditionToDevInfo(
			Map<String, String> map, RowBounds rowBounds) {
		return dnaVerifyDefineMapper.selectByConditionToVerifyDefine(map,
				rowBounds);
	}

	/**
	 * 数据质量核查公式表-获取总记录数
	 */
	public int getCountByConditionToDevInfo(Map<String, String> filterParam) {
		return dnaVerifyDefineMapper
				.getCountByConditionToVerifyDefine(filterParam);
	}

	/**
	 * 查询所有
	 */
	public List<DnaVerifyDefine> selectAll() {
		List<DnaVerifyDefine> list = dnaVerifyDefineMapper.selectAll();
		return list;
	}

	public List<Map<String, String>> selectDnaVerifyDefine() {
		List<Map<String, String>> list = dnaTableInfoMapper.selectAll();
		for (Map<String, String> map : list) {
			// Rewrites each description in place to carry its table name, e.g. TABLE_NAME T1 and
			// description Loans become "[T1] Loans"; a null part prints as null.
			map.put("TABLE_DESCRIPTION", "["+map.get("TABLE_NAME")+"] "+map.get("TABLE_DESCRIPTION"));
		}
		return list;
	}

	public EasyResult4FormSubmit insertVerifyDefine(DnaVerifyDefine dvd) {
		try {
			// 重复性验证
			Map<String, String> filterParam = new HashMap<String, String>();
			// Keys use the "f.<column>:eq" form the count query filters on; all three must match
			// for a row to count as a duplicate.
			filterParam.put("f.INFO_TYPE:eq", dvd.getInfoType());
			filterParam.put("f.INFO_KEY:eq", dvd.getInfoKey());
			filterParam.put("f.SQL_TEMPLATE:eq", dvd.getSqlTemplate());
			// An existing match stops the insert before it runs and returns the duplicate-key
			// message rather than the save-failed one.
			if (dnaVerifyDefineMapper
					.getCountByConditionToVerifyDefine(filterParam) != 0) {
				return new EasyResult4FormSubmit(false, "数据的主键重复");
			}
			// Zero inserted rows is thrown so it is logged and reported as a save failure, like a
			// real error.
			if (dnaVerifyDefineMapper.insertVerifyDefine(dvd) == 0)
				throw new Exception();
		} catch (Exception e) {
			logger.error(
					"方法:insertVerifyDefine,参数:[DnaVerifyDefine dvd]新增校验公式错误",
					e);
			return new EasyResult4FormSubmit(false, "保存失败");
		}
		return new EasyResult4FormSubmit(true, "保存成功");
	}

	public boolean removeDnaVerifyDefine(Map<String, String> map) {
		try {
			// Rebuilds the identity triple from the request keys infoType, infoKey and
			// sqlTemplate; false comes back when no row matched or the delete threw.
			DnaVerifyDefine dvd = new DnaVerifyDefine();
			dvd.setInfoType(map.get("infoType"));
			dvd.setInfoKey(map.get("infoKey"));
			dvd.setSqlTemplate(map.get("sqlTemplate"));
			if (dnaVerifyDefineMapper.removeDnaVerifyDefine(dvd) == 0)
				throw new Exception();
		} catch (Exception e) {
			logger.error("方法:removeDanVerifyLog,参数:" + map + ", 删除校验类型定义时错误", e);
			return false;
		}

		return true;
	}

	public EasyResult4FormSubmit updateVerifyDefine(DnaVerifyDefine dvd) {
		try {
			Map<String, String> filterParam = new HashMap<String, String>();
			filterParam.put("f.INFO_TYPE:eq", dvd.getInfoType());
			filterParam.put("f.INFO_KEY:eq", dvd.getInfoKey());
			filterParam.put("f.SQL_TEMPLATE:eq", dvd.getSqlTemplate());

			// Success requires the update to hit at least one row; zero rows becomes a save
			// failure.
			if (dnaVerifyDefineMapper.updateVerifyDefine(dvd) == 0)
				throw new Exception();
		} catch (Exception e) {
			logger.error(
					"方法:updateVerifyDefine,参数:[DnaVerifyDefine dvd] 修改校验公式错误",
					e);
			return new EasyResult4FormSubmit(false, "保存失败");
		}
		return new EasyResult4FormSubmit(true, "保存成功");
	}

	public int getcountDnaverifyConfig(String str) {
		String SQL = "select count(*) from dna_verify_config where rule_type=?";
		int countDnaverifyConfig = 0;
		try {
			// On any error the count stays 0, so callers cannot tell a failed query from a rule
			// type with no config rows.
			countDnaverifyConfig = JdbcSupportDAO.getJdbcTemplate().queryForObject(SQL, Integer.class, str);
		} catch (Exception e) {
			logger.error("规则统计失败", e);
		}
		return countDnaverifyConfig;
	}
}
