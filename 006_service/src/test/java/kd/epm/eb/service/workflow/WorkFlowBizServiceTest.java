/*
 * Checks WorkFlowBizServiceImpl on a seeded approval bill. The covered cases are: saving final and
 * temporary reject opinions for the bill's reports; the reject records that mark the bill as
 * rejected and when they end; the submit message shown in an approval record; splitting a bill by
 * central scheme; and stopping and resuming a rejected workflow. The tests share the REJECT
 * payload and the column helper, and each starts from a fresh seed with user 1.
 */
package kd.epm.eb.service.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Host;
import kd.bos.workflow.component.approvalrecord.ApprovalRecordItem;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;

/**
 * The workflow business service on approval bill 1001 of seed/approvebill.sql (reports P1 = ...501,
 * P2 = ...502), as user 1 whose task is at node N3.
 */
class WorkFlowBizServiceTest {

    private static final String P1 = "5000000000501";
    /**
     * JSON whose values are themselves JSON strings: the related reports, a mustreject map marking
     * P1, and a rejectopinion map giving report 502 an opinion. So P1 must be rejected but has no
     * opinion, and 502 has an opinion without must-reject.
     */
    private static final String REJECT = "{\"relateBills\":\"[5000000000501,5000000000502]\",\"mustreject\":\"{\\\"" + P1
            + "\\\":true}\",\"rejectopinion\":\"{\\\"5000000000502\\\":\\\"check P2\\\"}\"}";

