/*
 * Manages index warning plans: it stores and lists plans, parses each plan's JSON content into
 * warning attributes, and evaluates those attributes against objects listed by an OBJECT_ID meta
 * SQL. In calcIndexWaring a plan is loaded and each attribute is sent to a
 * DnaIndexWarningCalcService bean. The bean is found by mapping the attribute's calc type through
 * initInfo to a bean name. Hits are stored as warning instances and sent to members of the plan's
 * receiving role. getWarningViewDataList runs the same dispatch without storing anything and
 * returns one flagged view row per object. Both install a fresh MvelContext through
 * MvelContextManager before any calc bean runs.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jes.dna.model.DnaIndexWarningContent;
import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.dao.dna.DnaIndexMetaMapper;
import jes.ioc.dao.dna.DnaIndexWarningInstanceMapper;
import jes.ioc.dao.dna.DnaIndexWarningPlanMapper;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexMetaKey;
import jes.ioc.entity.dna.DnaIndexWarningContentAttribute;
import jes.ioc.entity.dna.DnaIndexWarningInstance;
import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.ioc.entity.dna.DnaIndexWarningPlanInstanceView;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesMessageService;
import jes.subsystem.s.PluginService;
import jes.tools.EasyMap;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.mvel2.MvelContext;
import org.mvel2.MvelContextManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 数据管理.指标预警方案
 */
@Service
public class DnaIndexWarningPlanService {

	private static final Logger logger = Logger.getLogger(DnaIndexWarningPlanService.class);

	@Autowired
	private DnaIndexWarningPlanMapper dnaIndexWarningPlanMapper;
	/**
	 * Used only to fetch every DnaIndexWarningCalcService bean keyed by bean name, so dispatch
	 * depends on bean names matching the values placed by initInfo.
	 */
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private DnaIndexInfoMapper dnaIndexInfoMapper;
	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;
	@Autowired
	private DnaIndexWarningInstanceMapper dnaIndexWarningInstanceMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	@Autowired
	private AuthorityService authorityService;
	@Autowired
	private JesMessageService jesMessageService;
	@Autowired
	private PluginService pluginService;
	/**
	 * Supplies the previous data date and the chart JSON for compareDataDate and compareObject.
	 */
	@Autowired
	private DnaIndexQueryService dnaIndexQueryService;

	/**
	 * 获取预警方案树结构
	 * 
	 * @return
	 */
	public TreeModel getTreeModel() {
		// The three fixed roots use ids SELF, DEPT and PUB, and each plan is added with its
		// usersType as the parent id, so a plan is filed under the root whose id equals that
		// value.
		TreeModel model = new TreeModel();
		TreeNodeModel treeNode;

		treeNode = new TreeNodeModel();
		treeNode.setId("SELF");
		treeNode.setText("个人");
		model.addNode(treeNode, null);

		treeNode = new TreeNodeModel();
		treeNode.setId("DEPT");
		treeNode.setText("部门");
		model.addNode(treeNode, null);

		treeNode = new TreeNodeModel();
		treeNode.setId("PUB");
		treeNode.setText("全行");
		model.addNode(treeNode, null);
		TreeNodeModel node;
		for (DnaIndexWarningPlan tempPlan : dnaIndexWarningPlanMapper.selectAll()) {
			node = new TreeNodeModel();
			node.setId(tempPlan.getPlanId());
			node.setText(tempPlan.getPlanName());
			// Only SINGLEINDEX gets the single-index icon; any other calc type, MULTIINDEX
			// included, gets the index-set icon.
			if (tempPlan.getCalcType().equals("SINGLEINDEX"))
				node.setIconCls("zb_button");
			else
				node.setIconCls("zhibiaoji-button");
			// The plan's object type rides in the node's other field, so the client can read it
			// without another request.
			node.setOther(tempPlan.getObjectInfo());
			model.addNode(node, tempPlan.getUsersType());
		}
		return model;
	}

	/**
	 * 获取预警方案列表
	 * 
	 * @param start
	 *            起始页数
	 * @param limit
	 *            每页条数
	 * @param otherParam
	 *            其他参数
	 * @return List<DnaIndexWarningPlan />
	 */
	public List<DnaIndexWarningPlan> getWarningPlanList(int start, int limit, Map<String, String> otherParam) {
		// start goes to RowBounds as the number of rows to skip, not as a page number; for the
		// third page of 20 rows the caller passes 40.
		return dnaIndexWarningPlanMapper.getWarningPlanList(new RowBounds(start, limit), otherParam);
	}

	/**
	 * 获取预警方案列表
	 * 
	 * @param otherParam
	 *            其他参数
	 * @return count
	 */
	public int countWarningPlanList(Map<String, String> otherParam) {
		// Takes the same filter map as getWarningPlanList, so the total matches the paged list.
		return dnaIndexWarningPlanMapper.countWarningPlanList(otherParam);
	}

	/**
	 * 编辑保存预警
	 * 
	 * @param dnaIndexWarnigPlan
	 */
	public EasyResult4FormSubmit updateWarningPlan(DnaIndexWarningPlan dnaIndexWarnigPlan) {
		// updateByPrimaryKey returns the affected row count; zero means no plan has this id, and
		// the failure message names the id.
		if (dnaIndexWarningPlanMapper.updateByPrimaryKey(dnaIndexWarnigPlan) > 0) {
			return new EasyResult4FormSubmit(true, "修改成功");
		} else {
			return new EasyResult4FormSubmit(false, String.format("方案号为[[%s]]修改失败", dnaIndexWarnigPlan.getPlanId()));
		}
	}

