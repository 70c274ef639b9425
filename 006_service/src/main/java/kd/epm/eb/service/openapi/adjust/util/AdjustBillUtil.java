package kd.epm.eb.service.openapi.adjust.util;

/**
 * Pages of the adjustment bills.
 */
public class AdjustBillUtil {

    /** Bill type of an adjustment and transfer bill; any other type is a plain adjustment. */
    private static final int ADJUST_POST = 2;

    /**
     * The entity of a bill of the model and type.
     */
    public static String getPageEntityName(long modelId, int billType) {
        // The model id plays no part. Only type 2 gives the adjustment and transfer entity.
        return billType == ADJUST_POST ? "bgm_adjpstbill" : "bgm_adjustbill";
    }
}
