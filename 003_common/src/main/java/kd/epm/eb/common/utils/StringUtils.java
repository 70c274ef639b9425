package kd.epm.eb.common.utils;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String join(String[] values, char separator) {
        return String.join(String.valueOf(separator), values);
    }
}