	/**
	 * 删除预警
	 * 
	 * @param planId
	 *            方案id
	 * @return
	 */
	public EasyResult4FormSubmit deleteWarningPlan(String planId) {
		// A zero delete count means no plan had the id; the message names the id.
		if (dnaIndexWarningPlanMapper.deleteByPrimaryKey(planId) > 0) {
			return new EasyResult4FormSubmit(true, "删除成功");
		} else {
			return new EasyResult4FormSubmit(false, String.format("方案号为[[%s]]删除失败", planId));
		}
	}

	/**
	 * 添加新的预警方案基本属性 或者保存warningPlan的预警内容
	 * 
	 * @param dnaIndexWarnigPlan
	 * @return 保存结果
	 */
	public EasyResult4FormSubmit addContentWarningPlan(DnaIndexWarningPlan dnaIndexWarnigPlan) {
		// The owner is always replaced by the logged-in user, whatever the caller sent.
		dnaIndexWarnigPlan.setOwner(LoginManager.getUserId());
		// The insert happens only when the id is new. The update below runs in both cases, so even
		// a fresh plan is reported as saved only if updateDnaIndexWarnig touches a row.
		if (null == dnaIndexWarningPlanMapper.selectByPrimaryKey(dnaIndexWarnigPlan.getPlanId())) {
			dnaIndexWarningPlanMapper.insert(dnaIndexWarnigPlan);
		}
		if (dnaIndexWarningPlanMapper.updateDnaIndexWarnig(dnaIndexWarnigPlan) > 0) {
			return new EasyResult4FormSubmit(true, "保存成功");
		}
		return new EasyResult4FormSubmit(false, "保存失败");
	}

	/**
	 * 获取计算类型名称
	 * 
	 * @param calcType
	 * @return
	 */
	public String getCalcType(String calcType) {
		/**
		 * 多指标预警类型
		 */
		if ("multiIndexModel".equalsIgnoreCase(calcType)) {
			// The match ignores case, so "multiindexmodel" also maps here; null or any other value
			// yields SINGLEINDEX.
			return "MULTIINDEX";
		} else {
			return "SINGLEINDEX";
		}
	}

	/**
	 * 根据方案号得到预警方案
	 * 
	 * @param planId
	 * @return
	 */
	public DnaIndexWarningPlan getIndexWarningPlanById(String planId) {
		return dnaIndexWarningPlanMapper.selectByPrimaryKey(planId);
	}

	/**
	 * 获取预警对象的取值范围:[dna-meta.OBJECT_ID]
	 * 
	 * @param indexId
	 *            指标编码
	 * @param objectInfo
	 *            对象信息
	 * @return
	 */
	public List<Map<String, Object>> getObjectRange(String indexId, String objectInfo) {
		List<Map<String, Object>> objectRange = new ArrayList<Map<String, Object>>();
		// When an index code is given, the caller's objectInfo is discarded and the index's own
		// object type is used instead.
		if (StringUtil.isNotEmpty(indexId)) {
			DnaIndexInfo dnaIndexInfo;
			dnaIndexInfo = dnaIndexInfoMapper.selectById(indexId);
			objectInfo = dnaIndexInfo.getObjectInfo();
		}

		DnaIndexMetaKey dnaIndexMetaKey = new DnaIndexMetaKey();
		dnaIndexMetaKey.setMetaType("OBJECT_ID");
		dnaIndexMetaKey.setObjectName(objectInfo);
		DnaIndexMeta meta = dnaIndexMetaMapper.selectByPrimaryKey(dnaIndexMetaKey);
		if (null == meta) { // 避免空指针问题
			return objectRange;
		}
		try {
			// The meta row's SQL runs as stored, with no range filter. A database error is logged
			// and the empty list is returned.
			objectRange = JdbcSupportDAO.getJdbcTemplate().queryForList(meta.getObjectSql());
		} catch (DataAccessException e) {
			logger.error("getObjectRange(String)", e);
		}
		return objectRange;
	}

	/**
	 * 获取对象类型
	 */
	public List<DnaIndexMeta> getObjectInfoList() {
		// Each meta row of type OBJECT_ID describes one object type that a plan or index can
		// target.
		return dnaIndexMetaMapper.getMetaInfo("OBJECT_ID");
	}

