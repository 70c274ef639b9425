/*
 * Checks the trace-log upgrade in two stages. First, the upgrade service leaves one schedule whose
 * job names EbOlapTraceLogUpgradeTask. Then that task, run with a start and end time, writes the
 * operation log of the range into t_epbs_traceoplog and moves the job's stored start time forward.
 * A range that fails to parse makes the task throw before the trace log changes.
 */
package kd.epm.eb.service;

import static kd.epm.eb.service.PermissionUpgradeTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Host;
import kd.epm.eb.service.upgrade.epbs.EbOlapTraceLogUpgradeTask;
import kd.epm.eb.service.upgrade.epbs.EpbsOlapTraceLogUpgradeServiceImpl;

/**
 * The upgrade plans a job, and the job moves the operation log to the trace log a month at a time.
 */
class TraceLogUpgradeTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/upgrade.sql");
    }

    @Test
    void theUpgradePlansOneJobThatMovesTheLogOfItsRange() {
        new EpbsOlapTraceLogUpgradeServiceImpl().beforeExecuteSqlWithResult("", "", "", "");
        // Exactly one schedule row is expected, and it carries the id that createSchedule returns.
        String scheduleId = EpbsOlapTraceLogUpgradeServiceImpl.createSchedule();
        assertEquals(List.of(scheduleId + "|bgm_EpbsOlapTraceLogUpgrade_SCH|APP_BGM"), rows("select fid, fnumber, fappid from t_sch_schedule"));
        // The job id can only be reached through the schedule row.
        String jobId = rows("select fjobid from t_sch_schedule").get(0);
        assertEquals(List.of("kd.epm.eb.service.upgrade.epbs.EbOlapTraceLogUpgradeTask|{\"job\":\"" + jobId + "\"}"),
                rows("select fclassname, fparams from t_sch_job"));

        // The parameters are copied into a HashMap so the map passed to the task is mutable.
        Map<String, Object> params = new HashMap<>(Map.of("job", jobId, "starttime", "2024-01-01 00:00:00", "endtime", "2024-03-01 00:00:00"));
        new EbOlapTraceLogUpgradeTask().execute(RequestContext.get(), params);
        // An empty user name comes back as an empty string, not null, which rows would print as
        // the text null.
        assertEquals(List.of("1200|save|保存数据|1a2b|6699|1001|eb_report|张三", "1201|calc|计算|ff|255|1009|eb_rule|"),
                rows("select fid, fopname, fopdesc, ftraceid, funiqueid, fuserid, foptarget, fusername from t_epbs_traceoplog order by fid"));
        // The job's stored start time is now the end of the range just moved.
        assertTrue(rows("select fparams from t_sch_job").get(0).contains("\"starttime\":\"2024-03-01 00:00:00\""));
    }

    @Test
    void anUnreadableRangeFailsWithoutWriting() {
        Map<String, Object> params = new HashMap<>(Map.of("starttime", "bad", "endtime", "bad"));
        KDBizException e = assertThrows(KDBizException.class, () -> new EbOlapTraceLogUpgradeTask().execute(RequestContext.get(), params));
        assertTrue(e.getMessage().startsWith("upgradeOlapTraceLog error: java.text.ParseException"));
        // Row 1200 keeps its seeded name here, while a successful run replaces it with a moved
        // record.
        assertEquals(List.of("1200|old"), rows("select fid, fopname from t_epbs_traceoplog"));
    }
}
