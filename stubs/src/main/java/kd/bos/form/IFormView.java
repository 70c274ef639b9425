// Stand-in for the host platform's server-side view of an open form (no screen): its page, services,
// page cache, data model and operations.
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    String getPageId();

    /** A service of the view, such as its plug-in proxy or its client proxy. */
    Object getService(Class<?> type);

    IFormView getParentView();

    IPageCache getPageCache();

    IDataModel getModel();

    void showTipNotification(String message);

    void invokeOperation(String operationKey, OperateOption option);
}
