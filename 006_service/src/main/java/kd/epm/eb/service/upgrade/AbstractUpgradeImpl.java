package kd.epm.eb.service.upgrade;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.utils.UpdateRecordHelper;

/**
 * An upgrade step: the host's call is passed on with a new result and the four upgrade parameters
 * (version, iteration, database key, SQL file), and the outcome is recorded under the step's class
 * name.
 */
public abstract class AbstractUpgradeImpl implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // Subclasses read the parameters by index: 0 version, 1 iteration, 2 database key, 3 SQL
        // file.
        UpgradeResult result = beforeExecuteSqlWithResult(new UpgradeResult(), new Object[]{ver, iteration, dbKey, sqlFileName});
        // Recorded only when the step returns; a step that throws leaves no record.
        UpdateRecordHelper.addRecord(getClass().getSimpleName(), result.getLog(), result.getErrorInfo(), result.isSuccess());
        return result;
    }

    public abstract UpgradeResult beforeExecuteSqlWithResult(UpgradeResult result, Object[] params);
}
