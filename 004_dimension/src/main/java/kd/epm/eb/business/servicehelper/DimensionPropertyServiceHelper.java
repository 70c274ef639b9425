/*
 * Reads the custom properties of one model dimension from the property table in the epm database.
 * The properties are keyed by their number, and each one is tagged with the dimension number taken
 * from the model cache.
 */
package kd.epm.eb.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.entity.property.CustomProperty;

public class DimensionPropertyServiceHelper {

    private static final DimensionPropertyServiceHelper INSTANCE = new DimensionPropertyServiceHelper();

    public static DimensionPropertyServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The custom properties of a dimension by property number, in the order they were created.
     */
    public Map<String, CustomProperty> queryDimCustomProperties(long modelId, long dimId) {
        // The cached dimension supplies the number stored on each property; that number is read
        // only when at least one row is found.
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimId);
        Map<String, CustomProperty> properties = new LinkedHashMap<>();
        // Rows arrive ordered by fid and go into a LinkedHashMap, so iteration follows fid order;
        // a repeated number replaces the value but keeps its first position, and the try block
        // closes the data set.
        try (DataSet ds = DB.queryDataSet("queryDimCustomProperties", BgBaseConstant.epm,
                "select fid, fnumber from t_eb_customproperty where fmodelid = ? and fdimensionid = ? order by fid",
                new Object[]{modelId, dimId})) {
            for (Row row : ds) {
                properties.put(row.getString("fnumber"), new CustomProperty(row.getLong("fid"), row.getString("fnumber"),
                        dimId, dimension.getNumber()));
            }
        }
        return properties;
    }
}
