/*
 * Runs a stored rule execution case for a caller-supplied set of dimension members, and can also
 * queue rule cases on a thread pool. executeRuleExecCase checks the request, finds the model by
 * shown number and the case by number within that model, refreshes the case, and rejects
 * range-type cases. It keeps only requested dimensions that exist in the model and members that
 * resolve. It then selects the case rows whose rules relate to those members: unreleased ones in
 * case order, then released ones in the dependency order of the business model's rule graph. The
 * selected rows get the members as their fill range and run through a RuleExecCommand under a new
 * job log. submitRuleCase queues one JobRuleExecConsumer per context on a shared pool.
 */
package kd.epm.eb.service.rule;

import com.alibaba.fastjson.JSON;
import com.google.common.graph.MutableGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.bizrule.RuleGraphService;
import kd.epm.eb.business.bizrule.RuleRelationService;
import kd.epm.eb.business.bizrule.entity.GraphNode;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.openapi.entity.EBApiResult;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.ruleexec.command.RuleExecCommand;
import kd.epm.eb.formplugin.ruleexec.consumer.JobRuleExecConsumer;
import kd.epm.eb.formplugin.ruleexec.entity.RuleCase;
import kd.epm.eb.formplugin.ruleexec.entity.RuleCaseExecContext;
import kd.epm.eb.formplugin.ruleexec.entity.RuleRow;
import kd.epm.eb.formplugin.ruleexec.enums.RuleExecCaseTypeEnum;
import kd.epm.eb.formplugin.ruleexec.service.RuleCaseService;
import kd.epm.eb.formplugin.ruleexec.service.RuleExecLogService;
import kd.epm.eb.olap.impl.bizrule.RuleCacheService;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 系统执行方案服务
 */
public class RuleExecCaseService {

    private static final Log log = LogFactory.getLog(RuleExecCaseService.class);

    /**
     * Enum-held singleton: INSTANCE is created once when getInstance first touches the enum,
     * giving one service per class loader.
     */
    private enum Singleton {

        /**
         * 单例类
         */
        INSTANCE;

        private final RuleExecCaseService instance;

        Singleton() {
            instance = new RuleExecCaseService();
        }
    }

    public static RuleExecCaseService getInstance() {
        return Singleton.INSTANCE.instance;
    }


    /**
     * 静默执行对应方案上挂着的所有方案方案
     *
     * @param ruleCaseExecContexts 规则执行上下文
     */
    public void submitRuleCase(List<RuleCaseExecContext> ruleCaseExecContexts) {
        // Each context becomes its own pool task. The method returns after submitting and neither
        // waits for nor collects results.
        for (RuleCaseExecContext ctx : ruleCaseExecContexts) {
            RuleExecCommand ruleExecCommand = new RuleExecCommand();
            ruleExecCommand.setRuleCase(ctx.getRuleCase());
            ruleExecCommand.setTaskLogId(ctx.getLogId());
            JobRuleExecConsumer ruleExecConsumer = new JobRuleExecConsumer(ruleExecCommand);
            EpmThreadPools.ruleCaseExecConsumerThreadPool.submit(ruleExecConsumer);
        }
    }

    /**
     * 执行指定方案
     *
     * @param params 请求参数
     * @return 执行结果
     */
    public ApiResult executeRuleExecCase(Map<String, Object> params) {
        log.info("executeRuleExecCaseParams:{}", params);
        if (params == null || params.size() == 0) {
            return EBApiResult.fail(ResManager.loadKDString("参数为空,请检查。", "RuleExecCaseService_0", "epm-eb-mservice", new Object[0]));
        }
        // The parameter map is converted to JSON and parsed into the request entry, which picks up
        // modelNumber, ruleExecCaseNumber and memberInfo.
        RuleExecCaseRequestEntry requestEntry = JSON.parseObject(JSON.toJSONString(params), RuleExecCaseRequestEntry.class);

        return executeRuleExecCase(requestEntry);
    }

