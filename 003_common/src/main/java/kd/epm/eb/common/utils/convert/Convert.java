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
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value == null ? "" : value.toString().trim();
        try {
            return text.isEmpty() ? null : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
