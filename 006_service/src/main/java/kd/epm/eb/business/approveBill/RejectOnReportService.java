package kd.epm.eb.business.approveBill;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.business.utils.WorkFlowUtil;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;

/**
 * Rejecting an approval bill together with its reported reports: the reports rejected with the
 * bill, and the bill's workflow stopped at the rejecting node until the bill is submitted again.
 */
public class RejectOnReportService {

    private static final RejectOnReportService INSTANCE = new RejectOnReportService();

    /**
     * The leading space lets this follow any condition; the workflow keeps the business key as
     * text, so the bill id is bound as a string.
     */
    private static final String PROCESS_FILTER = " and fentitynumber = 'eb_approvebill' and fbusinesskey = ?";

    public static RejectOnReportService getInstance() {
        return INSTANCE;
    }

    public boolean isOpenRejectOnReport(Long modelId) {
        return ParamQueryServiceHelper.getBoolean(modelId, ParamEnum.BG016);
    }

    /**
     * The report processes rejected with each bill (bills without any are left out).
     */
    public Map<Long, Set<Long>> getRejectReportProcessIds(Set<Long> billIds) {
        Map<Long, Set<Long>> result = new HashMap<>(16);
        if (billIds.isEmpty()) {
            return result;
        }
        SqlBuilder sql = new SqlBuilder().append("select fbillid, fprocessid from t_eb_approvebillreject where fstatus = '1'"
                + " and fprocessid <> 0 and");
        sql.appendIn("fbillid", billIds.toArray());
        try (DataSet ds = DB.queryDataSet("getRejectReportProcessIds", BgBaseConstant.epm, sql)) {
            for (Row row : ds) {
                result.computeIfAbsent(row.getLong("fbillid"), k -> new HashSet<>(16)).add(row.getLong("fprocessid"));
            }
        }
        return result;
    }

    /**
     * The bill's workflow was stopped: its rejection ends and there is no node to go back to.
     */
    public void handleWorkFlowForceStop(Long billId) {
        // Only the bill's own reject rows and opinions are ended.
        ApproveUtils.getInstance().updateRejectBillStatus(Collections.singleton(billId), Collections.emptyList());
        // Removing the stop record keeps a later submit from jumping back.
        DB.execute(BgBaseConstant.epm, "delete from t_eb_rejectonreport where fbillid = ?", new Object[]{billId});
    }

    /**
     * The bill's workflow moved on: reports rejected with it that have been dealt with are released.
     */
    public void handleWorkFlowJump(Long billId) {
        // The bill id is bound twice, once for each placeholder. Only processes with a current,
        // dealt-with opinion on this bill are released.
        DB.execute(BgBaseConstant.epm, "update t_eb_approvebillreject set fstatus = '0' where fbillid = ? and fstatus = '1'"
                + " and fprocessid in (select frelbillid from t_eb_rejectopinion where fbillid = ? and fenable = '1'"
                + " and fdealstatus = '1')", new Object[]{billId, billId});
    }

    /**
     * A bill rejected with reports, on a model where this is switched on, has its workflow stopped at
     * the node; the node is kept to go back to.
     */
    public void stopRejectBillWorkFlow(Long billId, String curNode) {
        Long modelId = null;
        try (DataSet ds = DB.queryDataSet("stopRejectBillWorkFlow", BgBaseConstant.epm,
                "select fmodelid from t_eb_approvebill where fid = ?", new Object[]{billId})) {
            if (ds.hasNext()) {
                modelId = ds.next().getLong("fmodelid");
            }
        }
        // Nothing happens for an unknown bill, a model with the switch off, or a bill with no
        // report rejected with it.
        if (modelId == null || !isOpenRejectOnReport(modelId)
                || !getRejectReportProcessIds(Collections.singleton(billId)).containsKey(billId)) {
            return;
        }
        // Delete first, so a bill keeps a single stop record holding the latest node.
        DB.execute(BgBaseConstant.epm, "delete from t_eb_rejectonreport where fbillid = ?", new Object[]{billId});
        DB.execute(BgBaseConstant.epm, "insert into t_eb_rejectonreport(fid,fbillid,fnode,fstatus) values(?,?,?,'1')",
                new Object[]{DB.genGlobalLongId(), billId, curNode});
        // Only running instances are stopped.
        DB.execute(WorkFlowUtil.WF, "update t_wf_procinst set fstate = 'stopped' where fstate = 'running'" + PROCESS_FILTER,
                new Object[]{String.valueOf(billId)});
    }

    /**
     * The bill was submitted again at curNode: its workflow goes back to the node it was stopped at.
     */
    public void jump2NodeAfterSubmit(Long billId, String curNode) {
        String node = null;
        try (DataSet ds = DB.queryDataSet("jump2NodeAfterSubmit", BgBaseConstant.epm,
                "select fnode from t_eb_rejectonreport where fbillid = ? and fstatus = '1'", new Object[]{billId})) {
            if (ds.hasNext()) {
                node = ds.next().getString("fnode");
            }
        }
        if (node == null) {
            return;
        }
        // The record is closed before the workflow moves, so a later submit does not jump again.
        DB.execute(BgBaseConstant.epm, "update t_eb_rejectonreport set fstatus = '0' where fbillid = ?", new Object[]{billId});
        // When the bill is submitted at the stop node itself, the instance rows are not touched.
        if (!node.equals(curNode)) {
            // "where 1 = 1" lets PROCESS_FILTER start with "and"; the state becomes running
            // whatever it was.
            DB.execute(WorkFlowUtil.WF, "update t_wf_procinst set fcurrentactivityid = ?, fstate = 'running' where 1 = 1"
                    + PROCESS_FILTER, new Object[]{node, String.valueOf(billId)});
        }
    }
}
