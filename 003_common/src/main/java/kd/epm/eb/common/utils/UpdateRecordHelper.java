package kd.epm.eb.common.utils;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * The records of the upgrades done (t_eb_updaterecord): a run-once upgrade asks for its key before
 * it runs and adds it when it is done.
 */
public class UpdateRecordHelper {

    public static boolean isUpdated(String key) {
        // Only a successful record counts, so a key stored with fsuccess '0' lets the upgrade run
        // again.
        try (DataSet ds = DB.queryDataSet("isUpdated", BgBaseConstant.epm,
                "select fkey from t_eb_updaterecord where fkey = ? and fsuccess = '1'", new Object[]{key})) {
            return ds.hasNext();
        }
    }

    public static void addRecord(String key, String log, String errorInfo, boolean success) {
        // Deleted first so each key keeps one record, that of the latest run.
        DB.execute(BgBaseConstant.epm, "delete from t_eb_updaterecord where fkey = ?", new Object[]{key});
        DB.execute(BgBaseConstant.epm, "insert into t_eb_updaterecord (fkey, flog, ferrorinfo, fsuccess, fcreatetime) values (?, ?, ?, ?, ?)",
                new Object[]{key, log, errorInfo, success ? "1" : "0", new Date()});
    }
}