	/**
	 * 返回字符串转换为JavaBean的 DnaIndexWarningContent对象
	 * 
	 * @param jsonContent
	 *            Json格式字符串
	 * @return DnaIndexWarningContent实例
	 */
	@SuppressWarnings("unchecked")
	public DnaIndexWarningContent getWarningContent(String jsonContent) {
		DnaIndexWarningContent dnaIndexWarningContent = new DnaIndexWarningContent();
		// Expects a JSON object with a "datas" array of attribute objects and an optional
		// "multiIndexObjectRange" string.
		Map<String, Object> tempMap = (Map<String, Object>) StringUtil.objectFormJson(jsonContent, Map.class);
		List<DnaIndexWarningContentAttribute> mulIndexDatas = new ArrayList<DnaIndexWarningContentAttribute>();
		String multiIndexObjectRange = (String) tempMap.get("multiIndexObjectRange");
		for (LinkedHashMap<String, Object> map : (List<LinkedHashMap<String, Object>>) tempMap.get("datas")) {
			DnaIndexWarningContentAttribute atr = new DnaIndexWarningContentAttribute();
			atr.setIndexCalcType((String) map.get("indexCalcType"));
			atr.setIndexId((String) map.get("indexId"));
			// Limits may arrive as numbers or strings; both become their String.valueOf text, and
			// a missing limit becomes an empty string.
			atr.setLowerLimit(null == map.get("lowerLimit") ? "" : String.valueOf(map.get("lowerLimit")));
			atr.setUpperLimit(null == map.get("upperLimit") ? "" : String.valueOf(map.get("upperLimit")));
			// A missing or empty object range is stored as an empty string, never null.
			atr.setObjectRange(StringUtil.isEmpty((String) map.get("objectRange")) ? "" : (String) map.get("objectRange"));
			mulIndexDatas.add(atr);
		}
		// The multi-index range is normalised the same way, so downstream code compares against ""
		// rather than null.
		dnaIndexWarningContent.setMultiIndexObjectRange(StringUtil.isEmpty(multiIndexObjectRange) ? "" : multiIndexObjectRange);
		dnaIndexWarningContent.setDatas(mulIndexDatas);
		return dnaIndexWarningContent;
	}

	/**
	 * 通过Array id的字符串获的id列表
	 * 
	 * @param objectRange
	 * @return
	 */
	public String[] getObjectRange(String objectRange) {
		String[] tempArray = new String[] {};
		// Null or empty input yields a zero-length array.
		if (StringUtil.isEmpty(objectRange))
			return tempArray;
		// Pieces are not trimmed, so "A, B" gives "A" and " B".
		tempArray = objectRange.split(",");
		return tempArray;
	}

	/**
	 * 批量导入预警数据
	 * 
	 * @param instances
	 *            预警数据
	 * @return 操作结果
	 */
	public boolean excuteInsertWarnigInstance(final List<DnaIndexWarningInstance> instances) {
		boolean result = true;
		try {
			// The handler hands the whole list to the batch DAO through getDatas and inserts each
			// instance passed to doIt. Any exception from the batch is caught and logged, and the
			// caller gets false rather than an exception.
			mybatisBatchDAO.execute(DnaIndexWarningInstanceMapper.class, new BatchHandler<DnaIndexWarningInstanceMapper, DnaIndexWarningInstance>() {

				@Override
				public void doIt(DnaIndexWarningInstanceMapper mapper, DnaIndexWarningInstance instance) {
					mapper.insert(instance);
				}

				public List<DnaIndexWarningInstance> getDatas() {
					return instances;
				}
			});
		} catch (Exception e) {
			result = false;
			logger.error("执行操作失败", e);
		}
		return result;
	}

	/**
	 * 多指标预警初始化对象列表
	 * 
	 * @param planId
	 *            方案ID
	 * @param indexId
	 *            指标ID
	 * @param dataDate
	 *            数据日期
	 * @param warningFlag
	 *            预警标志
	 * @param objectInfoMap
	 *            （objectId，warningInfo）的对象关系型 键名包括“VALUE”的键值对是对象的值
	 * @return 预警对象数据列表
	 */
	public List<DnaIndexWarningInstance> initMultiInstance(String planId, String indexId, String dataDate, String warningFlag, Map<String, String> objectInfoMap) {
		List<DnaIndexWarningInstance> instances = new ArrayList<DnaIndexWarningInstance>();
		DnaIndexWarningInstance instance = null;
		// Keys containing VALUE carry object values, not warnings, so they are skipped; the match
		// uses contains, so any key with that text anywhere is left out. For {A:"over",
		// AVALUE:"12"} only A yields an instance.
		for (Map.Entry<String, String> entry : objectInfoMap.entrySet()) {
			if (entry.getKey().contains("VALUE"))
				continue;
			instance = new DnaIndexWarningInstance();
			// Each instance gets a fresh random UUID. Unlike initInstance, the deal status is not
			// set here, and the flag comes from the caller.
			instance.setWanringId(UUID.randomUUID().toString());
			instance.setDataDate(dataDate);
			instance.setIndexId(indexId);
			instance.setPlanId(planId);
			instance.setObjectId(entry.getKey());
			instance.setWarningInfo(entry.getValue());
			instance.setWarningFlag(warningFlag);
			instances.add(instance);
		}
		return instances;
	}

	/**
	 * 初始化预警对象数据（指标ID为空）
	 * 
	 * @param planId
	 *            方案号ID
	 * @param objectId
	 *            对象ID
	 * @param dataDate
	 *            数据日期
	 * @param warningInfo
	 *            预警信息
	 * @return DnaIndexWarningInstance实例
	 */
	public DnaIndexWarningInstance initInstance(String planId, String objectId, String dataDate, String warningInfo) {
		// Used by the multi-index path, where one warning spans several indexes, so the index id
		// is stored as an empty string.
		return initInstance(planId, "", objectId, dataDate, warningInfo);
	}

