/*
 * Calculates or prints one two-sided node of a parsed rule by recursing into both sides. Both
 * sides are always calculated before the operator is chosen. Arithmetic goes through num, so a
 * null cell counts as zero, and comparisons go through compare. Any operator not listed, including
 * "=" and "==", falls to the equality test.
 */
package kd.epm.eb.olap.impl.execute.impl.expr.expr;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.epm.eb.olap.impl.execute.impl.Environment;

/**
 * Two parts joined by an operator: + - * /, a comparison (= == <> > < >= <=), or, at the top of a
 * rule, "=" between the member written and its expression.
 */
public class BinaryExpr extends Expr {

    private final String operator;
    private final Expr left;
    private final Expr right;

    public BinaryExpr(String operator, Expr left, Expr right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public String getOperator() {
        return operator;
    }

    public Expr getLeft() {
        return left;
    }

    public Expr getRight() {
        return right;
    }

    @Override
    public String toShrekString(Environment env) {
        // Always parenthesised, so the text keeps the tree's grouping: a+b times c prints as "((a
        // + b) * c)".
        return "(" + left.toShrekString(env) + " " + operator + " " + right.toShrekString(env) + ")";
    }

    @Override
    public Object calc(Environment env) {
        Object l = left.calc(env);
        Object r = right.calc(env);
        switch (operator) {
            case "+":
                return num(l).add(num(r));
            case "-":
                return num(l).subtract(num(r));
            case "*":
                return num(l).multiply(num(r));
            case "/":
                BigDecimal divisor = num(r);
                // A zero divisor gives null, a cell without value, instead of an exception;
                // otherwise the scale is 10 rounded half-up, so 1 / 3 gives 0.3333333333.
                return divisor.signum() == 0 ? null : num(l).divide(divisor, 10, RoundingMode.HALF_UP);
            case ">":
                return compare(l, r) > 0;
            case "<":
                return compare(l, r) < 0;
            case ">=":
                return compare(l, r) >= 0;
            case "<=":
                return compare(l, r) <= 0;
            case "<>":
                return compare(l, r) != 0;
            default:
                return compare(l, r) == 0;
        }
    }

    @Override
    public void collectMembers(List<MdxMemberExpr> members) {
        left.collectMembers(members);
        right.collectMembers(members);
    }
}
