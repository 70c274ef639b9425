/*
 * Maps the service names the host dispatch asks for to implementation class names. Each instance
 * is built by reflection on its first request and then reused. The name table is filled once in
 * the static block and only read afterwards. The instance map is concurrent, so parallel first
 * requests for one name still yield a single shared instance.
 */
package kd.epm.eb.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the app's micro-services: the host's dispatch asks it for a service by name and
 * calls the method on the instance it gives.
 */
public class ServiceFactory {

    /**
     * Holds service names mapped to fully qualified class names; only the static block writes it.
     */
    private static final Map<String, String> SERVICES = new HashMap<>();
    /**
     * Holds one instance per service name, created on first request and shared by all later
     * callers.
     */
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    static {
        SERVICES.put("MemberPermService", "kd.epm.eb.service.member.MemberPermServiceImpl");
        SERVICES.put("MemberQuoteService", "kd.epm.eb.service.memberQuote.MemberQuoteServiceImpl");
        SERVICES.put("BgFormula4BcmService", "kd.epm.eb.service.formula.BgFormula4BcmServiceImpl");
        SERVICES.put("GPTCallBackService", "kd.epm.eb.service.gpt.GPTCallBackServiceImpl");
        SERVICES.put("EpbsBizCommonMsService", "kd.epm.eb.service.epbs.EpbsBizMsServiceImpl");
        SERVICES.put("MainSubAdjustBillService", "kd.epm.eb.service.openapi.mainsub.adjust.service.MainSubAdjustBillServiceImpl");
        SERVICES.put("DimensionRelationService", "kd.epm.eb.service.openapi.impl.DimensionRelationServiceImpl");
        SERVICES.put("Olap2ShrekService", "kd.epm.eb.service.olap.Olap2ShrekServiceImpl");
        SERVICES.put("RptSectionService", "kd.epm.eb.service.report.RptSectionServiceImpl");
    }

    public static Object getService(String serviceName) {
        String className = SERVICES.get(serviceName);
        // An unknown name gives null rather than an exception.
        if (className == null) {
            return null;
        }
        return INSTANCES.computeIfAbsent(serviceName, k -> {
            try {
                // The class needs a public no-argument constructor. If loading or construction
                // fails, the IllegalStateException leaves nothing cached, so a later call tries
                // again.
                return Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("service " + serviceName + " cannot be created: " + className, e);
            }
        });
    }
}
