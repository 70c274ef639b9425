package kd.epm.epbs.business.log.trace;

import kd.epm.eb.common.elasticsearch.OlapDataAuditEventEnum;

/**
 * The operation that OLAP commands of the current thread belong to, for the trace log.
 */
public class OlapTraceServiceHelper {

    /**
     * Each thread keeps its own operation.
     */
    private static final ThreadLocal<String[]> OP_INFO = new ThreadLocal<>();

    /**
     * Names the operation by its event and the form it is done from.
     */
    public static void setTraceOpInfo(OlapDataAuditEventEnum event, BaseOlapOpTarget target) {
        // The description slot starts as null. Call the text overload afterwards to fill it.
        OP_INFO.set(new String[]{event == null ? null : event.name(), null, target == null ? null : target.getFormId()});
    }

    /**
     * Describes the operation.
     */
    public static void setTraceOpInfo(String opInfo) {
        // Keeps name and target; when none were set they stay null.
        String[] info = getTraceOpInfo();
        OP_INFO.set(new String[]{info[0], opInfo, info[2]});
    }

    /**
     * Operation name, description and target form of the current thread.
     */
    public static String[] getTraceOpInfo() {
        String[] info = OP_INFO.get();
        // A fresh all-null array when nothing is set, so callers can index 0 to 2 without a null
        // check.
        return info == null ? new String[3] : info;
    }
}
