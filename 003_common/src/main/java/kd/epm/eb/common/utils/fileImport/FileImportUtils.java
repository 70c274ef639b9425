package kd.epm.eb.common.utils.fileImport;

import java.util.Map;

import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Workbooks of an import template.
 */
public class FileImportUtils {

    private final ImportEntity importEntity;

    private FileImportUtils(ImportEntity importEntity) {
        this.importEntity = importEntity;
    }

    public static FileImportUtils getInstance(ImportEntity importEntity) {
        return new FileImportUtils(importEntity);
    }

    /**
     * An xlsx workbook with one sheet named after the template: row 0 holds the template name, row 1
     * the field of each column, row 2 the column titles; the data rows start at row 3.
     */
    public Workbook createImportTemplate() {
        Workbook workbook = new XSSFWorkbook();
        // The sheet name is made safe (limited length, no banned characters). Cell A1 keeps the
        // full name.
        Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(importEntity.getTemplateName()));
        sheet.createRow(0).createCell(0).setCellValue(importEntity.getTemplateName());
        Row fields = sheet.createRow(1);
        Row titles = sheet.createRow(2);
        for (Map.Entry<String, Header> entry : importEntity.getSheetHeaderMap().entrySet()) {
            // Keys must be integer text, or NumberFormatException is thrown. Missing indexes leave
            // empty columns.
            int column = Integer.parseInt(entry.getKey());
            // Row 1 gets the field of the header, row 2 its title.
            fields.createCell(column).setCellValue(entry.getValue().getColumnNum());
            titles.createCell(column).setCellValue(entry.getValue().getName());
        }
        return workbook;
    }
}
