/*
 * Manages mappings from a business dictionary entry (business system, type and key) to a system
 * dictionary entry with ten extra values V0 to V9. Single-row changes use primary-key lookups on
 * the mapper, and export runs a fixed SQL query through ExcelExportService. Import is meant to run
 * after validateIsDnaDictMapping accepts the workbook. importExcel then turns each data row into
 * an entity through getDictMapping and getCellValue, sorts the rows into inserts and updates, and
 * writes each group as one batch. headName fixes the column order that validation and row parsing
 * both depend on.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaDataDictionaryMapper;
import jes.ioc.dao.dna.DnaDictMappingMapper;
import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.entity.dna.DnaDictMapping;
import jes.pub.entity.Dictionary;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.ExcelExportService;
import jes.tools.Entry;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DnaDictMappingService {

	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;

	@Autowired
	private DnaDictMappingMapper dnaDictMappingMapper;

	@Autowired
	private DictionaryMapper dictionaryMapper;

	@Autowired
	private DnaDataDictionaryMapper dataDictionaryMapper;

	@Autowired
	private ExcelExportService excelExportService;

	/**
	 * There are 17 header labels, and index i is both the cell that must hold headName[i] in the
	 * header row and the column that getDictMapping reads into field i.
	 */
	private final String[] headName = { "业务系统号", "业务字典类型", "业务字典键", "业务字典名称", "系统号", "系统字典类型", "系统字典键", "V0", "V1", "V2", "V3", "V4", "V5", "V6", "V7", "V8", "V9" };

	public List<DnaDictMapping> listDictMapping(int offset, int pageSize, Map<String, String> params) {
		return dnaDictMappingMapper.listDictMapping(new RowBounds(offset, pageSize), params);
	}

	public int countDictMapping(Map<String, String> params) {
		return dnaDictMappingMapper.countDictMapping(params);
	}

	/**
	 * Upserts a single mapping: a primary-key lookup picks insert or update, and the mapper's
	 * result for that call is returned.
	 */
	public int addOrUpdateDictMapping(DnaDictMapping dnaDictMapping) {
		DnaDictMapping selectByPrimaryKey = dnaDictMappingMapper.selectByPrimaryKey(dnaDictMapping);
		if (selectByPrimaryKey == null) {
			return dnaDictMappingMapper.insert(dnaDictMapping);
		} else {
			return dnaDictMappingMapper.updateByPrimaryKey(dnaDictMapping);
		}
	}

	public List<DnaDictMapping> getDictMappingByType() {
		return dnaDictMappingMapper.getDictMappings();
	}

	public List<DnaDataDictionary> getDataDictionaryByType(@Param("ssId") String ssId, @Param("dictType") String dictType) {
		return dataDictionaryMapper.getDataDictionaryByType(ssId, dictType);
	}

	public List<Dictionary> getDictionaryByType(@Param("ssId") String ssId, @Param("dictType") String dictType) {
		return dictionaryMapper.getDictionarysByType(ssId, dictType);
	}

	/**
	 * Deletes every mapping of one business dictionary type within one business system.
	 */
	public int deleteDictMapping(@Param("busDictType") String busDictType, @Param("busSsId") String busSsId) {
		return dnaDictMappingMapper.deleteByType(busDictType, busSsId);
	}

	public void exportExcel(HttpServletResponse response) {
		// The column aliases use the same labels and order as headName, and the file name ends
		// with today's date from DateUtil.
		excelExportService.export("SELECT BUS_SS_ID 业务系统号,BUS_DICT_TYPE 业务字典类型,BUS_DICT_KEY 业务字典键,BUS_DICT_NAME 业务字典名称,SS_ID 系统号,SS_DICT_TYPE 系统字典类型,SS_DICT_KEY 系统字典键, V0, V1, V2,V3,V4, V5,V6,V7,V8,V9 FROM dna_dict_mapping", response, "字典映射_" + DateUtil.getTodayYYMMDD());
	}

	/**
	 * Reads every sheet, taking row 0 of each as the header. All rows are classified before any
	 * write, so inserts go out as one batch and updates as another. A key repeated within the
	 * workbook and absent from the table is inserted once; its later rows go to the update list.
	 */
	public void importExcel(Workbook workbook) {

		// 1.读取所有dnaDictMapping－list
		List<DnaDictMapping> dnaDictMappings = new ArrayList<>();
		// Every sheet is read, not just the first, which is why validateIsDnaDictMapping checks
		// the header of each sheet.
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			Sheet sheetAt = workbook.getSheetAt(i);
			int lastRowNum = sheetAt.getLastRowNum();
			// Starts at 1 to skip the header; getLastRowNum is the index of the last row, so the
			// bound is inclusive.
			for (int j = 1; j <= lastRowNum; j++) {
				if (sheetAt.getRow(j) == null) continue; // 空行
				DnaDictMapping dnaDictMapping = getDictMapping(sheetAt.getRow(j));
				// A row is dropped only when all three business key cells are blank; a row with
				// some of them blank is still imported.
				if (StringUtil.isBlank(dnaDictMapping.getBusSsId()) && StringUtil.isBlank(dnaDictMapping.getBusDictType())
						&& StringUtil.isBlank(dnaDictMapping.getBusDictKey())) continue; // 键为空的行 (内容已清除)
				dnaDictMappings.add(dnaDictMapping);
			}
		}

		// 2.分别筛选需要更新和插入的信息
		List<DnaDictMapping> insertDictMapping = new ArrayList<>();
		List<DnaDictMapping> updateDictMapping = new ArrayList<>();
		// Lists made by Arrays.asList compare by content, so the set catches a repeated (busSsId,
		// busDictType, busDictKey) within the workbook.
		Set<List<String>> insertKeys = new HashSet<>();

		for (DnaDictMapping dnaDictMapping : dnaDictMappings) {
			DnaDictMapping selectByPrimaryKey = dnaDictMappingMapper.selectByPrimaryKey(dnaDictMapping);
			// Because of &&, a key is recorded only when the table lookup finds nothing. Suppose
			// key K is absent from the table and appears in rows 3 and 8: row 3 is inserted and
			// row 8 goes to the update list. Each row costs one lookup query before any write.
			if (selectByPrimaryKey == null && insertKeys.add(Arrays.asList(dnaDictMapping.getBusSsId(),
					dnaDictMapping.getBusDictType(), dnaDictMapping.getBusDictKey()))) {
				insertDictMapping.add(dnaDictMapping);
			} else {
				updateDictMapping.add(dnaDictMapping);
			}
		}

		// 3.批量更新和插入
		insertBatch(insertDictMapping);
		// The update batch runs after the insert batch, so an in-file repeat of a newly inserted
		// key overwrites it, and the last such row in the workbook wins.
		updateBatch(updateDictMapping);

	}

	/**
	 * Same batch pattern as the data dictionary insert: getDatas supplies the list and doIt
	 * inserts one entity.
	 */
	public void insertBatch(final List<DnaDictMapping> dnaDictMappings) {
		mybatisBatchDAO.execute(DnaDictMappingMapper.class, new BatchHandler<DnaDictMappingMapper, DnaDictMapping>() {
			@Override
			public void doIt(DnaDictMappingMapper mapper, DnaDictMapping entity) {
				mapper.insert(entity);
			}

			public List<DnaDictMapping> getDatas() {
				return dnaDictMappings;
			};
		});
	}

	/**
	 * Updates by primary key, so rows whose key is missing from the table, if any remain, change
	 * nothing.
	 */
	public void updateBatch(final List<DnaDictMapping> dnaDictMappings) {

		mybatisBatchDAO.execute(DnaDictMappingMapper.class, new BatchHandler<DnaDictMappingMapper, DnaDictMapping>() {
			@Override
			public void doIt(DnaDictMappingMapper mapper, DnaDictMapping entity) {
				mapper.updateByPrimaryKey(entity);
			}

			public List<DnaDictMapping> getDatas() {
				return dnaDictMappings;
			};
		});
	}

	/**
	 * Accepts the row only if each of the first 17 cells exists and reads exactly as its label;
	 * cells after index 16 are ignored. The row must be non-null.
	 */
	public boolean valiDnaDictMapping(Row row) {

		for (int i = 0; i < headName.length; i++) {
			Cell cell = row.getCell(i);
			if (cell == null || !getCellValue(cell).equals(headName[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The header of every sheet is checked, as importExcel reads rows from every sheet; sheets
	 * after the first that hold no rows are skipped.
	 */
	public boolean validateIsDnaDictMapping(Workbook wb) {
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			Sheet sheetAt = wb.getSheetAt(i);
			// The first sheet's header is always checked; a later sheet is skipped only if it has
			// no physical rows at all.
			if (i > 0 && sheetAt.getPhysicalNumberOfRows() == 0) continue;
			Row row = sheetAt.getRow(0);
			if (!valiDnaDictMapping(row)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Cells that are absent leave their field null; a present but empty cell gives whatever
	 * getCellValue returns for it.
	 */
	public DnaDictMapping getDictMapping(Row row) {

		DnaDictMapping dnaDictMapping = new DnaDictMapping();

		for (int i = 0; i < headName.length; i++) {
			if (row.getCell(i) != null) {
				if (i == 0) { // 业务系统号
					dnaDictMapping.setBusSsId(getCellValue(row.getCell(i)));
				} else if (i == 1) { // 业务字典类型
					dnaDictMapping.setBusDictType(getCellValue(row.getCell(i)));
				} else if (i == 2) { // 业务字典键
					dnaDictMapping.setBusDictKey(getCellValue(row.getCell(i)));
				} else if (i == 3) { // 业务字典名称
					dnaDictMapping.setBusDictName(getCellValue(row.getCell(i)));
				} else if (i == 4) { // 系统号
					dnaDictMapping.setSsId(getCellValue(row.getCell(i)));
				} else if (i == 5) { // 系统字典类型
					dnaDictMapping.setSsDictType(getCellValue(row.getCell(i)));
				} else if (i == 6) { // 系统字典 键
					dnaDictMapping.setSsDictKey(getCellValue(row.getCell(i)));
				} else if (i == 7) { // V0
					dnaDictMapping.setV0(getCellValue(row.getCell(i)));
				} else if (i == 8) { // V1
					dnaDictMapping.setV1(getCellValue(row.getCell(i)));
				} else if (i == 9) { // V2
					dnaDictMapping.setV2(getCellValue(row.getCell(i)));
				} else if (i == 10) { // V3
					dnaDictMapping.setV3(getCellValue(row.getCell(i)));
				} else if (i == 11) { // V4
					dnaDictMapping.setV4(getCellValue(row.getCell(i)));
				} else if (i == 12) { // V5
					dnaDictMapping.setV5(getCellValue(row.getCell(i)));
				} else if (i == 13) { // V6
					dnaDictMapping.setV6(getCellValue(row.getCell(i)));
				} else if (i == 14) { // V7
					dnaDictMapping.setV7(getCellValue(row.getCell(i)));
				} else if (i == 15) { // V8
					dnaDictMapping.setV8(getCellValue(row.getCell(i)));
				} else if (i == 16) { // V9
					dnaDictMapping.setV9(getCellValue(row.getCell(i)));
				}

			}
		}
		return dnaDictMapping;
	}

	/**
	 * 获得单元格的内容
	 */
	private String getCellValue(Cell cell) {

		// Whole numeric cells are read without a fraction, so a key typed as 12 is read as "12";
		// other numeric cells go through Double.toString. Text cells are returned as they are.
		if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
			double value = cell.getNumericCellValue();
			// The infinity test is needed because Math.rint(Infinity) equals Infinity, and the
			// cast would turn it into Long.MAX_VALUE; e.g. 12.0 gives "12" while 12.5 gives
			// "12.5".
			if (value == Math.rint(value) && !Double.isInfinite(value)) {
				return Long.toString((long) value);
			}
			return Double.toString(value);
		} else {
			return cell.getStringCellValue();
		}
	}

	public List<Entry<String, String>> listDnaDataDictionaryType() {
		return dnaDictMappingMapper.listDnaDataDictionaryType();
	}
	
	
	/**
	 * 获取字典类型
	 */
	public List<HashMap<String,String>> getDnaDataDictionaryType(){
		// Rows carry key and value entries; the placeholder with an empty key goes in front after
		// the labels are built.
		List<HashMap<String,String>> list=(List<HashMap<String,String>>)dataDictionaryMapper.getDictTypeByDictionary();
		for (HashMap<String,String > map: list) {
			map.put("keyValue", StringUtil.idNameText(map.get("key"), map.get("value")));
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", "");
		map.put("keyValue", "请选择");
		list.add(0, map);
		return list;
	}

}
