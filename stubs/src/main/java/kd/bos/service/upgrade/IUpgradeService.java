// Stand-in for the host platform's upgrade step: the host calls it before it runs an upgrade's SQL.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
