package kd.epm.eb.common.utils.base;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;

public class LanguageUtils {

    /**
     * The language of the current request, or the given one when the request has none.
     */
    public static Lang getLang(Lang defaultLang) {
        // The context may be absent on this thread; then the default is used.
        Lang lang = RequestContext.get() == null ? null : RequestContext.get().getLang();
        return lang == null ? defaultLang : lang;
    }
}
