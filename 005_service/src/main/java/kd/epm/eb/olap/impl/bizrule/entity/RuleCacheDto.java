package kd.epm.eb.olap.impl.bizrule.entity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The released rules of a business model, as kept.
 */
@Getter
@AllArgsConstructor
public class RuleCacheDto {

    /**
     * The rules in the number order they were loaded in.
     */
    private final List<RuleDto> ruleDtoList;
}
