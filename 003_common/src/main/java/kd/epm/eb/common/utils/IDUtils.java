package kd.epm.eb.common.utils;

/**
 * Ids are Longs where null and 0 both mean "no id".
 */
public class IDUtils {

    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        // Blank text gives null; any other non-numeric text throws NumberFormatException.
        return text.isEmpty() ? null : Long.valueOf(text);
    }

    /**
     * Whether two ids are the same, "no id" being the same as "no id".
     */
    public static boolean equals(Long id1, Long id2) {
        // For example, null and 0L count as equal, while two 5L values compare by value, not by
        // reference.
        return isNull(id1) ? isNull(id2) : id1.equals(id2);
    }

    public static boolean isNull(Long id) {
        return id == null || id == 0L;
    }

    public static boolean isNotNull(Long id) {
        return !isNull(id);
    }

    public static boolean isEmptyLong(Long id) {
        return isNull(id);
    }

    public static boolean isNotEmptyLong(Long id) {
        return !isNull(id);
    }
}
