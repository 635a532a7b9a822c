/*
 * Spring service behind a data-model management screen. It pages table and field metadata through
 * MyBatis mappers and turns dictionary codes into labels taken from DictionaryService's cache. It
 * builds a version-rooted tree of tables, grouped by the text before the first underscore of each
 * name. It compares one table's fields between two versions, either as row maps or as a
 * downloadable text report. It exports field sheets to an Excel file in a shared temp directory
 * and streams that file or a zip: dataModelExport → createSheet/makeTitle/getStyle → writeWorkbook
 * → export → writeZipEntry, serialized on EXPORT_LOCK. The table dropdown and the version id are
 * cached as login-session attributes.
 */
package jes.ioc.s.dna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaDataDictionaryMapper;
import jes.ioc.dao.dna.DnaFieldInfoMapper;
import jes.ioc.dao.dna.DnaFileExMapper;
import jes.ioc.dao.dna.DnaTableIndexMapper;
import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaTableVersionMapper;
import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.entity.dna.DnaFieldInfoKey;
import jes.ioc.entity.dna.DnaFieldInfoWithBLOBs;
import jes.ioc.entity.dna.DnaTableInfoKey;
import jes.ioc.entity.dna.DnaTableInfoWithBLOBs;
import jes.ioc.entity.dna.DnaTableVersion;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.DictionaryService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * Title: 数据模型管理
 * <p>
 * 
 */
@Service
public class DataModelService {
    private static final Logger logger = Logger.getLogger(DataModelService.class);
    /**
     * Ends with a separator so file names are appended directly; the static block creates this
     * directory when the class loads.
     */
    private static final String EXPORT_PATH_NAME = FileUtil.TEMP_PATH_NAME + File.separator + "export" + File.separator;
    /**
     * Held for a whole dataModelExport call, because every export writes the same file name into
     * EXPORT_PATH_NAME.
     */
    private static final Object EXPORT_LOCK = new Object();

    @Autowired
    private DnaTableInfoMapper dnaTableInfoMapper;
    @Autowired
    private DnaTableVersionMapper dnaTableVersionMapper;
    @Autowired
    private DnaTableIndexMapper dnaTableIndexMapper;
    @Autowired
    private DnaFieldInfoMapper dnaFieldInfoMapper;
    @Autowired
    private DnaFileExMapper dnaFileExMapper;
    @Autowired
    private DnaDataDictionaryMapper dataDictionaryMapper;

    /**
     * 获取所有表清单
     * @return
     */
    public List<DnaTableInfoWithBLOBs> getTableInfoList(int offset, int limit, Map<String, String> params) {
    	// RowBounds asks MyBatis for the page that starts at row offset and holds at most limit
    	// rows; getTableInfoListCount with the same params gives the total for the pager.
    	List<DnaTableInfoWithBLOBs> resultList = dnaTableInfoMapper.getTableInfoList(new RowBounds(offset, limit), params);
    	// Code-to-label maps for three dictionaries; a code missing from its dictionary leaves the
    	// matching CN property null.
    	Map<String, String> levelDictMap = getDictMap("DNA_TABLE_LEVEL");
    	Map<String, String> flowDictMap = getDictMap("DNA_STORAGE_FREQ");
    	Map<String, String> abilityDictMap = getDictMap("DNA_SUPP_ABILITY");
    	for(DnaTableInfoWithBLOBs info : resultList){
    		info.setTableLayerCN(levelDictMap.get(info.getTableLayer()));
    		info.setStorageFreqCN(flowDictMap.get(info.getStorageFreq()));
    		info.setSupplyAbilityCN(abilityDictMap.get(info.getSupplyAbility()));
    	}
        return resultList;
    }
    
    /**
     * 获取所有表清单
     * @return
     */
    public int getTableInfoListCount( Map<String, String> params) {
    	// Same params as getTableInfoList but without paging, so the count and the page stay
    	// consistent.
    	int resultList = dnaTableInfoMapper.getTableInfoListCount(params);
        return resultList;
    }
    
    /**
     * 查询配置的字典信息，加上空字典
     * @param dictType
     * @return
     */
    public List<Map<String, String>> getDictList(String dictType) {
    	List<Map<String, String>> dictList = getDictListNoDef(dictType);
    	// getDictListNoDef returns an unmodifiable view, so the list is copied before the
    	// placeholder can be inserted.
    	List<Map<String, String>> result = new ArrayList<Map<String, String>>(dictList);
    	// The empty-key placeholder goes at index 0 so it is the first option in a dropdown.
    	result.add(0, new EasyMap().putValue("key", "").putValue("value", "请选择"));
        return result;
     }
    
    /**
     * 查询配置的字典信息，去掉空字典
     * @param dictType
     * @return
     */
    public List<Map<String, String>> getDictListNoDef(String dictType) {
    	List<Map<String, String>> dictList = DictionaryService.getInstance().getDictListFromCache(dictType);
    	// Wrapping stops callers from changing the cached dictionary list through this reference.
    	dictList = Collections.unmodifiableList(dictList);
    	return dictList;
    }
    /**
     * LinkedHashMap keeps the dictionary's order; if a key appears twice, the later value wins but
     * the key keeps its first position.
     */
    public Map<String, String> getDictMap(String dictType) {
    	List<Map<String, String>> dictList = DictionaryService.getInstance().getDictListFromCache(dictType);
    	List<Map<String, String>> unmodifyList = Collections.unmodifiableList(dictList);
    	Map<String, String> result = new LinkedHashMap<String, String>();
    	for(Map<String, String> tm : unmodifyList){
    		result.put(tm.get("key"), tm.get("value"));
    	}
        return result;
    }
    
    /**
     * 获取页面checkbox标签的值
     * @param dictType
     * @return
     */
    public List<Map<String, Object>> getGroupInfo(String dictType, String checkboxName ) {
    	List<Map<String, String>> dictList = getDictListNoDef(dictType);
        return getGroupInfo(dictList,checkboxName);
     }
    
    /**
     * 获取页面checkbox标签的值
     * @return
     */
    public List<Map<String, Object>> getCheckBoxSsid() {
        String dictType = "DNA_CHECKBOX_SSID";//业务系统数据字典
   	 	String checkboxName = "ssId";//checkbox标签name值
    	List<Map<String, String>> dictList = getDictListNoDef(dictType);
       return getGroupInfo(dictList,checkboxName);
    }
    
    /**
     * Each dictionary entry becomes one checkbox descriptor: {"key":"A","value":"Alpha"} with
     * checkboxName "ssId" gives {boxLabel:"Alpha", name:"ssId", inputValue:"A"}, in dictionary
     * order.
     */
    public List<Map<String, Object>> getGroupInfo(List<Map<String, String>> dictList,String checkboxName){
    	List<Map<String, Object>> jsonList = new ArrayList<Map<String,Object>>();
    	for (Map<String,String> dict : dictList) {
   		 	String key = dict.get("key");
   		 	String value = dict.get("value");
   		 	LinkedHashMap<String, Object> itemMap = new LinkedHashMap<String, Object>();
   		 	itemMap.put("boxLabel", value);
	   		itemMap.put("name", checkboxName);
	    	itemMap.put("inputValue", key);
	    	jsonList.add(itemMap);
		}
   	    return jsonList;
    }
    
    /**
     * 判断数据模型中表是否存在
     * @param key
     * @return
     */
    public Object existsTableInfo(DnaTableInfoKey key) {
        // Answers "y" when no row exists for the key and "n" when one does; the success flag is
        // true in both cases.
        if(dnaTableInfoMapper.selectByPrimaryKey(key) == null){
        	return new EasyResult4FormSubmit(true, "y");
        }else{
        	return new EasyResult4FormSubmit(true, "n");
        }
    }
    /**
     * 根据表名和版本id去获取表的详细信息
     * @param key
     * @return
     */
    public DnaTableInfoWithBLOBs getTableInfo(DnaTableInfoKey key) {
    	DnaTableInfoWithBLOBs selectByPrimaryKey = dnaTableInfoMapper.selectByPrimaryKey(key);
    	// When no row exists, a blank entity carrying the current version id is returned so a
    	// new-table form is prefilled instead of receiving null.
    	if (selectByPrimaryKey == null) {
    		selectByPrimaryKey = new DnaTableInfoWithBLOBs();
    		selectByPrimaryKey.setVersionId(getCurrentVersionId());
    	}
    	return selectByPrimaryKey;
    }