	/**
	 * 初始化预警对象数据
	 * 
	 * @param planId
	 *            方案号ID
	 * @param indexId
	 *            指标ID
	 * @param objectId
	 *            对象ID
	 * @param dataDate
	 *            数据日期
	 * @param warningInfo
	 *            预警信息
	 * @return DnaIndexWarningInstance实例
	 */
	public DnaIndexWarningInstance initInstance(String planId, String indexId, String objectId, String dataDate, String warningInfo) {
		DnaIndexWarningInstance instance = new DnaIndexWarningInstance();
		instance.setWanringId(UUID.randomUUID().toString());
		instance.setDataDate(dataDate);
		instance.setIndexId(indexId);
		instance.setPlanId(planId);
		instance.setObjectId(objectId);
		instance.setWarningInfo(warningInfo);
		// Every instance built here is a raised warning (flag Y) that is not yet handled (status
		// N).
		instance.setWarningFlag("Y");
		instance.setDealStatus("N");
		return instance;
	}

	/**
	 * 指标预警计算
	 * 
	 * @param planId
	 *            方案号ID
	 * @param dataDate
	 *            数据日期
	 */
	public void calcIndexWaring(String planId, String dataDate) {
		// This map is filled by initInfo and turns an attribute's indexCalcType into the name of
		// the calc bean to call.
		Map<String, String> bean = new HashMap<String, String>();
		// dataDate is the run's date; objectId and freq start empty and dataAttri is V0. This
		// context becomes visible to calc beans only after MvelContextManager.setContext below.
		MvelContext context = new MvelContext();
		context.putValue("dataDate", dataDate);
		context.putValue("objectId", "");
		context.putValue("freq", "");
		context.putValue("dataAttri", "V0");
		Map<String, DnaIndexWarningCalcService> calcIndexWarningBean = applicationContext.getBeansOfType(DnaIndexWarningCalcService.class);
		DnaIndexWarningPlan plan;
		List<String> objectId;
		// One cache is shared by every calc call in this run, so bean results for the same plan
		// and date can be reused across objects and attributes.
		HashMap<String, String> cache = new HashMap<String, String>();
		EasyResult4FormSubmit ret;
		DnaIndexWarningInstance instance;
		plan = dnaIndexWarningPlanMapper.selectByPrimaryKey(planId);
		// An unknown plan id ends the run silently, with nothing stored or sent.
		if (null == plan) {
			return;
		}
		DnaIndexWarningContent content = getWarningContent(plan.getContent());
		initInfo(bean);
		MvelContextManager.setContext(context);
		if ("MULTIINDEX".equals(plan.getCalcType())) {
			// Multi-index plans test the objects of the plan's own object type, limited by the
			// plan-level range rather than any per-attribute range.
			objectId = getWarningObjectByObjectInfo(plan.getObjectInfo(), content.getMultiIndexObjectRange());
			for (String eachobjectId : objectId) {
				int surecount = 0;
				StringBuffer warningInfo = new StringBuffer();
				for (DnaIndexWarningContentAttribute contentAttri : content.getDatas()) {
					ret = calcIndexWarningBean.get(bean.get(contentAttri.getIndexCalcType())).calc(eachobjectId, dataDate, contentAttri, cache);
					if (!ret.isSuccess()) {
						// The first unsuccessful attribute stops the object's loop. With three
						// attributes, if the second fails then surecount is 1, not 3, and nothing
						// is stored.
						break;
					}
					// Messages are joined with a trailing ";" each, e.g. "m1;m2;m3;".
					warningInfo.append(ret.getMsg() + ";");
					surecount++;
				}
				// With no attributes, surecount 0 equals size 0, so every object gets an instance
				// with empty info.
				if (surecount == content.getDatas().size()) {// 所有指标都超预警
					instance = initInstance(planId, eachobjectId, dataDate, warningInfo.toString());
					// Each hit is inserted on its own, not through excuteInsertWarnigInstance, and
					// the message is sent right after that object's insert.
					dnaIndexWarningInstanceMapper.insert(instance);
					sendMessage(plan, eachobjectId, dataDate, warningInfo.toString());
				}
			}
		} else {
			for (DnaIndexWarningContentAttribute contentAttri : content.getDatas()) {
				String indexId = contentAttri.getIndexId();
				// CALC attributes draw objects from the plan's object type; other types use the
				// object type of the attribute's own index. In both cases the attribute's own
				// range applies.
				objectId = "CALC".equals(contentAttri.getIndexCalcType()) ? getWarningObjectByObjectInfo(plan.getObjectInfo(), contentAttri.getObjectRange()) : getWarningObjectByIndexId(indexId, contentAttri.getObjectRange());
				for (String eachobjectId : objectId) {
					ret = calcIndexWarningBean.get(bean.get(contentAttri.getIndexCalcType())).calc(eachobjectId, dataDate, contentAttri, cache);
					// In single-index mode every successful object/attribute pair is stored and
					// sent on its own, with the index id recorded.
					if (ret.isSuccess()) {
						instance = initInstance(planId, indexId, eachobjectId, dataDate, ret.getMsg());
						dnaIndexWarningInstanceMapper.insert(instance);
						sendMessage(plan, eachobjectId, dataDate, ret.getMsg());
					}
				}
			}
		}
	}

