package kd.epm.eb.common.bgmddatalock.v2;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;

public class DataLockService {

    /**
     * Created eagerly. The class keeps no state, so one instance serves all callers.
     */
    private static final DataLockService INSTANCE = new DataLockService();

    public static DataLockService getInstance() {
        return INSTANCE;
    }

    /**
     * The cube of a dataset: it is named by the dataset number; null for an unknown dataset.
     */
    public String getCubeNumber(Long datasetId) {
        try (DataSet ds = DB.queryDataSet("getCubeNumber", BgBaseConstant.epm, "select fnumber from t_eb_dataset where fid = ?",
                new Object[]{datasetId})) {
            // Only the first row is read. The query closes when the try block ends.
            return ds.hasNext() ? ds.next().getString("fnumber") : null;
        }
    }
}
