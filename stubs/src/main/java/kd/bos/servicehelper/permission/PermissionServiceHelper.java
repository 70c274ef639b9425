// Stand-in for the host platform's function permissions: users hold roles (t_perm_userrole), a role
// grants permission items of an app's forms (t_perm_rolefunc) on the data rows it is limited to
// (t_perm_roledata).
package kd.bos.servicehelper.permission;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;

public class PermissionServiceHelper {
    /** The ids of the rows of a data entity on which the user holds the permission item of the form through a role. */
    public static Set<Long> getRoleDataIds(long userId, String dataEntity, String appId, String formNumber, String permItemId) {
        Set<Long> ids = new LinkedHashSet<>();
        String sql = "select d.fdataid from t_perm_userrole u join t_perm_rolefunc f on f.froleid = u.froleid"
                + " join t_perm_roledata d on d.froleid = u.froleid where u.fuserid = ? and f.fappid = ? and f.fentity = ?"
                + " and f.fpermitemid = ? and d.fentity = ?";
        try (DataSet ds = DB.query(sql, new Object[]{userId, appId, formNumber, permItemId, dataEntity})) {
            for (Row row : ds) {
                ids.add(row.getLong("fdataid"));
            }
        }
        return ids;
    }
}
