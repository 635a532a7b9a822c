/*
 * Builds index trees for the UI, pages through stored index results and renders comparison charts.
 * Tree building reads subjects from the cached JES_INDEX_SUBJECT dictionary and reads indexes from
 * jes_index_info through the shared JdbcTemplate. Result paging and charting find the data table
 * for each index, defaulting to data_zb_data. A chart takes three steps: getRows finds the
 * distinct values of one column, getCodition pivots each of them into its own SQL column, and
 * getTemplate turns the pivoted rows into series merged into the indexCompare.js template.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 指标查询业务类
 */
@Service
public class DnaIndexQueryService
{
	/**
	 * 指标DAO
	 */
	@Autowired private DnaIndexInfoMapper     dnaIndexInfoMapper     ;
	@Autowired private DictionaryService      dictionaryService;
	
	
	/**
	 * 构建指标树（单个主题）
	 * @param indexId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public TreeModel getIndexTree(String indexId) {
		// A blank id falls back to the tree of all subjects.
		if (StringUtil.isBlank(indexId))
			return getIndexTree();
		
		TreeModel result = new TreeModel();
		Map<String, Map<String, String>> dict = (Map<String, Map<String, String>>) dictionaryService.getDictMapFromCache("JES_INDEX_SUBJECT");
		// The entry's "value" is the subject type, used both as the root node id and as the
		// SUBJECT_TYPE filter. An unknown id yields an empty tree.
		Map<String, String> treeNode= dict.get(indexId);
		
		if (null==treeNode)
			return result;
		
		TreeNodeModel node = new TreeNodeModel();
		node.setExpanded(true);
		String subjectType = treeNode.get("value");

		node.setText(subjectType);
		node.setId(subjectType);
		result.addNode(node, null);

		String sql = "SELECT INDEX_CODE,INDEX_NAME,SUBJECT_TYPE,DATA_PRECISION_FORMAT0,PARENT_CODE FROM jes_index_info where SUBJECT_TYPE=? ORDER BY INDEX_CODE";
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, subjectType);
		for (Map<String, Object> map : list) {
			TreeNodeModel node1 = new TreeNodeModel();
			node1.setExpanded(true);
			node1.setText((String) map.get("INDEX_NAME"));
			node1.setId((String) map.get("INDEX_CODE"));
			node1.setOther((String)map.get("DATA_PRECISION_FORMAT0"));
			
			String parentCode = (String)map.get("PARENT_CODE");
			
			// Indexes without a parent hang directly under the subject node, whose id equals
			// SUBJECT_TYPE. All others hang under their parent's INDEX_CODE.
			if(StringUtil.isBlank(parentCode)) {
				parentCode=(String) map.get("SUBJECT_TYPE");
			}
			
			result.addNode(node1, parentCode);
		}
		
		return result;
	}
	
	/**
	 * 构建指标树
	 * @return
	 */
	public TreeModel getIndexTree() {
		TreeModel result = new TreeModel();
		
		List<?> dictList = dictionaryService.getDictListFromCache("JES_INDEX_SUBJECT");
		
		// Top-level indexes go under their subject. Child indexes are listed only when they have
		// run (LAST_EXCUTE_DATE set) and carry no exception text.
		String sql = "SELECT INDEX_CODE,INDEX_NAME,SUBJECT_TYPE,DATA_PRECISION_FORMAT0 FROM jes_index_info WHERE PARENT_CODE IS NULL OR PARENT_CODE = '' ORDER BY INDEX_CODE";
		String sql1 = "SELECT INDEX_CODE,INDEX_NAME,PARENT_CODE,DATA_PRECISION_FORMAT0 FROM jes_index_info WHERE PARENT_CODE IS NOT NULL AND LAST_EXCUTE_DATE IS NOT NULL AND (EXCEPTION_INFO IS NULL OR EXCEPTION_INFO='') ORDER BY INDEX_CODE";
		
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		List<Map<String, Object>> list1 = JdbcSupportDAO.getJdbcTemplate().queryForList(sql1);
		
		// Subjects become root nodes whose id is the dictionary value, the same string the index
		// rows carry in SUBJECT_TYPE.
		for (Map<String, String> map : (List<Map<String, String>>) dictList) {
			TreeNodeModel node = new TreeNodeModel();
			node.setExpanded(true);
			node.setText(map.get("value"));
			node.setId(map.get("value"));
			result.addNode(node, null);
		}

		for (Map<String, Object> map : list) {
			TreeNodeModel node = new TreeNodeModel();
			node.setExpanded(true);
			// String.valueOf turns a null column into the text "null", unlike the casts in the
			// single-subject tree.
			node.setText(String.valueOf(map.get("INDEX_NAME")));
			node.setId(String.valueOf(map.get("INDEX_CODE")));
			node.setOther(String.valueOf(map.get("DATA_PRECISION_FORMAT0")));
			result.addNode(node, String.valueOf(map.get("SUBJECT_TYPE")));
		}

		for (Map<String, Object> map : list1) {
			TreeNodeModel node = new TreeNodeModel();
			node.setExpanded(true);
			node.setText(String.valueOf(map.get("INDEX_NAME")));
			node.setId(String.valueOf(map.get("INDEX_CODE")));
			node.setOther(String.valueOf(map.get("DATA_PRECISION_FORMAT0")));
			result.addNode(node, String.valueOf(map.get("PARENT_CODE")));
		}
		return result;
	}
	
