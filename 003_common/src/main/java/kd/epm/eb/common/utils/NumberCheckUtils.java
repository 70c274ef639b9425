package kd.epm.eb.common.utils;

import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.pojo.NumberTipTypeEnum;

/**
 * The form of member numbers: letters, digits, "_", "." and "-".
 */
public class NumberCheckUtils {

    /**
     * The whole text must match, so an empty text or one with spaces fails.
     */
    private static final Pattern NUMBER = Pattern.compile("[A-Za-z0-9_.\\-]+");

    public static boolean checkNumber(String number) {
        return number != null && NUMBER.matcher(number).matches();
    }

    /**
     * The code shown to users has the form of a number in every dimension.
     */
    public static boolean checkShowNumberBoolean(Dimension dimension, String showNumber) {
        // The dimension is not consulted; the same rule holds in every dimension.
        return checkNumber(showNumber);
    }

    /**
     * The tip for a number of the wrong form; the short tip only says so. The offset-entry tip adds
     * that entity codes must differ from those of offset entities.
     */
    public static String getNumberTipString(NumberTipTypeEnum type, boolean shortTip, Boolean offsetEntryTip) {
        String name = type == NumberTipTypeEnum.CODE
                ? ResManager.loadKDString("编码", "NumberCheckUtils_0", "epm-eb-common")
                : ResManager.loadKDString("内码", "NumberCheckUtils_1", "epm-eb-common");
        // %1 takes the name chosen above.
        String tip = shortTip ? ResManager.loadKDString("%1格式不正确。", "NumberCheckUtils_2", "epm-eb-common", name)
                : ResManager.loadKDString("%1只能由字母、数字、“_”、“.”、“-”组成，且不能为other、all、none、null。",
                "NumberCheckUtils_3", "epm-eb-common", name);
        // A null flag counts as false.
        if (Boolean.TRUE.equals(offsetEntryTip)) {
            // This is appended to either tip, the short one or the long one.
            tip += ResManager.loadKDString("组织%1不能与抵销组织的%1重复。", "NumberCheckUtils_4", "epm-eb-common", name);
        }
        return tip;
    }
}
