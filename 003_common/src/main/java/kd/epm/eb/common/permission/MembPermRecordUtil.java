/*
 * Reads and rewrites member permission records, each stored as one main row per user or group and
 * dimension key plus its detail rows, and logs every rewrite. getUsersPermRecord builds the
 * records in two queries, the mains first and then the details of the main ids it found.
 * batchSavePermRecord writes records back whole: it deletes their rows by id and inserts their
 * present state. A caller therefore loads records, changes them in memory and saves them. The
 * detail encoding the save writes (permission byte as int, member flag as "1" or "0") is the one
 * the load reads back.
 */
package kd.epm.eb.common.permission;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.membpermlog.MembPermOpType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.UserUtils;

/**
 * Loads and saves member permission records (t_eb_dimmembperm with the detail rows of
 * t_eb_dimmembpermentry), the saves logged in t_eb_dimmembpermlog.
 */
public class MembPermRecordUtil {

    /**
     * The records of the given users or groups on a dimension key of the model and business model,
     * by user or group id, their detail rows by seq (one detail per dimension of the key, by index).
     */
    public static Map<Long, DimMembPermRecord> getUsersPermRecord(Long modelId, Long bizModelId, List<String> dimNums,
                                                                  Set<Long> userOrGroupIds, PermGroupEnum permGroup) {
        // Returned empty, never null, both when no users or groups are given and when none of them
        // has a record.
        Map<Long, DimMembPermRecord> records = new HashMap<>(16);
        if (userOrGroupIds == null || userOrGroupIds.isEmpty()) {
            return records;
        }
        // With sorted false the caller's dimension order is kept, so the list must be in the order
        // the key was stored under; e.g. dimensions with short numbers E and A give "!E!!A!",
        // which does not match "!A!!E!".
        String dimNumsStr = DimMembPermUtil.getDimShortNumsStr(ModelCacheContext.getOrCreate(modelId), dimNums, false);
        // The group is matched by its one-letter code turned into text, e.g. PermGroupEnum.DATA
        // gives "D".
        SqlBuilder sql = new SqlBuilder().append("select fid, fuserid, fmodifierid, fmodifytime from t_eb_dimmembperm where fmodelid = ? and fbizmodelid = ?"
                + " and fdimension = ? and fpermgroup = ? and ", modelId, bizModelId, dimNumsStr, String.valueOf(permGroup.getValue()))
                .appendIn("fuserid", userOrGroupIds.toArray());
        // byId maps each main fid to its record so every detail row can find its owner; the
        // returned map is keyed by getUid instead.
        Map<Long, DimMembPermRecord> byId = new HashMap<>(16);
        try (DataSet ds = DB.queryDataSet("getUsersPermRecord", BgBaseConstant.epm, sql)) {
            for (Row row : ds) {
                DimMembPermRecord record = new DimMembPermRecord(row.getLong("fid"), modelId, dimNumsStr, row.getLong("fuserid"),
                        bizModelId, permGroup, row.getLong("fmodifierid"), row.getTimestamp("fmodifytime"));
                records.put(record.getUid(), record);
                byId.put(record.getId(), record);
            }
        }
        // When no main row exists there are no details to load, so the second query is skipped.
        if (byId.isEmpty()) {
            return records;
        }
        SqlBuilder entries = new SqlBuilder().append("select fentryid, fid, fmemberid, fviewid, fpermval, fseq, fismember, findex"
                + " from t_eb_dimmembpermentry where ").appendIn("fid", byId.keySet().toArray());
        try (DataSet ds = DB.queryDataSet("getUsersPermRecordEntry", BgBaseConstant.epm, entries)) {
            for (Row row : ds) {
                // The detail query filtered on byId's keys, so this lookup always finds a record.
                DimMembPermRecord record = byId.get(row.getLong("fid"));
                // Details sharing an fseq form one row: an array of getDimSize() slots, created on
                // first sight. findex puts each detail in its dimension's slot, so a findex
                // outside 0..dimSize-1 throws ArrayIndexOutOfBoundsException, and a dimension with
                // no detail leaves its slot null.
                DimMembPermDetailRecord[] details = record.getAllDetailRecords()
                        .computeIfAbsent(row.getInteger("fseq"), k -> new DimMembPermDetailRecord[record.getDimSize()]);
                // fpermval is narrowed to the byte of permission bits; an fismember of "1" marks a
                // member, any other value a property value.
                details[row.getInteger("findex")] = new DimMembPermDetailRecord(record.getId(), row.getLong("fentryid"),
                        row.getLong("fmemberid"), row.getLong("fviewid"), row.getInteger("fpermval").byteValue(),
                        row.getInteger("fseq"), "1".equals(row.getString("fismember")), row.getInteger("findex"));
            }
        }
        return records;
    }

