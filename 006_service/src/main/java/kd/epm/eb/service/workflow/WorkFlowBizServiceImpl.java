/*
 * Serves workflow callbacks for budget approval bills stored in eb_approvebill. It picks the
 * submit message shown on an approval record, finds the related report processes that still block
 * an approval, and saves reject opinions either as temporary rows or as final rows. It also
 * records a rejection when a workflow execution is rejected and splits a bill by central schemes.
 * Most methods take the ApproveUtils singleton and run its queries over a set holding one approve
 * bill id. Both reject opinion save paths do nothing unless the model's BG007 parameter is on, and
 * the last few methods pass straight through to RejectOnReportService.
 */
package kd.epm.eb.service.workflow;

import com.google.common.collect.Sets;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.constants.WFTaskResultEnum;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;
import kd.epm.eb.business.approveBill.RejectOnReportService;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.business.centralapproval.CentralSplitBillService;
import kd.epm.eb.business.utils.WorkFlowUtil;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.DateTimeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.convert.Convert;

/**
 * 预算系统工作流业务操作方法实现类
 */
public class WorkFlowBizServiceImpl {


    private static final Log log = LogFactory.getLog(WorkFlowBizServiceImpl.class);


    /**
     * 获取记录的提交内容
     *
     * @param item 记录信息
     * @return 提交内容
     */
    public String getApproveRecordMessage(IApprovalRecordItem item) {

        // The record's business key is the approve bill id as text.
        String businessKey = item.getBusinessKey();
        Long approveBillId = ConvertUtils.toLong(businessKey);
        Map<Date, String> approveInfos = new HashMap<>(16);
        // Only rows of type "0" tied to this bill are read, each with its submit time and info
        // text.
        QFilter qFilter = new QFilter("relateid", QCP.equals, approveBillId);
        qFilter.and("type", QCP.equals, "0");
        Map<Object, DynamicObject> records = BusinessDataServiceHelper.loadFromCache("eb_approveinforecord",
                "submittime,approveinfo", new QFilter[]{qFilter});
        // With no such rows, the method falls back to the bill's own approveinfo, or to the item's
        // message when the bill no longer exists.
        if (records.size() == 0) {

            // 没有提交记录,
            DynamicObject approveBill = QueryServiceHelper.queryOne("eb_approvebill", "approveinfo",
                    new QFilter[]{new QFilter("id", QCP.equals, approveBillId)});
            log.info("ApproveNodeRecordPlugin_key: " + businessKey);
            if (approveBill == null) {
                return item.getMessage();
            }
            String approveInfo = approveBill.getString("approveinfo");
            log.info("ApproveNodeRecordPlugin_approveInfo: " + approveInfo);
            return approveInfo;
        }

        // Rows are keyed by submit time, so two rows with the same time collapse into one and the
        // later one iterated wins.
        for (DynamicObject record : records.values()) {
            approveInfos.put(record.getDate("submittime"), record.getString("approveinfo"));
        }
        String time = item.getTime();
        Date date = DateTimeUtils.parseToDate(time);
        // An item time that cannot be parsed yields an empty string, not the fallback message.
        if (date == null) {
            log.info("ApproveNodeRecordPlugin_itemTimeEmpty");
            return "";
        }

        // Returns the first row whose submit time lies within 5000 ms of the item time on either
        // side. For example, an item at 10:00:03 matches a row at 10:00:00 because the gap is 3000
        // ms. If several rows fall inside the window, HashMap iteration order decides which one is
        // returned.
        for (Map.Entry<Date, String> approveInfo : approveInfos.entrySet()) {
            Date subTime = approveInfo.getKey();
            long abs = Math.abs(date.getTime() - subTime.getTime());
            if (abs <= 5000) {
                return approveInfo.getValue();
            }
        }
        log.info("ApproveNodeRecordPlugin_notSuitRecord");
        return "";
    }


