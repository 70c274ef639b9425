/*
 * Compares two strings so that two nulls count as equal.
 */
package kd.epm.eb.ebSpread.common.util;

import java.util.Objects;

public class StringUtil {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
