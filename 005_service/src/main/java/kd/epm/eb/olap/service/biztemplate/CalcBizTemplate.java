/*
 * Runs a batch of business rules on one dataset and returns the resulting cells. doService first
 * sets up a save context, then asks checkRuleSimple which path to take. For a single simple rule,
 * olapCalcStrategy builds left and right expression strings and hands them to
 * BgmdShrekDao.calcRule over the intersected scope. Otherwise algoCalcStrategy computes cells
 * through OlapManager.singleCalc, diffs them against stored cells and saves only the changes.
 * Results build up in bgCells and timings in stats, so one instance holds the state of one call.
 * setReturnChangeData and setWriteOption have to be called before doService.
 */
package kd.epm.eb.olap.service.biztemplate;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.algo.olap.LeafFeature;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.elasticsearch.OlapDataAuditEventEnum;
import kd.epm.eb.common.log.Stats;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.OlapCalcOption;
import kd.epm.eb.common.olapdao.OlapContext;
import kd.epm.eb.common.olapdao.OlapWriteOption;
import kd.epm.eb.common.olapdao.SaveDataContext;
import kd.epm.eb.common.utils.base.StrUtils;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.impl.bizrule.entity.RuleRightItemDto;
import kd.epm.eb.olap.impl.execute.impl.Environment;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.BinaryExpr;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.MdxMemberExpr;
import kd.epm.eb.olap.impl.execute.impl.expr.parse.Parse2RPN;
import kd.epm.eb.olap.service.AlgoCalcUtils;
import kd.epm.eb.olap.service.CheckRuleSimpleUtils;
import kd.epm.eb.olap.service.OlapManager;
import kd.epm.eb.olap.service.biztemplate.strategy.ReturnChangeDataStrategy;
import kd.epm.eb.olap.service.enums.CheckResult;
import kd.epm.eb.olap.service.request.AlgoCalcRequest;
import kd.epm.eb.olap.service.request.QueryRequest;
import kd.epm.eb.olap.service.request.SaveRequest;
import kd.epm.eb.olap.service.request.ShrekCalcRequest;
import kd.epm.epbs.business.log.trace.OlapTraceServiceHelper;

public class CalcBizTemplate {

    private static final Log log = LogFactory.getLog(CalcBizTemplate.class);

    /**
     * Only the returnChangeData flag of this option is read here. It is set through
     * setReturnChangeData.
     */
    private OlapCalcOption calcOption = new OlapCalcOption();
    /**
     * compareSave changes this object, so an option passed in through setWriteOption gets changed
     * as well.
     */
    private OlapWriteOption writeOption = new OlapWriteOption();
    /**
     * Starts as an immutable empty list, which is what doService returns when no strategy runs or
     * a strategy returns early.
     */
    List<BGCell> bgCells = Collections.emptyList();
    /**
     * Each phase adds a timed item here, and afterDoService logs them all once.
     */
    private Stats stats = new Stats("CalcBizTemplate");


    /**
     * Because the fields hold per-call state, a fresh instance is needed for each calculation.
     */
    public static CalcBizTemplate newInstance() {
        return new CalcBizTemplate();
    }

    private CalcBizTemplate() {
    }

    public final List<BGCell> doService(AlgoCalcRequest request) {
        log.info(StrUtils.format("CalcBizTemplate,request: {}", request.toString()));

        // Rule numbers are joined with commas, e.g. "R1,R2". They are recorded as trace info only
        // if this call creates the save context.
        String traceOpInfo = request.getRules().stream().map(RuleDto::getNumber).collect(Collectors.joining(","));
        beforeDoService(traceOpInfo);


        //判断规则走简单计算还是算法计算
        CheckResult checkResult = checkRuleSimple(request);
        // An AllDataLock result skips both strategies, which leaves bgCells empty.
        if (CheckResult.AllDataLock != checkResult) {
            if (CheckResult.OlapCalc == checkResult) {
                olapCalcStrategy(request);
            } else {
                algoCalcStrategy(request);
            }
        }

        afterDoService();
        return bgCells;
    }

