// Stand-in for the host platform's id generation.
package kd.bos.servicehelper;

import kd.bos.db.DB;

public class DBServiceHelper {
    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }

    public static String[] genStringIds(String table, int count) {
        return DB.genStringIds(table, count);
    }
}
