package kd.epm.eb.common.shrek.util;

import kd.epm.eb.common.utils.LogStats;

public class ShrekIdCodeUtils {

    /** The measure a cell value is stored under. */
    public static final String MONEY = "FMONEY";

    /**
     * The measure codes that saved values go to when the caller names none.
     */
    public static String[] getDefaultIdCodes(LogStats stats) {
        stats.addInfo("idCodes=" + MONEY);
        // Each call returns a new array, so a caller may change it without affecting others.
        return new String[]{MONEY};
    }
}
