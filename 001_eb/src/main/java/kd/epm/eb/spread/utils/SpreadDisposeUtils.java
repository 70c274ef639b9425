/*
 * Removes the rowFilter entry from each sheet in a spread's JSON map and reports whether any sheet
 * was touched.
 */
package kd.epm.eb.spread.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class SpreadDisposeUtils {
    /**
     * 移除行过滤
     */
    public static boolean removeRowFilter(Map<String, Object> baseJsonMap) {
        if (baseJsonMap == null) {
            return false;
        }
        boolean remove = false;
        Object sheets = baseJsonMap.get("sheets");
        if (sheets instanceof JSONObject) {
            JSONObject _sheets = (JSONObject) sheets;
            for (String _sheetKey : _sheets.keySet()) {
                Object sheet = _sheets.get(_sheetKey);
                if (sheet instanceof JSONObject) {
                    JSONObject _sheet = (JSONObject) sheet;
                    _sheet.remove("rowFilter");
                    // Set for every JSONObject sheet even when it had no rowFilter key, so true
                    // means a sheet was visited, not that a filter existed.
                    remove = true;
                }
            }
        }
        return remove;
    }

}