    /**
     * 执行指定方案
     *
     * @param requestEntry 请求参数
     * @return 执行结果
     */
    private ApiResult executeRuleExecCase(RuleExecCaseRequestEntry requestEntry) {
        Map<String, Set<String>> memberInfo = requestEntry.getMemberInfo();
        // Checks run in order (members, model number, case number), and the first missing value is
        // the one reported.
        if (memberInfo == null || memberInfo.isEmpty()) {
            return EBApiResult.fail(ResManager.loadKDString("维度成员参数未传，请检查。", "RuleExecCaseService_1", "epm-eb-mservice", new Object[0]));
        }
        String modelNumber = requestEntry.getModelNumber();
        if (StringUtils.isEmpty(modelNumber)) {
            return EBApiResult.fail(ResManager.loadKDString("体系编码参数未传，请检查。", "RuleExecCaseService_2", "epm-eb-mservice", new Object[0]));
        }

        String ruleExecCaseNumber = requestEntry.getRuleExecCaseNumber();
        if (StringUtils.isEmpty(ruleExecCaseNumber)) {
            return EBApiResult.fail(ResManager.loadKDString("规则执行方案编码参数未传，请检查。", "RuleExecCaseService_3", "epm-eb-mservice", new Object[0]));
        }

        // The model is matched on its shownumber field.
        QFilter modelNumQf = new QFilter("shownumber", "=", modelNumber);
        DynamicObject modelObj = QueryServiceHelper.queryOne("epm_model", "id,number", modelNumQf.toArray());
        if (modelObj == null) {
            return EBApiResult.fail(ResManager.loadKDString("未查询到相应的体系，请检查。", "RuleExecCaseService_4", "epm-eb-mservice", new Object[0]));
        }

        long modelId = modelObj.getLong("id");

        // Case numbers are looked up within the model, so the filter uses both model id and
        // number.
        QFilter modelIdQf = new QFilter("model", "=", modelId);
        modelIdQf.and("number", "=", ruleExecCaseNumber);
        DynamicObject caseObj = QueryServiceHelper.queryOne("eb_ruleexeccase", "id", modelIdQf.toArray());
        if (caseObj == null) {
            return EBApiResult.fail(ResManager.loadKDString("未查询到相应的规则执行方案，请检查。", "RuleExecCaseService_5", "epm-eb-mservice", new Object[0]));
        }
        long caseId = caseObj.getLong("id");

        // The query returns only the id, so the full entity is loaded. The object returned by
        // updateCaseEntity then replaces it.
        caseObj = BusinessDataServiceHelper.loadSingle(caseId, "eb_ruleexeccase");

        // 更新方案参数
        caseObj = RuleCaseService.getInstance().updateCaseEntity(caseObj);

        RuleCase ruleCase = RuleCase.of(caseObj);

        String type = ruleCase.getType();
        // Cases of RANGE type are refused, and every other type goes on.
        if (RuleExecCaseTypeEnum.RANGE.getCode().equals(type)) {
            return EBApiResult.fail(ResManager.loadKDString("仅允许执行按业务规则设置的规则执行方案。", "RuleExecCaseService_6", "epm-eb-mservice", new Object[0]));
        }

        Boolean allowDisable = ruleCase.getAllowDisable();
        List<RuleRow> rowList = ruleCase.getRowList();
        if (CollectionUtils.isEmpty(rowList)) {
            return EBApiResult.fail(ResManager.loadKDString("规则执行方案中无可执行的规则，请检查。", "RuleExecCaseService_7", "epm-eb-mservice", new Object[0]));
        }

        // Rows are split by their rule's status flag, with true counted as released. The sets drop
        // rules that are equal.
        Set<RuleDto> releaseRuleSet = rowList.stream().map(RuleRow::getRuleDto).filter(RuleDto::getStatus).collect(Collectors.toSet());

        Set<RuleDto> unReleaseRuleSet = rowList.stream().map(RuleRow::getRuleDto).filter(e -> !e.getStatus()).collect(Collectors.toSet());

        // When unreleased rules are not allowed, any unreleased rule in the case fails the whole
        // request, even one unrelated to the requested members.
        if (!allowDisable && CollectionUtils.isNotEmpty(unReleaseRuleSet)) {
            return EBApiResult.fail(ResManager.loadKDString("对应规则执行方案不允许未发布的规则执行，请检查。", "RuleExecCaseService_8", "epm-eb-mservice", new Object[0]));
        }

        // 规则对应的业务模型
        Long bizModelId = ruleCase.getBizModelId();

        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);

        // Dimension numbers of the whole model form the set of accepted dimensions.
        List<String> dimNumbers = modelCacheHelper.getDimensionList().stream().map(BaseCache::getNumber).collect(Collectors.toList());
        Set<String> bizModelDimSet = new HashSet<>(dimNumbers);

        // Unknown dimensions are removed from the caller's map in place. For example, {Entity,
        // Foo} in a model without Foo leaves only Entity.
        Set<String> memberInfoDimSet = new HashSet<>(memberInfo.keySet());
        memberInfoDimSet.removeAll(bizModelDimSet);
        if (CollectionUtils.isNotEmpty(memberInfoDimSet)) {
            for (String memberInfoDim : memberInfoDimSet) {
                memberInfo.remove(memberInfoDim);
            }
        }

        // Each member is resolved through any view of the business model and stored under its
        // cached number. Unresolved members are dropped, and a dimension with none resolved does
        // not appear at all.
        Map<String, Set<String>> _memberInfo = new HashMap<>(memberInfo.size());
        memberInfo.forEach((dimNum, memSet) -> {
            for (String mem : memSet) {
                Member member = modelCacheHelper.getMemberByAnyView(bizModelId, dimNum, mem);
                if (member != null) {
                    Set<String> memberNumSet = _memberInfo.computeIfAbsent(dimNum, k -> new HashSet<>(16));
                    memberNumSet.add(member.getNumber());
                }
            }
        });

