/*
 * Calculation requests pass through the public methods in this order: checkRuleViewNeedUpgrade
 * vets the rules, filterRulesRangeMember trims the scope on the request, singleCalc computes in
 * memory through queryList, and saveList writes after the lock check. singleCalc writes nothing to
 * the cube; it keeps each rule's results in one map keyed by member map and lays them over what
 * later rules read. queryList and saveList both order members by dimNumbers, so row keys and saved
 * member arrays line up with the same dimensions.
 */
package kd.epm.eb.olap.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.eb.algo.olap.LeafFeature;
import kd.epm.eb.common.bgmddatalock.v2.DataLockChecker;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.OlapWriteOption;
import kd.epm.eb.common.shrek.controller.IShrekSave;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.impl.execute.impl.Environment;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.BinaryExpr;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.MdxMemberExpr;
import kd.epm.eb.olap.impl.execute.impl.expr.parse.Parse2RPN;
import kd.epm.eb.olap.service.request.AlgoCalcRequest;
import kd.epm.eb.olap.service.request.QueryRequest;
import kd.epm.eb.olap.service.request.SaveRequest;

/**
 * Reads, calculates and writes the cells of a dataset's cube (named by the dataset number) on the
 * OLAP server.
 */
public class OlapManager {

    private static final OlapManager INSTANCE = new OlapManager();

