/*
 * Each method maps one stored code to its localized label through ResManager, and any code it does
 * not match falls back to text(), which keeps null as null and gives other values as
 * String.valueOf. Flags, account types and directions are compared as strings, so 1 and "1" match
 * alike; aggregation signs are compared with equals as they are.
 */
package kd.epm.eb.olap.service.view.bean.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.enums.AggOprtEnum;

/**
 * Display texts of member fields stored as codes: disable flag, aggregation sign, account type and
 * debit/credit direction. A code it does not know is shown as it is.
 */
public class MemberVOAssistUtils {

    private static final MemberVOAssistUtils INSTANCE = new MemberVOAssistUtils();

    public static MemberVOAssistUtils get() {
        return INSTANCE;
    }

    /**
     * "是" for a disabled member ("1" or true), else "否".
     */
    public String getDisable(Object disable) {
        // A null flag becomes the text "null" and so reads as not disabled; Boolean false and 0
        // give "否" too.
        boolean disabled = Boolean.TRUE.equals(disable) || "1".equals(String.valueOf(disable));
        return disabled ? ResManager.loadKDString("是", "MemberVOAssistUtils_0", "epm-eb-olap")
                : ResManager.loadKDString("否", "MemberVOAssistUtils_1", "epm-eb-olap");
    }

    public String getAggOprt(Object aggOprt) {
        // No conversion here: a code whose type differs from the sign's never matches and is shown
        // as its plain text.
        if (AggOprtEnum.ADD.getSign().equals(aggOprt)) {
            return ResManager.loadKDString("加", "MemberVOAssistUtils_2", "epm-eb-olap");
        } else if (AggOprtEnum.SUBSTRACT.getSign().equals(aggOprt)) {
            return ResManager.loadKDString("减", "MemberVOAssistUtils_3", "epm-eb-olap");
        } else if (AggOprtEnum.SKIP.getSign().equals(aggOprt)) {
            return ResManager.loadKDString("忽略", "MemberVOAssistUtils_4", "epm-eb-olap");
        }
        return text(aggOprt);
    }

    /**
     * Account types 1 to 6: asset, liability, equity, income, expense, statistic.
     */
    public String transAccountType(Object accountType) {
        // A null type becomes "null", falls to default and comes back as null from text().
        switch (String.valueOf(accountType)) {
            case "1":
                return ResManager.loadKDString("资产", "MemberVOAssistUtils_5", "epm-eb-olap");
            case "2":
                return ResManager.loadKDString("负债", "MemberVOAssistUtils_6", "epm-eb-olap");
            case "3":
                return ResManager.loadKDString("权益", "MemberVOAssistUtils_7", "epm-eb-olap");
            case "4":
                return ResManager.loadKDString("收入", "MemberVOAssistUtils_8", "epm-eb-olap");
            case "5":
                return ResManager.loadKDString("费用", "MemberVOAssistUtils_9", "epm-eb-olap");
            case "6":
                return ResManager.loadKDString("统计", "MemberVOAssistUtils_10", "epm-eb-olap");
            default:
                return text(accountType);
        }
    }

    /**
     * Direction 1 is debit, -1 credit.
     */
    public String transDebitCreDit(Object direction) {
        // A code of 0, or anything else besides 1 and -1, is shown as it is.
        if ("1".equals(String.valueOf(direction))) {
            return ResManager.loadKDString("借", "MemberVOAssistUtils_11", "epm-eb-olap");
        } else if ("-1".equals(String.valueOf(direction))) {
            return ResManager.loadKDString("贷", "MemberVOAssistUtils_12", "epm-eb-olap");
        }
        return text(direction);
    }

    private static String text(Object code) {
        return code == null ? null : String.valueOf(code);
    }
}
