package kd.epm.eb.formplugin.dimension.action;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.IFormPlugin;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.SqlBatchUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.cube.dimension.entitys.DimManagerInfo;

/**
 * An action of the dimension-member page on the member of its info: a row of the dimension's member
 * table, or of t_eb_viewmember for a member of a view. beforeAction checks that the current user
 * manages the model or holds the manager permission on the member or one above it; doAction does
 * the work.
 */
public abstract class MemberBaseAction {

    protected final IFormView view;
    protected final IFormPlugin plugin;
    protected final IDataModel model;
    protected final IPageCache pageCache;
    protected final DimManagerInfo info;
    private String actionKey;
    private String permKey;

    protected MemberBaseAction(IFormView view, IFormPlugin plugin, IDataModel model, IPageCache pageCache, DimManagerInfo info) {
        this.view = view;
        this.plugin = plugin;
        this.model = model;
        this.pageCache = pageCache;
        this.info = info;
    }

    public void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }

    public void setPermKey(String permKey) {
        this.permKey = permKey;
    }

    public void beforeAction() {
        // The row is read first, so a missing member fails as not existing even for model
        // managers.
        Row row = row(info.getMember());
        Long userId = UserUtils.getUserId();
        // Model managers pass without any member permission check.
        if (ModelServiceHelper.getManagersByModel(info.getModelId(), true, true).contains(userId)) {
            return;
        }
        Dimension dimension = getDimension();
        Set<Long> permitted = new HashSet<>();
        // Only this user's entries in the manager group ('M') count, and only those with the
        // MANAGER bit set in fpermval.
        String sql = "select e.fmemberid from t_eb_dimmembpermentry e join t_eb_dimmembperm m on m.fid = e.fid where m.fmodelid = ?"
                + " and m.fdimension = ? and m.fuserid = ? and m.fpermgroup = 'M' and e.fismember = '1' and bitand(e.fpermval, cast(? as int)) <> 0";
        // The dimension is matched in its stored form, the short number wrapped in '!'.
        try (DataSet ds = DB.queryDataSet("memberManagerPerm", BgBaseConstant.epm, sql, new Object[]{info.getModelId(),
                "!" + dimension.getShortNumber() + "!", userId, (int) DimMembPermType.MANAGER.getDivNum()})) {
            for (Row perm : ds) {
                permitted.add(perm.getLong("fmemberid"));
            }
        }
        // The long number lists the member and every member above it. A permission on any of them
        // allows the action, e.g. 'A!B!C' tries A, B and C.
        for (String number : row.getString("flongnumber").split("!")) {
            Member member = dimension.getMember(number);
            if (member != null && permitted.contains(member.getId())) {
                return;
            }
        }
        // This is reached only when no member on the path is permitted. permKey fills the second
        // placeholder of the message.
        throw new KDBizException(ResManager.loadResFormat("没有维度成员“%1”的“%2”权限。", "MemberBaseAction_0", "epm-eb-formplugin",
                row.getString("fnumber"), permKey));
    }

    /**
     * The permission is checked only in beforeAction, so callers run that first.
     */
    public abstract void doAction();

    protected Dimension getDimension() {
        return ModelCacheContext.getOrCreate(info.getModelId()).getDimension(info.getDimensionId());
    }

    /**
     * The table of the rows: the dimension's member table, or the view members for a view.
     */
    protected String table() {
        // A non-zero view id selects the view-member table, and fid is then a view-member row id.
        return info.getViewId() != 0L ? "t_eb_viewmember" : getDimension().getMemberTable();
    }

    /**
     * A row of the table (fid, fnumber, flongnumber, flevel, fparentid, and fdataset of member
     * tables); a business error when there is none.
     */
    protected Row row(long rowId) {
        // View rows carry fmemberid instead of fdataset, so fdataset may be read only from
        // member-table rows.
        String fields = info.getViewId() != 0L ? "fid, fnumber, flongnumber, flevel, fparentid, fmemberid"
                : "fid, fnumber, flongnumber, flevel, fparentid, fdataset";
        try (DataSet ds = DB.queryDataSet("memberRow", BgBaseConstant.epm, "select " + fields + " from " + table() + " where fid = ?",
                new Object[]{rowId})) {
            if (!ds.hasNext()) {
                throw new KDBizException(ResManager.loadKDString("维度成员不存在。", "MemberBaseAction_1", "epm-eb-formplugin"));
            }
            return ds.next();
        }
    }

    /**
     * Sets the leaf flag of the rows from whether rows below them remain.
     */
    public static void refreshLeaf(String table, Set<Long> rowIds) {
        // With no rows there is nothing to update, and no IN list is built.
        if (rowIds.isEmpty()) {
            return;
        }
        // A row's leaf flag is '1' exactly when no row of the same table names it as parent. The
        // subquery sees the table as it is now, so call this after the deletes or moves.
        DB.execute(BgBaseConstant.epm, "update " + table + " t set fisleaf = case when exists (select 1 from " + table
                + " c where c.fparentid = t.fid) then '0' else '1' end where fid in (" + SqlBatchUtils.getBatchParamsSql(rowIds.size()) + ")",
                rowIds.toArray());
    }

    /**
     * The members were changed: the model is read again on next use.
     */
    protected void changed() {
        // The cached model is dropped so that it is loaded again with the changed members.
        ModelCacheContext.removeModel(info.getModelId());
    }
}
