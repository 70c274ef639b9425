// Stand-in for the host platform's view of an open form, without a screen: it keeps the page
// cache, the services (the plug-ins, each handed this view, and the client proxy), the show
// parameter, the data model and the parent view; it records what would be sent to the browser
// (control calls and tip notifications), and an operation invoked on it is handed to the plug-ins.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.SessionManager;

public class FormView implements IFormView {
    private final FormViewPluginProxy plugins = new FormViewPluginProxy();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final List<Object[]> sent = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private final IDataModel model = new IDataModel() {
    };
    private IFormView parentView;
    private FormShowParameter parameter;

    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };

    public FormView() {
        services.put(FormViewPluginProxy.class, plugins);
        services.put(IClientViewProxy.class, (IClientViewProxy) (key, method, args) -> sent.add(new Object[]{key, method, Arrays.asList(args)}));
    }

    public void addService(Class<?> type, Object service) {
        services.put(type, service);
    }

    public void addPlugin(IFormPlugin plugin) {
        if (plugin instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) plugin).setView(this);
        }
        plugins.getPlugIns().add(plugin);
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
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
    public Object getService(Class<?> type) {
        return services.get(type);
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void invokeOperation(String operationKey, OperateOption option) {
        AfterDoOperationEventArgs args = new AfterDoOperationEventArgs(operationKey, option);
        for (IFormPlugin plugin : plugins.getPlugIns()) {
            plugin.afterDoOperation(args);
        }
    }

    /** The tip notifications shown, in order. */
    public List<String> getTips() {
        return tips;
    }

    /** The control calls sent to the browser, each {control key, method, arguments}. */
    public List<Object[]> getSentCalls() {
        return sent;
    }
}
