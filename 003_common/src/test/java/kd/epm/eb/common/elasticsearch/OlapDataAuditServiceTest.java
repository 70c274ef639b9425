/*
 * Drives the OLAP data audit service singleton through one sequence. It fills the default form id
 * of an empty operation context and tags a select command with an audit trace, which is read back
 * from the trace log table. It then publishes a business event to the message queue table and
 * clears a model's cached audit flag.
 */
package kd.epm.eb.common.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.context.OperationContext;
import kd.bos.db.DB;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.stub.Host;
import kd.epm.eb.common.olapdao.OlapContext;
import kd.epm.eb.common.olapdao.SaveDataContext;

class OlapDataAuditServiceTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
    }

    @Test
    void commandsAreTracedAndEventsPublished() {
        OlapDataAuditService service = OlapDataAuditService.getInstance();
        // Clearing the context first shows that the first form id given wins, because the later
        // call with "other" still leaves eb_report as the trace target.
        OperationContext.set(null);
        service.setOperationContextDefaultFormId("eb_report");
        service.setOperationContextDefaultFormId("other");
        // The save-data context set here supplies the BizRule operation name that the trace row
        // records; the trace's unique id must equal the trace id placed on the command.
        OlapContext.setSaveDataContext(new SaveDataContext(OlapDataAuditEventEnum.BizRule));
        SelectCommandInfo command = new SelectCommandInfo();
        service.enhanceCommandWithAudit("M1", "DS1", command);
        Row trace = DB.query("select fopname, foptarget, funiqueid from t_epbs_traceoplog", null).next();
        assertEquals("BizRule", trace.getString("fopname"));
        assertEquals("eb_report", trace.getString("foptarget"));
        assertEquals(command.getTraceId(), trace.getLong("funiqueid"));

        service.insertDoc(new OlapDataBusinessEvent());
        DataSet queue = DB.query("select fqueue, ftype from mq_message", null);
        assertEquals(OlapDataBusinessEvent.class.getName(), queue.next().getString("ftype"));

        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm_eb").put("M1isOpenOlapDataAudit", true);
        service.clearCache("M1");
        assertNull(CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm_eb").get("M1isOpenOlapDataAudit"));
    }
}
