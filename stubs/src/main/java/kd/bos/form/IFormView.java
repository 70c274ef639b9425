// Stand-in for the host platform's form view: its page, its data model and its operations.
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    String getPageId();

    IDataModel getModel();

    void invokeOperation(String operationKey, OperateOption option);
}
