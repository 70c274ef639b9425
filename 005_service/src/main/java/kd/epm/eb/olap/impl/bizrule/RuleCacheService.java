/*
 * Loads the released rules of a business model once per node and keeps them in a static concurrent
 * map keyed by business model id, each rule row turned into a RuleDto ready to run. Later reads
 * return the same RuleCacheDto; RuleService.deleteRuleFromCacheByModel removes the entries of a
 * model's business models, and the next read then queries again.
 */
package kd.epm.eb.olap.impl.bizrule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.algo.olap.LeafFeature;
import kd.epm.eb.olap.impl.bizrule.entity.RuleCacheDto;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.impl.bizrule.entity.RuleRightItemDto;

/**
 * The released rules of each business model, kept in this node once read.
 */
public class RuleCacheService {

    private static final RuleCacheService INSTANCE = new RuleCacheService();

    /** The fields of a rule that make it ready to run. */
    public static final String RULE_FIELDS = "id,number,formula,leaffeature,dataset,maindimension,leftmembers,rightmembers,status";

    /** By business model. */
    static final Map<Long, RuleCacheDto> CACHE = new ConcurrentHashMap<>();

    public static RuleCacheService getInstance() {
        return INSTANCE;
    }

    public RuleCacheDto listRuleFromLocalCache(Long bizModelId) {
        // computeIfAbsent queries only for an absent id; an empty list is kept too, so a business
        // model without released rules is not queried again.
        return CACHE.computeIfAbsent(bizModelId, id -> {
            // Only rules with status 1 are read, ordered by their number.
            QFilter filter = new QFilter("bizmodel", "=", id).and("status", "=", "1");
            List<RuleDto> rules = new ArrayList<>();
            for (DynamicObject rule : BusinessDataServiceHelper.load("eb_bizrule", RULE_FIELDS, filter.toArray(), "number")) {
                rules.add(toRuleDto(rule));
            }
            return new RuleCacheDto(rules);
        });
    }

    /**
     * The rule (eb_bizrule) ready to run.
     */
    public static RuleDto toRuleDto(DynamicObject rule) {
        RuleDto dto = new RuleDto();
        dto.setId(rule.getLong("id"));
        dto.setNumber(rule.getString("number"));
        dto.setFormulaString(rule.getString("formula"));
        // valueOf accepts only LEAF or NOTLEAF exactly; any other text throws
        // IllegalArgumentException and a null one a NullPointerException.
        dto.setLeafFeature(LeafFeature.valueOf(rule.getString("leaffeature")));
        dto.setDataSetId(rule.getLong("dataset"));
        dto.setMainDimensionId(rule.getLong("maindimension"));
        // The view map starts empty, while offsetMap and functions are left null here.
        dto.setViewMap(new HashMap<>());
        String left = rule.getString("leftmembers");
        // A null JSON column gives an empty map, so callers can iterate the members without a null
        // check.
        dto.setLeftMembers(left == null ? new HashMap<>() : JSON.parseObject(left, new TypeReference<Map<String, Set<String>>>() {}));
        String right = rule.getString("rightmembers");
        dto.setRightMembers(right == null ? new HashMap<>() : JSON.parseObject(right, new TypeReference<Map<String, Map<String, Set<String>>>>() {}));
        List<RuleRightItemDto> items = new ArrayList<>();
        // One right item per member key of the right members, in the key order of the parsed map;
        // each item holds only its key.
        for (String memberKey : dto.getRightMembers().keySet()) {
            RuleRightItemDto item = new RuleRightItemDto();
            item.setMemberKey(memberKey);
            items.add(item);
        }
        dto.setRuleRightItemDto(items);
        dto.setStatus(rule.getBoolean("status"));
        return dto;
    }
}
