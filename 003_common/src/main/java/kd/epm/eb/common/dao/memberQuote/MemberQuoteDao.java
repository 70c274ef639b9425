/*
 * Carries one quote record: the model, control range and dimension, the ids quoted and their kind,
 * and the resource that quotes them. The four constructors differ only in how the ids and the kind
 * are given; all of them end in the first, which stores the arguments as passed. The
 * member-to-view map starts empty and is filled by callers through its getter.
 */
package kd.epm.eb.common.dao.memberQuote;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

/**
 * A quote (reference) of members, or of a custom property or property value, by a resource such as
 * a business rule.
 */
public class MemberQuoteDao implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long modelId;
    private final Long bizctrlrangeId;
    private final Long dimensionId;
    /** the quoted members, or the property or property value */
    private final List<Long> memberIds;
    private final MemberTypeEnum memberType;
    private final MemberQuoteResourceEnum resourceType;
    private final Long resourceId;
    /** member id to the view in which it was quoted */
    private final Map<Long, Long> memberViewMap = new HashMap<>();

    /**
     * The list is stored as given, not copied, so later changes to it by the caller show through
     * getMemberIds.
     */
    public MemberQuoteDao(Long modelId, Long bizctrlrangeId, Long dimensionId, List<Long> memberIds,
                          MemberTypeEnum memberType, MemberQuoteResourceEnum resourceType, Long resourceId) {
        this.modelId = modelId;
        this.bizctrlrangeId = bizctrlrangeId;
        this.dimensionId = dimensionId;
        this.memberIds = memberIds;
        this.memberType = memberType;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
    }

    /**
     * For a list of plain members: the kind is set to MemberTypeEnum.MEMBER.
     */
    public MemberQuoteDao(Long modelId, Long bizctrlrangeId, Long dimensionId, List<Long> memberIds,
                          MemberQuoteResourceEnum resourceType, Long resourceId) {
        this(modelId, bizctrlrangeId, dimensionId, memberIds, MemberTypeEnum.MEMBER, resourceType, resourceId);
    }

    /**
     * One member id is wrapped in an immutable single-element list, so adding to getMemberIds() on
     * such an object throws UnsupportedOperationException; the kind is MEMBER.
     */
    public MemberQuoteDao(Long modelId, Long bizctrlrangeId, Long dimensionId, Long memberId,
                          MemberQuoteResourceEnum resourceType, Long resourceId) {
        this(modelId, bizctrlrangeId, dimensionId, Collections.singletonList(memberId), MemberTypeEnum.MEMBER, resourceType, resourceId);
    }

    /**
     * One property or property-value id, with its kind given by memberType; overload resolution
     * tells this apart from the constructor above by the type of the fifth argument.
     */
    public MemberQuoteDao(Long modelId, Long bizctrlrangeId, Long dimensionId, Long propOrValueId,
                          MemberTypeEnum memberType, MemberQuoteResourceEnum resourceType, Long resourceId) {
        this(modelId, bizctrlrangeId, dimensionId, Collections.singletonList(propOrValueId), memberType, resourceType, resourceId);
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getBizctrlrangeId() {
        return bizctrlrangeId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public List<Long> getMemberIds() {
        return memberIds;
    }

    public MemberTypeEnum getMemberType() {
        return memberType;
    }

    public MemberQuoteResourceEnum getResourceType() {
        return resourceType;
    }

    public Long getResourceId() {
        return resourceId;
    }

    /**
     * Returns the live map, so entries put through it stay in this object.
     */
    public Map<Long, Long> getMemberViewMap() {
        return memberViewMap;
    }
}
