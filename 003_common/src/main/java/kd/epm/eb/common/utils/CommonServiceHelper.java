package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.ebcommon.common.util.ThrowableHelper;

public class CommonServiceHelper {

    public static String getStackTraceStr(Throwable e) {
        return ThrowableHelper.toString(e);
    }

    /**
     * Runs a query on the budgeting tables and hands each row to the consumer.
     */
    public static void queryDataSetByDB(String algoKey, String sql, Object[] params, Consumer<Row> rowConsumer) {
        // The data set is closed even when the consumer throws.
        try (DataSet ds = DB.queryDataSet(algoKey, BgBaseConstant.epm, sql, params)) {
            for (Row row : ds) {
                rowConsumer.accept(row);
            }
        }
    }

    /**
     * The rows of a data set as maps from field name to value; null for a null data set.
     */
    public static List<Map<String, Object>> transDataSet(DataSet ds) {
        if (ds == null) {
            return null;
        }
        String[] names = ds.getRowMeta().getFieldNames();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Row row : ds) {
            // The linked map keeps the field order of the query.
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) {
                map.put(names[i], row.get(i));
            }
            rows.add(map);
        }
        return rows;
    }

    private static final int LOG_CHUNK = 4000;

    /**
     * Logs a long text in pieces, each under the tag.
     */
    public static void handleLog(Log log, String tag, String content) {
        // valueOf turns null content into the text "null", which is logged as one part.
        String text = String.valueOf(content);
        int part = 1;
        int from = 0;
        // The do-while logs at least one part, so an empty text still gives one line. For example,
        // 9000 characters give parts 1 to 3 of 4000, 4000 and 1000 characters.
        do {
            log.info(tag + "[" + part++ + "]:" + text.substring(from, Math.min(text.length(), from + LOG_CHUNK)));
            from += LOG_CHUNK;
        } while (from < text.length());
    }

    /**
     * Logs the text the supplier makes only while the log switch of the class and method is on.
     */
    public static void handleLogBySign(Log log, String tag, Supplier<String> content, String className, String method) {
        if (LogSignHelper.needLog(className, method)) {
            // The supplier runs only while the switch is on, so building a large text is skipped
            // otherwise.
            handleLog(log, tag, content.get());
        }
    }

    /**
     * The value of a field of the first object of the entity whose filter field holds one of the
     * values; null when there is none.
     */
    public static Object getValueFromDB(String entityName, String field, String filterField, Object[] values) {
        DynamicObject row = QueryServiceHelper.queryOne(entityName, field, new QFilter(filterField, "in", values).toArray());
        return row == null ? null : row.get(field);
    }
}
