package kd.epm.eb.common.utils;

/**
 * Display formats of metric values.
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
        if (decimals > 0) {
            format.append('.');
            for (int i = 0; i < decimals; i++) {
                format.append('0');
            }
        }
        return format.toString();
    }
}
