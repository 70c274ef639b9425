// Stand-in for the host platform's view of an open form, without a screen: it keeps the page
// cache, the plug-ins (each handed this view), the parent view, and records what would be sent to
// the browser (control calls and tip notifications).
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

public class FormView implements IFormView {
    private final FormViewPluginProxy plugins = new FormViewPluginProxy();
    private final Map<String, String> cache = new HashMap<>();
    private final List<Object[]> sent = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private IFormView parentView;

    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }
    };

    private final IClientViewProxy clientProxy = (key, method, args) -> sent.add(new Object[]{key, method, Arrays.asList(args)});

    public void addPlugin(IFormPlugin plugin) {
        if (plugin instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) plugin).setView(this);
        }
        plugins.getPlugIns().add(plugin);
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    @Override
    public Object getService(Class<?> type) {
        if (type == FormViewPluginProxy.class) {
            return plugins;
        }
        return type == IClientViewProxy.class ? clientProxy : null;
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
    public void showTipNotification(String message) {
        tips.add(message);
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
