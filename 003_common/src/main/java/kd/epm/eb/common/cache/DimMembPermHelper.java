package kd.epm.eb.common.cache;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.epm.eb.common.cache.impl.AbstractTree;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.MembPermRecordUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;

/**
 * Member permissions of the current user, from the data-permission records of a model and business
 * model (t_eb_dimmembperm, one per user and dimension key "!shortNumber!", with detail rows in
 * t_eb_dimmembpermentry whose permission value holds one bit per DimMembPermType).
 */
public class DimMembPermHelper {

    /**
     * The dimensions whose members carry no manager permission: their members are preset.
     */
    public static final Collection<String> noCheckDimsOnManPerm = Collections.unmodifiableList(Arrays.asList(
            SysDimensionEnum.Year.getNumber(), SysDimensionEnum.Period.getNumber(), SysDimensionEnum.BudgetPeriod.getNumber(),
            SysDimensionEnum.Version.getNumber(), SysDimensionEnum.DataType.getNumber(), SysDimensionEnum.ChangeType.getNumber(),
            SysDimensionEnum.AuditTrail.getNumber(), SysDimensionEnum.Metric.getNumber()));

    /**
     * The ids of the members of a dimension that the current user holds the permission on; null
     * when the dimension has no permission records (no restriction) or is not in the model. With
     * inherit, a member granted with DATAPERMEXTENDS passes the permission to the members below it in
     * the view.
     */
    public static Set<Long> getPermMembIds(String dimNumber, Long modelId, Long bizModelId, Long viewId,
                                           DimMembPermType permType, boolean inherit) {
        // An unknown dimension returns null, which reads as no restriction, the same as having no
        // records.
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
        if (dimension == null) {
            return null;
        }
        // A null business model is matched as 0. The key wraps the short number, so short number
        // EN gives "!EN!".
        Object[] params = {modelId, bizModelId == null ? 0L : bizModelId, "!" + dimension.getShortNumber() + "!"};
        // Shared by both queries so that both look at the same set of records.
        String records = " from t_eb_dimmembperm m where m.fmodelid = ? and m.fbizmodelid = ? and m.fdimension = ? and m.fpermgroup = 'D'";
        // Any user's record makes the dimension restricted. If only other users have records, the
        // result is an empty set, not null.
        try (DataSet ds = DB.queryDataSet("permRecords", BgBaseConstant.epm, "select m.fid" + records, params)) {
            if (!ds.hasNext()) {
                return null;
            }
        }
        // Members are resolved in this view's tree. Granted members outside the view are skipped.
        AbstractTree tree = dimension.getTree(viewId);
        // Keeps the order of the rows read and drops a member granted both directly and by
        // inheritance.
        Set<Long> ids = new LinkedHashSet<>();
        String sql = "select e.fmemberid, e.fpermval from t_eb_dimmembpermentry e where e.fismember = '1' and e.fid in (select m.fid"
                + records + " and m.fuserid = ?)";
        try (DataSet ds = DB.queryDataSet("permMembers", BgBaseConstant.epm, sql,
                new Object[]{params[0], params[1], params[2], RequestContext.get().getCurrUserId()})) {
            for (Row row : ds) {
                // One bit per permission kind. For example, with a value of 5 (bits 1 and 4), a
                // kind whose bit is 4 passes and one whose bit is 2 does not.
                int value = row.getInteger("fpermval");
                Member member = tree.getMember(row.getLong("fmemberid"));
                if (member == null || (value & permType.getDivNum()) == 0) {
                    continue;
                }
                ids.add(member.getId());
                // The member itself is already added, so the children are taken without it.
                if (inherit && (value & DimMembPermType.DATAPERMEXTENDS.getDivNum()) != 0) {
                    for (Member child : tree.getChildren(member, false)) {
                        ids.add(child.getId());
                    }
                }
            }
        }
        return ids;
    }

    /**
     * A checker of the user's data-permission records of the dimension key (the dimensions in
     * order) in the model and business model for the permission kind.
     */
    public static DimMemberPermChecker getPermChecker(Long modelId, Long bizModelId, List<String> dimNums, Long userId,
                                                      DimMembPermType permType) {
        // A null business model is matched as 0, as in getPermMembIds.
        Map<Long, DimMembPermRecord> records = MembPermRecordUtil.getUsersPermRecord(modelId, bizModelId == null ? 0L : bizModelId,
                dimNums, Collections.singleton(userId), PermGroupEnum.DATA);
        DimMembPermRecord record = records.get(userId);
        // A user without a record gives the checker an empty list of detail records.
        return new DimMemberPermChecker(ModelCacheContext.getOrCreate(modelId), MemberPropCacheService.getOrCreate(modelId), dimNums,
                record == null ? Collections.emptyList() : record.getAllDetailRecords().values(), permType);
    }
}