    /**
     * 表维护，更新逻辑
     * @param tableInfo
     * @return
     */
    public Object updateTableInfo(DnaTableInfoWithBLOBs tableInfo) {
    	// Upsert keyed on the primary key: new rows are stored with status "0", and existing rows
    	// are fully updated, BLOB columns included.
    	if(dnaTableInfoMapper.selectByPrimaryKey(tableInfo) == null){
    		tableInfo.setStatus("0");
    		dnaTableInfoMapper.insert(tableInfo);
    	}else{
    		dnaTableInfoMapper.updateByPrimaryKeyWithBLOBs(tableInfo);
    	}
    	return new EasyResult4FormSubmit(true,  "操作成功");
    }
    
    public Object deleteTableInfo(DnaTableInfoKey key) {
    	dnaTableInfoMapper.deleteByPrimaryKey(key);
    	return new EasyResult4FormSubmit(true,  "操作成功");
    }
    
    /**
     * 查询数据模型树
     * @return
     */
    public Object getTableTree(Map<String, String> params){
    	Map<String, String> tableDataMapSource = null;
    	Map<String, String> tableDataMap = new HashMap<String, String>();
    	// With no version filter, the current version is used and written back into params, so the
    	// mapper query below is restricted to that version.
    	String versionId = params.get("f.I.VERSION_ID:eq");
    	if(StringUtil.isBlank(versionId)){
    		versionId = getVersion().getVersionId().toString();
    		params.put("f.I.VERSION_ID:eq", versionId);
    	}
    	//取当前库的表对应的描述(map:表名，表描述)
    	List<Map<String, String>> nameMapList = dnaTableInfoMapper.getTableNameMap(params);
    	for (Map<String, String> idMap : nameMapList) {
    		String tablenNamekey = idMap.get("TABLE_NAME");
    		String dictionValue = idMap.get("TABLE_DESCRIPTION");
    		tableDataMap.put(tablenNamekey, dictionValue);
		}
    	// Applies the optional name/description search before the tree is built.
    	tableDataMapSource = getExistsTableData(params, tableDataMap);
    	//初始化前台页面树结构 参数：树根节点
    	return initTreeData(versionId, "数据模型["+ versionId + "]", tableDataMapSource);
    }
	/**
	 * 获取用户输入查询参数条件的时候返回的带有描述的表
	 * @param params
	 * @return
	 */
	public Map<String, String> getExistsTableData(
			Map<String, String> params, Map<String, String> tableDataMap) {
		String tableNameQuery =  params.get("f.I.TABLE_NAME:like");
    	// A blank query returns tableDataMap unchanged. Otherwise a table is kept when its
    	// lower-cased name or its description contains the query: "cust" keeps "BDM_CUST_INFO"
    	// under the key "bdm_cust_info". The query is lower-cased for the name match only;
    	// descriptions are matched against the query as typed.
    	if(StringUtil.isNotBlank(tableNameQuery)){
    		Map<String, String> resultMap = new HashMap<String, String>();
    		Set<String> tableNameSet = null;
    		if(null != tableDataMap && tableDataMap.size() > 0 ){
    			tableNameSet = tableDataMap.keySet();
				for (String key : tableNameSet) {
					String dictionValue = tableDataMap.get(key);
					String tableName = key.toLowerCase();
					if (tableName.indexOf(tableNameQuery.toLowerCase()) > -1
							|| (dictionValue != null && dictionValue.indexOf(tableNameQuery) > -1)) {
						resultMap.put(tableName, dictionValue);
					}
				}
    		}
    		tableDataMap = resultMap;
    	}
		return tableDataMap;
	}
    
    /**
	 * 
	 * <p>Description: 初始化前台页面树形结构数据</p>
	 *
	 * @param versionId
	 * @param ClusterName
	 * @param tableDataMapSource
	 * @return
	 */
	public TreeModel initTreeData(String versionId, String ClusterName, Map<String, String> tableDataMapSource) {
        // Lower-cased table names, used only to collect the extra prefix nodes.
        List<String> tableDataList= new ArrayList<String>();//树枝节点
    	TreeModel model = new TreeModel();
    	//这是读取到的配置中的最小的逻辑层和最大的逻辑层
    	//要显示在最前面,便于在树团中展示
    	String firstTablePre = JesConfig.getConfigValue("DAMP.BASE_TABLE_PREFIX", "bdm");
    	String lastTablePre = JesConfig.getConfigValue("DAMP.SUMMARY_TABLE_PREFIX", "pdm");
    	Set<String> tblNames = tableDataMapSource.keySet();
    	for (String tableName : tblNames) {
    		tableDataList.add(tableName.toLowerCase());
		}
    	
    	//根节点(init)
    	TreeNodeModel treeNodeModelRoot = new TreeNodeModel();
    	treeNodeModelRoot.setId(versionId);
    	treeNodeModelRoot.setText(ClusterName);
    	// The root has an empty parent id; every layer and prefix node below is attached to the
    	// version id.
    	model.addNode(treeNodeModelRoot, "");
    	//先加入逻辑层节点
    	//第一层
    	TreeNodeModel treeLogicalLevelFirstNode = new TreeNodeModel();
    	treeLogicalLevelFirstNode.setId(firstTablePre);
    	treeLogicalLevelFirstNode.setText("基础层");
    	model.addNode(treeLogicalLevelFirstNode, versionId);
    	//第二层
    	TreeNodeModel treeLogicalLevelSecondNode = new TreeNodeModel();
    	treeLogicalLevelSecondNode.setId(lastTablePre);
    	treeLogicalLevelSecondNode.setText("汇总层");
    	model.addNode(treeLogicalLevelSecondNode, versionId);
    	//添加其余前缀节点
    	List<String>  tablePreList = getTablePre(tableDataList);
		for (String string : tablePreList) {
			TreeNodeModel treeTableNode = new TreeNodeModel();
	    	treeTableNode.setId(string);
	    	treeTableNode.setText(string);
			model.addNode(treeTableNode, versionId);
		}
		// Each table becomes a leaf whose id is the map key. Its text is the bare name when the
		// description is null, otherwise "description[name]". Its parent is the first
		// underscore-separated segment of the lower-cased name, and every branch below ends on
		// that same segment: "pdm_sales_day" goes under "pdm", and "ods_x" under the "ods" node
		// that getTablePre created.
		for (String tableName : tblNames) {
			String tblName = tableDataMapSource.get(tableName);
			String[] splits = tableName.toLowerCase().split("_");
			// A name made only of underscores splits to an empty array and gets no leaf.
			if (splits.length > 0) {
				if (tblName == null) {
					String tableNameprefix = splits[0];
					TreeNodeModel treeNodeModel = new TreeNodeModel();
	    	    	treeNodeModel.setId(tableName);
	    	    	treeNodeModel.setText(tableName);
	    	    	String prefix = "";
	    	    	if(firstTablePre.equals(tableNameprefix)){
	    	    		prefix = firstTablePre;
	    	    	}else if(lastTablePre.equals(tableNameprefix)){
	    	    		prefix = lastTablePre;
	    	    	}else{
	    	    		prefix = tableNameprefix;
	    	    	}
	    	    	model.addNode(treeNodeModel, prefix);
				} else {
					String tableNameprefix = splits[0];
					TreeNodeModel treeNodeModel = new TreeNodeModel();
					treeNodeModel.setId(tableName);
					String leafName = tblName+"["+tableName+"]";
					treeNodeModel.setText(leafName);
					String prefix = "";
					if (firstTablePre.equals(tableNameprefix)) {
						prefix = firstTablePre;
					} else if (lastTablePre.equals(tableNameprefix)) {
						prefix = lastTablePre;
					} else {
						prefix = tableNameprefix;
					}
					model.addNode(treeNodeModel, prefix);
				}
			}
		}
		return model;
	}
	/**
	 * 将所有的逻辑层排序后添加到以外一个list中
	 * @param tableDataList
	 * @return
	 */
	public List<String>  getTablePre(List<String>  tableDataList){
		// Collects the distinct first segments except the two configured layer prefixes and sorts
		// them naturally: ["bdm_a","ods_b","dim_c","ods_d"] gives ["dim","ods"].
		String firstTablePre = JesConfig.getConfigValue("DAMP.BASE_TABLE_PREFIX", "bdm");
    	String lastTablePre = JesConfig.getConfigValue("DAMP.SUMMARY_TABLE_PREFIX", "pdm");
		List<String> list= new ArrayList<String>();
		for (String tableName : tableDataList) {
			//以下划线index为0的字符
			String prefix = tableName.split("_")[0];
			if(!firstTablePre.equals(prefix) && !lastTablePre.equals(prefix)){
    	    	// A linear contains check keeps each prefix once while preserving first-seen order
    	    	// until the sort.
    	    	if(!list.contains(prefix)){
    	    		list.add(prefix);
    	    	}
    		}
		}
		Collections.sort( list );
		return list;
	}
    
