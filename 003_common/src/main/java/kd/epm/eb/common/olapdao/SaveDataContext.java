package kd.epm.eb.common.olapdao;

import kd.epm.eb.common.elasticsearch.OlapDataAuditEventEnum;

/**
 * What the data saved on the current thread is saved for.
 */
public class SaveDataContext {

    /**
     * This is fixed when the context is built, so saving for another event needs a new context.
     */
    private final OlapDataAuditEventEnum eventEnum;

    public SaveDataContext(OlapDataAuditEventEnum eventEnum) {
        this.eventEnum = eventEnum;
    }

    public OlapDataAuditEventEnum getEventEnum() {
        return eventEnum;
    }
}
