// Stand-in for the host platform's form metadata. A form's plug-ins ship with the part that owns
// the form as the resource form/<formId>.plugins: one class name a line, in order; "#" starts a
// comment and a class written "-name" is disabled.
package kd.bos.form;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDBizException;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("form/" + formId + ".plugins")) {
            if (in == null) {
                throw new KDBizException("form not found: " + formId);
            }
            List<Plugin> plugins = new ArrayList<>();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    boolean disabled = line.startsWith("-");
                    plugins.add(new Plugin(disabled ? line.substring(1) : line, !disabled));
                }
            }
            return new FormConfig(plugins);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
