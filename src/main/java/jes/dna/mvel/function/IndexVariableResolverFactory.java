/*
 * Resolves MVEL variables for index formulas from the database. Every name is reported as
 * resolvable, and getVariableResolver returns a new resolver that does the lookup each time
 * getValue is called. A lookup reads objectId, dataDate, dataAttri and reportCate from the
 * thread's MvelContext, so that context must be set first. A "$code" name finds the code's source
 * table and frequency in jes_index_info, moves dataDate back one period when it is not a
 * period-end date, and reads the dataAttri column for the row matching the index, object and date.
 * Other names, unknown codes and missing rows all give BigDecimal.ZERO. The create, indexed and
 * chaining methods return null and do nothing.
 */
package jes.dna.mvel.function;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.mvel2.MvelContextManager;
import org.mvel2.integration.VariableResolver;
import org.mvel2.integration.VariableResolverFactory;

public class IndexVariableResolverFactory implements VariableResolverFactory {


	@Override
	public VariableResolver createVariable(String name, Object value) {
		return null;
	}

	@Override
	public VariableResolver createIndexedVariable(int index, String name,
			Object value) {
		return null;
	}

	@Override
	public VariableResolver createVariable(String name, Object value,
			Class<?> type) {
		return null;
	}

	@Override
	public VariableResolver createIndexedVariable(int index, String name,
			Object value, Class<?> type) {
		return null;
	}

	@Override
	public VariableResolver setIndexedVariableResolver(int index,
			VariableResolver resolver) {
		return null;
	}

	@Override
	public VariableResolverFactory getNextFactory() {
		return null;
	}

	@Override
	public VariableResolverFactory setNextFactory(VariableResolverFactory factory) {
		return null;
	}

	/**
	 * Nothing is cached: each read of the variable runs up to two queries.
	 */
	@Override
	public VariableResolver getVariableResolver(final String name) {
		return new VariableResolver() {

			@Override
			public Object getValue() {
				String driverId = (String) MvelContextManager.getContext().get("indexId");
				String objectId = (String) MvelContextManager.getContext().get("objectId");
				String dataDate = (String) MvelContextManager.getContext().get("dataDate");
				String dataAttri = (String) MvelContextManager.getContext().get("dataAttri");
				String reportCategory = (String) MvelContextManager.getContext().get("reportCate");
				String sourceTable = "data_zb_data";
				String indexId = driverId;
				// "$123" gives indexCode "123"; with reportCate "Q" the index id becomes "123_Q".
				// jes_index_info is still queried with the bare "123".
				if(name.startsWith("$")){
					String indexCode = name.substring(1);
					indexId = indexCode;
					if(!StringUtil.isNullValue(reportCategory))
						indexId = indexCode+"_"+reportCategory;
					String sql = "SELECT TABLE_NAME,FREQ FROM jes_index_info where INDEX_CODE = ?";
					List<Map<String, Object>> tabList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, indexCode);
					// An unregistered code gives zero instead of an error; with several rows, only
					// the first is used.
					if(tabList.size()==0) return BigDecimal.ZERO;
					Map<String,Object> tab = tabList.get(0);
					// 数据日期不是该指标频率的期末日期时，取上一期的日期
					Frequence frequence = Frequence.getInstance(dataDate,
							FrequenceType.getTypeByString(String.valueOf(tab.get("FREQ"))));
					// dataDate must be non-null, because equals is called on it. The shift applies
					// only to this read.
					if(!dataDate.equals(frequence.getDataDate())) dataDate = frequence.prev().getDataDate();
					// A blank TABLE_NAME keeps the default data_zb_data; any other name is
					// lower-cased.
					if(!StringUtil.isEmpty(tab.get("TABLE_NAME")))
						sourceTable = String.valueOf(tab.get("TABLE_NAME")).toLowerCase();
					// dataAttri becomes the selected column name; "V0" gives "SELECT V0 FROM
					// data_zb_data WHERE ...". The index id, object id and date are bound as
					// parameters.
					sql = "SELECT " + dataAttri + " FROM " + sourceTable+" WHERE INDEX_ID = ?"
					+ " AND OBJECT_ID=?"
					+ " AND DATA_DATE=?";
					List<BigDecimal> dataList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,
							BigDecimal.class, indexId, objectId, dataDate);
					// Only the first matching value is returned; with no row, the result is zero.
					if(dataList.size()>0) return dataList.get(0);
				}
				return BigDecimal.ZERO;
			}

			@Override
			public void setValue(Object value) {
			}

			@Override
			public void setStaticType(Class type) {
			}

			@Override
			public String getName() {
				return null;
			}

			@Override
			public Class getType() {
				return null;
			}

			@Override
			public int getFlags() {
				return 0;
			}
		};
	}

	@Override
	public VariableResolver getIndexedVariableResolver(int index) {
		return null;
	}

	@Override
	public boolean isTarget(String name) {
		return false;
	}

	/**
	 * Because every name counts as resolvable, any identifier without "$" evaluates to zero rather
	 * than failing.
	 */
	@Override
	public boolean isResolveable(String name) {
		return true;
	}

	@Override
	public Set<String> getKnownVariables() {
		return null;
	}

	@Override
	public int variableIndexOf(String name) {
		return 0;
	}

	@Override
	public boolean isIndexedFactory() {
		return false;
	}

	@Override
	public boolean tiltFlag() {
		return false;
	}

	@Override
	public void setTiltFlag(boolean flag) {
		
	}


}