    /**
     * 根据条件查询清单
     * @return
     */
    public List<DnaTableVersion> getVersionList(int offset, int limit, Map<String, String> params) {
        // Paged version list; getVersionListCount with the same params supplies the total.
        return dnaTableVersionMapper.getVersionList(new RowBounds(offset, limit), params);
    }
    
    /**
     * 根据条件查询清单
     * @return
     */
    public int getVersionListCount( Map<String, String> params) {
        return dnaTableVersionMapper.getVersionListCount(params);
    }
    
    /**
     * 根据条件查询所有版本
     * @return
     */
    public List<DnaTableVersion> getVersionListData() {
        // An empty filter map asks for all versions; a null result becomes an empty list so
        // callers can iterate without a check.
        List<DnaTableVersion> versionList = dnaTableVersionMapper.getVersionListData(new EasyMap());
        if(null == versionList){
        	versionList = new ArrayList<DnaTableVersion> ();
        }
        return versionList;
    }
    
    /**
     * 根据表名及版本号取字段的信息
     * @return
     */
    public List<DnaFieldInfoWithBLOBs> getFieldByParamData(Map<String, String> params) {
    	// Unpaged field list for one table and version, decorated for display like getFieldByParam
    	// below.
    	List<DnaFieldInfoWithBLOBs> tableInfoList = dnaFieldInfoMapper.getFieldByParamData(params);
    	Map<String, String> dictMap = getDictMap("DNA_FLAG");
    	for(DnaFieldInfoWithBLOBs tableInfo : tableInfoList){
    		// Adds the display type string, for example "NUMBER(10,2)", trims the nullability flag
    		// and sets the handwork-flag label from the DNA_FLAG dictionary.
    		String fileTypeAll = getfieldTypeAll(tableInfo.getFieldType(),tableInfo.getMaxLength(),tableInfo.getMaxDigit());
    		tableInfo.setFieldTypeAll(fileTypeAll);
    		String trim = tableInfo.getFieldIsnull();
    		trim = StringUtil.trim(trim);
    		tableInfo.setFieldIsnull(trim);
    		tableInfo.setHandworkFlagCN(dictMap.get(tableInfo.getHandworkFlag()));
    	}
        return tableInfoList;
    }
    
    /**
     * 根据表名及版本号取字段的信息(分页)
     * @return
     */
    public List<DnaFieldInfoWithBLOBs> getFieldByParam(int offset, int limit, Map<String, String> params) {
    	// Paged variant; getFieldByParamCount with the same params gives the total.
    	List<DnaFieldInfoWithBLOBs> tableInfoList = dnaFieldInfoMapper.getFieldByParam(new RowBounds(offset, limit), params);
    	Map<String, String> dictMap = getDictMap("DNA_FLAG");
    	for(DnaFieldInfoWithBLOBs tableInfo : tableInfoList){
    		String fileTypeAll = getfieldTypeAll(tableInfo.getFieldType(),tableInfo.getMaxLength(),tableInfo.getMaxDigit());
    		tableInfo.setFieldTypeAll(fileTypeAll);
    		String trim = tableInfo.getFieldIsnull();
    		trim = StringUtil.trim(trim);
    		tableInfo.setFieldIsnull(trim);
    		tableInfo.setHandworkFlagCN(dictMap.get(tableInfo.getHandworkFlag()));
    	}
        return tableInfoList;
    }
    
    /**
     * 根据表名及版本号取字段的信息
     * @return
     */
    public int getFieldByParamCount(Map<String, String> params) {
        return dnaFieldInfoMapper.getFieldByParamCount(params);
    }
    
    /**
     * 获取下一版本对象
     * @return
     */
    public synchronized DnaTableVersion getNextVersion(){
    	DnaTableVersion version = dnaTableVersionMapper.getNextVersion();
    	// With no next-version row or a blank id, a new version object with id 1.0 is returned
    	// instead.
    	if(version == null || StringUtil.isBlank(StringUtil.trim(version.getVersionId()))){
    		version = new DnaTableVersion();
    		version.setVersionId(1.0);
    	}
		return version;
    }
    
    /**
     * 获取当前版本对象
     * @return
     */
    public synchronized DnaTableVersion getVersion(){
    	// Same fallback as getNextVersion, applied to the current version.
    	DnaTableVersion version = dnaTableVersionMapper.getCurrentVersion();
    	if(version == null || StringUtil.isBlank(StringUtil.trim(version.getVersionId()))){
    		version = new DnaTableVersion();
    		version.setVersionId(1.0);
    	}
		return version;
    }
    
    /**
     * 获取当前版本号
     * @return
     */
    public synchronized String getCurrentVersionId(){
    	String versionId = null;
    	DnaTableVersion version = dnaTableVersionMapper.getCurrentVersion();
    	// The fallback is the string "1" here, while getVersion sets 1.0 on a new object.
    	if(version == null || StringUtil.isBlank(StringUtil.trim(version.getVersionId()))){
    		versionId = "1";
    	}else{
    		versionId = StringUtil.trim(version.getVersionId());
    	}
		return versionId;
    }
    
    /**
     * 版本对比
     * @param params
     * @return
     */
    public List<HashMap<String,String>> compareVersionInfo(Map<String,String> params){
		String versionId1 = params.get("versionId1");
		String versionId2 = params.get("versionId2");
		// Both ids must parse as numbers ("3.0"); a missing or non-numeric id throws NumberFormatException.
		// The swap puts the lower version first: ("3.0","2.0") compares version 2.0 against version 3.0,
		// so "remove" and "add" always read from older to newer.
		if(Double.parseDouble(versionId1) > Double.parseDouble(versionId2)){
			String temp = versionId1;
			versionId1 = versionId2;
			versionId2 = temp;
		}
		String tableName = params.get("tableName");
		// Loads the table's fields for both versions, the older version as source and the newer as
		// destination.
		return getDiffField(dnaFieldInfoMapper.getDnaFieldInfoObj(new EasyMap().putValue("f.I.VERSION_ID:eq", versionId1).putValue("f.I.TABLE_NAME:eq", tableName)),
				dnaFieldInfoMapper.getDnaFieldInfoObj(new EasyMap().putValue("f.I.VERSION_ID:eq", versionId2).putValue("f.I.TABLE_NAME:eq", tableName)),
				tableName, versionId1, versionId2);
	}
    
