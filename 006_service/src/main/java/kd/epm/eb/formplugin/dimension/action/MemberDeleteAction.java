/*
 * doAction reads the row of the info, refuses a root row or one with child rows, and for a
 * dimension member (view id 0) first removes its view-member rows, custom property relations and
 * name rows. It then deletes the row, recomputes its parent's leaf flag and drops the cached
 * model. The permission check comes from the inherited beforeAction.
 */
package kd.epm.eb.formplugin.dimension.action;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.IFormPlugin;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.cube.dimension.entitys.DimManagerInfo;

/**
 * Deletes a member that has no members below it: from the view only, for a member of a view; else
 * from the dimension with its names, its places in views and its custom property values.
 */
public class MemberDeleteAction extends MemberBaseAction {

    public MemberDeleteAction(IFormView view, IFormPlugin plugin, IDataModel model, IPageCache pageCache, DimManagerInfo info) {
        super(view, plugin, model, pageCache, info);
    }

    @Override
    public void doAction() {
        // Throws a business error when no row has this id.
        Row row = row(info.getMember());
        Long rowId = row.getLong("fid");
        Long parentId = row.getLong("fparentid");
        String table = table();
        // A null or zero parent marks the root of the tree.
        if (parentId == null || parentId == 0L) {
            throw new KDBizException(ResManager.loadResFormat("维度成员“%1”是根成员，不能删除。", "MemberDeleteAction_0",
                    "epm-eb-formplugin", row.getString("fnumber")));
        }
        // Any direct child row in the same table blocks deletion.
        if (DB.query("select 1 from " + table + " where fparentid = ?", new Object[]{rowId}).hasNext()) {
            throw new KDBizException(ResManager.loadResFormat("维度成员“%1”有下级成员，不能删除。", "MemberDeleteAction_1",
                    "epm-eb-formplugin", row.getString("fnumber")));
        }
        // For a member of a view only its t_eb_viewmember row is deleted; the dimension member
        // stays.
        if (info.getViewId() == 0L) {
            Object[] params = {info.getModelId(), rowId};
            // The view parents are read before their children go, so their leaf flags can be
            // recomputed after.
            Set<Long> viewParents = new HashSet<>();
            DB.query("select fparentid from t_eb_viewmember where fmodelid = ? and fmemberid = ?", params)
                    .forEach(r -> viewParents.add(r.getLong("fparentid")));
            DB.execute(BgBaseConstant.epm, "delete from t_eb_viewmember where fmodelid = ? and fmemberid = ?", params);
            refreshLeaf("t_eb_viewmember", viewParents);
            DB.execute(BgBaseConstant.epm, "delete from t_eb_custompropertyrelation where fmodelid = ? and fmemberid = ?", params);
            // The _l table holds the member's names, keyed by the same fid.
            DB.execute(BgBaseConstant.epm, "delete from " + table + "_l where fid = ?", new Object[]{rowId});
        }
        DB.execute(BgBaseConstant.epm, "delete from " + table + " where fid = ?", new Object[]{rowId});
        // If the deleted row was the parent's last child, the parent's fisleaf becomes '1'.
        refreshLeaf(table, Collections.singleton(parentId));
        // The model is read again on next use, so later actions see the deletion.
        changed();
    }
}
