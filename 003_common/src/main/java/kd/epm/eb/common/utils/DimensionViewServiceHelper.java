package kd.epm.eb.common.utils;

import java.util.Map;

/**
 * Views of the dimensions of a report. The report's view of a dimension is keyed by the dimension
 * number; a partition (an area of the report) may use another view, keyed "dimension.partition".
 */
public class DimensionViewServiceHelper {

    public static final String PARTITION_SEPARATOR = ".";

    /**
     * The view of the dimension in the partition, or else the report's view of the dimension.
     */
    public static Long getViewId(Map<String, Long> dimViews, String dim, String partition) {
        Long viewId = partition == null ? null : dimViews.get(dim + PARTITION_SEPARATOR + partition);
        return viewId != null ? viewId : dimViews.get(dim);
    }
}
