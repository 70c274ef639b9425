/*
 * Decides whether one rule can be run directly by the OLAP engine (OlapCalc) or must take the
 * algorithm path (AlgoCalc). check runs early-exit tests in order: the rule's leaf feature,
 * offsets, functions, formula text and, only when the package version check returns false, the
 * account members on the right side. The first test that hits returns AlgoCalc, and a rule that
 * passes every test gets OlapCalc.
 */
package kd.epm.eb.olap.service;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.epm.eb.algo.olap.LeafFeature;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.rule.ruleFunction.RuleFunction;
import kd.epm.eb.common.utils.pkgversioncheck.PkgVersionCheckService;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.service.enums.CheckResult;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class CheckRuleSimpleUtils {

    public static CheckResult check(IModelCacheHelper modelCache, RuleDto ruleDto) {
        Map<String, Map<String, Set<String>>> rightMembers = ruleDto.getRightMembers();
        Map<String, Integer> offsetMap = ruleDto.getOffsetMap();
        List<RuleFunction> functions = ruleDto.getFunctions();

        String formulaString = ruleDto.getFormulaString();


        // Non-leaf rules always take the algorithm path.
        if (ruleDto.getLeafFeature() == LeafFeature.NOTLEAF) {
            return CheckResult.AlgoCalc;
        }

        if (MapUtils.isNotEmpty(offsetMap)) {
            return CheckResult.AlgoCalc;
        }
        if (CollectionUtils.isNotEmpty(functions)) {
            return CheckResult.AlgoCalc;
        }
        if (StringUtils.containsAny(formulaString, "Max(", "Min(", "Year(", "Month(", "Date(", "PeriodShift(", "DateDif(")) {
            return CheckResult.AlgoCalc;
        }
        // The formula must be non-null here. Upper-casing makes the match case-insensitive, so
        // these two letters anywhere in the formula text, even inside a member number, send the
        // rule to AlgoCalc.
        String upperFormula = formulaString.toUpperCase();
        if (upperFormula.contains("IF")) {
            return CheckResult.AlgoCalc;
        }
        // The account-membership test runs only when checkPkgVersionOverOrDefault returns false
        // for this class name and version.
        if (!PkgVersionCheckService.getInstance().checkPkgVersionOverOrDefault("kd.bos.olap.dataSources.MetadataCommandInfo", "2.7.2", false)) {
            if (checkRightAccountMemberNotInBizModel(modelCache, ruleDto.getDataSetId(), rightMembers)) {
                return CheckResult.AlgoCalc;
            }
        }

        return CheckResult.OlapCalc;
    }

    /**
     * Each right-side entry's Account set is checked through its first element only, looked up
     * with no view. The result is true when that member exists and its dataset id differs from
     * bizModelId. Empty sets and unknown members are skipped. rightMembers and bizModelId must be
     * non-null.
     */
    private static boolean checkRightAccountMemberNotInBizModel(IModelCacheHelper modelCache, Long bizModelId, Map<String, Map<String, Set<String>>> rightMembers) {
        for (Entry<String, Map<String, Set<String>>> entry : rightMembers.entrySet()) {
            Map<String, Set<String>> value = entry.getValue();
            Set<String> rightAccountMembers = value.get(SysDimensionEnum.Account.getNumber());
            if (CollectionUtils.isNotEmpty(rightAccountMembers)) {
                Member member = modelCache.getMember(SysDimensionEnum.Account.getNumber(), null, rightAccountMembers.iterator().next());
                if (member != null && !bizModelId.equals(member.getDatasetId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