    /**
     * JUnit's default lifecycle makes a new test instance per test, so each test gets its own
     * service.
     */
    private final WorkFlowBizServiceImpl service = new WorkFlowBizServiceImpl();

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/approvebill.sql");
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * Collects the first column of each row as a string; the DataSet is closed by
     * try-with-resources.
     */
    private static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        try (DataSet ds = DB.query(sql, null)) {
            for (Row row : ds) {
                values.add(row.getString(0));
            }
        }
        return values;
    }

    @Test
    void rejectOpinionsRejectTheBillUntilTheReportsAreDealt() {
        // The operator text lists names separated by 、, then _and_ and the node; the trailing
        // separator yields no empty name.
        service.saveRejectOpinions(1001L, REJECT, "张三、李四、_and_N3");
        // The operand is stored as node#names, with the names joined by underscores; P1 has no
        // opinion and 502 is not must-reject.
        assertEquals(List.of(P1 + ":1::N3#张三_李四", "5000000000502:0:check P2:N3#张三_李四"),
                column("select frelbillid || ':' || fmustreject || ':' || fopinion || ':' || foperand from t_eb_rejectopinion order by frelbillid"));
        // Two reject records are made, one with process 0 and one for P1, both with status 1.
        assertEquals(List.of("0:1", P1 + ":1"), column("select fprocessid || ':' || fstatus from t_eb_approvebillreject order by fprocessid"));
        // Saving the opinions clears the bill's read records.
        assertTrue(column("select fid from t_eb_approvebillread").isEmpty());
        // Only P1 counts, because it is must-reject; 502 has an opinion only.
        assertEquals(1, service.countRejectRptIds(1001L));
        assertEquals(Set.of(P1), service.getNotDealProcesses(1001L, "approve"));
        assertEquals(Set.of(P1), service.getNotDealProcesses(1001L));
        // once P1 is dealt with, nothing is left and the rejection ends
        DB.update("update t_eb_rejectopinion set fdealstatus = '1'", null);
        // Once no report is left undealt, this call also resets both reject records to status 0,
        // and the count drops to zero.
        assertTrue(service.getNotDealProcesses(1001L).isEmpty());
        assertEquals(List.of("0", "0"), column("select fstatus from t_eb_approvebillreject"));
        assertEquals(0, service.countRejectRptIds(1001L));
    }

    @Test
    void tmpRejectOpinionsKeepOnlyReportsWithAnOpinionOrMustReject() {
        // The second save replaces the first, so only the operator of the last call remains.
        service.saveTmpRejectOpinions(1001L, REJECT, "张三、李四_and_N3");
        service.saveTmpRejectOpinions(1001L, REJECT, "张三_and_N3");
        assertEquals(List.of(P1 + ":1:N3#张三", "5000000000502:0:N3#张三"),
                column("select frelbillid || ':' || fmustreject || ':' || foperand from t_eb_rejectopinion_tmp order by frelbillid"));
        // Both temporary rows belong to bill 1001.
        assertEquals(List.of("1001", "1001"), column("select fbillid from t_eb_rejectopinion_tmp"));
        // parameter BG007 off: nothing is kept
        DB.update("update t_eb_modelparam set fvalue = '0' where fnumber = 'BG007'", null);
        service.saveTmpRejectOpinions(1001L, REJECT, "李四_and_N3");
        // The two earlier rows remain, so with the switch off new saves are ignored but old rows
        // are not cleared.
        assertEquals(2, column("select fid from t_eb_rejectopinion_tmp").size());
        // For model 1, the opinion option now reads off while reject on report still reads on.
        assertFalse(service.isOpenRejectOpinion(1L));
        assertTrue(service.isOpenRejectOnReport(1L));
    }

    @Test
    void atANodeWaitingForCentralBillsOpinionsAreKeptUntilTheReject() {
        // Moves the process and user 1's task to N2; at that node, saved opinions go only to the
        // temporary table.
        DB.update("update t_wf_procinst set fcurrentactivityid = 'N2'", null);
        DB.update("update t_wf_task set factivityid = 'N2' where fid = 72", null);
        service.saveRejectOpinions(1001L, REJECT, "王五、_and_N2");
        assertEquals(2, column("select fid from t_eb_rejectopinion_tmp where fbillid = 1001").size());
        assertTrue(column("select fid from t_eb_rejectopinion").isEmpty());
        // rejectRecord for execution 1 moves the temporary opinions into t_eb_rejectopinion with
        // node N2 and creates the reject records.
        service.rejectRecord(new ExecutionEntityImpl(1L));
        assertTrue(column("select fid from t_eb_rejectopinion_tmp").isEmpty());
        assertEquals(List.of("N2:1", "N2:0"), column("select fnodeid || ':' || fmustreject from t_eb_rejectopinion order by frelbillid"));
        assertEquals(List.of("0:1", P1 + ":1"), column("select fprocessid || ':' || fstatus from t_eb_approvebillreject order by fprocessid"));
    }

    @Test
    void recordMessageIsTheSubmitTextOfThatTime() {
        // The message is the submit text recorded at the given time, and a time with no submit
        // gives an empty string. Bill 1002 falls back to its bill text, and unknown bill 9 to the
        // second argument.
        assertEquals("please approve", service.getApproveRecordMessage(new ApprovalRecordItem("1001", "wf", "2026-01-05 10:00:04")));
        assertEquals("", service.getApproveRecordMessage(new ApprovalRecordItem("1001", "wf", "2026-01-05 10:00:06")));
        assertEquals("bill text", service.getApproveRecordMessage(new ApprovalRecordItem("1002", "wf", "2026-01-05 10:00:00")));
        assertEquals("wf", service.getApproveRecordMessage(new ApprovalRecordItem("9", "wf", "2026-01-05 10:00:00")));
    }

    @Test
    void centralSplitMakesABillPerScheme() {
        Map<String, Object> params = new HashMap<>();
        params.put("scheme", "CS01");
        // Splitting bill 1001 at N3 by scheme CS01 leaves three approval bills in all.
        service.centralSplitBill("1001", "N3", params);
        assertEquals(3, column("select fid from t_eb_approvebill").size());
        // With multi set, a further split adds one bill numbered AB01-3 for entity 101 at N3,
        // holding both reports in sequence order.
        params.put("multi", true);
        service.centralSplitBill("1001", "N3", params);
        assertEquals(List.of("AB01-3:101:N3:" + P1 + ",5000000000502"), column("select b.fbillno || ':' || b.fentityid || ':' || b.fauditnode"
                + " || ':' || listagg(e.freportprocessid, ',') within group (order by e.fseq) from t_eb_approvebill b join t_eb_approvebillentry e"
                + " on e.fid = b.fid where b.fid > 1003 group by b.fid, b.fbillno, b.fentityid, b.fauditnode"));
        params.put("scheme", "NO_SUCH");
        // An unknown scheme code throws a KDBizException instead of splitting nothing.
        KDBizException e = assertThrows(KDBizException.class, () -> service.centralSplitBill("1001", "N3", params));
        assertEquals("未找到对应的归口方案，请检查归口方案编码配置是否正确。", e.getMessage());
    }

    @Test
    void rejectedBillStopsAndGoesBackToItsNodeAfterSubmit() {
        // An open reject record (status 1) for P1 makes the bill count as rejected.
        DB.update("insert into t_eb_approvebillreject (fid, fbillid, fstatus, fprocessid) values (9, 1001, '1', " + P1 + ")", null);
        // Stopping keeps the process at N3 but in state stopped.
        service.stopRejectBillWorkFlow("1001", "N3");
        assertEquals(List.of("N3:stopped"), column("select fcurrentactivityid || ':' || fstate from t_wf_procinst"));
        DB.update("update t_wf_procinst set fcurrentactivityid = 'N1'", null);
        // After a submit has brought the process to N1, this returns it to N3, the node it was
        // stopped at, and sets it running.
        service.jump2NodeAfterSubmit("1001", "N1");
        assertEquals(List.of("N3:running"), column("select fcurrentactivityid || ':' || fstate from t_wf_procinst"));
        // Clears the read records of bill 1001.
        service.clearCurApproveBillReadRecord(1001L);
        assertTrue(column("select fid from t_eb_approvebillread").isEmpty());
    }
}
