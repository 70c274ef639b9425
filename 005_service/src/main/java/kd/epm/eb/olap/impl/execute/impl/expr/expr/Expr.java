package kd.epm.eb.olap.impl.execute.impl.expr.expr;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

import kd.epm.eb.olap.impl.execute.impl.Environment;

/**
 * A part of a rule formula. Values are numbers (BigDecimal), texts, dates (LocalDate), truth values,
 * or null for a cell without value, which counts as zero in arithmetic.
 */
public abstract class Expr {

    /**
     * The text the OLAP server calculates.
     */
    public abstract String toShrekString(Environment env);

    /**
     * The value at the environment's cell.
     */
    public abstract Object calc(Environment env);

    /**
     * Adds the member references within.
     */
    public void collectMembers(List<MdxMemberExpr> members) {
    }

    protected static BigDecimal num(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        // Texts are read as numbers; a text that is not a number throws NumberFormatException.
        return new BigDecimal(value.toString().trim());
    }

    protected static LocalDate date(Object value) {
        // Texts must be ISO dates such as 2024-01-31.
        return value == null || value instanceof LocalDate ? (LocalDate) value : LocalDate.parse(value.toString().trim());
    }

    protected static int compare(Object left, Object right) {
        if (left instanceof LocalDate || right instanceof LocalDate) {
            // Once either side is a date, both are read as dates, and an empty one sorts first.
            return Comparator.nullsFirst(Comparator.<LocalDate>naturalOrder()).compare(date(left), date(right));
        }
        if (left instanceof String && right instanceof String) {
            // Two texts compare character by character; a text against a number is read as a
            // number.
            return ((String) left).compareTo((String) right);
        }
        return num(left).compareTo(num(right));
    }
}
