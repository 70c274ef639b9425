package kd.epm.eb.common.utils.fileImport.entity;

import java.util.Map;

/**
 * An import template: its name and the columns of its sheet by column index ("0", "1", ...).
 */
public class ImportEntity {

    private final String templateName;
    /**
     * Kept as given, not copied. Its keys must parse as ints when the template is built.
     */
    private final Map<String, Header> sheetHeaderMap;

    public ImportEntity(String templateName, Map<String, Header> sheetHeaderMap) {
        this.templateName = templateName;
        this.sheetHeaderMap = sheetHeaderMap;
    }

    public String getTemplateName() {
        return templateName;
    }

    public Map<String, Header> getSheetHeaderMap() {
        return sheetHeaderMap;
    }
}
