package kd.epm.eb.common.utils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * Metrics: display formats of their values, and the metrics of accounts.
 */
public class MetricUtils {

    /**
     * A number format with the given decimals, with thousands separators unless asked not to; null
     * when no decimals are given. E.g. 2 gives "#,##0.00", 0 without separators gives "0".
     */
    public static String decimal2FormatStr(Integer decimals, boolean noThousandSep) {
        if (decimals == null) {
            return null;
        }
        StringBuilder format = new StringBuilder(noThousandSep ? "0" : "#,##0");
        // Zero or negative decimals give no point; for example, 0 gives "#,##0".
        if (decimals > 0) {
            format.append('.');
            for (int i = 0; i < decimals; i++) {
                format.append('0');
            }
        }
        return format.toString();
    }

    /**
     * The numbers of the metrics linked to each account of a model (the account's metric entries),
     * by account id; accounts without metrics are left out.
     */
    public static Map<Long, Set<String>> queryMetricByAccount(long modelId) {
        Map<Long, Set<String>> result = new LinkedHashMap<>();
        try (DataSet ds = kd.bos.servicehelper.QueryServiceHelper.queryDataSet("queryMetricByAccount",
                SysDimensionEnum.Account.getMemberTreemodel(), "id, entryentity.metric.number as metric",
                new QFBuilder("model", "=", modelId).toArrays(), "id, entryentity.seq")) {
            for (Row row : ds) {
                // Entries without a metric are skipped, so an account with none gets no key at
                // all.
                if (row.getString("metric") != null) {
                    // A metric repeated on one account is kept once.
                    result.computeIfAbsent(row.getLong("id"), k -> new LinkedHashSet<>()).add(row.getString("metric"));
                }
            }
        }
        return result;
    }
}
