package kd.epm.eb.business.bizrule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.BinaryExpr;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.MdxMemberExpr;
import kd.epm.eb.olap.impl.execute.impl.expr.parse.Parse2RPN;

/**
 * The relations of rules and members: which members a rule writes (its left side) and reads (the
 * members its expression names).
 */
public class RuleRelationService {

    private static final RuleRelationService INSTANCE = new RuleRelationService();

    public static RuleRelationService getInstance() {
        return INSTANCE;
    }

    /**
     * Builds, from the formula, the members written and read of the model's rules: of the rules of
     * the old kind that have none yet, or of all when asked.
     */
    public void updateOldData(Long modelId, boolean all) {
        QFilter filter = new QFilter("model", "=", modelId);
        if (!all) {
            // Without all, only rules whose leftmembers is still null are rebuilt, so rules
            // already filled are left as they are.
            filter.and("leftmembers", "is null", null);
        }
        DynamicObject[] rules = BusinessDataServiceHelper.load("eb_bizrule", "id,formula,leftmembers,rightmembers", filter.toArray());
        for (DynamicObject rule : rules) {
            Parse2RPN parse2RPN = new Parse2RPN(rule.getString("formula"));
            parse2RPN.parse();
            // The formula must parse to a binary expression whose left side is a member
            // expression. Any other formula throws here, and since the save comes after the loop,
            // no rule of the model is saved.
            BinaryExpr formula = (BinaryExpr) parse2RPN.getExpr();
            Map<String, Set<String>> left = new LinkedHashMap<>();
            ((MdxMemberExpr) formula.getLeft()).getMembers().forEach((dim, number) -> left.put(dim, Collections.singleton(number)));
            List<MdxMemberExpr> refs = new ArrayList<>();
            formula.getRight().collectMembers(refs);
            Map<String, Map<String, Set<String>>> right = new LinkedHashMap<>();
            for (MdxMemberExpr ref : refs) {
                StringBuilder key = new StringBuilder();
                Map<String, Set<String>> members = new LinkedHashMap<>();
                ref.getMembers().forEach((dim, number) -> {
                    // The key joins the dimension and member pairs in the order the reference
                    // gives them. For example, Account A1 and Entity E1 give
                    // "[Account].[A1].[Entity].[E1]". Two references naming the same members share
                    // one key and one entry.
                    key.append(key.length() > 0 ? "." : "").append('[').append(dim).append("].[").append(number).append(']');
                    members.computeIfAbsent(dim, k -> new LinkedHashSet<>()).add(number);
                });
                right.put(key.toString(), members);
            }
            rule.set("leftmembers", JSON.toJSONString(left));
            rule.set("rightmembers", JSON.toJSONString(right));
        }
        // One update saves all rules loaded, only after every formula has been parsed.
        SaveServiceHelper.update(rules);
    }

    /**
     * Whether the members given and the members a rule writes meet: on each of the dimensions that
     * both name, they share a member.
     */
    public boolean checkRelate(Map<String, Set<String>> members, Map<String, Set<String>> leftMembers, List<String> dimNumbers) {
        // A dimension missing from either side does not count against a match, so an empty
        // dimNumbers always relates. For example, {Account:[A1,A2]} against {Account:[A2],
        // Entity:[E1]} relates, because A2 is shared and Entity is not given.
        for (String dim : dimNumbers) {
            Set<String> given = members.get(dim);
            Set<String> left = leftMembers.get(dim);
            if (given != null && left != null && Collections.disjoint(given, left)) {
                return false;
            }
        }
        return true;
    }
}
