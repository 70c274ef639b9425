package kd.epm.eb.formplugin.ruleexec.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The rule-execution plans.
 */
public class RuleCaseService {

    private static final RuleCaseService INSTANCE = new RuleCaseService();

    public static RuleCaseService getInstance() {
        return INSTANCE;
    }

    /**
     * Brings the plan up to date with the rules: the rows of rules deleted since are removed, and
     * the plan is saved when that changes it.
     */
    public DynamicObject updateCaseEntity(DynamicObject caseObj) {
        // removeIf returns true only when a row was removed, so an unchanged plan is never saved.
        if (caseObj.getDynamicObjectCollection("entryentity").removeIf(row -> row.getDynamicObject("rule") == null)) {
            SaveServiceHelper.save(new DynamicObject[]{caseObj});
        }
        // The same object, changed in place.
        return caseObj;
    }
}
