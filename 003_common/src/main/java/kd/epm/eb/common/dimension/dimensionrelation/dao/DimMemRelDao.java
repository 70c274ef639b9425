/*
 * Deletes the stored member combinations of a dimension relation through one shared instance.
 */
package kd.epm.eb.common.dimension.dimensionrelation.dao;

import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * The member combinations of dimension relations (t_eb_dimmemberrel).
 */
public class DimMemRelDao {

    private static final DimMemRelDao INSTANCE = new DimMemRelDao();

    public static DimMemRelDao getInstance() {
        return INSTANCE;
    }

    /**
     * Removes every group row of the relation in one statement; a relation without rows leaves the
     * table unchanged.
     */
    public void deleteByRelation(long relationId) {
        DB.execute(BgBaseConstant.epm, "delete from t_eb_dimmemberrel where frelationid = ?", new Object[]{relationId});
    }
}
