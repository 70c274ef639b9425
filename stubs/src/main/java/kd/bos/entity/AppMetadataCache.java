// Stand-in for the host platform's application metadata: the applications deployed (t_meta_bizapp).
package kd.bos.entity;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;

public class AppMetadataCache {
    /** The application of that number; null when none is deployed. */
    public static AppInfo getAppInfo(String appNumber) {
        try (DataSet ds = DB.query("select fid from t_meta_bizapp where fnumber = ?", new Object[]{appNumber})) {
            return ds.hasNext() ? new AppInfo(ds.next().getString("fid")) : null;
        }
    }
}
