package kd.epm.eb.business.quote;

import java.util.EnumSet;
import java.util.Set;

import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

/**
 * What a quote check asks: whether members (or a property or property value) of a dimension are
 * quoted by a resource, or hold data.
 */
public class CheckQuote {

    private final Long modelId;
    private final Long dimensionId;
    private final Long viewId;
    private final Set<Long> memberIds;
    private final MemberTypeEnum memberType;
    /**
     * Empty at first, so quotes by every resource type count.
     */
    private final Set<MemberQuoteResourceEnum> excludes = EnumSet.noneOf(MemberQuoteResourceEnum.class);
    /**
     * The three flags below start false.
     */
    private boolean checkChild;
    private boolean onlyCurrView;
    private boolean dataCheck;

    /**
     * Package-private, so checks are made within this package; the member id set is kept as given.
     */
    CheckQuote(Long modelId, Long dimensionId, Long viewId, Set<Long> memberIds, MemberTypeEnum memberType) {
        this.modelId = modelId;
        this.dimensionId = dimensionId;
        this.viewId = viewId;
        this.memberIds = memberIds;
        this.memberType = memberType;
    }

    /** The descendants of the members are checked too. */
    public void setCheckChild(boolean checkChild) {
        this.checkChild = checkChild;
    }

    /** Only quotes made in the view of the check count. */
    public void setOnlyCurrView(boolean onlyCurrView) {
        this.onlyCurrView = onlyCurrView;
    }

    /** Quotes by resources of that type do not count. */
    public void addExclude(MemberQuoteResourceEnum resource) {
        excludes.add(resource);
    }

    /** Members holding data in the cube count as quoted. */
    public void setDataCheck(boolean dataCheck) {
        this.dataCheck = dataCheck;
    }

    Long getModelId() {
        return modelId;
    }

    Long getDimensionId() {
        return dimensionId;
    }

    Long getViewId() {
        return viewId;
    }

    Set<Long> getMemberIds() {
        return memberIds;
    }

    MemberTypeEnum getMemberType() {
        return memberType;
    }

    Set<MemberQuoteResourceEnum> getExcludes() {
        return excludes;
    }

    boolean isCheckChild() {
        return checkChild;
    }

    boolean isOnlyCurrView() {
        return onlyCurrView;
    }

    boolean isDataCheck() {
        return dataCheck;
    }
}
