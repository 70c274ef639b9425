package kd.epm.eb.common.cache.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * A view of a dimension: its own selection and arrangement of the dimension's members.
 */
public class View extends AbstractView {

    /**
     * The dimensions whose members are kept in no view.
     */
    public static final Collection<String> NoViewDimNums = Collections.unmodifiableList(Arrays.stream(SysDimensionEnum.values())
            .map(SysDimensionEnum::getNumber).filter(number -> !SysDimensionEnum.dimHasView(number)).collect(Collectors.toList()));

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
