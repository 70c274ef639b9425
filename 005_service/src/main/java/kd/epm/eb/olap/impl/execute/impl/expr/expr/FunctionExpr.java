/*
 * Calculates or prints a function call node, with its arguments in the order written. The name is
 * compared in upper case, so "max" and "MAX" act alike. Argument counts are checked by the parser
 * against FUNCTIONS, not here. Any name not matched by the other branches goes to periodShift.
 */
package kd.epm.eb.olap.impl.execute.impl.expr.expr;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.olap.impl.execute.impl.Environment;

/**
 * A function of the formula: Max(a, ...), Min(a, ...), IF(condition, then, else), Year(date),
 * Month(date), Date(year, month, day), DateDif(from, to) in days, and PeriodShift(member, n): the
 * member's cell n budget periods later (earlier when n is negative) on the same level.
 */
public class FunctionExpr extends Expr {

    /** Number of arguments by upper-case function name; -1: one or more. */
    public static final Map<String, Integer> FUNCTIONS = Map.of("MAX", -1, "MIN", -1, "IF", 3, "YEAR", 1,
            "MONTH", 1, "DATE", 3, "DATEDIF", 2, "PERIODSHIFT", 2);

    private final String name;
    private final List<Expr> args;

    public FunctionExpr(String name, List<Expr> args) {
        this.name = name;
        this.args = args;
    }

    @Override
    public String toShrekString(Environment env) {
        // Prints the name as written and each argument's own text, separated by ", ".
        return name + "(" + args.stream().map(arg -> arg.toShrekString(env)).collect(Collectors.joining(", ")) + ")";
    }

    @Override
    public Object calc(Environment env) {
        String function = name.toUpperCase();
        switch (function) {
            case "IF":
                Object condition = args.get(0).calc(env);
                // A truth value is used as it is; anything else is true when non-zero, so a null
                // cell is false. Only the chosen branch is calculated.
                return (condition instanceof Boolean ? (Boolean) condition : num(condition).signum() != 0)
                        ? args.get(1).calc(env) : args.get(2).calc(env);
            case "MAX":
            case "MIN":
                // Nulls count as zero through num, so Max(null, -2) gives 0.
                BigDecimal best = null;
                for (Expr arg : args) {
                    BigDecimal value = num(arg.calc(env));
                    if (best == null || ("MAX".equals(function) ? value.compareTo(best) > 0 : value.compareTo(best) < 0)) {
                        best = value;
                    }
                }
                return best;
            case "YEAR":
            case "MONTH":
                LocalDate day = date(args.get(0).calc(env));
                // A null date gives null; otherwise the year or month is returned as a number.
                return day == null ? null : BigDecimal.valueOf("YEAR".equals(function) ? day.getYear() : day.getMonthValue());
            case "DATE":
                // Fractions are cut by intValue, and LocalDate.of throws DateTimeException for a
                // date that does not exist, such as month 13.
                return LocalDate.of(num(args.get(0).calc(env)).intValue(), num(args.get(1).calc(env)).intValue(),
                        num(args.get(2).calc(env)).intValue());
            case "DATEDIF":
                LocalDate from = date(args.get(0).calc(env));
                LocalDate to = date(args.get(1).calc(env));
                // Negative when to is before from; 2024-01-01 to 2024-03-01 gives 60.
                return from == null || to == null ? null : BigDecimal.valueOf(ChronoUnit.DAYS.between(from, to));
            default:
                return periodShift(env);
        }
    }

    private Object periodShift(Environment env) {
        // The parser lets only a member reference be the first argument, so the cast holds; place
        // starts from the cell calculated.
        Map<String, String> place = ((MdxMemberExpr) args.get(0)).place(env);
        String dim = SysDimensionEnum.BudgetPeriod.getNumber();
        IModelCacheHelper modelCache = env.getModelCache();
        // Null when the place has no budget period member or the number is unknown.
        Member member = modelCache.getMember(dim, null, place.get(dim));
        if (member == null) {
            return null;
        }
        // The budget period members on the same level, in the order getMembers returns them.
        List<String> level = modelCache.getMembers(null, dim).stream().filter(m -> m.getLevel() == member.getLevel())
                .map(Member::getNumber).collect(Collectors.toList());
        // With M01 to M12 on the level, M03 shifted by 2 gives M05, and shifted by -3 gives index
        // -1, so the result is null.
        int at = level.indexOf(member.getNumber()) + num(args.get(1).calc(env)).intValue();
        if (at < 0 || at >= level.size()) {
            return null;
        }
        // place is a new map built by place(), so changing it leaves the environment's cell
        // untouched.
        place.put(dim, level.get(at));
        return env.getCellValues().get(place);
    }

    @Override
    public void collectMembers(List<MdxMemberExpr> members) {
        args.forEach(arg -> arg.collectMembers(members));
    }
}
