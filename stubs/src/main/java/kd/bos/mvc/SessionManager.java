// Stand-in for the host platform's session: the pages open in it, by page id.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.stub.Caches;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public void addView(IFormView view) {
        Caches.region("session").put(view.getPageId(), view);
    }

    public IFormView getView(String pageId) {
        return (IFormView) Caches.region("session").get(pageId);
    }
}
