/*
 * Asks the database schema whether a table or column exists and whether a table has any rows, and
 * builds comma-joined "?" placeholder lists. The table and column checks share one query path that
 * lowercases every name, and hasData queries the table only after hasTable finds it.
 */
package kd.epm.eb.common.utils;

import java.util.Collections;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * Questions on the tables of the database, and the placeholders of batch statements.
 */
public class SqlBatchUtils {

    public static boolean hasTable(String table) {
        return exists("select table_name from information_schema.tables where lower(table_name) = ?", table);
    }

    public static boolean hasColumn(String table, String column) {
        return exists("select column_name from information_schema.columns where lower(table_name) = ? and lower(column_name) = ?",
                table, column);
    }

    /**
     * Whether the table exists and holds a row.
     */
    public static boolean hasData(String table) {
        if (!hasTable(table)) {
            return false;
        }
        try (DataSet ds = DB.queryDataSet("hasData", BgBaseConstant.epm, "select 1 from " + table)) {
            // Only the first row matters; one row is enough for true.
            return ds.hasNext();
        }
    }

    /**
     * "?,?,?" for 3.
     */
    public static String getBatchParamsSql(int count) {
        // A count of 0 gives an empty text, and a negative count makes nCopies throw
        // IllegalArgumentException.
        return String.join(",", Collections.nCopies(count, "?"));
    }

    private static boolean exists(String sql, String... names) {
        Object[] params = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            // Lowercased to match the lower() applied to the schema columns, so "T_EB_X" and
            // "t_eb_x" find the same table. A null name throws NullPointerException here.
            params[i] = names[i].toLowerCase();
        }
        try (DataSet ds = DB.queryDataSet("schema", BgBaseConstant.epm, sql, params)) {
            return ds.hasNext();
        }
    }
}
