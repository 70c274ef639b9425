package kd.epm.eb.common.utils;

import kd.epm.eb.common.cache.impl.Dimension;

public class BgDimensionServiceHelper {

    /**
     * Whether the dimension is one the user defined rather than a preset one.
     */
    public static boolean hasUserDefinedDimension(Dimension dimension) {
        // Any dimension not marked preset counts as user defined.
        return !dimension.isPreset();
    }
}
