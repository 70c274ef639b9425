package kd.epm.eb.formplugin.dimension.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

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
 * Pastes the member cut on the page under the member of the info (same dimension and view, not the
 * cut member or one below it, an account only within its dataset).
 */
public class MemberPasteAction extends MemberBaseAction {

    public MemberPasteAction(IFormView view, IFormPlugin plugin, IDataModel model, IPageCache pageCache, DimManagerInfo info) {
        super(view, plugin, model, pageCache, info);
    }

    @Override
    public void beforeAction() {
        // Permission is checked on the target, the member the pasted one goes under.
        super.beforeAction();
        String[] cut = cut();
        Row target = row(info.getMember());
        Row member = row(Long.parseLong(cut[0]));
        String longNumber = member.getString("flongnumber");
        // The '!' suffix keeps look-alike numbers apart. A cut of 'A!B' blocks targets 'A!B' and
        // 'A!B!C' but not 'A!BC'.
        if (target.getString("flongnumber").equals(longNumber) || target.getString("flongnumber").startsWith(longNumber + "!")) {
            throw new KDBizException(ResManager.loadResFormat("维度成员“%1”不能移到它自己或它的下级成员下。", "MemberPasteAction_1",
                    "epm-eb-formplugin", member.getString("fnumber")));
        }
        // The dataset check is skipped when either side has no dataset (an empty cut part or a
        // null info dataset).
        if (!cut[3].isEmpty() && info.getDataset() != null && !cut[3].equals(String.valueOf(info.getDataset()))) {
            throw new KDBizException(ResManager.loadResFormat("维度成员“%1”不能移到其他数据集的成员下。", "MemberPasteAction_2",
                    "epm-eb-formplugin", member.getString("fnumber")));
        }
    }

    @Override
    public void doAction() {
        long rowId = Long.parseLong(cut()[0]);
        // The old parent is read before the move, because the move overwrites fparentid.
        Long oldParent = row(rowId).getLong("fparentid");
        moveRow(table(), info.getModelId(), info.getDimensionId(), info.getViewId(), rowId, info.getMember());
        // The cut is consumed, so another paste needs a new cut.
        pageCache.remove(MemberCutAction.CUT_MEMBER);
        // The old parent may have lost its last child, and the target has gained one. When both
        // are the same parent, the set holds it once.
        refreshLeaf(table(), new HashSet<>(Arrays.asList(oldParent, info.getMember())));
        changed();
    }

    /**
     * The member cut on the page, of this dimension and view: row, view, dimension, dataset.
     */
    private String[] cut() {
        String cut = pageCache.get(MemberCutAction.CUT_MEMBER);
        // Limit -1 keeps the trailing empty dataset part, so the four parts survive a null
        // dataset.
        String[] parts = cut == null ? null : cut.split(",", -1);
        // A cut from another view or dimension counts as no cut.
        if (parts == null || Long.parseLong(parts[1]) != info.getViewId() || Long.parseLong(parts[2]) != info.getDimensionId()) {
            throw new KDBizException(ResManager.loadKDString("请先剪切要移动的维度成员。", "MemberPasteAction_0", "epm-eb-formplugin"));
        }
        return parts;
    }

    /**
     * Moves a row under another row of the same tree (member table, or the view members of a view):
     * its parent, long number and level, and the long numbers and levels of the rows below it.
     */
    public static void moveRow(String table, long modelId, long dimensionId, long viewId, long rowId, long parentRowId) {
        // Both rows must exist, since next() is called unchecked.
        Row row = DB.query("select fnumber, flongnumber, flevel from " + table + " where fid = ?", new Object[]{rowId}).next();
        Row parent = DB.query("select flongnumber, flevel from " + table + " where fid = ?", new Object[]{parentRowId}).next();
        String oldLongNumber = row.getString("flongnumber");
        // Example: parent 'A!B' at level 2 and member 'X' give 'A!B!X' at level 3.
        String longNumber = parent.getString("flongnumber") + "!" + row.getString("fnumber");
        int level = parent.getInteger("flevel") + 1;
        // SQL substring is 1-based, so starting at oldLongNumber.length()+1 keeps the tail from
        // its '!'. Example: moving 'A!X' to 'C!X' turns 'A!X!Y' into 'C!X' + '!Y', and levels
        // shift by the same amount as the row.
        List<Object> params = new ArrayList<>(Arrays.asList(longNumber, oldLongNumber.length() + 1, level - row.getInteger("flevel"),
                modelId, dimensionId, oldLongNumber + "!%"));
        if (viewId != 0L) {
            params.add(viewId);
        }
        // Rows below are matched by the old prefix 'old!%', which excludes the row itself. They
        // must be updated before the row's own long number changes. For a view, rows are limited
        // to that view.
        DB.execute(BgBaseConstant.epm, "update " + table + " set flongnumber = ? || substring(flongnumber, ?), flevel = flevel + ?"
                + " where fmodelid = ? and fdimensionid = ? and flongnumber like ?" + (viewId != 0L ? " and fviewid = ?" : ""), params.toArray());
        // The moved row is updated last, with its new parent, long number and level.
        DB.execute(BgBaseConstant.epm, "update " + table + " set fparentid = ?, flongnumber = ?, flevel = ? where fid = ?",
                new Object[]{parentRowId, longNumber, level, rowId});
    }
}
