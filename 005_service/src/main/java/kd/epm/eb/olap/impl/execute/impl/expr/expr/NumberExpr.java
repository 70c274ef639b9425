/*
 * Holds a fixed number that calculates to itself in any environment and prints with toPlainString,
 * so 1E+3 prints as 1000.
 */
package kd.epm.eb.olap.impl.execute.impl.expr.expr;

import java.math.BigDecimal;

import kd.epm.eb.olap.impl.execute.impl.Environment;

/**
 * A number written in the formula.
 */
public class NumberExpr extends Expr {

    private final BigDecimal value;

    public NumberExpr(BigDecimal value) {
        this.value = value;
    }

    @Override
    public String toShrekString(Environment env) {
        return value.toPlainString();
    }

    @Override
    public Object calc(Environment env) {
        return value;
    }
}
