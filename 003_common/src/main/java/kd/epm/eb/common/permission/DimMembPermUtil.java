package kd.epm.eb.common.permission;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;

/**
 * The dimensions under member permission control and the keys of their permission records.
 */
public class DimMembPermUtil {

    /**
     * The dimension key of a permission record: the short numbers of the dimensions, in the order
     * given (by dimension seq when sorted), as "!A!" for one and "!A!!B!" for two dimensions.
     */
    public static String getDimShortNumsStr(IModelCacheHelper modelCache, List<String> dimNums, boolean sorted) {
        List<Dimension> dimensions = new ArrayList<>(dimNums.size());
        for (String dimNum : dimNums) {
            dimensions.add(modelCache.getDimension(dimNum));
        }
        if (sorted) {
            dimensions.sort(Comparator.comparing(Dimension::getSeq));
        }
        StringBuilder key = new StringBuilder("!");
        for (Dimension dimension : dimensions) {
            key.append(key.length() > 1 ? "!!" : "").append(dimension.getShortNumber());
        }
        return key.append("!").toString();
    }
}
