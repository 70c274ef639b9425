package kd.epm.eb.business.approvetype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.business.utils.WorkFlowUtil;
import kd.epm.eb.common.approveBill.Entity.ApproveBillInfo;
import kd.epm.eb.common.approveBill.Entity.RejectStatus;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * Approval bills in the workflow: child bills, reject opinions, reject status and read records.
 */
public class ApproveUtils {

    private static final ApproveUtils INSTANCE = new ApproveUtils();

    /** Bill states: in approval, finished, discarded. */
    private static final String AUDITING = "B";
    private static final String FINISHED = "C";
    private static final String DISCARDED = "D";

    /**
     * Twelve placeholders, in the order of the rows saveRejectOpinion takes.
     */
    private static final String INSERT_OPINION = "insert into t_eb_rejectopinion(fid,frelbillid,fmustreject,fopinion,fnodeid,"
            + "foperand,fdealstatus,fcreatorid,fcreatetime,fisread,fenable,fbillid) values(?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Kept opinions have no deal, read or enable column; saveTmpData sets these when they become
     * real opinions.
     */
    private static final String TMP_COLUMNS = "fid,frelbillid,fmustreject,fopinion,fnodeid,foperand,fcreatorid,fcreatetime";

    public static ApproveUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Discards these child bills of the parent bill.
     */
    public void discardApproveBills(Long parentBillId, List<Long> billIds) {
        // An empty list changes nothing.
        if (billIds.isEmpty()) {
            return;
        }
        // Restricted to the parent's children, so ids of other bills are left alone.
        SqlBuilder sql = new SqlBuilder().append("update t_eb_approvebill set fbillstatus = ? where fparentbillid = ? and",
                DISCARDED, parentBillId);
        sql.appendIn("fid", billIds.toArray());
        DB.execute(BgBaseConstant.epm, sql);
    }

    /**
     * Discards the child bills of the bill split at that node, or all of them for a null node.
     */
    public void discardAllChildBills(ApproveBillInfo billInfo, String nodeNumber) {
        discardApproveBills(billInfo.getBillId(), queryChildBills(billInfo.getBillId(),
                nodeNumber == null ? null : Collections.singleton(nodeNumber), false));
    }

    /**
     * Discards the child bills split at the current node or at the next nodes: the flow went back and
     * these nodes run again.
     */
    public void discardAllChildBills(ApproveBillInfo billInfo, String currentNode, Set<String> nextNodes) {
        // A copy, so the caller's set is not changed.
        Set<String> nodes = new HashSet<>(nextNodes);
        nodes.add(currentNode);
        discardApproveBills(billInfo.getBillId(), queryChildBills(billInfo.getBillId(), nodes, false));
    }

    /**
     * Child bills of the bill that are not discarded (only central bills in approval when
     * auditingCentral), split at one of the nodes when nodes are given.
     */
    private List<Long> queryChildBills(Long billId, Set<String> nodes, boolean auditingCentral) {
        SqlBuilder sql = new SqlBuilder().append("select fid from t_eb_approvebill where fparentbillid = ? and fbillstatus <> ?",
                billId, DISCARDED);
        if (auditingCentral) {
            // Being in approval also meets the not-discarded condition above.
            sql.append(" and fiscentral = '1' and fbillstatus = ?", AUDITING);
        }
        // A null node set means any node.
        if (nodes != null) {
            sql.append(" and").appendIn("fauditnode", nodes.toArray());
        }
        List<Long> ids = new ArrayList<>(16);
        try (DataSet ds = DB.queryDataSet("queryChildBills", BgBaseConstant.epm, sql)) {
            for (Row row : ds) {
                ids.add(row.getLong("fid"));
            }
        }
        return ids;
    }

    /**
     * A bill is split ('1') while it has child bills that are not discarded, else '0'.
     */
    public void updateApproveSplitBillType(Set<Long> billIds) {
        if (billIds.isEmpty()) {
            return;
        }
        // Worked out per row by the correlated subquery: a bill with no children, or only
        // discarded ones, gets '0'.
        SqlBuilder sql = new SqlBuilder().append("update t_eb_approvebill set fsplittype = case when exists(select 1 from"
                + " t_eb_approvebill c where c.fparentbillid = t_eb_approvebill.fid and c.fbillstatus <> ?) then '1' else '0' end"
                + " where", DISCARDED);
        sql.appendIn("fid", billIds.toArray());
        DB.execute(BgBaseConstant.epm, sql);
    }

    /**
     * Finishes the central bills in approval that were split at the nodes before the sign node.
     */
    public void finishPreCentralBill(Long billId, Set<String> preNodes) {
        // An empty node set changes nothing.
        if (preNodes.isEmpty()) {
            return;
        }
        SqlBuilder sql = new SqlBuilder().append("update t_eb_approvebill set fbillstatus = ? where fparentbillid = ?"
                + " and fiscentral = '1' and fbillstatus = ? and", FINISHED, billId, AUDITING);
        sql.appendIn("fauditnode", preNodes.toArray());
        DB.execute(BgBaseConstant.epm, sql);
    }

