/*
 * Holds a template dimension together with its member, both set once in the constructor and only
 * read afterwards through the interface getters.
 */
package kd.epm.eb.spread.template.viewpointdim;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

public class ViewPointDimensionEntry implements IViewPointDimensionEntry {

    private static final long serialVersionUID = 1L;

    private final IDimension dimension;
    private final IDimensionMember member;

    /**
     * Neither argument is checked, so a null dimension or member is kept and returned as given.
     */
    public ViewPointDimensionEntry(IDimension dimension, IDimensionMember member) {
        this.dimension = dimension;
        this.member = member;
    }

    @Override
    public IDimension getDimension() {
        return dimension;
    }

    @Override
    public IDimensionMember getMember() {
        return member;
    }
}
