/*
 * Checks CheckRuleSimpleUtils.check against model 1 of the seeded host: a rule adding plain
 * account members goes to the OLAP server, while an offset, a function such as Max or if, a
 * parent-member rule, or an account of another dataset sends it to the algorithm engine. The rule
 * helper builds the RuleDto that both this test and CalcBizTemplateTest use.
 */
package kd.epm.eb.olap.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Host;
import kd.epm.eb.algo.olap.LeafFeature;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.service.enums.CheckResult;

public class CheckRuleSimpleUtilsTest {

    /**
     * Runs before each test, so every test starts on a freshly started, seeded host with an
     * emptied model cache.
     */
    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/calc.sql");
        ModelCacheContext.removeAllModel();
    }

    public static RuleDto rule(String formula, String... rightAccounts) {
        RuleDto rule = new RuleDto();
        rule.setNumber("R1");
        rule.setFormulaString(formula);
        rule.setLeafFeature(LeafFeature.LEAF);
        rule.setDataSetId(400L);
        rule.setMainDimensionId(11L);
        // An empty view map leaves checkRuleViewNeedUpgrade nothing to compare.
        rule.setViewMap(Map.of());
        // The left account is cut from fixed offsets: in "[Account].[A3] = ...", characters 11 to
        // 12 are A3, so the formula must start with [Account]. and a two-character account.
        rule.setLeftMembers(Map.of("Account", Set.of(formula.substring(11, 13))));
        rule.setRightMembers(new HashMap<>());
        for (String account : rightAccounts) {
            rule.getRightMembers().put("[Account].[" + account + "]", Map.of("Account", Set.of(account)));
        }
        rule.setRuleRightItemDto(List.of());
        return rule;
    }

    @Test
    void simpleRulesGoToTheOlapServerOthersToTheAlgorithm() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        assertEquals(CheckResult.OlapCalc, CheckRuleSimpleUtils.check(cache, rule("[Account].[A3] = [Account].[A1] + [Account].[A2]", "A1", "A2")));
        RuleDto offset = rule("[Account].[A4] = PeriodShift([Account].[A1], -1)", "A1");
        offset.setOffsetMap(Map.of("BudgetPeriod", -1));
        assertEquals(CheckResult.AlgoCalc, CheckRuleSimpleUtils.check(cache, offset));
        assertEquals(CheckResult.AlgoCalc, CheckRuleSimpleUtils.check(cache, rule("[Account].[A3] = Max([Account].[A1], 0)", "A1")));
        assertEquals(CheckResult.AlgoCalc, CheckRuleSimpleUtils.check(cache, rule("[Account].[A3] = if([Account].[A1] > 0, 1, 0)", "A1")));
        RuleDto parent = rule("[Account].[A3] = [Account].[A1]", "A1");
        parent.setLeafFeature(LeafFeature.NOTLEAF);
        assertEquals(CheckResult.AlgoCalc, CheckRuleSimpleUtils.check(cache, parent));
        // A9 belongs to another dataset
        assertEquals(CheckResult.AlgoCalc, CheckRuleSimpleUtils.check(cache, rule("[Account].[A3] = [Account].[A9]", "A9")));
    }
}
