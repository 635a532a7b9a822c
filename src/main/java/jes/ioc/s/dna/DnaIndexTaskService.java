/*
 * Serves index task records through DnaIndexTaskMapper and writes filled-in index values back to
 * result tables. For filling, each input map is one row: getArgs collects its bind values, and
 * getSql strips the key columns and builds an UPDATE keyed on INDEX_ID, DATA_DATE and OBJECT_ID.
 * excuteInsert then runs each statement with its own arguments. The task create, update, switch
 * and delete calls wrap the mapper's row count in an EasyResult4FormSubmit with a message.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexTaskMapper;
import jes.ioc.entity.dna.DnaIndexTask;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 指标填报service
 * 
 */
@Service
public class DnaIndexTaskService {
	/**
	 * 表名
	 */
	private static final String TABLE_NAME = "data_zb_data";
	/**
	 * 日志对象
	 */
	private static final Logger logger = Logger.getLogger(DnaIndexTaskService.class);
	/**
	 * 指标信息service
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Autowired
	private DnaIndexTaskMapper dnaIndexTaskMapper;

	/**
	 * 主题信息
	 * 
	 * @return
	 */
	public List<Map<String, String>> getSubject() {
		return dnaIndexTaskMapper.getSubject();
	}

	/**
	 * 主题信息带频度
	 * 
	 * @return
	 */
	public List<Map<String, String>> getSubjectAndFreq() {
		return dnaIndexTaskMapper.getSubjectAndFreq();
	}
	
	/**
	 * 查所有
	 * 
	 * @return
	 */
	public List<DnaIndexTask> selectAll(){
		return dnaIndexTaskMapper.selectAll();
	}

	/**
	 * <pre>
	 * 指标填报
	 * </pre>
	 * 
	 * @return 成功与否提示
	 */
	public String addIndexFill(List<Map<String, String>> datas) {

		int[] result = null;
		String info = null;
		try {
			// getArgs must run before getSql, because getSql removes DATA_DATE, OBJECT_ID and
			// TABLE_NAME from these same maps.
			List<Object[]> args = getArgs(datas);
			result = excuteInsert(getSql(datas), args);
		} catch (Exception e) {
			// Any failure, including an identifier rejected by checkIdentifier, is logged and
			// reported as one message.
			logger.error("addIndexFill(List<Map<String,String>>, String)指标处理失败", e);
			return "指标处理失败失败";
		}
		// The count is the number of statements run, one for each input map, not the number of
		// rows changed.
		info = result.length + "条指标";

		return info;

	}

	private String[] getSql(List<Map<String, String>> list) {
		String[] sql = new String[list.size()];
		String tableName = TABLE_NAME;
		int pos = 0;

		for (Map<String, String> map : list) {
			// tableName is not reset for each map. A row without TABLE_NAME uses the last table
			// named by an earlier row, or data_zb_data if no row named one.
			if (StringUtil.isNotEmpty(map.get("TABLE_NAME")))
				tableName = (String) map.get("TABLE_NAME");
			String t = getWhereCondition(map);
			String s = "UPDATE " + checkIdentifier(tableName).toLowerCase() + " SET ";
			// 清除不要的字段
			clearData(map);
			StringBuffer sb = new StringBuffer();
			// Every remaining key, INDEX_ID included, becomes a SET column. For example,
			// {INDEX_ID=A, V0=5, DATA_DATE=D, OBJECT_ID=O} gives SET INDEX_ID=?,V0=? with args [A,
			// 5, A, D, O].
			for (Map.Entry<String, String> entry : map.entrySet()) {
				sb.append("," + checkIdentifier(entry.getKey()));
				sb.append("=?");
			}
			// A map holding only the three key fields leaves nothing to SET, so substring(1)
			// throws and the caller reports a failure.
			s = s + sb.substring(1) + t;
			sql[pos++] = s;
		}
		return sql;
	}

