// Stand-in for the host platform's request context: the user, account and language of the call.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static RequestContext current = new RequestContext();

    private long currUserId = 1L;
    private String accountId = "1";
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return current;
    }

    /** Back to the default context: user 1, account "1", zh_CN. */
    public static void reset() {
        current = new RequestContext();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getAccountId() {
        return accountId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