    /**
     * 获取2个clob数据对象的不同
     * @param sourceList
     * @param desList
     * @param tableName
     * @param versionId1
     * @param versionId2
     * @return
     */
	public List<HashMap<String, String>> getDiffField(
			List<DnaFieldInfoWithBLOBs> sourceList,
			List<DnaFieldInfoWithBLOBs> desList, String tableName,
			String versionId1, String versionId2) {
		// Builds one row map per field. Fields that pair up through equals give a row each, in
		// destination order. Older-only fields follow, marked "remove", then newer-only fields,
		// marked "add". Both argument lists are changed by removeAll, so callers must not reuse
		// them.
		List<HashMap<String, String>> objList = new ArrayList<HashMap<String, String>>();
		if(null == sourceList){
			sourceList = new ArrayList<DnaFieldInfoWithBLOBs>();
		}else if(null == desList){
			desList = new ArrayList<DnaFieldInfoWithBLOBs>();
		}
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("tableName", tableName);
		params.put("versionId1", versionId1);
		params.put("versionId2", versionId2);
		//需要删除的相同的
		List<DnaFieldInfoWithBLOBs> sameList = new ArrayList<DnaFieldInfoWithBLOBs>();
		//先处理字段相同的
		for(DnaFieldInfoWithBLOBs desInfo : desList){
			for(DnaFieldInfoWithBLOBs preInfo : sourceList){
				// Every pair that equals matches yields a row; the older entry is recorded so it
				// is not reported again as removed.
				if(desInfo.equals(preInfo)){
					//处理相同的数据
					objList.add(getDiffFieldContent(preInfo, desInfo, new HashMap<String,String>(params)));
					//加入需要删除的列表中
					sameList.add(preInfo);
				}
			}
		}
		//删除已处理相同的
		sourceList.removeAll(sameList);
		//处理一个有的一个没有
		DnaFieldInfoWithBLOBs nullObj = new DnaFieldInfoWithBLOBs();
		// The placeholder's field name is not set, and that blank name is what makes
		// getDiffFieldContent mark the row "remove".
		nullObj.setVersionId(versionId2);
		for(DnaFieldInfoWithBLOBs targetObj : sourceList){
			objList.add(getDiffFieldContent(targetObj, nullObj, new HashMap<String,String>(params)));
		}
		
		desList.removeAll(sameList);
		//处理一个有的一个没有
		DnaFieldInfoWithBLOBs nullObj1 = new DnaFieldInfoWithBLOBs();
		// Mirror of the removal step: placeholder on the older side, so the blank older name marks
		// the row "add".
		nullObj1.setVersionId(versionId1);
		for(DnaFieldInfoWithBLOBs targetObj : desList){
			objList.add(getDiffFieldContent(nullObj1, targetObj, new HashMap<String,String>(params)));
		}
		return objList;
	}
	
	/**
	 *获取不同字段的详细差异
	 * @param preInfo
	 * @param desInfo
	 * @param params 
	 * @return
	 */
	private HashMap<String, String> getDiffFieldContent(
			DnaFieldInfoWithBLOBs preInfo, DnaFieldInfoWithBLOBs desInfo, HashMap<String, String> params) {
		// Suffix 1 holds the older (preInfo) side and suffix 2 the newer (desInfo) side; the field
		// name comes from whichever side has one, the older side first.
		params.put("fieldName",StringUtil.isBlank(preInfo.getFieldName())?desInfo.getFieldName():preInfo.getFieldName());
		params.put("fieldDescription1",StringUtil.trim(preInfo.getFieldDescription()));
		params.put("fieldDescription2",StringUtil.trim(desInfo.getFieldDescription()));
		params.put("fieldKey1",StringUtil.trim(preInfo.getFieldKey()));
		params.put("fieldKey2",StringUtil.trim(desInfo.getFieldKey()));
		params.put("fieldIsnull1",StringUtil.trim(preInfo.getFieldIsnull()));
		params.put("fieldIsnull2",StringUtil.trim(desInfo.getFieldIsnull()));
		
		params.put("fieldType1",StringUtil.trim(preInfo.getFieldType()));
		params.put("fieldType2",StringUtil.trim(desInfo.getFieldType()));
		params.put("maxLength1",StringUtil.trim(preInfo.getMaxLength()));
		params.put("maxLength2",StringUtil.trim(desInfo.getMaxLength()));
		params.put("maxDigit1",StringUtil.trim(preInfo.getMaxDigit()));
		params.put("maxDigit2",StringUtil.trim(desInfo.getMaxDigit()));
		String fieldTypeAll1 = getfieldTypeAll(preInfo.getFieldType(),
				preInfo.getMaxLength(), preInfo.getMaxDigit());
		fieldTypeAll1 = StringUtil.trim(fieldTypeAll1);
		String fieldTypeAll2 = getfieldTypeAll(desInfo.getFieldType(),
				desInfo.getMaxLength(), desInfo.getMaxDigit());
		fieldTypeAll2 = StringUtil.trim(fieldTypeAll2);
		// The keys are spelled "fileTypeAll"; the page reading these maps must use the same
		// spelling.
		params.put("fileTypeAll1", fieldTypeAll1);
		params.put("fileTypeAll2", fieldTypeAll2);
		params.put("ordinalPosition1",StringUtil.trim(preInfo.getOrdinalPosition()));
		params.put("ordinalPosition2",StringUtil.trim(desInfo.getOrdinalPosition()));
		params.put("itMapping1",StringUtil.trim(preInfo.getItMapping()));
		params.put("itMapping2",StringUtil.trim(desInfo.getItMapping()));
		params.put("bussMapping1",StringUtil.trim(preInfo.getBusMapping()));
		params.put("bussMapping2",StringUtil.trim(desInfo.getBusMapping()));
		params.put("itCheckFormula1",StringUtil.trim(preInfo.getItCheck()));
		params.put("itCheckFormula2",StringUtil.trim(desInfo.getItCheck()));
		params.put("bussCheckFormula1",StringUtil.trim(preInfo.getBusCheck()));
		params.put("bussCheckFormula2",StringUtil.trim(desInfo.getBusCheck()));
		// OPER_TYPE is "remove" when only the older side has a name, "add" when only the newer has
		// one, and "edit" otherwise. Removed rows are always red. Other rows are red when
		// description, type, key, length, digits or nullability differ after trimming, and have no
		// color key when those agree. Mapping and check columns are reported but never color a
		// row. Example: VARCHAR2 length 20 → 30 gives edit and red.
		if (StringUtil.isBlank(desInfo.getFieldName()) && StringUtil.isNotBlank(preInfo.getFieldName())){
			params.put("OPER_TYPE", "remove");
			params.put("color", "red");
		}else{
			if (StringUtil.isNotBlank(desInfo.getFieldName()) && StringUtil.isBlank(preInfo.getFieldName())){
				params.put("OPER_TYPE", "add");
			}else{
				params.put("OPER_TYPE", "edit");
			}
			if(!StringUtil.trim(preInfo.getFieldDescription()).equals(StringUtil.trim(desInfo.getFieldDescription()))){
				params.put("color", "red");
			}else if(!StringUtil.trim(preInfo.getFieldType()).equals(StringUtil.trim(desInfo.getFieldType()))){
				params.put("color", "red");
			}else if(!StringUtil.trim(preInfo.getFieldKey()).equals(StringUtil.trim(desInfo.getFieldKey()))){
				params.put("color", "red");
			}else if(!StringUtil.trim(preInfo.getMaxLength()).equals(StringUtil.trim(desInfo.getMaxLength()))){
				params.put("color", "red");
			}else if(!StringUtil.trim(preInfo.getMaxDigit()).equals(StringUtil.trim(desInfo.getMaxDigit()))){
				params.put("color", "red");
			}else if(!StringUtil.trim(preInfo.getFieldIsnull()).equals(StringUtil.trim(desInfo.getFieldIsnull()))){
				params.put("color", "red");
			}
		}
		return params;
	}
	