	/**
	 * 返回各更新语句的参数值（更新字段值在前，其后为主键值）
	 * 
	 * @param list
	 * @return
	 */
	private List<Object[]> getArgs(List<Map<String, String>> list) {
		List<Object[]> args = new ArrayList<Object[]>(list.size());
		for (Map<String, String> map : list) {
			List<Object> values = new ArrayList<Object>();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				// Skipping the three keys that clearData removes makes this walk match the SET
				// order in getSql, which relies on the map keeping the order of its other keys.
				// The key values are then appended in WHERE order.
				if (!"DATA_DATE".equals(key) && !"OBJECT_ID".equals(key) && !"TABLE_NAME".equals(key))
					values.add(entry.getValue());
			}
			values.add(map.get("INDEX_ID"));
			values.add(map.get("DATA_DATE"));
			values.add(map.get("OBJECT_ID"));
			args.add(values.toArray());
		}
		return args;
	}

	/**
	 * 校验表名或字段名
	 * 
	 * @param name
	 * @return
	 */
	private String checkIdentifier(String name) {
		// Names must start with a letter or underscore and contain only letters, digits, _, . and
		// $. For example, data_zb_data passes, while a name with a space or a quote throws.
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_.$]*"))
			throw new IllegalArgumentException("Invalid identifier: " + name);
		return name;
	}

	/**
	 * 返回主键条件
	 * 
	 * @param data
	 * @return
	 */
	private String getWhereCondition(Map<String, String> data) {
		// The condition is fixed, and its three placeholders take the last three values from
		// getArgs.
		return " WHERE INDEX_ID = ? AND DATA_DATE = ? AND OBJECT_ID = ?";
	}

	/**
	 * 清除不要的数据
	 * 
	 * @param data
	 */
	private void clearData(Map<String, String> data) {
		data.remove("DATA_DATE");
		data.remove("OBJECT_ID");
		data.remove("TABLE_NAME");
	}

	/**
	 * 批量执行更新语句
	 * 
	 * @param sql
	 */
	private int[] excuteInsert(String[] sql) {
		return JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql);
	}

	/**
	 * 执行带参数的更新语句
	 * 
	 * @param sql
	 * @param args
	 */
	private int[] excuteInsert(String[] sql, List<Object[]> args) {
		int[] result = new int[sql.length];
		for (int i = 0; i < sql.length; i++) {
			// Statements run one at a time, each with the argument array at the same index.
			result[i] = JdbcSupportDAO.getJdbcTemplate().update(sql[i], args.get(i));
		}
		return result;
	}

	/**
	 * 
	 * @param map
	 * @return
	 */
	public List<Map<String, String>> getListIndexTable(@RequestParam HashMap<String, String> map) {
		List<Map<String, String>> list = dnaIndexInfoService.getListIndexInfoOfTable(map);
		// A null first entry is replaced by a map holding only the default table name, added at
		// the end of the list. A non-null first entry without a table name gets the default. An
		// empty list is returned as it is.
		if (list.size() > 0) {
			Map<String, String> dict = list.get(0);
			if (null == dict) {
				list.remove(0);
				dict = new HashMap<String, String>();
				dict.put("TABLE_NAME", TABLE_NAME);
				list.add(dict);
			} else {
				if (StringUtil.isEmpty(dict.get("TABLE_NAME")))
					dict.put("TABLE_NAME", TABLE_NAME);
			}
		}
		return list;
	}

	/**
	 * <pre>
	 * 指标填报
	 * </pre>
	 * 
	 * @return 成功与否提示
	 */
	public String auditIndex(List<Map<String, String>> datas) {

		int[] result = null;
		String info = null;
		try {
			List<Object[]> args = getArgs(datas);
			// This follows the same path as addIndexFill; only the messages differ.
			result = excuteInsert(getSql(datas), args);
		} catch (Exception e) {
			logger.error("addIndexFill(List<Map<String,String>>, String)指标填报失败", e);
			return "指标填报失败";
		}
		info = "成功填报" + result.length + "条指标";

		return info;

	}

	/**
	 * 指标任务下发
	 * 
	 * @param dit
	 *            实体
	 * @return 提示信息
	 */
	public EasyResult4FormSubmit addIndexTask(DnaIndexTask dit) {
		EasyResult4FormSubmit add;

		// The existence check uses the primary key, shown in the message as subject, frequency and
		// data date. A duplicate returns a failure without inserting.
		Object selectByPrimaryKey = dnaIndexTaskMapper.selectByPrimaryKey(dit);
		if (null != selectByPrimaryKey) {
			add = new EasyResult4FormSubmit(false, String.format("主键为[%s]，[%s]，[%s]的任务已存在！！！", dit.getSubjectId(), dit.getFreqId(), dit.getDataDate()));
			return add;
		}
		
		int insert = dnaIndexTaskMapper.insert(dit);
		if (insert > 0) {
			add = new EasyResult4FormSubmit(true, "任务下发成功");
		} else {
			add = new EasyResult4FormSubmit(false, "任务下发失败");
		}
		return add;
	}
	
	/**
	 * 查询
	 * @param page
	 * @param pageLength
	 * @param filter 条件
	 * @return
	 */
	public List<DnaIndexTask> getIndexTaskList(int page, int pageLength, Map<String, String> filter)  {
		return dnaIndexTaskMapper.getIndexTaskList(new RowBounds(page, pageLength), filter);
	}
	
	/**
	 * 查询总数
	 * @param filter 条件
	 * @return
	 */
	public int countIndexTask(Map<String, String> filter)  {
		return dnaIndexTaskMapper.countIndexTask(filter);
	}
	
	/**
	 * 修改开关状态
	 * @param dit 实体
	 * @return 提示信息
	 */
	public EasyResult4FormSubmit udpateIndexTaskWidthFlag(DnaIndexTask dit)  {
		EasyResult4FormSubmit fromSubmit ;
		int updataFlag = dnaIndexTaskMapper.updateIndexTaskWidthFlag(dit);
		String str = "关闭";
		// The word follows the requested flag: "开启" when StringUtil.isY accepts it, otherwise
		// "关闭".
		if (StringUtil.isY(dit.getFillFlag())) {
			str = "开启";
		}
		if (updataFlag > 0) {
			fromSubmit = new EasyResult4FormSubmit(true, str+"成功");
		}else {
			fromSubmit = new EasyResult4FormSubmit(false, str+"失败");
		}
		
		
		
		return fromSubmit;
	}
	/**
	 * 修改状态实体
	 * @param dit 实体
	 * @return 提示信息
	 */
	public EasyResult4FormSubmit udpateIndexTask(DnaIndexTask dit)  {
		EasyResult4FormSubmit fromSubmit ;
		int updataFlag = dnaIndexTaskMapper.updateByPrimaryKey(dit);
		if (updataFlag > 0) {
			fromSubmit = new EasyResult4FormSubmit(true, "修改成功");
		}else {
			fromSubmit = new EasyResult4FormSubmit(false, "修改失败");
		}
		return fromSubmit;
	}
	/**
	 * 删除一条数据
	 * @param dit 实体
	 * @return 提示信息
	 */
	public EasyResult4FormSubmit delIndexTaskList(DnaIndexTask dit)  {
		EasyResult4FormSubmit fromSubmit ;
		int deleFlag = dnaIndexTaskMapper.deleteByPrimaryKey(dit);
		if (deleFlag > 0) {
			fromSubmit = new EasyResult4FormSubmit(true, "删除成功");
		}else {
			fromSubmit = new EasyResult4FormSubmit(false, "删除失败");
		}
		return fromSubmit;
	}
	
	
	
	
	

}