    private void algoCalcStrategy(AlgoCalcRequest request) {
        Stats.StatItem algoCalc = stats.createStatItem("algoCalc");
        List<RuleDto> rules = request.getRules();
        // When filtering is requested, rules outside the member scope are dropped. If none remain,
        // the method returns with bgCells still empty.
        if (request.getOptions().getNeedFilterRule()) {
            List<RuleDto> ruleDtos = AlgoCalcUtils.filterRuleByScope(request.getMemberInfo(), rules, null);
            if (ruleDtos.isEmpty()) {
                algoCalc.appendAndClose("rule is not in scope.");
                return;
            }
            request.setRules(ruleDtos);
        }
        // bgCells first holds every computed cell. It is replaced by the result of saveList only
        // when return-change-data is on.
        bgCells = algoCalc(request);

        algoCalc.close();

        Stats.StatItem save = stats.createStatItem("save");
        List<BGCell> changeCells = compareSave(request, bgCells);
        if (calcOption.isReturnChangeData()) {
            bgCells = changeCells;
        }
        save.close();
    }


    private void afterDoService() {
        // Only the first cell is logged as a sample, or "null" when there are none.
        stats.appendMessage(StrUtils.format("result size:{},results sampling:{}",
                bgCells.size(), bgCells.isEmpty() ? "null" : bgCells.get(0).toString()));
        log.info(stats.toString("budget-olap-log:"));
    }

    private void olapCalcStrategy(AlgoCalcRequest srcRequest) {

        Stats.StatItem shrekCalc = stats.createStatItem("shrekCalc");
        Map<String, Set<String>> memberInfo = srcRequest.getMemberInfo();
        //如果规则是叶子节点，范围是非叶子节点，不支持，快速返回
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(srcRequest.getModelId());
        // Only the first rule is read here, because checkRuleSimple sends a request to this path
        // only when it holds exactly one rule.
        if (srcRequest.getRules().get(0).getLeafFeature() == LeafFeature.LEAF) {
            memberInfo = filterLeafScope(memberInfo, srcRequest, modelCache);
        }
        // Null comes from filterLeafScope when a dimension has no leaf member, so nothing is
        // calculated.
        if (memberInfo == null) {
            shrekCalc.appendAndClose("rule is leaf and calc range NoLeaf.don't calc");
            return;
        }

        // The request is rebuilt on the narrowed scope, so the upgrade check and the range filter
        // below act on this request object instead of srcRequest.
        AlgoCalcRequest request = new AlgoCalcRequest(srcRequest.getModelId(), srcRequest.getDatasetId(),
                srcRequest.getViewMap(), memberInfo, srcRequest.getRules(), srcRequest.getOptions());

        //检查规则视图是否需要升级
        OlapManager.getInstance().checkRuleViewNeedUpgrade(request);


        //过滤规则成员范围
        OlapManager.getInstance().filterRulesRangeMember(request, modelCache);


        ReturnChangeDataStrategy returnChangeDataStrategy = new ReturnChangeDataStrategy(calcOption.isReturnChangeData());

        QueryRequest queryRequest = new QueryRequest(request.getModelId(), request.getDatasetId(), request.getMemberInfo());

        // queryBefore is called with the filtered scope before shrekCalc, and getChangeData after
        // it. Together they bracket the calculation over the same memberInfo.
        returnChangeDataStrategy.queryBefore(queryRequest);

        ShrekCalcRequest shrekCalcRequest = new ShrekCalcRequest(request.getModelId(), request.getDatasetId(),
                request.getMemberInfo(), request.getRules().get(0), true);
        shrekCalc(shrekCalcRequest);

        bgCells = returnChangeDataStrategy.getChangeData();

        shrekCalc.close();
    }