	/**
	 * 发送预警消息
	 * 
	 * @param plan
	 *            预警方案
	 * @param objectId
	 *            对象id
	 * @param dataDate
	 *            数据日期
	 * @param msg
	 *            信息
	 */
	private void sendMessage(final DnaIndexWarningPlan plan, final String objectId, final String dataDate, final String msg) {
		// The member list is fetched once and used twice: plugins get it joined with commas before
		// any message is sent, then each member gets the text under category "DNA".
		List<String> members = authorityService.getMembersByRoleId(plan.getReceiveWarnMsgRole());
		pluginService.forEach(DnaMessageService.class, new PluginCaller<DnaMessageService>() {

			@Override
			public void call(DnaMessageService m) {
				m.beforeSendWarnMessage(plan, msg, plan.getPlanName(), StringUtil.collectionToDelimitedString(members, ","));
			}
		});
		for (String user : members) {
			jesMessageService.sendMessage(user, msg, "DNA");
		}
	}

	/**
	 * 通过dna_index_meta表的objectid获取对象列表
	 * 
	 * @param indexId
	 * @param objectInfo
	 *            对象类型
	 * @param objectRange
	 *            对象取值范围 ALL 或者ID列表
	 * @return List<Map<String,Object>>
	 */
	public List<Map<String, Object>> getObjectListByObjectInfo(String indexId, String objectInfo, String tablename, String dataDate, String objectRange, String multiIndexObjectId) {
		// Used for multi-index and CALC attributes, where the caller already knows the object type
		// and data table.
		return getExcuteResultFromMetaObjectSql(indexId, objectInfo, tablename, dataDate, objectRange, multiIndexObjectId);
	}

	/**
	 * 通过dna_index_meta表的objectid获取对象列表
	 * 
	 * @param indexId
	 * @param dataDate
	 * @param objectRange
	 *            对象取值范围 ALL 或者ID列表
	 * @return List<Map<String,Object>>
	 */
	public List<Map<String, Object>> getObjectListByIndexId(String indexId, String dataDate, String objectRange, String multiIndexObjectId) {
		// The data table falls back to data_zb_data when the index names none.
		DnaIndexInfo dnaIndexInfo = dnaIndexInfoMapper.selectById(indexId);
		String tablename = "data_zb_data";
		if (StringUtil.isNotEmpty(dnaIndexInfo.getTableName())) {
			tablename = dnaIndexInfo.getTableName();
		}
		return getExcuteResultFromMetaObjectSql(indexId, dnaIndexInfo.getObjectInfo(), tablename, dataDate, objectRange, multiIndexObjectId);
	}

