package kd.epm.eb.olap.impl.bizrule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The business rules of a model.
 */
public class RuleService {

    private static final RuleService INSTANCE = new RuleService();

    public static RuleService getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the kept rules of the model's business models, so they are read again.
     */
    public void deleteRuleFromCacheByModel(Long modelId) {
        // Drops the entry of every business model of the model from this node's cache only; the
        // next listRuleFromLocalCache reads them again.
        for (DynamicObject bizModel : QueryServiceHelper.query("eb_businessmodel", "id", new QFilter("model", "=", modelId).toArray())) {
            RuleCacheService.CACHE.remove(bizModel.getLong("id"));
        }
    }
}