    /**
     * 获取待处理的相关报表进程信息
     *
     * @param approveBillId 审批单id
     * @return 未处理完的报表进程信息
     */
    public Set<String> getNotDealProcesses(Long approveBillId) {

        ApproveUtils approveUtils = ApproveUtils.getInstance();
        List<Long> processIds = new ArrayList<>(16);
        Set<Long> billSet = new HashSet<>(16);
        billSet.add(approveBillId);

        // 已被驳回的审批单
        List<Long> rejectBillIds = approveUtils.getInRejectApproveBills(billSet, processIds);
        // For a bill that is in a rejected state, the report processes tied to those rejected
        // bills join the check, so the bill counts as dealt with only once those reports are done
        // as well.
        if (rejectBillIds.size() != 0) {
            processIds.addAll(approveUtils.getApproveRefReportProcessIds(rejectBillIds));
        }

        Set<String> notDealProcesses = approveUtils.getNotAllDealProcesses(processIds, billSet);

        // 所有相关数据已处理完, 清除单据驳回标识
        boolean allProcessDealed = notDealProcesses.size() == 0;
        // This query has a side effect: when nothing is pending, it clears the reject marks of
        // this bill and of the collected processes.
        if (allProcessDealed) {
            approveUtils.updateRejectBillStatus(Collections.singletonList(approveBillId), processIds);
        }
        return notDealProcesses;
    }

    /**
     * 获取待处理的报表进程信息
     *
     * @param approveBillId 审批单id
     * @param auditType     待处理的审批类型
     * @return 阻止进行相关审批操作的 报表进程信息
     */
    public Set<String> getNotDealProcesses(Long approveBillId, String auditType) {

        ApproveUtils approveUtils = ApproveUtils.getInstance();
        List<Long> processIds = new ArrayList<>(16);
        Set<Long> billSet = new HashSet<>(16);
        billSet.add(approveBillId);

        // 已被驳回的审批单
        List<Long> rejectBillIds = approveUtils.getInRejectApproveBills(billSet, processIds);

        // 确定待处理报表的范围
        if ("approve".equals(auditType) && rejectBillIds.size() != 0) {

            // 审批操作涉及报表范围：审批单本身 + 驳回该审批单相关的报表
            processIds.addAll(approveUtils.getApproveRefReportProcessIds(rejectBillIds));
        }
        // Unlike the one-argument overload, this one never clears reject status. It adds the
        // report processes of rejected bills only when auditType is "approve"; other audit types
        // skip that step.
        return approveUtils.getNotAllDealProcesses(processIds, billSet);
    }


