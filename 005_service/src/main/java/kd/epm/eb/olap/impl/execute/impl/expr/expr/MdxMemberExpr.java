package kd.epm.eb.olap.impl.execute.impl.expr.expr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.olap.impl.execute.impl.Environment;

/**
 * A member reference "[Dim].[Number]", or several joined by "." ("[Account].[A1].[Entity].[E1]"):
 * the cell with these members and, on the other dimensions, those of the cell calculated.
 */
public class MdxMemberExpr extends Expr {

    private final Map<String, String> members;

    public MdxMemberExpr(Map<String, String> members) {
        // The map is kept as given; its order decides the text.
        this.members = members;
    }

    /**
     * Member number by dimension number, in the order written.
     */
    public Map<String, String> getMembers() {
        return members;
    }

    /**
     * The text of the member written by a rule, as for a reference.
     */
    public String toLeftShrekString(Environment env) {
        // The same text as a reference, so the member written and a reference to it read alike.
        return toShrekString(env);
    }

    /**
     * "[A1].[Entity].[E1]": the member of the main dimension first and without its dimension.
     */
    @Override
    public String toShrekString(Environment env) {
        StringBuilder text = new StringBuilder();
        // E.g. with main dimension Account, {Entity=E1, Account=A1} gives "[A1].[Entity].[E1]".
        String main = members.get(env.getMainDimNumber());
        if (main != null) {
            text.append('[').append(main).append(']');
        }
        members.forEach((dim, number) -> {
            if (!dim.equals(env.getMainDimNumber())) {
                text.append(text.length() > 0 ? "." : "").append('[').append(dim).append("].[").append(number).append(']');
            }
        });
        return text.toString();
    }

    /**
     * The cell referred to from the environment's cell.
     */
    public Map<String, String> place(Environment env) {
        Map<String, String> place = new HashMap<>(env.getCell());
        // The reference's members override the cell's on the same dimensions; each call builds a
        // new map.
        place.putAll(members);
        return place;
    }

    @Override
    public Object calc(Environment env) {
        // A cell not among the values read gives null, which counts as zero.
        return env.getCellValues().get(place(env));
    }

    @Override
    public void collectMembers(List<MdxMemberExpr> list) {
        list.add(this);
    }
}
