package kd.epm.eb.common.utils.base;

/**
 * Text helpers.
 */
public class StrUtils {

    /**
     * Puts the arguments in place of the "{}" marks, in order.
     */
    public static String format(String pattern, Object... args) {
        StringBuilder text = new StringBuilder(pattern);
        int from = 0;
        for (Object arg : args) {
            int at = text.indexOf("{}", from);
            if (at < 0) {
                // Arguments beyond the marks are dropped; marks beyond the arguments stay as "{}".
                break;
            }
            String value = String.valueOf(arg);
            text.replace(at, at + 2, value);
            // The search resumes after the inserted text, so a "{}" inside an argument is kept.
            // For example format("{} and {}", "{}", 2) gives "{} and 2".
            from = at + value.length();
        }
        return text.toString();
    }
}
