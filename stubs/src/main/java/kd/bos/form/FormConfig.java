// Stand-in for the host platform's runtime configuration of a form: its plug-ins in order and the
// entity it shows.
package kd.bos.form;

import java.util.List;

import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private final List<Plugin> plugins;
    private String entityTypeId;

    public FormConfig() {
        this(new java.util.ArrayList<>());
    }

    public FormConfig(List<Plugin> plugins) {
        this.plugins = plugins;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }
}