	/**
	 * 拼接字段类型全称
	 * @param fieldType
	 * @param maxLength
	 * @param maxDigit
	 * @return
	 */
	public String getfieldTypeAll(String fieldType, String maxLength,
			String maxDigit) {
		// String types get their length: ("VARCHAR2","20") → "VARCHAR2(20)", and a blank length
		// gives "VARCHAR2(0)". Number types show digits only when present and not "0":
		// ("NUMBER","10","2") → "NUMBER(10,2)", ("NUMBER","10","0") → "NUMBER(10)". Any other
		// type, such as "DATE", is returned as is, and a blank type gives "". The string test runs
		// first, so a type matching both lists is treated as a string.
		String fieldTypeAll = "";
		if (StringUtil.isNotBlank(fieldType)) {
			if (isStringType(fieldType)) {
				if (StringUtil.isNotBlank(maxLength)) {
					fieldTypeAll = fieldType + "(" + maxLength + ")";
				} else {
					fieldTypeAll = fieldType + "(0)";
				}
			} else if (isNumberType(fieldType)) {
				if (StringUtil.isNotBlank(maxDigit) && !"0".equals(maxDigit)) {
					fieldTypeAll = fieldType + "(" + maxLength + "," + maxDigit
							+ ")";
				} else {
					fieldTypeAll = fieldType + "(" + maxLength + ")";
				}
			}else{
				fieldTypeAll = fieldType;
			}
		}

		return fieldTypeAll;
	}

