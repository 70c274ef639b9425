/*
 * Drives the approval-bill workflow callbacks of ApproveBillService against the seeded bills and
 * reads the results back from t_eb_approvebill, t_eb_approvebillreject and t_eb_rejectopinion.
 * Status and split type are read concatenated, so B0 means status B with split type 0. Rows come
 * in fid order: parent 1001, then 1002, then 1003. The reject-status test inserts its own opinions
 * and checks each outcome of getProcessRejectStatusForService.
 */
package kd.epm.eb.service.approve;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.stub.Host;
import kd.epm.eb.common.approveBill.Entity.RejectStatus;

/**
 * The workflow callbacks on approval bill 1001 of seed/approvebill.sql: central child bills 1002,
 * 1003 split at sign node N2 of the process N1, N2, N3.
 */
class ApproveBillServiceTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own service.
     */
    private final ApproveBillService service = new ApproveBillService();

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/approvebill.sql");
    }

    private static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the data set even when reading a row throws.
        try (DataSet ds = DB.query(sql, null)) {
            for (Row row : ds) {
                values.add(row.getString(0));
            }
        }
        return values;
    }

    @Test
    void processStopDiscardsChildBills() {
        // The reject record starts in status 1 so that the reset to 0 after the stop can be seen.
        DB.update("insert into t_eb_approvebillreject (fid, fbillid, fstatus, fprocessid) values (9, 1001, '1', 5000000000501)", null);
        service.dealBillWFProcessStop(1001L, "N3");
        // Stopping the parent discards both children. Compared with the second half, where the
        // parent stays B1, it also turns the parent's split type to 0.
        assertEquals(List.of("B0", "D0", "D0"), column("select fbillstatus || fsplittype from t_eb_approvebill order by fid"));
        assertEquals(List.of("0"), column("select fstatus from t_eb_approvebillreject"));
        // a central bill is discarded under its parent alone
        Host.start();
        // The host is reseeded so this half starts from the seeded bills, not from the ones
        // discarded above.
        Host.seed("seed/approvebill.sql");
        service.dealBillWFProcessStop(1003L, "N2");
        assertEquals(List.of("B1", "B0", "D0"), column("select fbillstatus || fsplittype from t_eb_approvebill order by fid"));
    }

    @Test
    void nodeEnterFinishesOrDiscardsCentralBills() {
        service.handleNodeEnter(1001L, "N1", "{\"srcNode\":\"x\"}", "enter");
        // srcNode holds the node the flow came from, prefixed with node_.
        service.handleNodeEnter(1001L, "N2", "{\"srcNode\":\"node_N1\"}", "enter");
        // Entering N1, and then N2 from N1, leaves every bill at status B.
        assertEquals(List.of("B", "B", "B"), column("select fbillstatus from t_eb_approvebill order by fid"));
        // back from N3 to the sign node: the bills split there are discarded
        service.handleNodeEnter(1001L, "N2", "{\"srcNode\":\"node_N3\"}", "enter");
        assertEquals(List.of("B0", "D0", "D0"), column("select fbillstatus || fsplittype from t_eb_approvebill order by fid"));
        // bills split at N1 are finished when the flow passes the sign node
        DB.update("update t_eb_approvebill set fauditnode = 'N1', fbillstatus = 'B'", null);
        service.handleNodeEnter(1001L, "N2", "{\"srcNode\":\"node_N1\"}", "enter");
        assertEquals(List.of("B", "C", "C"), column("select fbillstatus from t_eb_approvebill order by fid"));
    }

    @Test
    void processRejectStatusFollowsTheOpinions() {
        DB.update("insert into t_eb_rejectopinion (fid, frelbillid, fmustreject, fbillid, fcreatetime) values"
                + " (1, 5000000000501, '1', 1001, '2026-01-05 10:00:00'), (2, 5000000000502, '0', 1001, '2026-01-05 10:00:00')", null);
        // Opinion 1 has fmustreject 1 and gives MUST_REJECT, and opinion 2 has 0 and gives REJECT.
        // Bill 1002 has no opinion and gives NOT_REJECT.
        assertEquals(RejectStatus.MUST_REJECT, service.getProcessRejectStatusForService(5000000000501L, 1001L));
        assertEquals(RejectStatus.REJECT, service.getProcessRejectStatusForService(5000000000502L, 1001L));
        assertEquals(RejectStatus.NOT_REJECT, service.getProcessRejectStatusForService(5000000000502L, 1002L));
    }
}