    /**
     * 保存驳回意见
     *
     * @param approveBillId 审批单id
     * @param rejectInfo    驳回意见
     * @param operatorInfo  审批节点信息
     */
    public void saveRejectOpinions(Long approveBillId, String rejectInfo, String operatorInfo) {

        // Unboxes the id, so a null id throws NullPointerException; an id of 0 means there is no
        // bill to work on.
        if (approveBillId == 0) {
            return;
        }

        DynamicObject approveBill = QueryServiceHelper.queryOne("eb_approvebill", "modelid",
                new QFilter[]{new QFilter("id", QCP.equals, approveBillId)});
        if (approveBill == null) {
            return;
        }
        Long model = approveBill.getLong("modelid");
        // BG007 is the same per-model switch that isOpenRejectOpinion reports; when it is off,
        // nothing is saved.
        if (!ParamQueryServiceHelper.getBoolean(model, ParamEnum.BG007)) {
            return;
        }

        // 解析驳回意见对象
        if (StringUtils.isEmpty(rejectInfo)) {
            return;
        }
        // rejectInfo is a JSON object whose values are JSON strings in turn. relateBills holds an
        // id array, while mustreject and rejectopinion hold objects keyed by the related bill id
        // as text.
        Map<String, String> rejectInfoMap = SerializationUtils.fromJsonString(rejectInfo, HashMap.class);
        if (rejectInfoMap.size() == 0) {
            return;
        }

        String relateBills = rejectInfoMap.get("relateBills");
        if (relateBills == null) {
            return;
        }

        // operatorInfo must read "<operators>_and_<operand>", otherwise the method returns.
        // Example: "a、b、_and_X" trims to "a、b、", becomes "a_b_", loses its last character, and
        // gives the operand "X#a_b".
        String[] operatorParts = operatorInfo.split("_and_");
        if (operatorParts.length < 2) {
            return;
        }
        String operatorStr = operatorParts[0].trim().replaceAll("、", "_");
        String operand = operatorParts[1];
        if (StringUtils.isNotEmpty(operatorStr)) {
            operand += "#" + operatorStr.substring(0, operatorStr.length() - 1);
        }

        List<Long> relateBillIds = SerializationUtils.fromJsonString(relateBills, ArrayList.class);
        String mustrejects = rejectInfoMap.get("mustreject");
        Map<String, String> mustRejectMap = new HashMap<>(16);
        if (mustrejects != null) {
            mustRejectMap.putAll(SerializationUtils.fromJsonString(mustrejects, HashMap.class));
        }

        String rejectopinions = rejectInfoMap.get("rejectopinion");
        Map<String, String> rejectOpinionMap = new HashMap<>(16);
        if (rejectopinions != null) {
            rejectOpinionMap.putAll(SerializationUtils.fromJsonString(rejectopinions, HashMap.class));
        }

        List<Object[]> params = new ArrayList<>(16);
        // One primary key is generated per related bill and used in loop order through i.
        long[] pkids = DB.genGlobalLongIds(relateBillIds.size());
        int i = 0;
        Long curUser = UserUtils.getUserId();
        Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(String.valueOf(approveBillId), curUser);
        Timestamp now = new Timestamp(TimeServiceHelper.getTimeStamp());
        String nodeId = WorkFlowUtil.getCurNodeId(taskId);
        // 是否参与节点过审
        boolean joinAuditNode = ApproveUtils.getInstance().isJoinAuditNode(approveBillId, nodeId);
        for (Long relateBillId : relateBillIds) {
            // A related bill missing from mustreject counts as not must-reject, and a missing or
            // empty opinion is stored as "".
            boolean mustReject = Convert.toBool(mustRejectMap.get(String.valueOf(relateBillId)), false);
            String rejectOpinion = rejectOpinionMap.get(String.valueOf(relateBillId));
            if (StringUtils.isEmpty(rejectOpinion)) {
                rejectOpinion = "";
            }
            if (joinAuditNode) {
                // A 9-column row: key, related bill, must-reject flag, opinion, node, operand,
                // user, time and approve bill.
                params.add(new Object[]{pkids[i++], relateBillId, mustReject ? "1" : "0", rejectOpinion, nodeId, operand, curUser, now, approveBillId});

            } else {
                // A 12-column row that adds fixed "0", "0" and "1" values around the user and time
                // columns for the final opinion save.
                params.add(new Object[]{pkids[i++], relateBillId, mustReject ? "1" : "0", rejectOpinion, nodeId, operand, "0", curUser, now, "0", "1", approveBillId});
            }
        }
        // A bill in the audit node only gets temporary opinions and no status change. Otherwise,
        // reject marks on the bill and its reports are cleared first, then the opinions and the
        // bill's "1" reject status are written, and finally read records are deleted.
        if (joinAuditNode) {
            if (params.size() != 0) {
                ApproveUtils.getInstance().saveTmpRejectOpinion(params);
            }
        } else {
            Set<Long> approveBillIds = Sets.newHashSet(approveBillId);

            // 获取与审批单相关的报表进程
            Set<Long> relateReports = ApproveUtils.getInstance().getApproveRefReportProcessIds(approveBillIds);
            // 清除相关数据的驳回标识
            ApproveUtils.getInstance().updateRejectBillStatus(approveBillIds, new ArrayList<>(relateReports));
            if (params.size() != 0) {
                ApproveUtils.getInstance().saveRejectOpinion(params);
            }
            // 保存审批单驳回状态
            ApproveUtils.getInstance().saveApproveBillRejectStatus(
                    Collections.singletonList(new Object[]{DB.genGlobalLongId(), approveBillId, "1", 0L, curUser, now})
            );
            clearCurApproveBillReadRecord(approveBillId);
        }
    }


