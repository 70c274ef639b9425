/*
 * Scheduled task that passes its parameter map straight to a new
 * EpbsOlapTraceLogUpgradeServiceImpl to upgrade OLAP trace logs. The request context is not used.
 */
package kd.epm.eb.service.upgrade.epbs;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

public class EbOlapTraceLogUpgradeTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        new EpbsOlapTraceLogUpgradeServiceImpl().upgradeOlapTraceLog(map);
    }


}
