/*
 * Reads a cell as the text Excel would display, evaluating formulas with an evaluator from the
 * cell's own workbook.
 */
package jes.utils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * POI 单元格读取。
 */
public class Poi4ExcelUtil {

	private Poi4ExcelUtil() {
	}

	/** 单元格按显示格式取文本, 公式取计算结果 */
	public static String getCellValue(Cell cell) {
		return new DataFormatter().formatCellValue(cell,
				cell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator());
	}
}
