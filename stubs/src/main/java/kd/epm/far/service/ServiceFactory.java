// Stand-in for the micro-service registry of another application (cloud epm, app far), which the
// budgeting app notifies: each call of its EBMsService is recorded in table host_mscall.
package kd.epm.far.service;

import java.util.Map;

import kd.bos.db.DB;
import kd.bos.dataentity.serialization.SerializationUtils;

public class ServiceFactory {
    private static final EBMsService EB_MS_SERVICE = new EBMsService();

    public static Object getService(String serviceName) {
        return "EBMsService".equals(serviceName) ? EB_MS_SERVICE : null;
    }

    /** The notifications the budgeting app sends. */
    public static class EBMsService {
        public void notify4Change2Fidm(Map<String, Object> params) {
            DB.update("insert into host_mscall (fapp, fservice, fmethod, fparams) values (?, ?, ?, ?)",
                    new Object[]{"far", "EBMsService", "notify4Change2Fidm", SerializationUtils.toJsonString(params)});
        }
    }
}