    /**
     * The report process's standing in the bill's current rejection, by its latest opinion.
     */
    public RejectStatus getProcessRejectStatus(Long processId, Long billId) {
        String sql = "select fmustreject from t_eb_rejectopinion where fbillid = ? and frelbillid = ? and fenable = '1'"
                + " order by fcreatetime desc, fid desc";
        try (DataSet ds = DB.queryDataSet("getProcessRejectStatus", BgBaseConstant.epm, sql, new Object[]{billId, processId})) {
            if (!ds.hasNext()) {
                return RejectStatus.NOT_REJECT;
            }
            return "1".equals(ds.next().getString("fmustreject")) ? RejectStatus.MUST_REJECT : RejectStatus.REJECT;
        }
    }

    /**
     * The bills that are rejected; the report processes rejected with them are added to processIds.
     */
    public List<Long> getInRejectApproveBills(Set<Long> billIds, List<Long> processIds) {
        List<Long> rejected = new ArrayList<>(16);
        if (billIds.isEmpty()) {
            return rejected;
        }
        SqlBuilder sql = new SqlBuilder().append("select fbillid, fprocessid from t_eb_approvebillreject where fstatus = '1' and");
        sql.appendIn("fbillid", billIds.toArray());
        try (DataSet ds = DB.queryDataSet("getInRejectApproveBills", BgBaseConstant.epm, sql)) {
            for (Row row : ds) {
                Long processId = row.getLong("fprocessid");
                Long billId = row.getLong("fbillid");
                // A null or 0 process id marks the bill itself as rejected; other rows name report
                // processes.
                if (processId == null || processId == 0L) {
                    if (!rejected.contains(billId)) {
                        rejected.add(billId);
                    }
                } else if (!processIds.contains(processId)) {
                    processIds.add(processId);
                }
            }
        }
        return rejected;
    }

    /**
     * The report processes the bills take in.
     */
    public Set<Long> getApproveRefReportProcessIds(Collection<Long> billIds) {
        // A linked set: each process once, in the order read.
        Set<Long> processIds = new LinkedHashSet<>(16);
        if (billIds.isEmpty()) {
            return processIds;
        }
        SqlBuilder sql = new SqlBuilder().append("select freportprocessid from t_eb_approvebillentry where");
        sql.appendIn("fid", billIds.toArray());
        try (DataSet ds = DB.queryDataSet("getApproveRefReportProcessIds", BgBaseConstant.epm, sql)) {
            for (Row row : ds) {
                processIds.add(row.getLong("freportprocessid"));
            }
        }
        return processIds;
    }

    /**
     * The report processes (ids as text) that still must be changed: current must-reject opinions not
     * dealt with, given on the bills or on the processes.
     */
    public Set<String> getNotAllDealProcesses(List<Long> processIds, Set<Long> billIds) {
        SqlBuilder sql = new SqlBuilder().append("select distinct frelbillid from t_eb_rejectopinion where fenable = '1'"
                + " and fmustreject = '1' and fdealstatus = '0' and (");
        // A row counts if it is on one of the bills or on one of the processes.
        sql.appendIn("fbillid", billIds.toArray()).append("or").appendIn("frelbillid", processIds.toArray()).append(")");
        Set<String> processes = new LinkedHashSet<>(16);
        try (DataSet ds = DB.queryDataSet("getNotAllDealProcesses", BgBaseConstant.epm, sql)) {
            for (Row row : ds) {
                // Ids are read as strings.
                processes.add(row.getString("frelbillid"));
            }
        }
        return processes;
    }

    /**
     * Ends the rejection of the bills and report processes: their reject status is cleared and the
     * bills' opinions no longer hold.
     */
    public void updateRejectBillStatus(Collection<Long> billIds, List<Long> processIds) {
        if (billIds.isEmpty() && processIds.isEmpty()) {
            return;
        }
        // Reject status ends for rows matching either the bills or the processes.
        SqlBuilder status = new SqlBuilder().append("update t_eb_approvebillreject set fstatus = '0' where fstatus = '1' and (");
        status.appendIn("fbillid", billIds.toArray()).append("or").appendIn("fprocessid", processIds.toArray()).append(")");
        DB.execute(BgBaseConstant.epm, status);
        // Opinions are disabled by bill only.
        SqlBuilder opinions = new SqlBuilder().append("update t_eb_rejectopinion set fenable = '0' where fenable = '1' and");
        opinions.appendIn("fbillid", billIds.toArray());
        DB.execute(BgBaseConstant.epm, opinions);
    }

    /**
     * Whether the bill has central bills in approval split at the node: the node's decision then
     * waits for them, and opinions given there are kept until it is taken.
     */
    public boolean isJoinAuditNode(Long billId, String nodeId) {
        // A null node gives false without a query.
        return nodeId != null && !queryChildBills(billId, Collections.singleton(nodeId), true).isEmpty();
    }

