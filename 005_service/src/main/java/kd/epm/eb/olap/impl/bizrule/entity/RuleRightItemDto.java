package kd.epm.eb.olap.impl.bizrule.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One member reference on the right side of a rule.
 */
@Getter
@Setter
@ToString
public class RuleRightItemDto {

    /**
     * A key of the rule's rightMembers map.
     */
    private String memberKey;
}
