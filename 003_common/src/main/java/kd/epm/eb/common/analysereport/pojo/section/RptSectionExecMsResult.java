package kd.epm.eb.common.analysereport.pojo.section;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of the section micro-service: an error of the whole request, the errors of single
 * sections (section id to message) and the URL of the workbook written.
 */
public class RptSectionExecMsResult {

    private String globalError;
    /**
     * Filled through the getter. Insertion order is kept, so errors read in the order they were
     * added.
     */
    private final Map<Long, String> errorSectionInfo = new LinkedHashMap<>();
    /**
     * Null until the service gives one.
     */
    private String tablesUrl;

    public String getGlobalError() {
        return globalError;
    }

    public void setGlobalError(String globalError) {
        this.globalError = globalError;
    }

    public Map<Long, String> getErrorSectionInfo() {
        return errorSectionInfo;
    }

    public String getTablesUrl() {
        return tablesUrl;
    }

    public void setTablesUrl(String tablesUrl) {
        this.tablesUrl = tablesUrl;
    }
}
