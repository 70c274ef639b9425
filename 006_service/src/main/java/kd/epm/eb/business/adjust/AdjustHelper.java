package kd.epm.eb.business.adjust;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.common.utils.DatasetServiceHelper;

/**
 * Custom dimensions of adjustment bills. A bill keeps the member of the n-th custom dimension of
 * its business model (in dimension order) in field customdimn; its control key is adjcustomdimn.
 */
public class AdjustHelper {

    /**
     * The control key is this prefix with the 1-based position, e.g. adjcustomdim1, adjcustomdim2.
     */
    private static final String CONTROL_KEY = "adjcustomdim";

    /**
     * The custom (not system) dimensions of the business model's datasets, each with its
     * "number" and "controlkey".
     */
    public static DynamicInfoCollection buildCustomDimInfo(long modelId, long bizModelId) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // Keyed by dimension sequence, so dimensions come out in sequence order and a dimension
        // found in several datasets is kept once.
        TreeMap<Integer, Dimension> dims = new TreeMap<>();
        for (Long datasetId : DatasetServiceHelper.getInstance().getDataSetIdByBizModelId(bizModelId)) {
            for (Dimension dimension : modelCache.getDimensionList(datasetId)) {
                if (!dimension.isPreset()) {
                    dims.put(dimension.getSeq(), dimension);
                }
            }
        }
        DynamicInfoCollection infos = new DynamicInfoCollection();
        for (Dimension dimension : dims.values()) {
            Map<String, Object> info = new HashMap<>(4);
            info.put("number", dimension.getNumber());
            // Numbers follow that order: custom dimensions of sequence 5, 8 and 12 get
            // adjcustomdim1, adjcustomdim2 and adjcustomdim3.
            info.put("controlkey", CONTROL_KEY + (infos.size() + 1));
            infos.add(info);
        }
        return infos;
    }

    /**
     * The dataset of an account member.
     */
    public static Long getDatasetId(long accountId) {
        return DatasetServiceHelper.getInstance().queryDatasetByAccountId(accountId);
    }

    /**
     * Those of the custom dimensions that the dataset has (the dimensions of a bill row).
     */
    public static DynamicInfoCollection getRowCustomDimInfo(DynamicInfoCollection customDims, long modelId, Long datasetId) {
        Set<String> datasetDims = new HashSet<>();
        for (Dimension dimension : ModelCacheContext.getOrCreate(modelId).getDimensionList(datasetId)) {
            datasetDims.add(dimension.getNumber());
        }
        // The entries kept are the maps of customDims, in their order, so their control keys keep
        // the numbers of the whole bill.
        DynamicInfoCollection infos = new DynamicInfoCollection();
        for (Map<String, Object> info : customDims) {
            if (datasetDims.contains(info.get("number"))) {
                infos.add(info);
            }
        }
        return infos;
    }
}