    /**
     * Same input rules as saveRejectOpinions, but it always writes temporary rows. The 、 marks are
     * removed instead of turned into _, and '#' is always appended, so "a、b、_and_X" gives "X#ab"
     * and an empty operator part gives "X#". The node id comes from ApproveUtils, and related
     * bills with neither must-reject nor an opinion are skipped.
     */
    public void saveTmpRejectOpinions(Long approveBillId, String rejectInfo, String operatorInfo) {

        if (approveBillId == 0) {
            return;
        }

        DynamicObject approveBill = QueryServiceHelper.queryOne("eb_approvebill", "modelid",
                new QFilter[]{new QFilter("id", QCP.equals, approveBillId)});
        if (approveBill == null) {
            return;
        }
        Long model = approveBill.getLong("modelid");
        if (!ParamQueryServiceHelper.getBoolean(model, ParamEnum.BG007)) {
            return;
        }

        // 解析驳回意见对象
        if (StringUtils.isEmpty(rejectInfo)) {
            return;
        }
        Map<String, String> rejectInfoMap = SerializationUtils.fromJsonString(rejectInfo, HashMap.class);
        if (rejectInfoMap.size() == 0) {
            return;
        }

        String relateBills = rejectInfoMap.get("relateBills");
        if (relateBills == null) {
            return;
        }

        String[] operatorParts = operatorInfo.split("_and_");
        if (operatorParts.length < 2) {
            return;
        }
        String operatorStr = operatorParts[0].trim().replaceAll("、", "");
        String operand = operatorParts[1] + "#" + operatorStr;

        List<Long> relateBillIds = SerializationUtils.fromJsonString(relateBills, ArrayList.class);
        String mustrejects = rejectInfoMap.get("mustreject");
        Map<String, String> mustRejectMap = new HashMap<>(16);
        if (mustrejects != null) {
            mustRejectMap.putAll(SerializationUtils.fromJsonString(mustrejects, HashMap.class));
        }

        String rejectopinions = rejectInfoMap.get("rejectopinion");
        Map<String, String> rejectOpinionMap = new HashMap<>(16);
        if (rejectopinions != null) {
            rejectOpinionMap.putAll(SerializationUtils.fromJsonString(rejectopinions, HashMap.class));
        }

        List<Object[]> params = new ArrayList<>(16);
        // A key is generated for every related bill, but i advances only for kept rows, so keys
        // for skipped bills stay unused.
        long[] pkids = DB.genGlobalLongIds(relateBillIds.size());
        int i = 0;
        Long curUser = UserUtils.getUserId();
        Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(String.valueOf(approveBillId), curUser);
        Timestamp now = new Timestamp(TimeServiceHelper.getTimeStamp());
        String nodeId = ApproveUtils.getInstance().getCurNodeId(taskId);
        for (Long relateBillId : relateBillIds) {
            boolean mustReject = Convert.toBool(mustRejectMap.get(String.valueOf(relateBillId)), false);
            String rejectOpinion = rejectOpinionMap.get(String.valueOf(relateBillId));

            // A row is kept if it is must-reject or has an opinion; a kept row's opinion may be
            // null when only must-reject is set.
            if (!mustReject && StringUtils.isEmpty(rejectOpinion)) {
                continue;
            }
            params.add(new Object[]{pkids[i++], relateBillId, mustReject ? "1" : "0", rejectOpinion, nodeId, operand, curUser, now, approveBillId});
        }
        if (params.size() != 0) {
            ApproveUtils.getInstance().saveTmpRejectOpinion(params);
        }
    }


    /**
     * 清除当前审批单的阅读记录
     *
     * @param approveBillId 审批单id
     */
    public void clearCurApproveBillReadRecord(Long approveBillId) {
        ApproveUtils.getInstance().deleteApproveBillReadRecord(Collections.singleton(approveBillId));
    }


