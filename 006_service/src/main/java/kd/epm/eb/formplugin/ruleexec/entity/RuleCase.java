/*
 * Reads a plan record into plain fields plus one row per entry, in entry order, each row holding
 * the entry's rule as a RuleDto. Only the row list can be replaced after that.
 */
package kd.epm.eb.formplugin.ruleexec.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.olap.impl.bizrule.RuleCacheService;
import lombok.Getter;

/**
 * A rule-execution plan (eb_ruleexeccase) to run: its rules in order, each row with the members it
 * runs on.
 */
@Getter
public class RuleCase {

    private Long modelId;
    private Long bizModelId;
    private String caseNumber;
    private String caseName;
    private String type;
    /** Whether unreleased rules may run. */
    private Boolean allowDisable;
    private List<RuleRow> rowList;

    public static RuleCase of(DynamicObject caseObj) {
        RuleCase ruleCase = new RuleCase();
        ruleCase.modelId = caseObj.getLong("model");
        ruleCase.bizModelId = caseObj.getLong("bizmodel");
        ruleCase.caseNumber = caseObj.getString("number");
        ruleCase.caseName = caseObj.getString("name");
        ruleCase.type = caseObj.getString("type");
        ruleCase.allowDisable = caseObj.getBoolean("allowdisable");
        ruleCase.rowList = new ArrayList<>();
        for (DynamicObject row : caseObj.getDynamicObjectCollection("entryentity")) {
            // The row's member range starts empty, so unless it is set later the rule runs on all
            // members of each dimension.
            ruleCase.rowList.add(new RuleRow(RuleCacheService.toRuleDto(row.getDynamicObject("rule"))));
        }
        return ruleCase;
    }

    /**
     * Lets a caller swap in rows with filled ranges; the command reads only this list and the
     * model id.
     */
    public void setRowList(List<RuleRow> rowList) {
        this.rowList = rowList;
    }
}
