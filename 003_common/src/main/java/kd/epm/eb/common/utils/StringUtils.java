package kd.epm.eb.common.utils;

/**
 * The string checks and joins of commons-lang.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
