package kd.epm.eb.formplugin.dimension.action;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.IFormPlugin;
import kd.epm.eb.cube.dimension.entitys.DimManagerInfo;

/**
 * Cuts a member: the page keeps it (row, view, dimension, dataset) until a paste moves it.
 */
public class MemberCutAction extends MemberBaseAction {

    static final String CUT_MEMBER = "cutMember";

    public MemberCutAction(IFormView view, IFormPlugin plugin, IDataModel model, IPageCache pageCache, DimManagerInfo info) {
        super(view, plugin, model, pageCache, info);
    }

    /**
     * A cut has nothing to confirm: once allowed, the member is cut.
     */
    @Override
    public void beforeAction() {
        // A failed permission check throws, so the cut is stored only once the check passes.
        super.beforeAction();
        doAction();
    }

    @Override
    public void doAction() {
        // This is stored as 'row,view,dimension,dataset' and read back by MemberPasteAction. A
        // null dataset leaves the last part empty, e.g. '101,0,7,' for row 101 in dimension 7's
        // own tree. A new cut replaces the old one.
        pageCache.put(CUT_MEMBER, info.getMember() + "," + info.getViewId() + "," + info.getDimensionId() + ","
                + (info.getDataset() == null ? "" : info.getDataset()));
    }
}
