package kd.epm.eb.spread.utils.ReportVar;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.StringUtils;

/**
 * Values of report variables (table t_eb_reportvarvalue): in a report process, or in a task list
 * for an entity, a variable takes one member of each of its dimensions. The values come as variable
 * number to (dimension number to member number).
 */
public class ReportVarUtil {

    /**
     * The variables of a process; varFlagStr names the variables the report uses (comma
     * separated), all of them when empty.
     */
    public static Map<String, Map<String, String>> getVarValues(String processType, Long modelId, Long processId, String varFlagStr) {
        // Parameters bind in placeholder order: model, process type, process.
        SqlBuilder sql = new SqlBuilder().append("SELECT fvarnumber, fdimnumber, fmembnumber FROM t_eb_reportvarvalue"
                + " WHERE fmodelid = ? AND fprocesstype = ? AND fprocessid = ?", modelId, processType, processId);
        // When varFlagStr is empty, the filter is left out and every variable of the process is
        // read.
        if (!StringUtils.isEmpty(varFlagStr)) {
            // Each comma-separated item becomes one IN value unchanged, with spaces kept. A
            // trailing comma adds nothing because split drops trailing empty items.
            sql.append(" AND").appendIn("fvarnumber", varFlagStr.split(","));
        }
        return query(sql);
    }

    /**
     * The variables of a task list for an entity (0: for every entity).
     */
    public static Map<String, Map<String, String>> getVarValueByTaskList(Long modelId, Long taskListId, Long entityId) {
        return query(new SqlBuilder().append("SELECT fvarnumber, fdimnumber, fmembnumber FROM t_eb_reportvarvalue"
                + " WHERE fmodelid = ? AND ftasklistid = ? AND fentityid = ?", modelId, taskListId, entityId));
    }

    private static Map<String, Map<String, String>> query(SqlBuilder sql) {
        Map<String, Map<String, String>> values = new LinkedHashMap<>();
        // ORDER BY is appended last, after any IN filter, so it always closes the statement.
        // Sorting by variable, then dimension, fixes the order of both maps.
        try (DataSet rows = DB.queryDataSet("reportVarValues", BgBaseConstant.epm, sql.append(" ORDER BY fvarnumber, fdimnumber"))) {
            for (Row row : rows) {
                // A repeated variable reuses its map. A repeated dimension within one variable
                // keeps the member read last.
                values.computeIfAbsent(row.getString("fvarnumber"), k -> new LinkedHashMap<>())
                        .put(row.getString("fdimnumber"), row.getString("fmembnumber"));
            }
        }
        return values;
    }
}