        // Fails only when nothing resolved, so partly valid input still runs.
        if (_memberInfo.isEmpty()) {
            return EBApiResult.fail(ResManager.loadKDString("维度成员参数包含不存在的维度成员，请检查。", "RuleExecCaseService_9", "epm-eb-mservice", new Object[0]));
        }

        // 未发布的关联规则对应rid
        Set<Long> unReleaseRelateRuleSet = getRelateRuleSet(_memberInfo, unReleaseRuleSet, bizModelId, modelCacheHelper, dimNumbers);
        List<RuleRow> relateRuleRows = new ArrayList<>(16);
        if (CollectionUtils.isNotEmpty(unReleaseRelateRuleSet)) {
            // Keeps case row order. distinct drops rows that are equal to an earlier one.
            List<RuleRow> collect = rowList.stream().filter(e -> unReleaseRelateRuleSet.contains(e.getRuleDto().getId())).collect(Collectors.toList());
            collect = collect.stream().distinct().collect(Collectors.toList());
            relateRuleRows.addAll(collect);
        }

        // 计算已发布关联的规则
        Set<Long> releaseRelateRuleSet = getRelateRuleSet(_memberInfo, releaseRuleSet, bizModelId, modelCacheHelper, dimNumbers);
        if (CollectionUtils.isNotEmpty(releaseRelateRuleSet)) {
            // Maps rule id to row, and the first row wins when ids repeat.
            Map<Long, RuleRow> ruleRowMap = rowList.stream().filter(e -> releaseRelateRuleSet.contains(e.getRuleDto().getId()))
                    .collect(Collectors.toMap(e -> e.getRuleDto().getId(), v -> v, (v1, v2) -> v1));
            // The graph is built from all enabled rules of the business model in the local cache,
            // not only the rules in this case.
            List<RuleDto> allEnableRuleDto = RuleCacheService.getInstance().listRuleFromLocalCache(bizModelId).getRuleDtoList();
            MutableGraph<GraphNode> graph = RuleGraphService.getInstance().getDagGraphByBizmodel(allEnableRuleDto);
            // 每层找入度为0节点 然后删除
            while (!graph.nodes().isEmpty()) {
                Set<GraphNode> zeroNodes = RuleGraphService.getInstance().getZeroNodes(graph);
                for (GraphNode _zeroNode : zeroNodes) {
                    if (ruleRowMap.containsKey(_zeroNode.getNodeId())){
                        relateRuleRows.add(ruleRowMap.get(_zeroNode.getNodeId()));
                    }
                }
                zeroNodes.forEach(graph::removeNode);
            }
        }

        // If no row relates, nothing runs and the success result is still returned.
        if (CollectionUtils.isNotEmpty(relateRuleRows)) {
            for (RuleRow relateRuleRow : relateRuleRows) {
                // Every selected row shares the same resolved member map as its fill range.
                relateRuleRow.setFillExecRange(_memberInfo);
            }
            ruleCase.setRowList(relateRuleRows);

            // 创建日志
            Long logId = RuleExecLogService.getInstance().createJonLog(modelId, ruleCase.getCaseNumber() + "-" + ruleCase.getCaseName());

            RuleExecCommand ruleExecCommand = new RuleExecCommand();
            ruleExecCommand.setRuleCase(ruleCase);
            ruleExecCommand.setTaskLogId(logId);
            // 关联的已发布的规则推送执行
            ruleExecCommand.setReleaseRulePushExecution(true);

            // Called directly here rather than submitted to the pool as submitRuleCase does.
            ruleExecCommand.doExecute();
        }

        ApiResult success = ApiResult.success(null);
        success.setMessage(ResManager.loadKDString("规则执行方案执行完成，详情请查看执行记录。", "RuleExecCaseService_10", "epm-eb-mservice", new Object[0]));
        return success;
    }


    /**
     * 获取包含关联关系的规则id集合
     *
     * @param memberInfo      维度成员信息
     * @param releaseRuleSet  规则集合
     * @param bizModelId      业务模型id
     * @param modelCacheHelper modelCacheHelper
     * @param dimNumbers      维度编码
     * @return Set<Long>
     */
    private Set<Long> getRelateRuleSet(Map<String, Set<String>> memberInfo, Set<RuleDto> releaseRuleSet, Long bizModelId, IModelCacheHelper modelCacheHelper, List<String> dimNumbers) {
        // Used for both released and unreleased rules. It collects the ids of rules whose left
        // members checkRelate reports as related to the member map.
        Set<Long> relateRuleSet = new HashSet<>(16);
        for (RuleDto ruleDto : releaseRuleSet) {
            boolean relate = RuleRelationService.getInstance().checkRelate(memberInfo, ruleDto.getLeftMembers(), dimNumbers);
            if (relate) {
                relateRuleSet.add(ruleDto.getId());
            }
        }
        return relateRuleSet;
    }

}
