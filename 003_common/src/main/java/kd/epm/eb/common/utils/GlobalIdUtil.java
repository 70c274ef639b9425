package kd.epm.eb.common.utils;

import kd.bos.db.DB;

public class GlobalIdUtil {

    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }
}