    private void beforeDoService(String traceOpInfo) {
        SaveDataContext saveDataContext = OlapContext.getSaveDataContext();

        // A context and trace info are created only when none exists, so an outer caller's context
        // and trace info are kept.
        if (saveDataContext == null) {
            saveDataContext = new SaveDataContext(OlapDataAuditEventEnum.BizRule);
            OlapContext.setSaveDataContext(saveDataContext);
            OlapTraceServiceHelper.setTraceOpInfo(traceOpInfo);
        }
    }

    //只保留叶子成员范围，某个维度没有叶子成员时返回null
    private Map<String, Set<String>> filterLeafScope(Map<String, Set<String>> ruleScope, AlgoCalcRequest request, IModelCacheHelper modelCache) {
        // For each dimension the view comes from the request's view map, or from the first rule's
        // map when that is null or empty. Example: scope {Entity:[E1 leaf, E2 parent], Account:[A1
        // parent]} gives Entity [E1], then Account has no leaf, so the method returns null. A
        // dimension with an empty member set also gives null. Every member must resolve, since
        // isLeaf is called without a null check.
        HashMap<String, Set<String>> leafScope = new HashMap<>(16);
        Map<String, Long> viewMap = request.getViewMap();
        if (viewMap == null || viewMap.isEmpty()) {
            viewMap = request.getRules().get(0).getViewMap();
        }

        for (Entry<String, Set<String>> entry : ruleScope.entrySet()) {
            String dimNumber = entry.getKey();
            Set<String> members = entry.getValue();
            Set<String> leafMembers = new HashSet<>(members.size());
            for (String memberNumber : members) {
                Member member = modelCache.getMember(dimNumber, viewMap.get(dimNumber), memberNumber);
                if (member.isLeaf()) {
                    leafMembers.add(memberNumber);
                }
            }
            if (!leafMembers.isEmpty()) {
                leafScope.put(dimNumber, leafMembers);
            } else {
                return null;
            }
        }
        return leafScope;
    }

    /**
     * 检测规则，返回计算方式
     */
    private CheckResult checkRuleSimple(AlgoCalcRequest request) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(request.getModelId());

        // Zero rules, or more than one, always take the algorithm path.
        if (request.getRules().size() != 1) {
            return CheckResult.AlgoCalc;
        }
        RuleDto ruleDto = request.getRules().get(0);

