/*
 * Passes through to DnaReportSubjectMapper.getDataCountBySubName and returns its rows as
 * column-to-value maps unchanged.
 */
package jes.ioc.s.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaReportSubjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DnaReportSubjectService {

	@Autowired
	private DnaReportSubjectMapper dnaReportSubjectMapper;

	/**
	 * 首页报告定义根据主题名称查询数量
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getcountByName() {
		return dnaReportSubjectMapper.getDataCountBySubName();
	}

}
