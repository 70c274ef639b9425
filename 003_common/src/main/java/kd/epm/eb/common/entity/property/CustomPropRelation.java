/*
 * Holds one fixed link between a custom property value id and a member id; neither id is checked
 * for null when set.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * A member that has a custom property value.
 */
public class CustomPropRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long propValueId;
    private final Long memberId;

    /**
     * Both ids are boxed, so either may be null.
     */
    public CustomPropRelation(Long propValueId, Long memberId) {
        this.propValueId = propValueId;
        this.memberId = memberId;
    }

    public Long getPropValueId() {
        return propValueId;
    }

    public Long getMemberId() {
        return memberId;
    }
}