	/**
	 * True when the argument occurs inside one of the listed names, not only when it equals one,
	 * so "CHAR" matches and so does the fragment "VAR"; the match is case-sensitive, so "varchar2"
	 * is false.
	 */
	public boolean isStringType(String string) {
		boolean flag = false;
		if(  "VARCHAR2".indexOf(string)>-1 
    		||"CHAR".indexOf(string)>-1 
    		|| "VARCHAR".indexOf(string)>-1 
    		|| "NCHAR".indexOf(string)>-1 
    		|| "NVARCHAR".indexOf(string)>-1 
    		|| "NVARCHAR2".indexOf(string)>-1 
    		|| "LONGVARCHAR".indexOf(string)>-1 
    		|| "LONGNVARCHAR".indexOf(string)>-1){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Same substring rule as isStringType: "INT" is a number type because it occurs in "BIGINT"
	 * and "INTEGER".
	 */
	public boolean isNumberType(String string) {
		boolean flag = false;
		if( "BIGINT".indexOf(string)>-1 
	    	 ||"DECIMAL".indexOf(string)>-1 
	    	 ||"INTEGER".indexOf(string)>-1 
	    	 ||"NUMERIC".indexOf(string)>-1 
	    	 ||"FLOAT".indexOf(string)>-1 
	    	 ||"REAL".indexOf(string)>-1 
	    	 ||"DOUBLE".indexOf(string)>-1 
	    	 ||"NUMBER".indexOf(string)>-1){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * True for "DATE" or any substring of it, by the same rule.
	 */
	public boolean isDateType(String string) {
		boolean flag = false;
		if( "DATE".indexOf(string)>-1 ){
			flag = true;
		}
		return flag;
	}

	public void downloadFile(HttpServletResponse response, Map<String, String> params) {
		// The text report from downCompareVersionInfo, saved under a name like
		// "<tableName>_<now>.txt".
		String content = downCompareVersionInfo(params);
		String fileName = params.get("tableName")+"_"+DateUtil.getNowTime()+".txt"; 
		try {
			response.setContentType("application/bin");
			// The file name is URL-encoded as UTF-8 so non-ASCII table names survive the header.
			response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
			// getBytes uses the platform default charset, so the report's Chinese text is encoded
			// however the server JVM is set up.
			response.getOutputStream().write(content.getBytes());; 
			response.flushBuffer();
		} catch (Exception e) { 
			// Any failure is only logged; the client gets whatever was already written.
			logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
		}
	}

	/**
	 * Text counterpart of compareVersionInfo, with the same swap that puts the lower version
	 * first.
	 */
	public String downCompareVersionInfo(Map<String, String> params) {
		String versionId1 = params.get("versionId1");
		String versionId2 = params.get("versionId2");
		if(Double.parseDouble(params.get("versionId1")) > Double.parseDouble(params.get("versionId2"))){
			String temp = versionId1;
			versionId1 = versionId2;
			versionId2 = temp;
		}
		String tableName = params.get("tableName");
		StringBuffer sb = new StringBuffer();
		// The header names the newer version first, as in 表[T]版本3.0和版本2.0的对比结果:, followed by CRLF.
		sb.append("表["+tableName+"]版本"+versionId2+"和版本"+versionId1+"的对比结果:");
		sb.append("\r\n");
		sb.append(getDiffFieldContent(
				dnaFieldInfoMapper.getDnaFieldInfoObj(new EasyMap().putValue("f.I.VERSION_ID:eq", versionId1).putValue("f.I.TABLE_NAME:eq", tableName)),
				dnaFieldInfoMapper.getDnaFieldInfoObj(new EasyMap().putValue("f.I.VERSION_ID:eq", versionId2).putValue("f.I.TABLE_NAME:eq", tableName)),
				tableName, versionId1, versionId2));
		return sb.toString();
	}
	
    /**
     * 获取2个clob数据对象的不同
     * @param sourceList
     * @param desList
     * @param tableName
     * @param versionId1
     * @param versionId2
     * @return
     */
	public String getDiffFieldContent(List<DnaFieldInfoWithBLOBs> sourceList,
			List<DnaFieldInfoWithBLOBs> desList,String tableName,String versionId1,String versionId2){
		// Text form of getDiffField: matched fields first, then fields removed in the newer
		// version, then fields added in it. Each piece comes from the two-argument
		// getDiffFieldContent, and "无差异" is returned when nothing was written.
		StringBuffer sb = new StringBuffer();
		if(null==sourceList){
			sourceList = new ArrayList<DnaFieldInfoWithBLOBs>();
		}else if(null==desList){
			desList = new ArrayList<DnaFieldInfoWithBLOBs>();
		}else if (null != sourceList && sourceList.size() != 0
				&& (null == desList || desList.size()==0)) {
			sb.append("删除了["+tableName+"]这张表");
		}else{
			//需要删除的相同的
			List<DnaFieldInfoWithBLOBs> sameList = new ArrayList<DnaFieldInfoWithBLOBs>();
			//先处理字段相同的
			for(DnaFieldInfoWithBLOBs desInfo : desList){
				for(DnaFieldInfoWithBLOBs preInfo : sourceList){
					if(desInfo.equals(preInfo)){
						//处理相同的数据
						sb.append(getDiffFieldContent(preInfo, desInfo));
						//加入需要删除的列表中
						sameList.add(preInfo);
					}
				}
			}
			//删除已处理相同的
			sourceList.removeAll(sameList);
			//处理一个有的一个没有
			DnaFieldInfoWithBLOBs nullObj = new DnaFieldInfoWithBLOBs();
			// The placeholder carries the newer version id so the removal sentence names it, as in
			// 版本3.0删除了[X]字段.
			nullObj.setVersionId(versionId2);
			for(DnaFieldInfoWithBLOBs targetObj : sourceList){
				sb.append(getDiffFieldContent(targetObj, nullObj));
			}
			
			desList.removeAll(sameList);
			//处理一个有的一个没有
			DnaFieldInfoWithBLOBs nullObj1 = new DnaFieldInfoWithBLOBs();
			// Here the placeholder carries the older id, which the attribute sentences print as
			// the older side's version.
			nullObj1.setVersionId(versionId1);
			for(DnaFieldInfoWithBLOBs targetObj : desList){
				sb.append(getDiffFieldContent(nullObj1, targetObj));
			}
		}
		if(sb.length()==0){
		sb.append("无差异");
		}
		return sb.toString();
	}
	
	/**
	 *获取不同字段的详细差异
	 */
	private String getDiffFieldContent(DnaFieldInfoWithBLOBs preInfo,
			DnaFieldInfoWithBLOBs desInfo) {
		StringBuffer sb = new StringBuffer();
		// A removed field gives one sentence and no attribute checks. Added and matched fields are
		// checked attribute by attribute on trimmed values, newer value first, with emptyStr
		// showing a blank as "空". Example for field AMT, length 10 in 2.0 and 12 in 3.0:
		// "AMT字段有差异:整数部分位数有差异,版本3.0为[12],版本2.0为[10];" followed by a blank line.
		String fieldName = preInfo.getFieldName();
		if (StringUtil.isBlank(desInfo.getFieldName())
				&& StringUtil.isNotBlank(preInfo.getFieldName())) {
			fieldName = preInfo.getFieldName();
			sb.append("版本" + desInfo.getVersionId() + "删除了[" + preInfo.getFieldName() + "]字段");
			sb.append(";\r\n");
		} else {
			if (StringUtil.isNotBlank(desInfo.getFieldName())
					&& StringUtil.isBlank(preInfo.getFieldName())) {
				fieldName = desInfo.getFieldName();
				sb.append("版本" + desInfo.getVersionId() + "新增了[" + desInfo.getFieldName() + "]字段");
				sb.append(";\r\n");
			}
			if (!StringUtil.trim(preInfo.getFieldDescription()).equals(
					StringUtil.trim(desInfo.getFieldDescription()))) {
				sb.append("字段中文名有差异,版本" + desInfo.getVersionId() + "为["
						+ emptyStr(desInfo.getFieldDescription()) + "],版本"
						+ preInfo.getVersionId() + "为["
						+ emptyStr(preInfo.getFieldDescription()) + "]");
				sb.append(";\r\n");
			}
			if (!StringUtil.trim(preInfo.getFieldType()).equals(StringUtil
					.trim(desInfo.getFieldType()))) {
				sb.append("字段类型有差异,版本" + desInfo.getVersionId() + "为["
						+ emptyStr(desInfo.getFieldType()) + "],版本"
						+ preInfo.getVersionId() + "为["
						+ emptyStr(preInfo.getFieldType()) + "]");
				sb.append(";\r\n");
			}
			if (!StringUtil.trim(preInfo.getFieldKey()).equals(StringUtil
					.trim(desInfo.getFieldKey()))) {
				sb.append("是否主键有差异,版本" + desInfo.getVersionId() + "为["
						+ emptyStr(desInfo.getFieldKey()) + "],版本"
						+ preInfo.getVersionId() + "为["
						+ emptyStr(preInfo.getFieldKey()) + "]");
				sb.append(";\r\n");
			}
			if (!StringUtil.trim(preInfo.getFieldIsnull()).equals(
					StringUtil.trim(desInfo.getFieldIsnull()))) {
				sb.append("是否为空有差异,版本" + desInfo.getVersionId() + "为["
						+ emptyStr(desInfo.getFieldIsnull()) + "],版本"
						+ preInfo.getVersionId() + "为["
						+ emptyStr(preInfo.getFieldIsnull()) + "]");
				sb.append(";\r\n");
			}
			if (!StringUtil.trim(preInfo.getMaxLength()).equals(StringUtil
					.trim(desInfo.getMaxLength()))) {
				sb.append("整数部分位数有差异,版本" + desInfo.getVersionId() + "为["
						+ emptyStr(desInfo.getMaxLength()) + "],版本"
						+ preInfo.getVersionId() + "为["
						+ emptyStr(preInfo.getMaxLength()) + "]");
				sb.append(";\r\n");
			}
			if (!StringUtil.trim(preInfo.getMaxDigit()).equals(StringUtil
					.trim(desInfo.getMaxDigit()))) {
				sb.append("小数部分位数有差异,版本" + desInfo.getVersionId() + "为["
						+ emptyStr(desInfo.getMaxDigit()) + "],版本"
						+ preInfo.getVersionId() + "为["
						+ emptyStr(preInfo.getMaxDigit()) + "]");
				sb.append(";\r\n");
			}
			
		}
		// The field heading and trailing line break are added only when a difference was found, so
		// identical fields add nothing.
		if(sb.length()>0){
		    sb.insert(0, fieldName + "字段有差异:");
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Shows blanks as "空" in the report so an empty value is still visible between the brackets.
	 */
	private String emptyStr(String desInfo) {
		String empty = "空"; 
		if(StringUtil.isBlank(desInfo)){
			return empty;
		}
		return desInfo;
	}

	public Object updateDnaFieldInfo(DnaFieldInfoWithBLOBs fieldInfo) {
		// New fields are flagged handwork "Y" before insert; existing ones get a full update
		// including BLOB columns.
		if(dnaFieldInfoMapper.selectByPrimaryKey(fieldInfo) == null){
			fieldInfo.setHandworkFlag("Y");
			dnaFieldInfoMapper.insertSelective(fieldInfo);
		}else{
			dnaFieldInfoMapper.updateByPrimaryKeyWithBLOBs(fieldInfo);
		}
    	return new EasyResult4FormSubmit(true,  "操作成功");
	}
	
	/**
	 * 获取对应版本表的下拉列表
	 * @param versionId
	 * @return
	 */
	public List<Map<String, String>> getTableInfoList(String versionId){
		//结果缓存在登录会话中
		List<Map<String, String>> result = (List<Map<String, String>>)LoginManager.getLogin().getAttribute("dna_dataModel_tableStore");
		if(null != result && result.size() > 0){
			return result;
		}else{
			result = getTableNameDict(new EasyMap().putValue("f.I.version_id:eq", versionId));
			LoginManager.getLogin().setAttribute("dna_dataModel_tableStore", result);
		}
		return result;
	}
	
	/**
	 * 获取对应版本表的下拉列表
	 * @param params
	 * @return
	 */
	public List<Map<String, String>> getTableNameDict(Map<String, String> params){
		// The first option is an empty-key placeholder; each table follows as key name and label
		// "[NAME]description".
		List<DnaTableInfoWithBLOBs> tableInfoList = dnaTableInfoMapper.getTableInfoData(params);
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		Map<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("key", "");
		tempMap.put("value", "请选择");
		result.add(tempMap);
		for(DnaTableInfoWithBLOBs tableInfo : tableInfoList){
			tempMap = new HashMap<String, String>();
			tempMap.put("key", tableInfo.getTableName());
			tempMap.put("value", "["+tableInfo.getTableName()+"]"+StringUtil.trim(tableInfo.getTableDescription()));
			result.add(tempMap);
		}
		return result;
	}
	
	/**
	 * 获取登录版本号	
	 * @return
	 */
	public String getLoginVersionId(){
		//版本号缓存在登录会话中
		String versionId = StringUtil.trim(LoginManager.getLogin().getAttribute("dna_dataModel_versionId"));
		if(StringUtil.isBlank(versionId)){
			DnaTableVersion version = dnaTableVersionMapper.getCurrentVersion();
			if(version == null || StringUtil.isBlank(StringUtil.trim(version.getVersionId()))){
				versionId = "1";
			}else{
				versionId = StringUtil.trim(version.getVersionId());
			}
			LoginManager.getLogin().setAttribute("dna_dataModel_versionId", versionId);
		}
		return versionId;
	}
	
	/**
	 * 获取对应表字段的下拉列表
	 * @param params
	 * @return
	 */
	public List<Map<String, String>> getFieldNameDict(Map<String, String> params){
		// Field dropdown built the same way as getTableNameDict, with field names and field
		// descriptions.
		List<DnaFieldInfoWithBLOBs> tableInfoList = dnaFieldInfoMapper.getFieldByParamData(params);
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		Map<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("key", "");
		tempMap.put("value", "请选择");
		result.add(tempMap);
		for(DnaFieldInfoWithBLOBs tableInfo : tableInfoList){
			tempMap = new HashMap<String, String>();
			tempMap.put("key", tableInfo.getFieldName());
			tempMap.put("value", "["+tableInfo.getFieldName()+"]"+StringUtil.trim(tableInfo.getFieldDescription()));
			result.add(tempMap);
		}
		return result;
	}
    
    /**
     * 根据字典类型查询字典项
     * @param params
     * @return
     */
    public List<DnaDataDictionary> getDictionaryByTypeId(Map<String, String> params) {
    	// The requested dictionary type is copied into the mapper's filter key; a blank type
    	// returns an empty list without querying.
    	if(StringUtil.isNotBlank(params.get("dictItem"))){
    		params.put("f.d.dict_type:eq", params.get("dictItem"));
    		return dataDictionaryMapper.getDictionaryByTypeId(params);
    	} else {
    		return new ArrayList<DnaDataDictionary>();
    	}
    }
    
    public List<HashMap<String,String>> dictItemData(){
		// The placeholder is inserted at index 0 of the mapper's own list, so that list must
		// accept additions.
		List<HashMap<String,String>> dnaTableInfo = dataDictionaryMapper.getDictTypeByDictionary();
		HashMap<String,String> map= new HashMap<String,String>();
		map.put("key", "");
		map.put("value", "请选择");
		dnaTableInfo.add(0,map);
		
		return dnaTableInfo;
	}
    
    public Object deleteFieldInfo(DnaFieldInfoKey key) {
    	dnaFieldInfoMapper.deleteByPrimaryKey(key);
    	return new EasyResult4FormSubmit(true,  "操作成功");
    }
    
    //导出Excel并压缩成ZIP文件
    static{
        // Runs once when the class loads; mkdir creates only the last directory level, so the temp
        // directory must already exist.
        File file = new File(EXPORT_PATH_NAME);
        if(!file.exists()){
            file.mkdir();
        }
    }
    
    /**
     * 数据模型导出
     * @param response
     * @param params
     */
    public void dataModelExport(HttpServletResponse response, Map<String,String> params) {
    	// 导出共用同一个临时文件, 一次只导出一个
    	synchronized (EXPORT_LOCK) {
    	try {
			//显示字段
			List<String> fields = new ArrayList<String>(); 
			//显示字段对应描述
			List<String> titles = new ArrayList<String>(); 
			
			// fields and titles are parallel: position i names the row-map key and the header of
			// column i. The 11 columns match widths 0–10 in createSheet.
			fields.add("seqNo");
			titles.add("序号");
			fields.add("fieldDescription");
			titles.add("字段名");
			fields.add("fieldName");
			titles.add("字段");
			fields.add("fieldKey");
			titles.add("键");
			fields.add("fieldTypeAll");
			titles.add("字段类型");
			fields.add("dictItem");
			titles.add("字典项");
			fields.add("busSsId");
			titles.add("业务系统");
			fields.add("busTableName");
			titles.add("业务表");
			fields.add("busFieldName");
			titles.add("业务字段");
			fields.add("busMapping");
			titles.add("加工逻辑");
			fields.add("baRemark");
			titles.add("问题");
			
			//下载文件名称
			List<String> fileNames = new ArrayList<String>(); 
			
			// Tables are filtered by version and, when given, by exact table name.
			List<DnaTableInfoWithBLOBs> tableInfoList = dnaTableInfoMapper.getTableInfoData(new EasyMap().putValue("f.I.version_id:eq", params.get("f.I.version_id:eq")).putValue("f.I.table_name:eq", params.get("f.I.table_name:eq")));
				HSSFWorkbook workbook = new HSSFWorkbook();
				int k = 1;
				List<DnaFieldInfoWithBLOBs> fieldInfoList = null;
				for (DnaTableInfoWithBLOBs dnaTableInfo : tableInfoList) {
					// params is reused per table, so after the loop it holds the last table's
					// name.
					params.put("f.I.table_name:eq", dnaTableInfo.getTableName());
					fieldInfoList = dnaFieldInfoMapper.getFieldByParamData(params);
					// Tables without fields get no sheet and do not use up a sheet number.
					if(CollectionUtils.isEmpty(fieldInfoList)){
						continue;
					}
					// Sheet names look like "(1)客户信息bdm_cust"; "/" and ":" are removed because
					// Excel does not allow them in sheet names.
					createSheet(workbook,"("+ k +")"+StringUtil.trim(dnaTableInfo.getTableDescription()).replaceAll("/", "").replaceAll(":", "")+dnaTableInfo.getTableName(),getExportData(fieldInfoList), fields, titles);
					k++;
				}
				// Writes the whole workbook as "模型表.xls" in the export directory; fileNames
				// receives the name only if the write succeeds.
				writeWorkbook(workbook,"模型表" ,fileNames);
				
				// With nothing written, the browser gets a script that alerts "无数据" and closes the
				// window.
				if(CollectionUtils.isEmpty(fileNames)){
					response.setContentType("text/html;charset=UTF-8");
					try {
						response.getWriter().println("<script>alert('无数据');window.close();</script>");
						response.flushBuffer();
					} catch (IOException e) {
						logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
					} 
				}else{
					// With one file, export sends it directly and this zip name is not used.
					String zipName = "dataModel_"+DateUtil.getFullTimeStamp();
					export(response, zipName, fileNames);
				}
		} catch (Exception e1) {
			logger.warn("exportQueryData(HttpServletResponse, Map<String,String>) - exception ignored", e1);
		}
    	}
	}
    
    /**
     * One row map per field, keyed like the fields list. seqNo restarts at 1 for each table.
     * fieldKey "Y" shows as "是" and any other value as "否". busSsId is shown through the
     * DNA_BUS_SS_ID dictionary.
     */
    private List<Map<String, Object>> getExportData(List<DnaFieldInfoWithBLOBs> fieldInfoList) {
    	List<Map<String, Object>> queryResult = new ArrayList<Map<String, Object>>();
    	int seqNo = 1;
    	Map<String, String> busSsIds = getDictMap("DNA_BUS_SS_ID");
    	for (DnaFieldInfoWithBLOBs fieldInfo : fieldInfoList) {
    		Map<String, Object> rowContent = new LinkedHashMap<String, Object>();
    		rowContent.put("seqNo", seqNo++);
    		rowContent.put("fieldDescription", fieldInfo.getFieldDescription());
    		rowContent.put("fieldName", fieldInfo.getFieldName());
    		rowContent.put("fieldKey", "Y".equals(fieldInfo.getFieldKey())?"是":"否");
    		rowContent.put("fieldTypeAll", getfieldTypeAll(fieldInfo.getFieldType(), fieldInfo.getMaxLength(), fieldInfo.getMaxDigit()));
    		rowContent.put("dictItem", getDictItemStr(fieldInfo.getDictItem()));
    		rowContent.put("busSsId", busSsIds.get(fieldInfo.getBusSsId()));
    		rowContent.put("busTableName", fieldInfo.getBusTableName());
    		rowContent.put("busFieldName", fieldInfo.getBusFieldName());
    		rowContent.put("busMapping", fieldInfo.getBusMapping());
    		rowContent.put("baRemark", fieldInfo.getBaRemark());
    		queryResult.add(rowContent);
    	}
		return queryResult;
    }
    
    /**
     * Lists every entry of the named dictionary as one "key-value" line: entries A/Alpha and
     * B/Beta give "A-Alpha\nB-Beta\n"; a blank type gives "".
     */
    public String getDictItemStr(String dictType){
    	StringBuffer sb = new StringBuffer();
    	if(StringUtil.isBlank(dictType)){
    		return sb.toString();
    	}
    	List<Map<String, String>> dictList = (List<Map<String, String>>) DnaDictionaryService.getInstance().getDictListFromCache(dictType);
    	for (Map<String, String> dictInfo : dictList) {
    		sb.append(StringUtil.trim(dictInfo.get("key"))+"-"+StringUtil.trim(dictInfo.get("value")));
    		sb.append("\n");
		}
		return sb.toString();
    }
    
	/**
	 * 格式化数据到Sheet,可以指定字段
	 * @param workbook
	 * @param sheetName
	 * @param queryData
	 * @param fields 要显示的与数据列表Map中的字段
	 * @param titles 字段描述及标题
	 */
	public void createSheet(HSSFWorkbook workbook, String sheetName, List<Map<String, Object>> queryData, List<String> fields, List<String> titles) {
		// Without titles, headers come from the first row's keys. The title row is row 0 and data
		// starts at row 1. Any exception is logged, which can leave the sheet partly filled.
		try {
			List<String> headers;
			if(titles == null){
				headers = new ArrayList<String>();
				headers.addAll(queryData.get(0).keySet());
			}else{
				headers = titles;
			}
			HSSFCellStyle hssfCellstyle = getStyle(workbook);
			HSSFSheet sheet = workbook.createSheet(sheetName);
			//设置列宽
			sheet.setColumnWidth(0, 1500);
			sheet.setColumnWidth(1, 5000);
			sheet.setColumnWidth(2, 5000);
			sheet.setColumnWidth(3, 1500);
			sheet.setColumnWidth(4, 5000);
			sheet.setColumnWidth(5, 5000);
			sheet.setColumnWidth(6, 5000);
			sheet.setColumnWidth(7, 5000);
			sheet.setColumnWidth(8, 5000);
			sheet.setColumnWidth(9, 5000);
			sheet.setColumnWidth(10, 5000);
			
			makeTitle(headers, sheet);
			//获得Excel当前行索引
			int currenRowIndex = 0;
			for (Map<String, Object> resultInfo : queryData) {
				currenRowIndex = currenRowIndex + 1;
				//新建Excel 的Row
				HSSFRow contentRow= sheet.createRow(currenRowIndex);
				// Heights are in twips (1/20 point), so 600 gives 30-point rows with room for
				// wrapped text.
				contentRow.setHeight((short) 600);//设置每行的高度
				if(CollectionUtils.isEmpty(fields)){
					for (int i = 0; i < headers.size(); i++) {
						HSSFCell cell;
						cell = contentRow.createCell(i);
						cell.setCellStyle(hssfCellstyle);
						cell.setCellValue(new HSSFRichTextString(StringUtil.trim(headers.get(i))));
					}
				}else{
					int j=0;
					for (String field : fields) {
						HSSFCell cell;
						cell = contentRow.createCell(j++);
						cell.setCellStyle(hssfCellstyle);
						cell.setCellValue(new HSSFRichTextString(StringUtil.trim(resultInfo.get(field))));
					}
				}
			}
		} catch (Exception e) {
			logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
		}
	}
	
	/**
	 *设置sheet标题
	 * @param headers
	 * @param sheet
	 */
	public void makeTitle(List<String> headers,HSSFSheet sheet){
		// Each call adds one style and one font to the workbook, so their number grows with the
		// number of sheets.
		HSSFCellStyle hssfCellstyle = sheet.getWorkbook().createCellStyle();// 生成样式对象
		HSSFFont font = sheet.getWorkbook().createFont();//生成字体
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		hssfCellstyle.setFont(font);//把字体应用到当前的样式
	    //设置背景色
		hssfCellstyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		hssfCellstyle.setFillForegroundColor((short) 13);
		
		hssfCellstyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		//边框   细边
		hssfCellstyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);//下边框
		hssfCellstyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);//左边框
		hssfCellstyle.setBorderTop(HSSFCellStyle.BORDER_THIN);//上边框
		hssfCellstyle.setBorderRight(HSSFCellStyle.BORDER_THIN);//右边框
		HSSFRow titleRow = sheet.createRow(0);
		// 500 twips makes the title row 25 points high.
		titleRow.setHeight((short) 500);//设置标题行的高度
		for (int i = 0; i < headers.size(); i++) {
			HSSFCell cell = titleRow.createCell(i);
			cell.setCellValue(new HSSFRichTextString(headers.get(i)));
			cell.setCellStyle(hssfCellstyle);
		}
	}

	/**
	 *设置数据行样式
	 * @param workbook
	 * @return
	 */
	public HSSFCellStyle getStyle(HSSFWorkbook workbook) {
		HSSFCellStyle hssfCellstyle = workbook.createCellStyle();
		// Wrapping lets multi-line values, such as the newline-separated dictItem text, show on
		// several lines inside a cell.
		hssfCellstyle.setWrapText(true);
		hssfCellstyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		hssfCellstyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);//下边框
		hssfCellstyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);//左边框
		hssfCellstyle.setBorderTop(HSSFCellStyle.BORDER_THIN);//上边框
		hssfCellstyle.setBorderRight(HSSFCellStyle.BORDER_THIN);//右边框
		return hssfCellstyle;
	}
	
	/**
	 * 导出数据
	 * @param response
	 * @param zipName 打包的ZIP文件名,不包括.zip后缀
	 * @param fileNames 需要导出的文件名称
	 */
	@SuppressWarnings("resource")
	public void export(HttpServletResponse response, String zipName,List<String> fileNames){
		try {
			// One file is sent as is under its own name, and it stays in the export directory; the
			// zip branch deletes files after copying them.
			if(1 >= fileNames.size()){ //只有一个文件，不压缩，直接下载
				String fileName = fileNames.get(0);
				response.setContentType("application/bin");
				response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
				FileInputStream fis = new FileInputStream(new File(EXPORT_PATH_NAME + fileName));
				try {
					IOUtil.copy(fis, response.getOutputStream());
				} finally {
					fis.close();
				}
				response.flushBuffer();
			}else{
				ZipOutputStream zos = null;
				try {
					response.setContentType("application/bin");
					// A null zipName becomes the literal name "null.zip".
					response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(zipName==null?"null":zipName, "UTF-8") + ".zip");
					zos = new ZipOutputStream(response.getOutputStream());
				} catch (IOException e) {
					logger.error("导出数据失败：",e);
				}
				for (String fileName : fileNames) {
					// Each entry is named after its file; writeZipEntry copies the temp file and
					// then deletes it.
					writeZipEntry(fileName, zos, new ZipEntry(fileName));
				}
				try {
					zos.flush();
					zos.close();
				} catch (IOException e) {
					logger.error("导出数据失败：",e);
				}
			}
		} catch (Exception e1) {
			// Any failure is reported to the browser through a script alert containing the
			// exception message.
			response.setContentType("text/html;charset=UTF-8");
			try {
				response.getWriter().println("<script>alert('生成文件失败.失败原因："+e1.getMessage()+"');window.close();</script>");
				response.flushBuffer();
			} catch (IOException e) {
				logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
			} 
		}
	}
	
	/**
	 *EXCEL写入文件,并记录
	 * @param workbook
	 * @param fileName
	 * @param fileNames
	 */
	public void writeWorkbook(Workbook workbook,String fileName,List<String> fileNames){
		// The same base name always maps to the same path, so a later write replaces the earlier
		// file.
		fileName = fileName + ".xls";
		try {
			FileOutputStream fos = new FileOutputStream(EXPORT_PATH_NAME + fileName);
			try {
				workbook.write(fos);
				fileNames.add(fileName);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			logger.error("数据导出写入临时文件失败：",e);
		}
	}
	
	/**执行ZIP压缩
	 * @param fileName
	 * @param zos
	 * @param entry
	 */
	public void writeZipEntry(String fileName,ZipOutputStream zos,ZipEntry entry){
		// Opens the entry, copies the temp file's bytes into it, closes the file and deletes it.
		// Read and zip errors are logged separately and leave the entry as far as it got.
		try {
			zos.putNextEntry(entry);
			File file = new File(EXPORT_PATH_NAME + fileName);
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			zos.write(buffer);
			fis.close();
			file.delete();
		} catch (FileNotFoundException e) {
			logger.error("数据导出读取临时文件失败：",e);
		} catch (IOException e) {
			logger.error("数据导出压缩临时文件失败：",e);
		}
	}
	
	public Object batchUpdateFieldInfo(DnaFieldInfoWithBLOBs fieldInfo) {
		// Applies the mapper's batch update with the values carried by fieldInfo.
		dnaFieldInfoMapper.batchUpdateFieldInfo(fieldInfo);
    	return new EasyResult4FormSubmit(true,  "操作成功");
	}
	
	public List<Map<String, String>> getTableInfoByTableLayer(String versionId, String tableLayer){
		// Table dropdown for one version and layer, built fresh on each call and not cached in the
		// session.
		return getTableNameDict(new EasyMap().putValue("f.I.version_id:eq", versionId).putValue("f.I.table_layer:eq", tableLayer));
	}
}