        return CheckRuleSimpleUtils.check(modelCache, ruleDto);
    }


    private void shrekCalc(ShrekCalcRequest request) {

        RuleDto ruleDto = request.getRule();
        // The parsed formula must be a BinaryExpr whose left side is an MdxMemberExpr, or these
        // casts throw ClassCastException.
        Parse2RPN parse2RPN = new Parse2RPN(ruleDto.getFormulaString());
        parse2RPN.parse();
        BinaryExpr binaryExpr = (BinaryExpr) parse2RPN.getExpr();

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(request.getModelId());

        Long mainDimensionId = ruleDto.getMainDimensionId();
        Dimension dimension = modelCache.getDimension(mainDimensionId);

        // Collectors.toMap throws IllegalStateException if two right items share a member key.
        Map<String, RuleRightItemDto> ruleRightItemDtoMap = ruleDto.getRuleRightItemDto().stream().collect(Collectors.toMap(RuleRightItemDto::getMemberKey, v -> v));
        // The environment hands the expression tree the rule, dataset, main dimension, left
        // members, right items and model cache, which the two string conversions below read.
        Environment env = new Environment();
        env.setRuleDto(ruleDto);
        env.setBizModelId(request.getDatasetId());
        env.setMainDimNumber(dimension.getNumber());
        env.setLeftMembers(ruleDto.getLeftMembers());
        env.setRuleRightItemDtoMap(ruleRightItemDtoMap);
        env.setModelCache(modelCache);
        String leftMdx = ((MdxMemberExpr) binaryExpr.getLeft()).toLeftShrekString(env);
        String rightMdx = binaryExpr.getRight().toShrekString(env);
        String cubeNumber = AlgoCalcUtils.getCubeNumber(request.getDatasetId());

        List<Pair<String, String>> rules = Collections.singletonList(Pair.onePair(leftMdx, rightMdx));

        Map<String, Set<String>> memberInfo = request.getMemberInfo();
        Map<String, Set<String>> calcInfos = Maps.newHashMapWithExpectedSize(memberInfo.size());
        // Each scope dimension named on the rule's left side is narrowed to the members both sides
        // share. Example: scope Account {A1,A2} and left Account {A2,A3} give {A2}. Other
        // dimensions keep their whole scope. If any intersection is empty, the method returns
        // without calculating anything.
        for (Entry<String, Set<String>> entry : memberInfo.entrySet()) {
            Set<String> leftSet = ruleDto.getLeftMembers().get(entry.getKey());
            if (leftSet == null) {
                calcInfos.put(entry.getKey(), entry.getValue());
            } else {
                HashSet<String> retained = new HashSet<>(leftSet);
                retained.retainAll(entry.getValue());
                if (retained.isEmpty()) {
                    return;
                } else {
                    calcInfos.put(entry.getKey(), retained);
                }
            }
        }

        try {
            BgmdShrekDao.getInstance().calcRule(modelCache.getModelobj(), cubeNumber, dimension.getNumber(),
                    calcInfos, rules, request.isAddLog());
        } catch (Exception e) {
            // A failure is logged, then rethrown as KDBizException carrying the rule number and
            // the cause message.
            log.error(e);
            throw new KDBizException(ResManager.loadResFormat("规则[%1]执行失败[%2],请联系管理员处理。",
                    "CalcBizTemplate_1", "epm-eb-olap", ruleDto.getNumber(), e.getMessage()));
        }
    }


    private List<BGCell> algoCalc(AlgoCalcRequest request) {
        return OlapManager.getInstance().singleCalc(request);
    }

    private List<BGCell> compareSave(AlgoCalcRequest request, List<BGCell> cells) {
        // The cells stored now are read over the same scope, so getChangeCell can diff them
        // against the computed cells using the dataset's dimension list.
        QueryRequest req = new QueryRequest(request.getModelId(), request.getDatasetId(), request.getMemberInfo());

        List<BGCell> oldCells = OlapManager.getInstance().queryList(req);

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(req.getModelId());
        Long busModelByDataSet = modelCache.getBusModelByDataSet(request.getDatasetId());

        // For a non-leaf rule among the request's rules, old cells lying wholly on leaf members are
        // dropped, so the diff cannot overwrite leaf data.
        if (request.getRules().stream().anyMatch(rule -> rule.getLeafFeature() == LeafFeature.NOTLEAF) && oldCells.size() > 0) {
            //过滤下老值数据，如果数据是叶子节点，不能覆盖写入
            oldCells.removeIf(e -> {
                Map<String, String> memberMap = e.getMemberMap();
                for (Entry<String, String> entry : memberMap.entrySet()) {
                    // A member that cannot be found counts like a leaf. Only a non-leaf member
                    // keeps the old cell.
                    Member member = modelCache.getMemberByAnyView(busModelByDataSet, entry.getKey(), entry.getValue());
                    if (member != null && !member.isLeaf()) {
                        return false;
                    }
                }
                return true;
            });
        }

        List<Dimension> dimensionList = modelCache.getDimensionList(req.getDatasetId());
        LinkedList<BGCell> changeCells = AlgoCalcUtils.getChangeCell(oldCells, cells, dimensionList);

        SaveRequest saveRequest = new SaveRequest(request.getModelId(), request.getDatasetId(), changeCells);
        // Data locks do not raise an error here. The method returns whatever saveList returns.
        writeOption.setDataLockThrowErr(false);
        return OlapManager.getInstance().saveList(saveRequest, writeOption);
    }

    /**
     * 是否返回变更数据
     */
    public void setReturnChangeData(boolean returnChangeData) {
        // Both strategies read this flag, so it must be set before doService.
        calcOption.setReturnChangeData(returnChangeData);
    }

    /**
     * 保存时的写入参数
     */
    public void setWriteOption(OlapWriteOption writeOption) {
        this.writeOption = writeOption;
    }


}
