/*
 * Handles workflow events for approve bills. dealBillWFProcessStop runs when a bill's process
 * stops. A central bill is discarded from its parent; otherwise all child bills are discarded and
 * report-row rejections are handled. The affected bill's split type is then refreshed.
 * handleNodeEnter takes the previous node from dynToNodeInfo and compares it with the sign node's
 * preceding and following nodes. It then either finishes the preceding central bill or discards
 * child bills, and afterwards handles report-row rejection for the jump.
 * getProcessRejectStatusForService only delegates.
 */
package kd.epm.eb.service.approve;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.approveBill.RejectOnReportService;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.business.utils.WorkFlowUtil;
import kd.epm.eb.common.approveBill.Entity.ApproveBillInfo;
import kd.epm.eb.common.approveBill.Entity.RejectStatus;
import kd.epm.eb.common.reportprocess.helper.ApproveBillHelper;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 审批单服务
 */
public class ApproveBillService {

    private static final Log log = LogFactory.getLog(ApproveBillService.class);

    public void dealBillWFProcessStop(Long approveBillId, String currentNodeNumber) {
        //单据本身流程终止-分单废弃处理
        ApproveBillInfo approveBillInfo = ApproveBillHelper.queryBill(approveBillId);
        // An id that matches no bill is ignored.
        if (approveBillInfo == null) {
            return;
        }
        Set<Long> billIds = new HashSet<>(1);
        // For a central bill the parent's split type is refreshed; for any other bill its own is
        // refreshed.
        if (approveBillInfo.isCentralBill()) {
            ApproveUtils.getInstance().discardApproveBills(approveBillInfo.getParentBillId(),
                    Collections.singletonList(approveBillInfo.getBillId()));
            billIds.add(approveBillInfo.getParentBillId());
        } else {
            //取消所有子单据
            ApproveUtils.getInstance().discardAllChildBills(approveBillInfo, null);
            billIds.add(approveBillId);
            //处理报表行驳回-终止流程时
            RejectOnReportService.getInstance().handleWorkFlowForceStop(approveBillId);
        }
        ApproveUtils.getInstance().updateApproveSplitBillType(billIds);
        log.info("dealBillWFProcessStop-- bill:{},node:{}", approveBillId, currentNodeNumber);
    }

    public void handleNodeEnter(Long approveBillId, String currentNodeNumber, String dynToNodeInfo, String eventName) {
        //获取上一个节点
        String lastNodeNumber = getLastNodeNumber(dynToNodeInfo);
        // 上一个流程节点不存在，不执行移动事件
        log.info("handleNodeEnter--bill:{},cNode:{},lNode:{},eName:{},dynToNodeInfo:{}", approveBillId, currentNodeNumber, lastNodeNumber, eventName, dynToNodeInfo);
        // This early return also skips handleWorkFlowJump at the end of the method when no
        // previous node can be read.
        if (StringUtils.isEmpty(lastNodeNumber)) {
            return;
        }
        //查询签批节点的前置节点和后续节点
        Set<String> preNodeNumbers = new HashSet<>(16);
        Set<String> nextNodeNumbers = new HashSet<>(16);
        WorkFlowUtil.selFlowSignNodes("eb_approvebill", approveBillId, currentNodeNumber, true, preNodeNumbers, nextNodeNumbers);
        // Moving from a preceding node into a node that follows the sign node finishes the
        // preceding central bill.
        if (preNodeNumbers.contains(lastNodeNumber) && nextNodeNumbers.contains(currentNodeNumber)) {
            ApproveUtils.getInstance().finishPreCentralBill(approveBillId, preNodeNumbers);
        } else if (nextNodeNumbers.contains(lastNodeNumber)) {
            ApproveBillInfo approveBillInfo = ApproveBillHelper.queryBill(approveBillId);
            if (approveBillInfo != null && !approveBillInfo.isCentralBill()) {
                ApproveUtils.getInstance().discardAllChildBills(approveBillInfo, currentNodeNumber, nextNodeNumbers);
                Set<Long> billIds = new HashSet<>(1);
                billIds.add(approveBillId);
                ApproveUtils.getInstance().updateApproveSplitBillType(billIds);
            }
        }

        //处理报表行驳回-流转的时候
        RejectOnReportService.getInstance().handleWorkFlowJump(approveBillId);
    }

    /**
     * Reads "srcNode" from the JSON and keeps the text after its last underscore. For example,
     * "a_b_c" yields "c". It returns null when the input is empty, srcNode is empty, or there is
     * no underscore.
     */
    private String getLastNodeNumber(String dynToNodeInfo) {
        String lastNodeNumber = null;
        //流转之前的节点
        if (StringUtils.isNotEmpty(dynToNodeInfo)) {
            @SuppressWarnings("unchecked")
            Map<String, String> dynToNodeMap = (Map<String, String>) SerializationUtils.fromJsonString(dynToNodeInfo
                    , HashMap.class);
            String lastNode = dynToNodeMap.get("srcNode");
            if (StringUtils.isNotEmpty(lastNode)) {
                int signIndex = lastNode.lastIndexOf("_");
                if (signIndex != -1) {
                    lastNodeNumber = lastNode.substring(signIndex + 1);
                }
            }
        }
        return lastNodeNumber;
    }

    /**
     * 查询流程在审批单中的驳回状态
     */
    public RejectStatus getProcessRejectStatusForService(Long processId, Long approveBillId) {
        return ApproveUtils.getInstance().getProcessRejectStatus(processId, approveBillId);
    }

}
