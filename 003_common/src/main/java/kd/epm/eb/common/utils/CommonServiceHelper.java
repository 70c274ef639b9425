package kd.epm.eb.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

public class CommonServiceHelper {

    public static String getStackTraceStr(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /**
     * Runs a query on the budgeting tables and hands each row to the consumer.
     */
    public static void queryDataSetByDB(String algoKey, String sql, Object[] params, Consumer<Row> rowConsumer) {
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
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) {
                map.put(names[i], row.get(i));
            }
            rows.add(map);
        }
        return rows;
    }
}
