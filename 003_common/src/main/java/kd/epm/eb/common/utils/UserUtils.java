package kd.epm.eb.common.utils;

import kd.bos.context.RequestContext;

public class UserUtils {

    /**
     * The id of the current user.
     */
    public static Long getUserId() {
        // Unlike LanguageUtils.getLang, this does not check for a missing request context.
        return RequestContext.get().getCurrUserId();
    }
}
