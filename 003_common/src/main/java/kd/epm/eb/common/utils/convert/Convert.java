package kd.epm.eb.common.utils.convert;

public class Convert {

    public static String toStr(Object value) {
        return value == null ? null : value.toString();
    }
}
