// Stand-in for the host platform's form metadata: the app a form belongs to (t_meta_form).
package kd.bos.form;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;

public class FormMetadataCache {
    public static String getFormAppId(String formNumber) {
        try (DataSet ds = DB.query("select fappid from t_meta_form where fnumber = ?", new Object[]{formNumber})) {
            return ds.hasNext() ? ds.next().getString("fappid") : null;
        }
    }
}
