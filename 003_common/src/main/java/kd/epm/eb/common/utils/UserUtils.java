package kd.epm.eb.common.utils;

import kd.bos.context.RequestContext;

public class UserUtils {

    /**
     * The current user of the request.
     */
    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
