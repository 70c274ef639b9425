/*
 * Replaces the stored member quotes of resources in t_eb_memberquote: save collects each distinct
 * resource (type and id) and one insert row per quoted member, then deletes all rows of those
 * resources in one batch and inserts the new rows in another. Callers share the single instance
 * returned by get().
 */
package kd.epm.eb.business.quote;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;

/**
 * Saves the quotes of resources: the quotes given for a resource replace the ones it had.
 */
public class QuoteSave {

    private static final QuoteSave INSTANCE = new QuoteSave();

    public static QuoteSave get() {
        return INSTANCE;
    }

    public void save(List<MemberQuoteDao> quotes) {
        // Null or empty input touches nothing.
        if (quotes == null || quotes.isEmpty()) {
            return;
        }
        // Lists compare by content, so a resource named by several quotes is deleted once;
        // insertion order is kept.
        Set<List<Object>> resources = new LinkedHashSet<>();
        List<Object[]> rows = new ArrayList<>();
        for (MemberQuoteDao quote : quotes) {
            int type = quote.getResourceType().getType();
            resources.add(List.of(type, quote.getResourceId()));
            for (Long memberId : quote.getMemberIds()) {
                Long viewId = quote.getMemberViewMap().get(memberId);
                // Each row gets a new global id; a null control range or a member with no view
                // stays 0, and the member type is stored by its enum name.
                rows.add(new Object[]{DB.genGlobalLongId(), quote.getModelId(), quote.getBizctrlrangeId() == null ? 0L : quote.getBizctrlrangeId(),
                        quote.getDimensionId(), memberId, quote.getMemberType().name(), type, quote.getResourceId(), viewId == null ? 0L : viewId});
            }
        }
        List<Object[]> keys = new ArrayList<>();
        resources.forEach(key -> keys.add(key.toArray()));
        // Deletion runs before insertion so the new rows survive; a resource whose quotes name no
        // members only loses its old rows.
        DB.executeBatch(BgBaseConstant.epm, "delete from t_eb_memberquote where fresourcetype = ? and fresourceid = ?", keys);
        DB.executeBatch(BgBaseConstant.epm, "insert into t_eb_memberquote (fid, fmodelid, fbizctrlrangeid, fdimensionid, fmemberid, fmembertype,"
                + " fresourcetype, fresourceid, fviewid) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", rows);
    }
}
