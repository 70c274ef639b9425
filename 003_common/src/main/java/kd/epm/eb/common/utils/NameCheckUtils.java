package kd.epm.eb.common.utils;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;

public class NameCheckUtils {

    /**
     * Whether the name is free in the view (view id 0: the dimension): false when another member
     * there, of the same dataset when one is given, already has it.
     */
    public static boolean checkViewExistNameBoolean(IModelCacheHelper modelCache, long dimId, Long viewId, long memberId,
                                                    String name, Long datasetId) {
        for (Member member : modelCache.getDimension(dimId).getTree(viewId).getAllMembers()) {
            // The member being checked is skipped by id, so keeping its own name is allowed. A
            // null dataset checks across all datasets.
            if (member.getId() != memberId && member.getName() != null && member.getName().equals(name)
                    && (datasetId == null || datasetId.equals(member.getDatasetId()))) {
                return false;
            }
        }
        return true;
    }
}
