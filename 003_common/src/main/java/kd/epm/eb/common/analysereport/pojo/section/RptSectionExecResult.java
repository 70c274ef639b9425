package kd.epm.eb.common.analysereport.pojo.section;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * What executing sections gave: the error of each section that failed (section id to message) and
 * the workbook of the others, when one was asked for.
 */
public class RptSectionExecResult {

    /**
     * Filled through the getter, in the order errors were added.
     */
    private final Map<Long, String> errorSectionInfo = new LinkedHashMap<>();
    /**
     * Stays null unless set.
     */
    private Workbook workbook;

    public Map<Long, String> getErrorSectionInfo() {
        return errorSectionInfo;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }
}
