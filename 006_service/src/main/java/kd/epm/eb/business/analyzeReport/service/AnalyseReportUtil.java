package kd.epm.eb.business.analyzeReport.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reads the definitions of analysis-report sections. A section's variables (entry "variables")
 * each name a dataset and their members as "dimension:member" items joined by commas; a member
 * "$name" is the dimension variable name, given when the section runs.
 */
public class AnalyseReportUtil {

    private static final AnalyseReportUtil INSTANCE = new AnalyseReportUtil();

    public static AnalyseReportUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Hands each dimension variable of the section to the consumer as (dimension number, variable
     * name); distinct: each pair once.
     */
    public void getRptSectionVarInfos(DynamicObject section, boolean distinct, BiConsumer<Object, Object> consumer) {
        Set<String> seen = new HashSet<>();
        for (DynamicObject variable : section.getDynamicObjectCollection("variables")) {
            for (String[] item : memberItems(variable.getString("members"))) {
                // The key keeps the "$" form and the dimension, so the same variable on two
                // dimensions is handed over twice.
                if (isDimVar(item[1]) && (!distinct || seen.add(item[0] + ":" + item[1]))) {
                    consumer.accept(item[0], item[1].substring(1));
                }
            }
        }
    }

    /** The "dimension:member" items of a variable's members, each as {dimension, member}. */
    public static List<String[]> memberItems(String members) {
        List<String[]> items = new ArrayList<>();
        // Null members give no items.
        for (String item : members == null ? new String[0] : members.split(",")) {
            // Limit 2 splits only at the first ":"; e.g. "Entity:E01, Period:$p" gives {Entity,
            // E01} and {Period, $p}. An item without ":" is skipped.
            String[] dimAndMember = item.trim().split(":", 2);
            if (dimAndMember.length == 2) {
                items.add(new String[]{dimAndMember[0].trim(), dimAndMember[1].trim()});
            }
        }
        return items;
    }

    public static boolean isDimVar(String member) {
        // Members from memberItems are trimmed parts of a split, never null.
        return member.startsWith("$");
    }
}