    /**
     * Replaces the stored records of the list by their present state, in one transaction, and logs
     * each save with the operation type.
     */
    public static void batchSavePermRecord(List<DimMembPermRecord> records, List<String> dimNums, Long bizModelId, Long modelId,
                                           MembPermOpType opType) {
        // A null or empty list deletes, inserts and logs nothing.
        if (records == null || records.isEmpty()) {
            return;
        }
        List<Object[]> mains = new ArrayList<>(records.size());
        List<Object[]> details = new ArrayList<>(16);
        List<Object[]> ids = new ArrayList<>(records.size());
        List<Object[]> logs = new ArrayList<>(records.size());
        // Every log row of one batch gets the same modify time.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (DimMembPermRecord record : records) {
            Object[] v = record.getValues();
            // ids drives both deletes, so each record's old main and detail rows are removed
            // before the new ones go in under the same fid.
            ids.add(new Object[]{record.getId()});
            // Values follow the insert's column order; v[5], the fpermgroup column, is written as
            // its String.valueOf text.
            mains.add(new Object[]{v[0], v[1], v[2], v[3], v[4], String.valueOf(v[5]), v[6], v[7]});
            // Every slot of every row is written, so each slot must hold a detail by now.
            for (DimMembPermDetailRecord[] row : record.getAllDetailRecords().values()) {
                for (DimMembPermDetailRecord d : row) {
                    details.add(new Object[]{d.getEntryId(), record.getId(), d.getMemberId(), d.getViewId(), (int) d.getPermVal(),
                            d.getSeq(), d.isMember() ? "1" : "0", d.getIndex()});
                }
            }
            // The log stores the dimension numbers joined by "#" (e.g. "Entity#Account"), the
            // record's getUid as fuserid and the current user as modifier.
            logs.add(new Object[]{GlobalIdUtil.genGlobalLongId(), modelId, bizModelId, String.join("#", dimNums), record.getUid(),
                    opType.getValue(), UserUtils.getUserId(), now});
        }
        try (TXHandle tx = TX.required()) {
            try {
                // Details go before their mains on delete and after them on insert, so at no step
                // is a detail left without its main.
                DB.executeBatch(BgBaseConstant.epm, "delete from t_eb_dimmembpermentry where fid = ?", ids);
                DB.executeBatch(BgBaseConstant.epm, "delete from t_eb_dimmembperm where fid = ?", ids);
                DB.executeBatch(BgBaseConstant.epm, "insert into t_eb_dimmembperm (fid, fmodelid, fdimension, fuserid, fbizmodelid,"
                        + " fpermgroup, fmodifierid, fmodifytime) values (?, ?, ?, ?, ?, ?, ?, ?)", mains);
                DB.executeBatch(BgBaseConstant.epm, "insert into t_eb_dimmembpermentry (fentryid, fid, fmemberid, fviewid, fpermval,"
                        + " fseq, fismember, findex) values (?, ?, ?, ?, ?, ?, ?, ?)", details);
                DB.executeBatch(BgBaseConstant.epm, "insert into t_eb_dimmembpermlog (fid, fmodelid, fbizmodelid, fdimension, fuserid,"
                        + " foptype, fmodifierid, fmodifytime) values (?, ?, ?, ?, ?, ?, ?, ?)", logs);
            } catch (RuntimeException e) {
                // On any runtime failure the whole batch, deletes, inserts and log rows, is rolled
                // back and the exception goes to the caller.
                tx.markRollback();
                throw e;
            }
        }
    }
}