    public void rejectRecord(AgentExecution execution) {
        ApproveUtils approveUtils = ApproveUtils.getInstance();
        String businessKey = execution.getBusinessKey();
        // Without a business key there is no bill, so nothing is recorded.
        if (StringUtils.isEmpty(businessKey)) {
            return;
        }
        // Long.parseLong throws NumberFormatException if the key is not numeric.
        Long approveBillId = Long.parseLong(businessKey);
        Set<Long> set = Sets.newHashSet(approveBillId);

        // 当前审批单是否参与的节点处理
        boolean joinAuditNode;
        // An ExecutionEntityImpl exposes the current activity id for the node check; other
        // executions fall back to the boolean overload of isJoinAuditNode.
        if (execution instanceof ExecutionEntityImpl) {
            // 按当前活动节点判断
            joinAuditNode = ApproveUtils.getInstance().isJoinAuditNode(approveBillId, ((ExecutionEntityImpl) execution).getCurrentActivityId());
        } else {
            joinAuditNode = ApproveUtils.getInstance().isJoinAuditNode(approveBillId, true);
        }
        if (!joinAuditNode) {
            // 未参与节点处理, 直接返回
            return;
        }

        // The steps below run in order: clear reject status for rejected bills and their reports,
        // save temporary data for this bill's report processes, then delete its read records.
        List<Long> processIds = new ArrayList<>(16);
        // 已被驳回的审批单
        List<Long> rejectBills = approveUtils.getInRejectApproveBills(set, processIds);
        if (rejectBills.size() != 0) {
            processIds.addAll(approveUtils.getApproveRefReportProcessIds(rejectBills));
        }

        // 更新驳回单据状态
        approveUtils.updateRejectBillStatus(rejectBills, processIds);
        Set<Long> processIdSet = approveUtils.getApproveRefReportProcessIds(set);
        // 保存暂存数据
        approveUtils.saveTmpData(processIdSet, set);
        // 清除审批单相关数据阅读记录
        approveUtils.deleteApproveBillReadRecord(set);

        List<Object[]> params = new ArrayList<>();
        // 被驳回的审批单信息
        Long curUser = UserUtils.getUserId();
        Timestamp now = new Timestamp(TimeServiceHelper.getTimeStamp());
        // The set holds one bill, so at most one status row is written. i starts at -1 and is
        // pre-incremented, so that row takes pkids[0].
        long[] pkids = DB.genGlobalLongIds(set.size());
        int i = -1;
        // A status row "1" is written only when the current task result for auditType is "reject";
        // any other result leaves params empty.
        boolean rejected = "reject".equals(execution.getCurrentTaskResult(WFTaskResultEnum.auditType));
        for (Long billId : set) {
            if (rejected) {
                params.add(new Object[]{pkids[++i], billId, "1", 0L, curUser, now});
            }
        }
        if (params.size() != 0) {
            approveUtils.saveApproveBillRejectStatus(params);
        }
    }

