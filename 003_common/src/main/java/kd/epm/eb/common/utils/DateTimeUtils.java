package kd.epm.eb.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The same instant as a plain Date (a database timestamp becomes a Date); null stays null.
     */
    public static Date parse(Date date) {
        // A new plain Date is built from the millis, so a subclass passed in is never returned as
        // it is.
        return date == null ? null : new Date(date.getTime());
    }

    /**
     * The date in the pattern; null for a null date.
     */
    public static String format(Date date, String pattern) {
        // A new formatter is made per call, since SimpleDateFormat is not thread safe.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * A text in the default format as a date; null for an empty text or one not in that format.
     */
    public static Date parseToDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            // The text is trimmed before parsing, so surrounding spaces do not cause a null
            // result.
            return new SimpleDateFormat(DEFAULT_FORMAT).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
