/*
 * Reads one approval bill's id, parent bill id and central flag from eb_approvebill into an
 * ApproveBillInfo.
 */
package kd.epm.eb.common.reportprocess.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.approveBill.Entity.ApproveBillInfo;

public class ApproveBillHelper {

    /**
     * The approval bill of that id; null when there is none.
     */
    public static ApproveBillInfo queryBill(Long billId) {
        DynamicObject bill = QueryServiceHelper.queryOne("eb_approvebill", "id,parentbillid,iscentral",
                new QFilter[]{new QFilter("id", QCP.equals, billId)});
        if (bill == null) {
            return null;
        }
        // Only an iscentral value of "1" marks the bill as central; any other value gives false.
        return new ApproveBillInfo(bill.getLong("id"), bill.getLong("parentbillid"), "1".equals(bill.getString("iscentral")));
    }
}