	/**
	 * 通过dna_index_meta表的objectid获取对象内容
	 * 
	 * @param indexId
	 *            指标编码
	 * @param objectInfo
	 *            对象类型
	 * @param tableName
	 *            数据表名
	 * @param dataDate
	 *            数据日期
	 * @param objectRange
	 *            对象取值范围 ALL 或者ID列表
	 * @return
	 */
	private List<Map<String, Object>> getExcuteResultFromMetaObjectSql(String indexId, String objectInfo, String tablename, String dataDate, String objectRange, String multiIndexObjectRange) {
		Map<String, Object> otherParam = new HashMap<String, Object>();
		// This value goes only into the filter map handed to JdbcUtil.makeSqlCondition. The last
		// parameter, not objectRange, shapes the ID clause added below; callers pass a single
		// object id here and the attribute or plan range last.
		otherParam.put("f.dd.OBJECT_ID:eq", objectRange);
		DnaIndexMetaKey dnaIndexMetaKey = new DnaIndexMetaKey();
		dnaIndexMetaKey.setMetaType("OBJECT_ID");
		dnaIndexMetaKey.setObjectName(objectInfo);
		DnaIndexMeta meta = dnaIndexMetaMapper.selectByPrimaryKey(dnaIndexMetaKey);
		List<Map<String, Object>> objectRangeList = new ArrayList<Map<String, Object>>();
		if (null != meta && !StringUtil.isEmpty(meta.getObjectSql())) {
			// The data table is right-joined onto the meta SQL's ID/NAME rows. The data date and
			// the index code are bound, in that order, to the two placeholders.
			String sql = String.format("SELECT dd.*,t.NAME FROM %s dd RIGHT JOIN (%s) t on dd.OBJECT_ID = t.ID where dd.DATA_DATE = ? AND dd.INDEX_ID= ?", tablename, meta.getObjectSql());
			try {
				if (!"ALL".equalsIgnoreCase(multiIndexObjectRange)) {
					// A range starting with "[" is a list of conditions split on the literal,
					// case-sensitive "AND". "[A]=1 AND [B]=2" becomes "t.[A]=1 AND t.[B]=2".
					if (multiIndexObjectRange.startsWith("[")) {
						String[] params = multiIndexObjectRange.split("AND");
						String temp = "";
						for (String singleCondi : params) {
							temp += (temp.isEmpty() ? "" : " AND ") + "t." + singleCondi.trim();
						}
						sql += String.format(" AND %s", temp);
					} else {
						// Otherwise the range is a comma list: "01,02" becomes "dd.OBJECT_ID IN
						// ('01','02')".
						sql += " AND dd.OBJECT_ID IN (" + analyzeCondition(multiIndexObjectRange) + ")";
					}
				}
				// The filter map is applied after the range clause has been appended.
				sql = JdbcUtil.makeSqlCondition(otherParam, sql);
				objectRangeList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, dataDate, indexId);
			} catch (DataAccessException e) {
				// The SQL is logged with the error, and the empty list is returned instead of an
				// exception.
				logger.error(String.format("执行SQL:%s失败", sql), e);
			}
		}
		return objectRangeList;
	}

	/**
	 * 解析对象值所指向的对象字符串
	 * 
	 * @param ids
	 * @return
	 */
	private String analyzeCondition(String ids) {
		StringBuffer buffer = new StringBuffer();
		// "A,O'B" becomes "'A','O''B'" once the leading comma is dropped.
		for (String temp : ids.split(",")) {
			// 单引号加倍转义，避免拼接SQL时被截断
			buffer.append(",'" + temp.replace("'", "''") + "'");
		}
		// ",".split gives no elements, so the result is ""; an empty input instead splits to one
		// empty piece and yields "''".
		return StringUtil.isEmpty(buffer) ? "" : buffer.substring(1);
	}

	/**
	 * 初始化信息
	 */
	private void initInfo(Map<String, String> bean) {
		// Callers look up this map with each attribute's indexCalcType. The value found must equal
		// a name returned by getBeansOfType for dispatch to reach a bean.
		bean.put("CALC", "jes.ioc.s.dna.DnaFormulaIndexWarningCalcService");
		bean.put("YUZHI", "jes.ioc.s.dna.DnaYuZhiIndexWarningCalcService");
		bean.put("SINGLEINDEX", "calcIndexWarning");
		bean.put("MULTIINDEX", "calcMultiIndexWarning");
	}

	/**
	 * 判断是否已存在预警方案
	 * 
	 * @param Map
	 *            <String, String>
	 * @return
	 */
	public int isExistWarningPlan(Map<String, String> map) {
		// Returns the number of plans matching the given filter map.
		return dnaIndexWarningPlanMapper.isExistWarningPlan(map);
	}

	/**
	 * 获取预警信息展示列表
	 * 
	 * @param start
	 *            起始页数
	 * @param limit
	 *            每页条数
	 * @param otherParam
	 *            其他参数
	 * @return List<DnaIndexWarningPlan />
	 */
	public List<DnaIndexWarningInstance> getWarningDataViewList(int start, int limit, Map<String, String> otherParam) {
		// As with the plan list, start is a row offset for RowBounds.
		return dnaIndexWarningInstanceMapper.getWarningDataViewList(new RowBounds(start, limit), otherParam);
	}

	/**
	 * 获取预警信息展示列表
	 * 
	 * @param otherParam
	 *            其他参数
	 * @return count
	 */
	public int countWarningDataView(Map<String, String> otherParam) {
		// Uses the same filter map as getWarningDataViewList.
		return dnaIndexWarningInstanceMapper.countWarningDataView(otherParam);
	}

	/**
	 * 获取预警方案视图数据列表
	 * 
	 * @param page
	 *            当前页数
	 * @param rows
	 *            每页显示行数
	 * @param otherParam
	 *            其他参数
	 * @return
	 */
	public List<DnaIndexWarningInstance> getWarningViewDataList(int page, int rows, Map<String, String> otherParam) {
		// planId, objectId and dataDate come from the filter map; the plan must exist because its
		// content is parsed straight away.
		String planId = otherParam.get("planId");
		String objectId = otherParam.get("objectId");
		String dataDate = otherParam.get("dataDate");
		List<DnaIndexWarningInstance> instanceLsit = new ArrayList<DnaIndexWarningInstance>();
		Map<String, String> bean = new HashMap<String, String>();
		// Declared once, so in the multi-index loop an index without its own table reuses the last
		// table set by an earlier attribute. Only that loop changes it, so single-index CALC
		// attributes always read data_zb_data.
		String tablename = "data_zb_data";
		MvelContext context = new MvelContext();
		context.putValue("dataDate", dataDate);
		context.putValue("objectId", "");
		context.putValue("freq", "");
		context.putValue("dataAttri", "V0");
		Map<String, DnaIndexWarningCalcService> calcIndexWarningBean = applicationContext.getBeansOfType(DnaIndexWarningCalcService.class);
		DnaIndexWarningPlan plan = dnaIndexWarningPlanMapper.selectByPrimaryKey(planId);
		Map<String, String> result;

		List<DnaIndexWarningInstance> indexWarningInstances;
		DnaIndexWarningContent content = getWarningContent(plan.getContent());
		initInfo(bean);
		MvelContextManager.setContext(context);
		if ("MULTIINDEX".equals(plan.getCalcType())) {
			/**
			 * 多指标
			 */
			List<Map<String, Object>> allObjectList;
			for (DnaIndexWarningContentAttribute contentAttri : content.getDatas()) {
				DnaIndexInfo dnaIndexInfo = dnaIndexInfoMapper.selectById(contentAttri.getIndexId());
				if (!StringUtil.isEmpty(dnaIndexInfo) && StringUtil.isNotEmpty(dnaIndexInfo.getTableName())) {
					tablename = dnaIndexInfo.getTableName();
				}
				allObjectList = getObjectListByObjectInfo(contentAttri.getIndexId(), plan.getObjectInfo(), tablename, dataDate, objectId, content.getMultiIndexObjectRange());
				// The returned map holds warning text under each object id and the object's value
				// under the id followed by "VALUE".
				result = calcIndexWarningBean.get(bean.get(contentAttri.getIndexCalcType())).calcMultiIndexWarning(planId, dataDate, contentAttri, allObjectList);
				for (Map<String, Object> obj : allObjectList) {
					String warningFlag = "N";
					String value = (String) result.get(obj.get("OBJECT_ID") + "VALUE");
					// An object is flagged Y only when its warning text is non-empty; the VALUE
					// entry is parsed into the BigDecimal shown.
					if (StringUtil.isNotEmpty((String) result.get(obj.get("OBJECT_ID"))))
						warningFlag = "Y";
					// One row is emitted per object per attribute. Unlike calcIndexWaring,
					// attributes are not combined into an all-must-warn result here.
					instanceLsit.add(new DnaIndexWarningPlanInstanceView(planId, contentAttri.getIndexId(), String.valueOf(obj.get("OBJECT_ID")), dataDate, new BigDecimal(value), warningFlag,
							String.valueOf(obj.get("NAME")), ""));
				}
			}
		} else {
			/**
			 * 单指标
			 */
			List<Map<String, Object>> objectList;
			for (DnaIndexWarningContentAttribute contentAttri : content.getDatas()) {
				String indexId = contentAttri.getIndexId();
				Map<String, Object> warnMap = new HashMap<String, Object>();
				objectList = "CALC".equals(contentAttri.getIndexCalcType()) ? getObjectListByObjectInfo(indexId, plan.getObjectInfo(), tablename, dataDate, objectId, contentAttri.getObjectRange()) : getObjectListByIndexId(indexId, dataDate, objectId, contentAttri.getObjectRange());
				// The calc bean returns instances only for objects in warning; their ids are
				// collected in warnMap to flag the full object list.
				indexWarningInstances = calcIndexWarningBean.get(bean.get(contentAttri.getIndexCalcType())).calcIndexWarning(planId, dataDate, contentAttri, objectList);
				for (DnaIndexWarningInstance warningInstance : indexWarningInstances) {
					warnMap.put(warningInstance.getObjectId(), "Y");
				}
				for (Map<String, Object> obj : objectList) {
					String warningFlag = "N";
					if (StringUtil.isY((String) warnMap.get(obj.get("OBJECT_ID"))))
						warningFlag = "Y";
					// The V0 column is the shown value; an empty V0 gives a null value rather than
					// zero.
					BigDecimal value = StringUtil.isEmpty(obj.get("V0")) ? null : new BigDecimal(String.valueOf(obj.get("V0")));
					instanceLsit.add(new DnaIndexWarningPlanInstanceView(planId, contentAttri.getIndexId(), String.valueOf(obj.get("OBJECT_ID")), dataDate, value, warningFlag,
							String.valueOf(obj.get("NAME")), ""));
				}
			}
		}
		return instanceLsit;
	}

	/**
	 * 获取预警信息展示列表
	 * 
	 * @param otherParam
	 */
	public void countWarningViewDataList(Map<String, String> otherParam) {

	}

	/**
	 * 根据指标号与对象范围获取对象ID
	 * 
	 * @param indexId
	 * @param objectRange
	 * @return
	 */
	public List<String> getWarningObjectByIndexId(String indexId, String objectRange) {
		// Resolves the index's own object type, then defers to getWarningObjectByObjectInfo.
		DnaIndexInfo dnaIndexInfo = dnaIndexInfoMapper.selectById(indexId);
		return getWarningObjectByObjectInfo(dnaIndexInfo.getObjectInfo(), objectRange);
	}

	/**
	 * 根据对象类型与对象范围获取对象ID
	 * 
	 * @param objectInfo
	 * @param objectRange
	 * @return
	 */
	public List<String> getWarningObjectByObjectInfo(String objectInfo, String objectRange) {
		DnaIndexMetaKey dnaIndexMetaKey = new DnaIndexMetaKey();
		dnaIndexMetaKey.setMetaType("OBJECT_ID");
		dnaIndexMetaKey.setObjectName(objectInfo);
		DnaIndexMeta meta = dnaIndexMetaMapper.selectByPrimaryKey(dnaIndexMetaKey);
		List<String> objectRangeList = new ArrayList<String>();
		if (null != meta && !StringUtil.isEmpty(meta.getObjectSql())) {
			// The meta SQL is wrapped so that only its ID column is returned. "ALL" adds no
			// filter, a "["-prefixed range becomes "WHERE t.cond AND t.cond", and "01,02" becomes
			// "WHERE ID IN ('01','02')".
			String sql = "SELECT ID FROM (" + meta.getObjectSql() + ") t";
			if (!"ALL".equalsIgnoreCase(objectRange)) {
				if (objectRange.startsWith("[")) {
					String[] params = objectRange.split("AND");
					String temp = "";
					for (String singleCondi : params) {
						temp += (temp.isEmpty() ? "" : " AND ") + "t." + singleCondi.trim();
					}
					sql += String.format(" WHERE %s", temp);
				} else {
					sql += " WHERE ID IN (" + analyzeCondition(objectRange) + ")";
				}
			}
			// There is no catch here, so database errors reach the caller. A missing meta row or
			// empty SQL yields an empty list.
			objectRangeList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class);
		}
		return objectRangeList;
	}

	/**
	 * 获取预警方案所包含的对象
	 * 
	 * @param planId
	 * @return
	 */
	public List<String> getObjectType(String planId) {
		DnaIndexWarningPlan plan = dnaIndexWarningPlanMapper.selectByPrimaryKey(planId);
		DnaIndexWarningContent content = getWarningContent(plan.getContent());
		List<String> obj = new ArrayList<String>();
		StringBuffer buffer = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		for (DnaIndexWarningContentAttribute contentAttri : content.getDatas()) {
			// One placeholder is added per attribute and its index code is bound; three attributes
			// give "?,?,?".
			buffer.append(",?");
			args.add(contentAttri.getIndexId());
		}
		// A plan with no attributes returns an empty list without querying.
		if (buffer.length() == 0) {
			return obj;
		}
		String sql = "SELECT distinct(OBJECT_INFO) FROM jes_index_info WHERE INDEX_CODE in (" + buffer.substring(1) + ")";

		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class, args.toArray());
	}

	/**
	 * 获取所有的角色id与角色名称
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getRoles() {
		// A database error is logged and an empty list is returned.
		String sql = "SELECT ROLE_ID,ROLE_NAME FROM jes_auth_role";
		try {
			return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		} catch (DataAccessException e) {
			logger.error("getRoles()", e);
		}
		return new ArrayList<Map<String, Object>>();
	}

	/**
	 * 本期与上期对比
	 * 
	 * @param planId
	 * @return
	 */
	public String compareDataDate(String planId, String indexId, String dataDate) {
		List<Map<String, Object>> plotLines = getPlotLine(planId, indexId);
		// The category list is the current date and the previous period's date joined by a comma;
		// the previous date depends on the index's frequency.
		String allObjectId = dataDate + ",";
		DnaIndexInfo dnaIndexInfo = dnaIndexInfoMapper.selectById(indexId);
		allObjectId += dnaIndexQueryService.getPreDataDate(dnaIndexInfo.getFreq(), dataDate);
		return dnaIndexQueryService.getChartTemplate(dnaIndexInfo, dataDate, "DATA_DATE", "OBJECT_ID", "本期上期", allObjectId, plotLines);
	}

	/**
	 * 不同对象对比
	 * 
	 * @param planId
	 * @param indexId
	 * @param objectId
	 * @return
	 */
	public String compareObject(String planId, String indexId, String objectId) {
		List<Map<String, Object>> plotLines = getPlotLine(planId, indexId);
		DnaIndexInfo dnaIndexInfo = dnaIndexInfoMapper.selectById(indexId);
		// No data date is fixed here; the given object ids are passed through as the categories to
		// compare.
		return dnaIndexQueryService.getChartTemplate(dnaIndexInfo, "", "OBJECT_ID", "DATA_DATE", "对象", objectId, plotLines);
	}

	/**
	 * 获取线条数据
	 * 
	 * @param planId
	 * @return
	 */
	private List<Map<String, Object>> getPlotLine(String planId, String indexId) {
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		List<DnaIndexWarningContentAttribute> attributes;
		DnaIndexWarningPlan plan = dnaIndexWarningPlanMapper.selectByPrimaryKey(planId);
		// The content is bound straight to DnaIndexWarningContent, not built through
		// getWarningContent.
		attributes = ((DnaIndexWarningContent) StringUtil.objectFormJson(plan.getContent(), DnaIndexWarningContent.class)).getDatas();
		for (DnaIndexWarningContentAttribute attri : attributes) {
			// Every attribute with this index code adds two lines, upper first, so duplicates add
			// duplicate pairs.
			if (indexId.equals(attri.getIndexId())) {
				Map<String, Object> up = new HashMap<String, Object>();
				// An empty limit is drawn at 0, while the label still shows the raw, empty text.
				up.put("value", new BigDecimal(StringUtil.isEmpty(attri.getUpperLimit()) ? "0" : attri.getUpperLimit()));
				up.put("color", "red");
				up.put("dashStyle", "shortdash");
				up.put("width", 2);
				up.put("label", new EasyMap().putValue("text", "上限值:" + attri.getUpperLimit()));
				Map<String, Object> down = new HashMap<String, Object>();
				down.put("value", new BigDecimal(StringUtil.isEmpty(attri.getLowerLimit()) ? "0" : attri.getLowerLimit()));
				down.put("color", "red");
				down.put("dashStyle", "shortdash");
				down.put("width", 2);
				down.put("label", new EasyMap().putValue("text", "下限值:" + attri.getLowerLimit()));
				lines.add(up);
				lines.add(down);
			}
		}
		return lines;
	}

	/**
	 * 获取所有的指标
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getIndexList() {
		// Lists every index with its table and object type, unfiltered.
		return JdbcSupportDAO.getJdbcTemplate().queryForList("SELECT INDEX_CODE,INDEX_NAME,TABLE_NAME,OBJECT_INFO FROM jes_index_info");
	}

	/**
	 * 获取对象列表
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getObjectList(String objectInfo) {
		DnaIndexMetaKey dnaIndexMetaKey = new DnaIndexMetaKey();
		dnaIndexMetaKey.setMetaType("OBJECT_ID");
		dnaIndexMetaKey.setObjectName(objectInfo);
		DnaIndexMeta dim = dnaIndexMetaMapper.selectByPrimaryKey(dnaIndexMetaKey);
		// Runs the object type's meta SQL with no range filter.
		return JdbcSupportDAO.getJdbcTemplate().queryForList(dim.getObjectSql());
	}

}
