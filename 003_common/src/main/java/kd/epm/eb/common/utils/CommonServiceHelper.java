package kd.epm.eb.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class CommonServiceHelper {

    public static String getStackTraceStr(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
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
