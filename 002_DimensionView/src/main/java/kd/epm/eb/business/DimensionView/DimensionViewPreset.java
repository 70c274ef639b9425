/*
 * Builds a lookup from dimension number to dimension id for one model, with a single query on
 * eb_dimension.
 */
package kd.epm.eb.business.DimensionView;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;

public class DimensionViewPreset {

    /**
     * The dimensions of a model: dimension number to dimension id.
     */
    public static Map<String, Long> getDimensionIdMap(String modelId) {
        Map<String, Long> dimMap = new HashMap<>(16);
        // modelId comes in as a string and is turned into a long by IDUtils.toLong before the
        // model filter is applied.
        for (DynamicObject dim : QueryServiceHelper.query("eb_dimension", "id, number",
                new QFBuilder("model", "=", IDUtils.toLong(modelId)).toArrays())) {
            // If two rows share a number, the HashMap keeps the id of the later row.
            dimMap.put(dim.getString("number"), dim.getLong("id"));
        }
        return dimMap;
    }
}
