package kd.epm.eb.common.cache.impl;

/**
 * A member as it stands in a view: vId is its row in t_eb_viewmember.
 */
public class ViewMember extends Member {

    private static final long serialVersionUID = 1L;

    private Long vId;
    /**
     * Set by View.createMember to the id of the view that created the member.
     */
    private Long viewId;

    public Long getVid() {
        return vId;
    }

    public void setVId(Long vId) {
        this.vId = vId;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }
}
