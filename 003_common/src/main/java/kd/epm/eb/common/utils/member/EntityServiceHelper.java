/*
 * Returns the entity-dimension member ids the user may read for a business model. When that set
 * holds more than 1000 ids, it keeps only members that have at least one child flagged as an
 * offset entry. Model, dimension and view ids come from the model cache helper and the permission
 * ids from DimMembPermHelper. The narrowing uses a direct SQL query on the view member table.
 */
package kd.epm.eb.common.utils.member;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;

import org.jetbrains.annotations.NotNull;

public class EntityServiceHelper {

    public static Set<Long> getOffsetEntityId(@NotNull IModelCacheHelper modelCacheHelper, @NotNull Long busModelId){
        Long modelId = modelCacheHelper.getModelobj().getId();
        Long dimensionId = modelCacheHelper.getDimension(SysDimensionEnum.Entity.getNumber()).getId();
        Long viewId = modelCacheHelper.getViewByBusModelAndDimNumber(busModelId,SysDimensionEnum.Entity.getNumber());

        Set<Long> permissions = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Entity.getNumber(),
                modelId,busModelId,viewId, DimMembPermType.READ, true);

        // Narrowing runs only above 1000 ids, so a null set or one of 1000 or fewer comes back as
        // permissions alone.
        if (permissions!=null && permissions.size()>1000) {
            SqlBuilder sql = new SqlBuilder();

            // 只保留下级含有抵销实体的成员
            sql.append("select t.fmemberid from t_eb_viewmember t ");
            // Parent row t is kept only when some row c with c.fparentid equal to t.fid sits in
            // the same model, view and dimension and has fisoffsetentry '1'.
            sql.append(" where exists (select c.fid from t_eb_viewmember c where t.fid = c.fparentid and c.fmodelid = ? and c.fviewid = ? and c.fdimensionid = ? and c.fisoffsetentry = '1')",
                    modelId, viewId, dimensionId);

            sql.append(" and t.fmodelid = ? and t.fviewid = ? and t.fdimensionid = ?",
                    modelId, viewId, dimensionId);
            Set<Long> cslOrgIds = Sets.newLinkedHashSet();
            try (DataSet ds = DB.queryDataSet("queryMemberId", BgBaseConstant.epm, sql)) {
                if (ds != null) {
                    for (Row row : ds) {
                        cslOrgIds.add(row.getLong("fmemberid"));
                    }
                }
            }
            // Readable members with no offset child are removed from the returned set itself, and
            // an empty query result leaves it empty.
            permissions.retainAll(cslOrgIds);
        }
        return permissions;
    }
}