    /**
     * 执行归口方案拆单
     *
     * @param businessKey       审批单主键
     * @param auditNode         执行方案审批环节
     * @param paramMap          拆单参数：是否允许多次拆分及归口方案编码
     */
    public void centralSplitBill(String businessKey, String auditNode, Map<String, Object> paramMap) {
        if (StringUtils.isEmpty(businessKey)) {
            return;
        }
        // The bill is loaded from cache by the converted key, and a missing bill ends the call
        // quietly.
        DynamicObject approveBill = BusinessDataServiceHelper.loadSingleFromCache(IDUtils.toLong(businessKey), "eb_approvebill");
        if (approveBill == null) {
            return;
        }
        // 更新审批单的方案审批环节
        approveBill.set("auditnode", auditNode);
        // The new audit node is set only on the loaded object, which is then handed to splitBill.
        boolean multiSplit = false;
        Set<String> schemaNumbers = new HashSet<>(16);
        if (CollectionUtils.isNotEmpty(paramMap)) {
            // Values are read by type and keys are ignored. Any Boolean sets multiSplit (the last
            // one iterated wins), any String is a scheme number, and other types are dropped.
            for (Object param : paramMap.values()) {
                // 是否允许多次拆分
                if (param instanceof Boolean) {
                    multiSplit = (Boolean) param;
                } else if (param instanceof String) {
                    schemaNumbers.add((String) param);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(schemaNumbers)) {
            // 外部传递了归口方案编码，则执行指定的归口方案
            log.info("centralSplitBill==>central schema number: {}", SerializationUtils.toJsonString(schemaNumbers));
            // Matches schemes whose central range model equals the bill's model and whose number
            // is among the requested ones.
            QFilter qFilter = new QFilter("centralrange.model", QCP.equals, approveBill.getLong("modelid.id"));
            qFilter.and(new QFilter("number", QCP.in, schemaNumbers));
            // 获取对应归口方案的归口数据实体
            DynamicObject[] centralSchemaArr = BusinessDataServiceHelper.load("eb_centralrelscheme", "id,entity.id", qFilter.toArray());
            // Maps each scheme id to the id of its entity, which is what splitBill receives.
            Map<Long, Long> centralSchemaMap = new HashMap<>(centralSchemaArr.length);
            for (DynamicObject centralSchema : centralSchemaArr) {
                Long centralSchemaId = centralSchema.getLong("id");
                Long entityId = centralSchema.getLong("entity.id");
                centralSchemaMap.put(centralSchemaId, entityId);
            }
            log.info("centralSplitBill==>centralSchemaMap: {}", SerializationUtils.toJsonString(centralSchemaMap));
            // Scheme numbers were given but none matched this model, so the call fails with a
            // business exception instead of splitting.
            if (CollectionUtils.isEmpty(centralSchemaMap)) {
                throw new KDBizException(ResManager.loadKDString("未找到对应的归口方案，请检查归口方案编码配置是否正确。", "WorkFlowBizServiceImpl_1", "epm-eb-mservice", new Object[0]));
            }
            // A null scheme map, used when no numbers were passed, leaves the choice of schemes to
            // splitBill.
            CentralSplitBillService.getInstance().splitBill(approveBill, centralSchemaMap, multiSplit);
        } else {
            // 未指定归口方案编码
            CentralSplitBillService.getInstance().splitBill(approveBill, null, multiSplit);
        }
    }

    /**
     * 是否启用驳回意见功能
     *
     * @param modelId 执行方案id
     * @return 是否启用
     */
    public boolean isOpenRejectOpinion(Long modelId) {
        return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BG007);
    }

    /**
     * 是否启用驳回单据含已报功能
     *
     * @param modelId 执行方案id
     * @return 是否启用
     */
    public boolean isOpenRejectOnReport(Long modelId) {
        return RejectOnReportService.getInstance().isOpenRejectOnReport(modelId);
    }

    /**
     * 获取审批单被驳回的报表进程个数
     *
     * @param approveBillId 审批单id
     * @return 报表个数
     */
    public int countRejectRptIds(Long approveBillId) {
        // The service returns ids per bill; a bill with no entry counts as 0 rejected reports.
        Map<Long, Set<Long>> billRejectRptMap = RejectOnReportService.getInstance().getRejectReportProcessIds(Collections.singleton(approveBillId));
        Set<Long> rejectRptIds = billRejectRptMap.get(approveBillId);
        return rejectRptIds == null ? 0 : rejectRptIds.size();
    }

    /**
     * 停止驳回单据的工作流
     *
     * @param approveBillIdStr 审批单 id
     * @param curNode 当前节点
     */
    public void stopRejectBillWorkFlow(String approveBillIdStr, String curNode) {

        // The bill id text is converted with IDUtils.toLong before the call is passed to the
        // service.
        RejectOnReportService.getInstance().stopRejectBillWorkFlow(IDUtils.toLong(approveBillIdStr),
                curNode);
    }

    /**
     * 提交后跳转到节点
     * @param approveBillIdStr 审批单 id
     * @param curNode 当前节点
     */
    public void jump2NodeAfterSubmit(String approveBillIdStr, String curNode) {
        RejectOnReportService.getInstance().jump2NodeAfterSubmit(IDUtils.toLong(approveBillIdStr), curNode);
    }
}
