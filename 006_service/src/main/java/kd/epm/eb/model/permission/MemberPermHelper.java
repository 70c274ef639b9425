/*
 * Collects the ids of every model the current user manages, either as the named manager or as a
 * member of a manager user group, in the order the database returns them.
 */
package kd.epm.eb.model.permission;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.UserUtils;

public class MemberPermHelper {

    /**
     * The models the current user manages, named or through a user group.
     */
    public static Set<Long> getLimitedModelListByUser() {
        Set<Long> ids = new LinkedHashSet<>();
        Long userId = UserUtils.getUserId();
        // The left join also keeps models granted directly to the user; distinct drops repeats
        // when a model is granted both ways or to several of his groups.
        String sql = "select distinct m.fid from t_eb_modelmanager m left join t_sec_usergroupstaff s on s.fusergroupid = m.fusergroupid"
                + " where m.fuserid = ? or s.fuserid = ?";
        try (DataSet ds = DB.queryDataSet("getLimitedModelListByUser", BgBaseConstant.epm, sql, new Object[]{userId, userId})) {
            for (Row row : ds) {
                ids.add(row.getLong("fid"));
            }
        }
        return ids;
    }
}