	/**
	 * 返回指标对应数据
	 * @param limit
	 * @param start
	 * @param filter
	 * @return
	 */
	public List<Map<String, String>> indexCalcResultList(int limit, int start, Map<String, String> filter) {
		String tn = "data_zb_data";
		String indexCode = filter.get("indexId");
		// An index with its own table name reads its results from that table instead of
		// data_zb_data.
		DnaIndexInfo info = dnaIndexInfoMapper.selectById(indexCode);
		if (StringUtil.isNotEmpty(info.getTableName()))
			tn = info.getTableName();
		// The caller's filter map is changed in place: it gains the table name, and the index id
		// under the key f.d.index_id:eq.
		filter.put("tableName", tn);
		filter.put("f.d.index_id:eq", indexCode);
		return dnaIndexInfoMapper.indexCalcResultList(new RowBounds(limit, start), filter);
	}
	
	/**
	 * 返回指标对应数据的总数 
	 * @param filter
	 * @return
	 */
	public int countIndexCalcResult(Map<String, String> filter) {
		String tn = "data_zb_data";
		String indexCode = filter.get("indexId");
		DnaIndexInfo info = dnaIndexInfoMapper.selectById(indexCode);
		if (StringUtil.isNotEmpty(info.getTableName()))
			tn = info.getTableName();
		// The filter is prepared exactly as in indexCalcResultList, so the count covers the same
		// rows as the paged list.
		filter.put("tableName", tn);
		filter.put("f.d.index_id:eq", indexCode);
		return dnaIndexInfoMapper.countIndexCalcResult(filter);
	}
	
	/**
	 * 获取指定频度的指定时间的前一时间
	 * @param freq
	 * @param dataDate
	 * @return
	 */
	public String getPreDataDate(String freq, String dataDate) {
		// The frequency string is mapped to a FrequenceType, and the date is stepped back one
		// period of that frequency.
		return Frequence.getInstance(dataDate,FrequenceType.getTypeByString(freq)).prev().getDataDate();
	}
	
	/**
	 * 同一日期，不同对象的对比
	 * @param indexId
	 * @param dataDate
	 * @param values
	 * @return
	 */
	public String compareObect(String indexId, String dataDate, String values) {
		DnaIndexInfo info = dnaIndexInfoMapper.selectById(indexId);
		// Each series is an object listed in values, and the x axis is every DATA_DATE stored for
		// the index.
		return getChartTemplate(info, dataDate, "OBJECT_ID", "DATA_DATE", "对象", values);
	}
	
	/**
	 * 不同日期，同一对象的对比
	 * @param indexId
	 * @param dataDate
	 * @return
	 */
	public String compareDataDate(String indexId, String dataDate) {
		// values becomes "D,P", where P is the period before D. This gives two series, this period
		// and the last, over every OBJECT_ID of the index.
		String values = dataDate + ",";
		DnaIndexInfo info = dnaIndexInfoMapper.selectById(indexId);
		return getChartTemplate(info, dataDate, "DATA_DATE", "OBJECT_ID", "本期上期", values + getPreDataDate(info.getFreq(), dataDate));
	}
	
