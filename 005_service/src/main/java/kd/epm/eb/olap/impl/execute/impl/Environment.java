package kd.epm.eb.olap.impl.execute.impl;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.impl.bizrule.entity.RuleRightItemDto;
import lombok.Getter;
import lombok.Setter;

/**
 * What a rule expression is turned into text or calculated with: the rule, its model, and, when
 * calculating, the cell calculated (member by dimension) and the values of the cells read.
 */
@Getter
@Setter
public class Environment {

    private RuleDto ruleDto;
    private Long bizModelId;
    private String mainDimNumber;
    private Map<String, Set<String>> leftMembers;
    private Map<String, RuleRightItemDto> ruleRightItemDtoMap;
    private IModelCacheHelper modelCache;
    /**
     * Member number by dimension number of the cell calculated; a reference's own members override
     * these.
     */
    private Map<String, String> cell;
    /**
     * Keys are whole cells, member by dimension, so a lookup needs a map that is equal in every
     * entry.
     */
    private Map<Map<String, String>, Object> cellValues;
}
