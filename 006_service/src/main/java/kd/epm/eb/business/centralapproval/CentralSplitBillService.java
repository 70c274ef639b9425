/*
 * Saves an approval bill and adds one central child bill for each central scheme, copying the
 * bill's model, approval info, audit node and report process entries into each child. The schemes
 * come from the caller's map, or else from every central relation scheme whose range belongs to
 * the bill's model. They are kept in a TreeMap, so children are created and numbered in ascending
 * scheme id order. After the children are saved, ApproveUtils updates the split type of the parent
 * bill.
 */
package kd.epm.eb.business.centralapproval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.approvetype.ApproveUtils;

/**
 * Splits an approval bill by central schemes: one central child bill for each scheme's entity.
 */
public class CentralSplitBillService {

    private static final CentralSplitBillService INSTANCE = new CentralSplitBillService();

    public static CentralSplitBillService getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the bill (with its audit node) and adds a central child bill, in approval at that node
     * with the bill's report processes, for each scheme (scheme id to entity id; all schemes of the
     * bill's model when null). A bill already split is split again only with multiSplit.
     */
    public void splitBill(DynamicObject approveBill, Map<Long, Long> centralSchemeMap, boolean multiSplit) {
        // Id and model id are read before the save; the save runs before the split check, so the
        // bill's changes are stored even when the method returns without splitting.
        Long billId = approveBill.getLong("id");
        Long modelId = approveBill.getLong("modelid.id");
        SaveServiceHelper.update(approveBill);
        QFilter children = new QFilter("parentbillid", QCP.equals, billId);
        // Counts existing children of every status, including D, so new bill numbers continue
        // after all earlier children.
        int childCount = QueryServiceHelper.query("eb_approvebill", "id", children.toArray()).size();
        // The status condition is added after the count, so the count covers all children while
        // the exists check below ignores children in status D.
        children.and("billstatus", QCP.not_equals, "D");
        // Without multiSplit, one child not in status D is enough to stop; with multiSplit new
        // children are always added.
        if (!multiSplit && QueryServiceHelper.exists("eb_approvebill", children.toArray())) {
            return;
        }
        // TreeMap sorts by scheme id; a null key in the caller's map makes putAll throw a
        // NullPointerException.
        Map<Long, Long> schemes = new TreeMap<>();
        if (centralSchemeMap != null) {
            schemes.putAll(centralSchemeMap);
        } else {
            // When no schemes are found, no child is made, but the save and the split type update
            // below still run.
            QFilter filter = new QFilter("centralrange.model", QCP.equals, modelId);
            for (DynamicObject scheme : BusinessDataServiceHelper.load("eb_centralrelscheme", "id,entity.id", filter.toArray())) {
                schemes.put(scheme.getLong("id"), scheme.getLong("entity.id"));
            }
        }
        List<DynamicObject> childBills = new ArrayList<>(schemes.size());
        for (Map.Entry<Long, Long> scheme : schemes.entrySet()) {
            DynamicObject child = BusinessDataServiceHelper.newDynamicObject("eb_approvebill");
            // The suffix counts the earlier children plus those made in this call: with 2 earlier
            // children, the third scheme here gets "billno-5" (2 + 2 + 1).
            child.set("billno", approveBill.getString("billno") + "-" + (childCount + childBills.size() + 1));
            child.set("modelid", modelId);
            child.set("entityid", scheme.getValue());
            child.set("approveinfo", approveBill.getString("approveinfo"));
            child.set("auditnode", approveBill.getString("auditnode"));
            child.set("parentbillid", billId);
            child.set("iscentral", "1");
            child.set("centralschemeid", scheme.getKey());
            child.set("billstatus", "B");
            // Each child gets one entry per parent entry, holding the same report process id.
            DynamicObjectCollection entries = child.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : approveBill.getDynamicObjectCollection("entryentity")) {
                entries.addNew().set("reportprocessid", entry.getLong("reportprocessid"));
            }
            childBills.add(child);
        }
        // All children are saved in one call after the loop.
        SaveServiceHelper.save(childBills.toArray(new DynamicObject[0]));
        ApproveUtils.getInstance().updateApproveSplitBillType(Collections.singleton(billId));
    }
}