	public String getChartTemplate(DnaIndexInfo info, String dataDate, String column, String rowColumn, String title, String values, List<Map<String, Object>> plotLine) {
		String result = "";
		String tn = getTableName(info);
		
		// rows are the distinct rowColumn values of the index; they name the pivot columns and
		// later form the x axis.
		List<String> rows = getRows(tn, rowColumn, info.getIndexCode());
		String codition = getCodition(rows, rowColumn);
		
		// 查询参数：指标编号在前，其后为各比较值
		String[] datas = values.split(",");
		// The arguments line up with the SQL: INDEX_ID = ? takes the index code, then each value
		// takes one IN placeholder. analysis splits values the same way, so the counts match; for
		// example, "A,B" gives IN (?,?) with args [code, A, B].
		Object[] args = new Object[datas.length + 1];
		args[0] = info.getIndexCode();
		System.arraycopy(datas, 0, args, 1, datas.length);
		
		// Grouping by column with max(case ...) folds each column value into one row that holds V0
		// for every rowColumn value. Pairs with no data come out as 0.
		String sql = "SELECT " + column + " " + codition + " FROM " + tn + " WHERE INDEX_ID = ? AND " + column +" IN (" + analysis(values) + ") GROUP BY " + column +" ORDER BY " + column;
		List<Map<String, Object>> data = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args);
		
		// A null-valued V0 label on the index becomes an empty y-axis title.
		String v0 = StringUtil.isNullValue(info.getV0()) ? "" : info.getV0();
		result = getTemplate(data, rows, column, title + "对比", title, v0, plotLine);
		return result;
	}
	
	public String getChartTemplate(DnaIndexInfo info, String dataDate, String column, String rowColumn, String title, String values) {
		// Delegates with no plot line, so the template receives a null plotLine.
		return getChartTemplate(info, dataDate, column, rowColumn, title, values, null);
	}
	
	/**
	 * 
	 * @param data
	 * @param rows
	 * @param column
	 * @param title
	 * @param v0
	 * @return
	 */
	private String getTemplate(List<Map<String, Object>> data, List<String> rows, String column, String title, String subtitle, String v0, List<Map<String, Object>> plotLine) {
		Map<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> series = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : data) {
			Map<String, Object> serie = new HashMap<String, Object>();
			List<Double> v = new ArrayList<Double>();
			// Cells are read in rows order, so the series data lines up with the x axis. A null
			// cell stays null, and non-numeric text throws NumberFormatException.
			for (String row : rows)
				v.add(d.get(row) == null ? null : Double.parseDouble(String.valueOf(d.get(row))));
			serie.put("name", d.get(column));
			serie.put("data", v);
			series.add(serie);
		}
		map.put("plotLine", plotLine);
		map.put("series", series);
		map.put("xAxis", rows);
		map.put("xAxisTitle", subtitle);
		map.put("yAxisTitle", v0);
		map.put("title", title);
		return TextTemplateUtil.mergingByClassPath("vm/dna/indexCompare.js", map);
	}
	
	
	/**
	 * 返回与逗号分隔值个数相同的占位符
	 */
	private String analysis(String str) {
		// Only the number of parts matters, because the values themselves are bound separately;
		// for example, "A,B,C" yields "?,?,?".
		String[] datas = str.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < datas.length; i++) {
			sb.append(",?");
		}
		if (sb.length() > 0)
			return sb.substring(1);
		return "";
	}
	
	private String getTableName(DnaIndexInfo info) {
		String tn = "data_zb_data";
		if (StringUtil.isNotEmpty(info.getTableName()))
			tn = info.getTableName();
		return tn;
	}
	
	/**
	 * 返回数据的值
	 * @param tableName
	 * @param column
	 * @param code
	 * @return
	 */
	private List<String> getRows(String tableName, String column, String code) {
	
		String sql = "SELECT DISTINCT " + column + " FROM " + tableName + " WHERE INDEX_ID = ? ORDER BY " + column;
		List<String> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class, code);
		
		return rows;
	}
	
	/**
	 * 列转行
	 * @param rows
	 * @return
	 */
	private String getCodition(List<String> rows, String column) {
		StringBuffer sb = new StringBuffer();
		for (String row : rows) {
			// Each value becomes one output column named after it. For example, rows [X, Y] on
			// DATA_DATE give ,max(case DATA_DATE when 'X' then V0 else 0 end) "X" followed by the
			// same for Y. The leading comma follows the selected column, and no rows gives an
			// empty string.
			sb.append(",max(case " + column + " when '" + row + "' then V0 else 0 end) \"" + row + "\"");
		}
		return sb.toString();
	}
	
		public String getIndexValueByBank(String indexId, String bankid,
				String dataDate) {
			String sql = "select V0 from data_zb_data where INDEX_ID=? AND OBJECT_ID=? AND DATA_DATE=?";
			try {
				// Spring's DataAccessException covers no row, several rows and database errors
				// alike, and each of them returns "0".
				return JdbcSupportDAO.getJdbcTemplate().queryForObject(sql,String.class,indexId,bankid,dataDate);
			} catch (DataAccessException e) {
				return "0";
			}
		}
}
