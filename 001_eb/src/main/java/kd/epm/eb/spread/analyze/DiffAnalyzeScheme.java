package kd.epm.eb.spread.analyze;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.olap.enums.DataRowEnum;

/**
 * A difference-analysis scheme: its columns in order and its settings (such as "metricdisplay",
 * the decimals of each metric, as JSON).
 */
public class DiffAnalyzeScheme implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The list order is the column display order. Both collections are handed out live, so callers
     * fill them in place.
     */
    private final List<DiffAnalyzeColumn> analyzeColumns = new ArrayList<>();
    private final Map<String, Object> configMap = new HashMap<>();

    public List<DiffAnalyzeColumn> getAnalyzeColumns() {
        return analyzeColumns;
    }

    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    /**
     * A column of the scheme: the data it shows and its display format (null: by metric).
     */
    public static class DiffAnalyzeColumn implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String displayFormat;
        private final DataRow dataRow;

        public DiffAnalyzeColumn(String displayFormat, DataRow dataRow) {
            this.displayFormat = displayFormat;
            this.dataRow = dataRow;
        }

        public String getDisplayFormat() {
            return displayFormat;
        }

        public DataRow getDataRow() {
            return dataRow;
        }
    }

    /**
     * The data of a column: its kind, and the members that pick it (dimension number to member
     * number).
     */
    public static class DataRow implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The kind is fixed when the row is made; the metas map stays open for the caller to fill.
         */
        private final DataRowEnum dataRowType;
        private final Map<String, Object> metas = new HashMap<>();

        public DataRow(DataRowEnum dataRowType) {
            this.dataRowType = dataRowType;
        }

        public DataRowEnum getDataRowType() {
            return dataRowType;
        }

        public Map<String, Object> getMetas() {
            return metas;
        }
    }
}
