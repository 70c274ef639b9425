// Stand-in for the host platform's server-side view of an open form (no screen).
package kd.bos.form;

public interface IFormView {
    /** A service of the view, such as its plug-in proxy or its client proxy. */
    Object getService(Class<?> type);

    IFormView getParentView();

    IPageCache getPageCache();

    void showTipNotification(String message);
}
