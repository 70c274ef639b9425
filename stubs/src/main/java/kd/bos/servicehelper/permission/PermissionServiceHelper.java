// Stand-in for the host platform's function permissions: the permission items users hold on the forms
// of an app (t_perm_userpermdetail, through a role or not, on data rows), and its permission caches.
package kd.bos.servicehelper.permission;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.stub.Caches;

public class PermissionServiceHelper {
    /** The ids of the rows of a data entity on which the user holds the permission item of the form through a role. */
    public static Set<Long> getRoleDataIds(long userId, String dataEntity, String appId, String formNumber, String permItemId) {
        Set<Long> ids = new LinkedHashSet<>();
        String sql = "select fdimid from t_perm_userpermdetail where fuserid = ? and fbizappid = ? and fentitytypeid = ?"
                + " and fpermitemid = ? and fdimtype = ? and fbizroleid is not null";
        try (DataSet ds = DB.query(sql, new Object[]{userId, appId, formNumber, permItemId, dataEntity})) {
            for (Row row : ds) {
                ids.add(row.getLong("fdimid"));
            }
        }
        return ids;
    }

    /** Drops every cached permission, so the next check reads the permission tables again. */
    public static void clearAllCache() {
        Caches.region("permission").clear();
    }
}
