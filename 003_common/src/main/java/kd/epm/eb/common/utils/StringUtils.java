package kd.epm.eb.common.utils;

import java.util.Collection;
import java.util.stream.Collectors;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String join(Collection<?> items, char separator) {
        return items.stream().map(String::valueOf).collect(Collectors.joining(String.valueOf(separator)));
    }

    public static String join(String[] values, char separator) {
        return String.join(String.valueOf(separator), values);
    }
}
