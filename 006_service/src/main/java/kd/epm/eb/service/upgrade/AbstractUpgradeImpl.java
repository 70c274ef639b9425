package kd.epm.eb.service.upgrade;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * An upgrade step: the host's call is passed on with a new result and the four upgrade parameters
 * (version, iteration, database key, SQL file).
 */
public abstract class AbstractUpgradeImpl implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return beforeExecuteSqlWithResult(new UpgradeResult(), new Object[]{ver, iteration, dbKey, sqlFileName});
    }

    public abstract UpgradeResult beforeExecuteSqlWithResult(UpgradeResult result, Object[] params);
}
