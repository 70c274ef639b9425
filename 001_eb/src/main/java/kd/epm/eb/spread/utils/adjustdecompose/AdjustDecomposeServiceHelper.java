/*
 * Builds maps from dimension number to view id, stored as a string, for the dimensions present in
 * a cell's data, choosing a partition-specific view where one applies and otherwise the
 * dimension's fixed view. Dimensions that resolve to no view are left out of the result.
 */
package kd.epm.eb.spread.utils.adjustdecompose;

import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;

public class AdjustDecomposeServiceHelper {

    public static Map<String, String> getDimViewMap(Map<String, Long> dimemsionViews,
                                                    Map<String, String> dimenData,
                                                    IModelCacheHelper modelCacheHelper,
                                                    Map<String, CellDimMember> rowpartitionDimMems,
                                                    Map<String, CellDimMember> colpartitionDimMems) {
        Map<String, String> dimViewMap = new HashMap<>(16);
        for (Map.Entry<String, String> stringEntry : dimenData.entrySet()) {
            String dim = stringEntry.getKey();
            String mem = stringEntry.getValue();
            Long viewId;
            // 优先取行、列分区维度
            CellDimMember cellDimMember = rowpartitionDimMems.get(dim);
            if (cellDimMember == null) {
                cellDimMember = colpartitionDimMems.get(dim);
            }
            if (cellDimMember != null) {
                viewId = DimensionViewServiceHelper.getViewId(dimemsionViews, dim, cellDimMember.getPartition());
            } else {
                viewId = dimemsionViews.get(dim);
            }
            if (viewId != null) {
                // Example: dimension Account resolving to view id 12 becomes the entry Account
                // mapped to the string 12.
                dimViewMap.put(dim, String.valueOf(viewId));
            }
        }

        return dimViewMap;
    }

    public static Map<String, String> getDimViewMapFix(Map<String, Long> dimemsionViews,
                                                       Map<String, String> dimenData,
                                                       IModelCacheHelper modelCacheHelper,
                                                       String partition) {
        Map<String, String> dimViewMap = new HashMap<>(16);
        for (Map.Entry<String, String> stringEntry : dimenData.entrySet()) {
            String dim = stringEntry.getKey();
            String mem = stringEntry.getValue();

            // 优先根据分区取，取不到再取固定维度
            Long viewId = DimensionViewServiceHelper.getViewId(dimemsionViews, dim, partition);
            if (viewId == null) {
                viewId = dimemsionViews.get(dim);
            }
            if (viewId != null) {
                dimViewMap.put(dim, String.valueOf(viewId));
            }
        }

        return dimViewMap;
    }


}
