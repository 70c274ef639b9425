package kd.epm.eb.common.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.permission.pojo.PermDimGroup;

/**
 * The dimensions under member permission control (t_eb_permcontroldim), the dimension combinations
 * granted together (t_eb_permdimgroup) and the keys of their permission records.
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
            // Sorting by seq makes the key independent of the input order: [B, A] and [A, B] give
            // the same key.
            dimensions.sort(Comparator.comparing(Dimension::getSeq));
        }
        StringBuilder key = new StringBuilder("!");
        for (Dimension dimension : dimensions) {
            // The first short number follows the opening "!" and each later one gets "!!" first;
            // short numbers A, B, C give "!A!!B!!C!".
            key.append(key.length() > 1 ? "!!" : "").append(dimension.getShortNumber());
        }
        return key.append("!").toString();
    }

    /**
     * The dimensions of the model whose members carry data permissions, in seq order.
     */
    public static List<Dimension> getPermControlDim(Long modelId) {
        // This is a set, so duplicate rows for a dimension count once.
        Set<Long> dimIds = new HashSet<>(16);
        try (DataSet ds = DB.queryDataSet("getPermControlDim", BgBaseConstant.epm,
                "select fdimensionid from t_eb_permcontroldim where fmodelid = ?", new Object[]{modelId})) {
            for (Row row : ds) {
                dimIds.add(row.getLong("fdimensionid"));
            }
        }
        List<Dimension> dimensions = new ArrayList<>(dimIds.size());
        // Walking the model's own dimension list keeps that list's order and drops ids the list
        // does not hold.
        for (Dimension dimension : ModelCacheContext.getOrCreate(modelId).getDimensionList()) {
            if (dimIds.contains(dimension.getId())) {
                dimensions.add(dimension);
            }
        }
        return dimensions;
    }

    /**
     * The dimension combinations of the model and business model granted together, each with its
     * dimension numbers in order.
     */
    public static List<PermDimGroup> getPermControlDimGroup(Long modelId, Long bizModelId) {
        List<PermDimGroup> groups = new ArrayList<>(4);
        try (DataSet ds = DB.queryDataSet("getPermControlDimGroup", BgBaseConstant.epm, "select fdimnums from t_eb_permdimgroup"
                + " where fmodelid = ? and fbizmodelid = ? order by fid", new Object[]{modelId, bizModelId == null ? 0L : bizModelId})) {
            for (Row row : ds) {
                // fdimnums holds dimension numbers joined by "#", so "A#B" gives [A, B] as a
                // fixed-size list.
                groups.add(new PermDimGroup(Arrays.asList(row.getString("fdimnums").split("#"))));
            }
        }
        return groups;
    }
}
