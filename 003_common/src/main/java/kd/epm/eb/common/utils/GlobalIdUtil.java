/*
 * Hands out global ids from the database's id generator, as longs or as decimal text.
 */
package kd.epm.eb.common.utils;

import java.util.Arrays;

import kd.bos.db.DB;

public class GlobalIdUtil {

    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }

    public static String genStringId() {
        // A single id is the first one of a batch of one.
        return genStringIds(1)[0];
    }

    /**
     * New global ids written as text.
     */
    public static String[] genStringIds(int count) {
        return Arrays.stream(DB.genGlobalLongIds(count)).mapToObj(String::valueOf).toArray(String[]::new);
    }
}
