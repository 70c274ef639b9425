package kd.epm.eb.common.utils;

public class ConvertUtils {

    /**
     * A value as a Long id; null for null or blank.
     */
    public static Long toLong(Object value) {
        // Non-numeric text throws a NumberFormatException rather than giving null.
        return IDUtils.toLong(value);
    }
}
