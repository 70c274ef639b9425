/*
 * Reads the operation held for the current thread once. For each command it then writes one
 * trace-log row and stamps the command with that row's id. An empty list writes nothing.
 */
package kd.epm.epbs.business.log.audit;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.olap.dataSources.CommandInfo;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.epbs.business.log.trace.OlapTraceServiceHelper;

/**
 * Records OLAP commands in the trace operation log and gives each command its trace id.
 */
public class OlapAuditServiceHelper {

    public static void enhanceCommandWithAudit(long modelId, String cubeNumber, List<CommandInfo> commands) {
        String[] op = OlapTraceServiceHelper.getTraceOpInfo();
        for (CommandInfo command : commands) {
            // One new id serves as the row id and the unique id, and in hex form as the trace id,
            // so the log row and the command share it.
            long traceId = DB.genGlobalLongId();
            // With description "save", model 7 and cube C this gives "save model=7 cube=C"; with
            // no description it gives "model=7 cube=C".
            String desc = (op[1] == null ? "" : op[1] + " ") + "model=" + modelId + " cube=" + cubeNumber;
            DB.execute(BgBaseConstant.epm, "insert into t_epbs_traceoplog (fid, fopname, fopdesc, fopdate, ftraceid, funiqueid, fuserid, foptarget) values (?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{traceId, op[0], desc, TimeServiceHelper.now(), Long.toHexString(traceId), traceId,
                            RequestContext.get().getCurrUserId(), op[2]});
            command.setTraceId(traceId);
        }
    }
}
