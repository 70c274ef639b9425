// Stand-in for the host platform's form view without a screen: its services, show parameter, data
// model and plug-ins; an operation invoked on it is handed to the plug-ins.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.SessionManager;

public class FormView implements IFormView {
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final IDataModel model = new IDataModel() {
    };
    private FormShowParameter parameter;

    public void addService(Class<?> type, Object service) {
        services.put(type, service);
    }

    public void addPlugin(IFormPlugin plugin) {
        plugins.add(plugin);
    }

    public void initialize(FormShowParameter parameter) {
        this.parameter = parameter;
    }

    /** Keeps the page in the session, so that it can be found by its page id. */
    public void cacheFormShowParameter() {
        SessionManager.getCurrent().addView(this);
    }

    @Override
    public String getPageId() {
        return parameter == null ? null : parameter.getPageId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void invokeOperation(String operationKey, OperateOption option) {
        AfterDoOperationEventArgs args = new AfterDoOperationEventArgs(operationKey, option);
        for (IFormPlugin plugin : plugins) {
            plugin.afterDoOperation(args);
        }
    }
}