    /**
     * As isJoinAuditNode at the bill's current workflow node, or at any node when not atCurrentNode.
     */
    public boolean isJoinAuditNode(Long billId, boolean atCurrentNode) {
        if (!atCurrentNode) {
            return !queryChildBills(billId, null, true).isEmpty();
        }
        String sql = "select fcurrentactivityid from t_wf_procinst where fentitynumber = 'eb_approvebill' and fbusinesskey = ?"
                + " order by fid desc";
        try (DataSet ds = DB.queryDataSet("isJoinAuditNode", WorkFlowUtil.WF, sql, new Object[]{String.valueOf(billId)})) {
            return ds.hasNext() && isJoinAuditNode(billId, ds.next().getString("fcurrentactivityid"));
        }
    }

    /**
     * Keeps opinions: rows [pk, relBill, must, opinion, nodeId, operand, user, time, billId]. They
     * replace the ones the user kept on those reports at that node.
     */
    public void saveTmpRejectOpinion(List<Object[]> params) {
        List<Object[]> keys = new ArrayList<>(params.size());
        for (Object[] row : params) {
            // The delete key (relBill, user, node) comes from row indexes 1, 6 and 4.
            keys.add(new Object[]{row[1], row[6], row[4]});
        }
        DB.executeBatch(BgBaseConstant.epm, "delete from t_eb_rejectopinion_tmp where frelbillid = ? and fcreatorid = ?"
                + " and fnodeid = ?", keys);
        // Nine values: the eight TMP_COLUMNS, then billId.
        DB.executeBatch(BgBaseConstant.epm, "insert into t_eb_rejectopinion_tmp(" + TMP_COLUMNS + ",fbillid)"
                + " values(?,?,?,?,?,?,?,?,?)", params);
    }

    /**
     * Saves opinions, rows [pk, relBill, must, opinion, nodeId, operand, deal, user, time, read,
     * enable, billId]; a report that must be changed is rejected with the bill.
     */
    public void saveRejectOpinion(List<Object[]> params) {
        DB.executeBatch(BgBaseConstant.epm, INSERT_OPINION, params);
        List<Object[]> status = new ArrayList<>(params.size());
        for (Object[] row : params) {
            // A must-reject opinion adds a status row [new id, billId (index 11), '1', relBill as
            // the process (index 1), user (index 7), time (index 8)].
            if ("1".equals(row[2])) {
                status.add(new Object[]{DB.genGlobalLongId(), row[11], "1", row[1], row[7], row[8]});
            }
        }
        if (!status.isEmpty()) {
            saveApproveBillRejectStatus(status);
        }
    }

    /**
     * Saves reject status rows [pk, billId, status, processId (0 for the bill), user, time].
     */
    public void saveApproveBillRejectStatus(List<Object[]> params) {
        DB.executeBatch(BgBaseConstant.epm, "insert into t_eb_approvebillreject(fid,fbillid,fstatus,fprocessid,fmodifierid,"
                + "fmodifytime) values(?,?,?,?,?,?)", params);
    }

    public void deleteApproveBillReadRecord(Collection<Long> billIds) {
        if (billIds.isEmpty()) {
            return;
        }
        SqlBuilder sql = new SqlBuilder().append("delete from t_eb_approvebillread where");
        sql.appendIn("fbillid", billIds.toArray());
        DB.execute(BgBaseConstant.epm, sql);
    }

    /**
     * The opinions kept for the bills on these report processes become the bills' opinions.
     */
    public void saveTmpData(Set<Long> processIds, Set<Long> billIds) {
        // Nothing is done unless both sets hold ids.
        if (processIds.isEmpty() || billIds.isEmpty()) {
            return;
        }
        SqlBuilder where = new SqlBuilder().append(" where").appendIn("fbillid", billIds.toArray()).append("and")
                .appendIn("frelbillid", processIds.toArray());
        List<Object[]> params = new ArrayList<>(16);
        try (DataSet ds = DB.queryDataSet("saveTmpData", BgBaseConstant.epm, "select " + TMP_COLUMNS + ",fbillid"
                + " from t_eb_rejectopinion_tmp" + where.getSQL(), where.getParams())) {
            for (Row row : ds) {
                // Deal '0', read '0', enable '1': kept opinions start undealt, unread and in
                // force; the kept id becomes the opinion's id.
                params.add(new Object[]{row.get("fid"), row.get("frelbillid"), row.get("fmustreject"), row.get("fopinion"),
                        row.get("fnodeid"), row.get("foperand"), "0", row.get("fcreatorid"), row.get("fcreatetime"), "0", "1",
                        row.get("fbillid")});
            }
        }
        if (!params.isEmpty()) {
            saveRejectOpinion(params);
            // The kept rows are deleted with the same condition, and only after the opinions are
            // saved.
            DB.execute(BgBaseConstant.epm, "delete from t_eb_rejectopinion_tmp" + where.getSQL(), where.getParams());
        }
    }

    public String getCurNodeId(Long taskId) {
        return WorkFlowUtil.getCurNodeId(taskId);
    }
}
