package kd.epm.eb.common.cache.impl;

import java.util.Arrays;

/**
 * One row of a cube query: the measure value first, then the member of each queried dimension.
 */
public class MembersKey {

    /**
     * Held as given, not copied: changes to the caller's array show through getKeys().
     */
    private final Object[] keys;

    public MembersKey(Object[] keys) {
        this.keys = keys;
    }

    public Object[] getKeys() {
        return keys;
    }

    @Override
    public String toString() {
        return Arrays.toString(keys);
    }
}
