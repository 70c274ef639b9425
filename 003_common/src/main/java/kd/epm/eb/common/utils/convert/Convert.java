package kd.epm.eb.common.utils.convert;

import java.math.BigDecimal;

public class Convert {

    public static String toStr(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * The number a value holds; null for null, blank or a text that is no number.
     */
    public static BigDecimal toBigDecimal(Object value) {
        // Returned as is, not copied.
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Trimmed so " 12.5 " parses. Any other type is read through its toString.
        String text = value == null ? "" : value.toString().trim();
        try {
            // The BigDecimal syntax applies: "1e3" parses as 1E+3, but "1,000" gives null.
            return text.isEmpty() ? null : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A flag from a Boolean or a text ("1"/"true" is true, "0"/"false" false); the default for
     * null or any other text.
     */
    public static boolean toBool(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value == null ? "" : value.toString().trim();
        // "TRUE" counts as true, but "1" must match exactly. A text such as "yes" falls to the
        // default.
        if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
            return false;
        }
        return defaultValue;
    }
}