    public static OlapManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fails when a rule takes a dimension's members from another view than the one its business
     * model now uses: the rule must be upgraded first.
     */
    public void checkRuleViewNeedUpgrade(AlgoCalcRequest request) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(request.getModelId());
        Map<String, Long> views = modelCache.getViewsByBusModel(modelCache.getBusModelByDataSet(request.getDatasetId()));
        for (RuleDto rule : request.getRules()) {
            // A rule with no view map checks nothing; a null view on either side counts as 0, so a
            // rule naming view 5 fails where the business model has no view for that dimension.
            Map<String, Long> ruleViews = rule.getViewMap() == null ? Collections.emptyMap() : rule.getViewMap();
            for (Map.Entry<String, Long> entry : ruleViews.entrySet()) {
                long ruleView = entry.getValue() == null ? 0L : entry.getValue();
                if (ruleView != views.getOrDefault(entry.getKey(), 0L)) {
                    throw new KDBizException(ResManager.loadResFormat("规则[%1]的维度[%2]视图已变更，请升级规则后再执行。",
                            "OlapManager_0", "epm-eb-olap", rule.getNumber(), entry.getKey()));
                }
            }
        }
    }

    /**
     * Leaves out of the scope the members that the model does not hold.
     */
    public void filterRulesRangeMember(AlgoCalcRequest request, IModelCacheHelper modelCache) {
        Long bizModelId = modelCache.getBusModelByDataSet(request.getDatasetId());
        Map<String, Set<String>> scope = new HashMap<>(request.getMemberInfo().size());
        // Members are looked up under any view of the dataset's business model; a dimension whose
        // members are all unknown stays with an empty set instead of being dropped.
        request.getMemberInfo().forEach((dim, members) -> scope.put(dim, members.stream()
                .filter(number -> modelCache.getMemberByAnyView(bizModelId, dim, number) != null).collect(Collectors.toSet())));
        request.setMemberInfo(scope);
    }

    /**
     * Calculates the rules in order, each seeing the results of those before. A rule writes, at
     * every cell read whose place, with the rule's left members put in, lies in the scope (on leaf
     * members only for a leaf rule, on a parent member for another), the value of its right side.
     * The scope is read widened by the members the formula names, and whole on a dimension with an
     * offset (the budget period for PeriodShift). An account of another dataset is read from that dataset's cube.
     */
    public List<BGCell> singleCalc(AlgoCalcRequest request) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(request.getModelId());
        Long bizModelId = modelCache.getBusModelByDataSet(request.getDatasetId());
        Map<String, Set<String>> scope = request.getMemberInfo();
        // Keyed by the place written; a later rule writing the same place replaces the value but
        // keeps that place's first position in the returned order.
        Map<Map<String, String>, BGCell> results = new LinkedHashMap<>();
        for (RuleDto rule : request.getRules()) {
            Parse2RPN parse2RPN = new Parse2RPN(rule.getFormulaString());
            parse2RPN.parse();
            // The casts expect a formula of the form member = expression; the left side's members,
            // e.g. {Account=A3}, are laid over every read cell to give the places written.
            BinaryExpr formula = (BinaryExpr) parse2RPN.getExpr();
            Map<String, String> left = ((MdxMemberExpr) formula.getLeft()).getMembers();
            Map<String, Set<String>> read = new HashMap<>();
            // (?is) makes the match case-insensitive and lets . cross line breaks, so PeriodShift,
            // optional blanks and ( anywhere in the text count, with or without an offset map.
            boolean periodShift = rule.getFormulaString().matches("(?is).*PeriodShift\\s*\\(.*");
            scope.forEach((dim, members) -> {
                // A dimension left out of read carries no filter and is read whole: with scope
                // BudgetPeriod {M02} and PeriodShift, M01 is read too. The sets are copied so the
                // widening below leaves the scope untouched.
                if ((rule.getOffsetMap() == null || !rule.getOffsetMap().containsKey(dim))
                        && !(periodShift && SysDimensionEnum.BudgetPeriod.getNumber().equals(dim))) {
                    read.put(dim, new HashSet<>(members));
                }
            });
            List<MdxMemberExpr> refs = new ArrayList<>();
            formula.collectMembers(refs);
            refs.forEach(ref -> ref.getMembers().forEach((dim, number) -> {
                // Members named in the formula widen only dimensions still filtered: Entity {E11}
                // with a reference to E1 reads E1 as well, so the server's sum for the parent is
                // at hand.
                if (read.containsKey(dim)) {
                    read.get(dim).add(number);
                }
            }));
            Map<Map<String, String>, Object> values = new HashMap<>();
            queryList(new QueryRequest(request.getModelId(), request.getDatasetId(), read)).forEach(cell -> values.put(cell.getMemberMap(), cell.getValue()));
            Set<Long> otherDatasets = new HashSet<>();
            refs.forEach(ref -> {
                String account = ref.getMembers().get(SysDimensionEnum.Account.getNumber());
                Member member = account == null ? null : modelCache.getMember(SysDimensionEnum.Account.getNumber(), null, account);
                if (member != null && member.getDatasetId() != null && !member.getDatasetId().equals(request.getDatasetId())) {
                    otherDatasets.add(member.getDatasetId());
                }
            });
            // putIfAbsent keeps this dataset's value wherever both cubes hold the same member map.
            otherDatasets.forEach(other -> queryList(new QueryRequest(request.getModelId(), other, read)).forEach(cell -> values.putIfAbsent(cell.getMemberMap(), cell.getValue())));
            // Results of earlier rules override what was read, so a rule sees values computed
            // before it, and those places become candidates even where the cube had no cell.
            results.forEach((place, cell) -> values.put(place, cell.getValue()));

            Environment env = new Environment();
            env.setRuleDto(rule);
            env.setBizModelId(bizModelId);
            env.setModelCache(modelCache);
            env.setCellValues(values);
            // A set, since many read cells map to one place: the A1 and A2 cells of E11 both
            // become the A3 cell of E11 once the left members are put in.
            Set<Map<String, String>> places = new LinkedHashSet<>();
            for (Map<String, String> cell : values.keySet()) {
                Map<String, String> place = new LinkedHashMap<>(cell);
                place.putAll(left);
                // Checked against the unwidened scope, and a dimension missing from the place
                // passes; a cell read only through widening, such as one in M01 under PeriodShift,
                // fails here and is not written.
                boolean inScope = scope.entrySet().stream().allMatch(e -> !place.containsKey(e.getKey()) || e.getValue().contains(place.get(e.getKey())));
                // Leaf rules keep places whose known members are all leaves; NOTLEAF rules keep
                // places with at least one parent member.
                if (inScope && isLeaf(modelCache, bizModelId, place) != (rule.getLeafFeature() == LeafFeature.NOTLEAF)) {
                    places.add(place);
                }
            }
            for (Map<String, String> place : places) {
                env.setCell(place);
                // The result is stored even when calc gives null, and saveList treats such a cell
                // as one to remove.
                results.put(place, new BGCell(place, formula.getRight().calc(env)));
            }
        }
        return new ArrayList<>(results.values());
    }

    /**
     * A member the model does not know counts as a leaf, as does an empty place; one known parent
     * member on any dimension makes the whole place non-leaf.
     */
    private static boolean isLeaf(IModelCacheHelper modelCache, Long bizModelId, Map<String, String> place) {
        for (Map.Entry<String, String> entry : place.entrySet()) {
            Member member = modelCache.getMemberByAnyView(bizModelId, entry.getKey(), entry.getValue());
            if (member != null && !member.isLeaf()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cells on the members asked, one per member of every dimension of the dataset; a parent
     * member's cell sums those below it.
     */
    public List<BGCell> queryList(QueryRequest request) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(request.getModelId());
        List<String> dims = dimNumbers(modelCache, request.getDatasetId());
        SelectCommandInfo command = new SelectCommandInfo();
        // Columns follow the dataset's dimension order; only the MONEY measure is asked for, and a
        // dimension without a filter is not narrowed.
        command.addDims(dims.toArray(new String[0]));
        command.addMeasures(ShrekIdCodeUtils.MONEY);
        request.getMemberInfo().forEach((dim, members) -> command.addFilter(dim, members.toArray(new String[0])));
        List<BGCell> cells = new ArrayList<>();
        for (MembersKey row : ShrekOlapServiceHelper.queryData(modelCache.getModelobj(), dataset(request.getDatasetId()), command)) {
            Map<String, String> members = new LinkedHashMap<>();
            for (int i = 0; i < dims.size(); i++) {
                // Key 0 of a row is the measure value and key i+1 the member of dims[i]: with dims
                // [Entity, Account], keys [15, E11, A3] give {Entity=E11, Account=A3} = 15.
                members.put(dims.get(i), (String) row.getKeys()[i + 1]);
            }
            cells.add(new BGCell(members, row.getKeys()[0]));
        }
        return cells;
    }

    /**
     * Writes the cells (no value: the cell is removed) and gives those written. A cell in locked
     * data fails the save when the option says so, or else is left out.
     */
    public List<BGCell> saveList(SaveRequest request, OlapWriteOption writeOption) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(request.getModelId());
        DataLockChecker lockChecker = DataLockChecker.initByBizModel(request.getModelId(), modelCache.getBusModelByDataSet(request.getDatasetId()));
        List<BGCell> cells = new ArrayList<>(request.getCells().size());
        // All cells are checked before the save opens, so when the option throws, a locked cell
        // fails the call before any cell is written; otherwise locked cells are dropped and not
        // returned.
        for (BGCell cell : request.getCells()) {
            if (!lockChecker.isDataLock(cell.getMemberMap())) {
                cells.add(cell);
            } else if (writeOption.isDataLockThrowErr()) {
                throw new KDBizException(ResManager.loadResFormat("数据已锁定，不能写入：%1", "OlapManager_1", "epm-eb-olap", cell.getMemberMap()));
            }
        }
        List<String> dims = dimNumbers(modelCache, request.getDatasetId());
        try (IShrekSave save = ShrekOlapServiceHelper.saveData(modelCache.getModelobj(), dataset(request.getDatasetId()),
                dims.toArray(new String[0]), ShrekIdCodeUtils.getDefaultIdCodes(new LogStats("saveList")))) {
            for (BGCell cell : cells) {
                String[] members = dims.stream().map(cell.getMemberMap()::get).toArray(String[]::new);
                Object value = cell.getValue();
                // Null goes through the number overload as a null BigDecimal; any value that is
                // not a BigDecimal, a Double included, is written through the text overload as its
                // toString().
                if (value == null || value instanceof BigDecimal) {
                    save.add(members, (BigDecimal) value);
                } else {
                    save.add(members, value.toString());
                }
            }
        }
        return cells;
    }

    private static List<String> dimNumbers(IModelCacheHelper modelCache, Long datasetId) {
        return modelCache.getDimensionList(datasetId).stream().map(Dimension::getNumber).collect(Collectors.toList());
    }

    private static Dataset dataset(Long datasetId) {
        return new Dataset(datasetId, AlgoCalcUtils.getCubeNumber(datasetId));
    }
}
