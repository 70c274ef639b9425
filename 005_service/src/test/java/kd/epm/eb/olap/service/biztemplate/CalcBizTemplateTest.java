/*
 * Runs CalcBizTemplate end to end on the seeded model 1 and reads dataset 400's cube DS1 back to
 * see what was written. run puts one rule into a scope of the entities E1, E11 and E12 in one
 * period, with no Account filter, so every account is read; cube lists one account's values by
 * entity. The tests cover the OLAP path, the algorithm path with its locked cell, parent and
 * cross-dataset reads, and the errors of a bad formula and a missing cube.
 */
package kd.epm.eb.olap.service.biztemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.service.CheckRuleSimpleUtilsTest;
import kd.epm.eb.olap.service.request.AlgoCalcRequest;
import kd.epm.eb.olap.service.request.AlgoCalcOption;

class CalcBizTemplateTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/calc.sql");
        ModelCacheContext.removeAllModel();
    }

    private static List<BGCell> run(long datasetId, String period, RuleDto rule, boolean returnChangeData) {
        Map<String, Set<String>> scope = Map.of("Entity", Set.of("E1", "E11", "E12"), "BudgetPeriod", Set.of(period),
                "Version", Set.of("V1"), "DataType", Set.of("Budget"), "AuditTrail", Set.of("EntityInput"));
        CalcBizTemplate template = CalcBizTemplate.newInstance();
        template.setReturnChangeData(returnChangeData);
        // Arguments follow the field order of AlgoCalcRequest: model, dataset, an empty view map,
        // the scope, the rules and default options.
        return template.doService(new AlgoCalcRequest(1L, datasetId, Map.of(), scope, List.of(rule), new AlgoCalcOption()));
    }

    /** Values of an account in a period by entity, read back from the cube. */
    private static List<String> cube(String account, String period) {
        SelectCommandInfo query = new SelectCommandInfo();
        query.addMeasures(ShrekIdCodeUtils.MONEY);
        query.addDims("Entity");
        query.addFilter("Account", new String[]{account});
        query.addFilter("BudgetPeriod", new String[]{period});
        return ShrekOlapServiceHelper.queryData(ModelCacheContext.getOrCreate(1L).getModelobj(), new Dataset(400L, "DS1"), query)
                .stream().map(row -> row.getKeys()[1] + "=" + row.getKeys()[0]).sorted().collect(Collectors.toList());
    }

    @Test
    void olapPathHasTheServerCalculateTheRule() {
        List<BGCell> changed = run(400L, "M01", CheckRuleSimpleUtilsTest.rule("[Account].[A3] = [Account].[A1] + [Account].[A2]", "A1", "A2"), true);
        // Two changed cells, matching the two A3 values the cube holds afterwards.
        assertEquals(2, changed.size());
        assertEquals(List.of("E11=15.0000000000", "E12=10.0000000000"), cube("A3", "M01"));
        // E12 in M02 is locked: the server leaves it
        run(400L, "M02", CheckRuleSimpleUtilsTest.rule("[Account].[A3] = [Account].[A1] + [Account].[A2]", "A1", "A2"), false);
        assertEquals(List.of("E11=20.0000000000"), cube("A3", "M02"));
        // 20 / 0 leaves no value: the cleared cell is a change
        changed = run(400L, "M02", CheckRuleSimpleUtilsTest.rule("[Account].[A3] = [Account].[A1] / [Account].[A2]", "A1", "A2"), true);
        // The cell cleared by the division is reported with a null value, the form in which
        // ReturnChangeDataStrategy gives a cell read before but without value after.
        assertEquals("[{Entity=E11, Account=A3, BudgetPeriod=M02, Version=V1, DataType=Budget, AuditTrail=EntityInput}=null]", changed.toString());
    }

    @Test
    void algoPathCalculatesAndSavesTheUnlockedChanges() {
        RuleDto rule = CheckRuleSimpleUtilsTest.rule("[Account].[A4] = PeriodShift([Account].[A1], -1) * 2 + Max([Account].[A2], 4)", "A1", "A2");
        // a stored rule carries no offset map: PeriodShift reads M01 all the same
        List<BGCell> changed = run(400L, "M02", rule, true);
        // E12 in M02 is locked: 7 * 2 + 4 is not written
        assertEquals("[{Entity=E11, Account=A4, BudgetPeriod=M02, Version=V1, DataType=Budget, AuditTrail=EntityInput}=24.0000000000]", changed.toString());
        // The helper makes a leaf rule, so no value is expected for the parent E1; only E11 is
        // left once the locked E12 is dropped.
        assertEquals(List.of("E11=24.0000000000"), cube("A4", "M02"));
        // no rules and no rule filter: nothing is calculated
        assertEquals(List.of(), CalcBizTemplate.newInstance().doService(new AlgoCalcRequest(1L, 400L, Map.of(),
                Map.of("Entity", Set.of("E11")), List.of(), new AlgoCalcOption())));
    }

    @Test
    void rulesReadParentMembersAndAccountsOfAnotherDataset() {
        Host.seed("seed/calc-other.sql");
        // OLAP path: the parent E1 sums E11 and E12
        run(400L, "M01", CheckRuleSimpleUtilsTest.rule("[Account].[A3] = [Account].[A1].[Entity].[E1]", "A1"), false);
        // Both entities get 17, the sum stored for E1 in M01, since the formula fixes Entity to E1
        // for every place.
        assertEquals(List.of("E11=17.0000000000", "E12=17.0000000000"), cube("A3", "M01"));
        // A8 lies in dataset 402: the algorithm path reads it from cube DS3
        run(400L, "M01", CheckRuleSimpleUtilsTest.rule("[Account].[A4] = [Account].[A8] + [Account].[A1]", "A8", "A1"), false);
        // Each entity's A4 adds its A8, read from DS3, to its A1 from DS1.
        assertEquals(List.of("E11=60.0000000000", "E12=67.0000000000"), cube("A4", "M01"));
    }

    @Test
    void badFormulaAndServerFailureGiveTheRuleError() {
        KDBizException parse = assertThrows(KDBizException.class, () -> run(400L, "M01", CheckRuleSimpleUtilsTest.rule("[Account].[A3] = [Account].[A1] +", "A1"), false));
        // A formula ending in an operator fails parsing, and the message quotes the whole formula.
        assertEquals("规则公式[[Account].[A3] = [Account].[A1] +]有误，无法解析。", parse.getMessage());
        RuleDto noCube = CheckRuleSimpleUtilsTest.rule("[Account].[A3] = [Account].[A1] * 2");
        noCube.setDataSetId(401L);
        KDBizException calc = assertThrows(KDBizException.class, () -> run(401L, "M01", noCube, false));
        // Dataset 401 has no cube on the server; the server's own message is carried inside the
        // rule error with the rule number R1.
        assertEquals("规则[R1]执行失败[cube DS2 of model M1 does not exist],请联系管理员处理。", calc.getMessage());
    }
}
