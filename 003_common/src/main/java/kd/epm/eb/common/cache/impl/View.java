package kd.epm.eb.common.cache.impl;

/**
 * A view of a dimension: its own selection and arrangement of the dimension's members.
 */
public class View extends AbstractView {

    public View() {
        super();
    }

    public View(Long viewId) {
        super(viewId);
    }

    @Override
    protected Member createMember() {
        ViewMember member = new ViewMember();
        member.setViewId(getId());
        return member;
    }

    @Override
    protected Dimension getOwnerDimension() {
        return getDimension();
    }
}
