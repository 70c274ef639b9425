package kd.epm.eb.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The same instant as a plain Date (a database timestamp becomes a Date); null stays null.
     */
    public static Date parse(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    /**
     * The date in the pattern; null for a null date.
     */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
