package kd.epm.eb.common.cache.impl;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.lang.Lang;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * A model with its dimensions, in the language it was loaded in.
 */
public class Model extends BaseCache {

    private static final long serialVersionUID = 1L;

    private String shownumber;
    private int reportType;
    private Long dataSourceId;
    private Lang lang;
    private final Set<Lang> langs = new HashSet<>();
    private final Map<String, Dimension> dimensions = new LinkedHashMap<>();

    /**
     * The cached model of a model object (epm_model).
     */
    public static Model of(DynamicObject model) {
        // Only the object's id is used; the model comes from the model cache, not from this
        // object's other fields.
        return ModelCacheContext.getOrCreate(model.getLong("id")).getModelobj();
    }

    public String getShownumber() {
        return shownumber;
    }

    public void setShownumber(String shownumber) {
        this.shownumber = shownumber;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    /**
     * The data source (epbs_datasource) the model's cubes are kept in.
     */
    public Long getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(Long dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public boolean isModelByEB() {
        return ApplicationTypeEnum.getEnumByIndex(reportType) == ApplicationTypeEnum.EB;
    }

    public boolean isModelByBGMD() {
        return ApplicationTypeEnum.getEnumByIndex(reportType) == ApplicationTypeEnum.BGMD;
    }

    public boolean isModelByNewEB() {
        return ApplicationTypeEnum.getEnumByIndex(reportType) == ApplicationTypeEnum.NEWEB;
    }

    /**
     * The language the names were loaded in.
     */
    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        // Also marks the language as loaded, so initLang will not query it again.
        this.lang = lang;
        this.langs.add(lang);
    }

    public Set<Lang> getLangs() {
        return langs;
    }

    /**
     * The cube of an EB model, named after the model.
     */
    public String getCubeNumber() {
        // The cube number is the model number.
        return getNumber();
    }

    /**
     * The default view of each dimension of a business model of this model, by dimension number.
     */
    public Map<String, Long> getViewsByBusModel(long busModelId) {
        return ModelCacheContext.getOrCreate(getId()).getViewsByBusModel(busModelId);
    }

    public void addDimension(Dimension dimension) {
        // Keyed by number. A second dimension with the same number replaces the first and keeps
        // the first one's place in the order.
        dimensions.put(dimension.getNumber(), dimension);
    }

    public Dimension getDimension(String number) {
        return dimensions.get(number);
    }

    public Map<String, Dimension> getDimensions() {
        return dimensions;
    }

    /**
     * Loads the dimension names of one more language from the table and its language table.
     */
    public synchronized void initLang(Lang newLang, String table, String langTable) {
        if (langs.contains(newLang)) {
            return;
        }
        // table and langTable go into the SQL text as given; only the model id and the locale are
        // bound parameters.
        String sql = "select t.fid, l.fname from " + table + " t join " + langTable
                + " l on l.fid = t.fid where t.fmodelid = ? and l.flocaleid = ?";
        // The locale is bound as the Lang's enum name.
        try (DataSet ds = DB.queryDataSet("initLang", BgBaseConstant.epm, sql, new Object[]{getId(), newLang.name()})) {
            for (Row row : ds) {
                // Each row is matched against every dimension. Rows whose id matches no dimension
                // are ignored. A matching row replaces any name already held for that language.
                for (Dimension dimension : dimensions.values()) {
                    if (dimension.getId().equals(row.getLong("fid"))) {
                        dimension.getNames().put(newLang, row.getString("fname"));
                    }
                }
            }
        }
        // Marked only after the query has finished. If the query throws, the language stays
        // unmarked and a later call tries again.
        langs.add(newLang);
    }
}
