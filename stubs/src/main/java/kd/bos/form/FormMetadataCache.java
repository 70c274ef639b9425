// Stand-in for the host platform's form metadata. A form's plug-ins ship with the part that owns
// the form as the resource form/<formId>.plugins: one class name a line, in order; "#" starts a
// comment and a class written "-name" is disabled. The app a form belongs to is in t_meta_form.
package kd.bos.form;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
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

    public static String getFormAppId(String formNumber) {
        try (DataSet ds = DB.query("select fappid from t_meta_form where fnumber = ?", new Object[]{formNumber})) {
            return ds.hasNext() ? ds.next().getString("fappid") : null;
        }
    }
}
