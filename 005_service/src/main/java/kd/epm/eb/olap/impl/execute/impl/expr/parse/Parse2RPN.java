/*
 * Turns formula text into an expression tree in two passes: toRpn cuts the text with TOKEN and
 * runs a shunting-yard into rpn, and build folds rpn with a stack. Syntax problems surface as
 * IllegalStateException, NoSuchElementException or NumberFormatException; parse catches them and,
 * like a tree whose top is not "member = expression", reports them as one KDBizException naming
 * the formula. parse must run before getExpr, and an instance serves one formula, since rpn is
 * never cleared.
 */
package kd.epm.eb.olap.impl.execute.impl.expr.parse;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.BinaryExpr;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.Expr;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.FunctionExpr;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.MdxMemberExpr;
import kd.epm.eb.olap.impl.execute.impl.expr.expr.NumberExpr;

/**
 * Reads a rule formula "member = expression" into reverse Polish order and builds the expression
 * from it. The expression holds numbers, member references "[Dim].[Number]" (several joined by
 * "."), + - * /, comparisons, parentheses and the functions of {@link FunctionExpr}.
 */
public class Parse2RPN {

    /**
     * Tried in order: a bracket chain, an unsigned number, a name only when "(" follows,
     * two-character operators before single characters so ">=" is not cut into ">" and "=".
     */
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\[[^\\]]*\\](?:\\.\\[[^\\]]*\\])*|\\d+(?:\\.\\d+)?"
            + "|[A-Za-z]\\w*(?=\\s*\\()|>=|<=|<>|==|[-+*/(),=<>])");
    /**
     * Marker for a unary minus, kept as a string on the operator stack and in rpn.
     */
    private static final String NEGATE = "neg";

    private final String formula;
    private final List<Object> rpn = new ArrayList<>();
    private Expr expr;

    public Parse2RPN(String formula) {
        this.formula = formula;
    }

    public void parse() {
        try {
            toRpn();
            expr = build();
        } catch (IllegalStateException | NoSuchElementException | NumberFormatException e) {
            // Left null so the check below throws the same business error as for a wrong top node.
            expr = null;
        }
        // The top must be "=" with a member on its left, so "[A1] + 1" or "1 = [A1]" is refused.
        if (!(expr instanceof BinaryExpr) || !"=".equals(((BinaryExpr) expr).getOperator())
                || !(((BinaryExpr) expr).getLeft() instanceof MdxMemberExpr)) {
            throw new KDBizException(ResManager.loadResFormat("规则公式[%1]有误，无法解析。", "Parse2RPN_0", "epm-eb-olap", formula));
        }
    }

    public Expr getExpr() {
        return expr;
    }

    private static int priority(Object operator) {
        switch (String.valueOf(operator)) {
            // "=" binds last; comparisons fall to the default 1, below + and -, and the unary
            // minus binds tightest.
            case "=":
                return 0;
            case "+":
            case "-":
                return 2;
            case "*":
            case "/":
                return 3;
            case NEGATE:
                return 4;
            default:
                return 1;
        }
    }

    /** Shunting-yard: operands go out at once, operators once no operator of their priority is left above them. */
    private void toRpn() {
        Deque<Object> ops = new ArrayDeque<>();
        boolean operand = false;
        // A null formula reads as empty, leaves rpn empty, and fails in build, because the stack
        // does not end with one node.
        String text = formula == null ? "" : formula;
        Matcher m = TOKEN.matcher(text);
        int pos = 0;
        // Ends when only whitespace is left.
        while (!text.substring(pos).isBlank()) {
            // lookingAt is anchored at pos, so an unknown character such as "%" stops the parse
            // instead of being skipped.
            if (!m.region(pos, text.length()).lookingAt()) {
                throw new IllegalStateException();
            }
            String token = m.group(1);
            pos = m.end();
            char first = token.charAt(0);
            if (first == '[' || Character.isDigit(first)) {
                // operand marks that a value was just read, so a following "-" is taken as
                // subtraction.
                rpn.add(first == '[' ? member(token) : new NumberExpr(new BigDecimal(token)));
                operand = true;
            } else if (Character.isLetter(first)) {
                if (!FunctionExpr.FUNCTIONS.containsKey(token.toUpperCase())) {
                    throw new IllegalStateException();
                }
                // The call waits on the stack; its own "(" comes as the next token.
                ops.push(new Call(token));
            } else if ("(".equals(token)) {
                ops.push(token);
                operand = false;
            } else if (",".equals(token) || ")".equals(token)) {
                // element throws NoSuchElementException when no "(" is left, as for an extra ")"
                // or a comma outside parentheses.
                while (!"(".equals(ops.element())) {
                    rpn.add(ops.pop());
                }
                ops.pop();
                Call call = ops.peek() instanceof Call ? (Call) ops.peek() : null;
                if (call != null) {
                    // Every comma and the closing parenthesis add one argument, so Max(a, b, c)
                    // ends with argc 3.
                    call.argc++;
                }
                if (",".equals(token)) {
                    if (call == null) {
                        throw new IllegalStateException();
                    }
                    // The "(" is pushed again so the next argument is bounded like the first.
                    ops.push("(");
                } else if (call != null) {
                    // The call goes out after all its arguments, as reverse Polish order needs.
                    rpn.add(ops.pop());
                }
                operand = ")".equals(token);
            } else if (!operand) {
                // Where a value is expected only "-" is allowed, taken as negation: "-[A1]" reads
                // as neg of [A1].
                if (!"-".equals(token)) {
                    throw new IllegalStateException();
                }
                ops.push(NEGATE);
            } else {
                // Pops string operators of equal or higher priority, stopping at "(" or a call, so
                // "a - b - c" reads as a b - c -, grouping from the left.
                while (!ops.isEmpty() && ops.peek() instanceof String && !"(".equals(ops.peek()) && priority(ops.peek()) >= priority(token)) {
                    rpn.add(ops.pop());
                }
                ops.push(token);
                operand = false;
            }
        }
        // A "(" or call left over means a parenthesis was never closed.
        while (!ops.isEmpty()) {
            if (!(ops.peek() instanceof String) || "(".equals(ops.peek())) {
                throw new IllegalStateException();
            }
            rpn.add(ops.pop());
        }
    }

    private Expr build() {
        Deque<Expr> stack = new ArrayDeque<>();
        for (Object item : rpn) {
            if (item instanceof Expr) {
                stack.push((Expr) item);
            } else if (NEGATE.equals(item)) {
                // Negation becomes 0 minus the operand, so it calculates and prints with the
                // binary rules.
                stack.push(new BinaryExpr("-", new NumberExpr(BigDecimal.ZERO), stack.pop()));
            } else if (item instanceof Call) {
                Call call = (Call) item;
                int arity = FunctionExpr.FUNCTIONS.get(call.name.toUpperCase());
                // Only fixed counts are checked; Max and Min, marked -1, take any count.
                if (arity >= 0 && call.argc != arity) {
                    throw new IllegalStateException();
                }
                List<Expr> args = new ArrayList<>();
                for (int i = 0; i < call.argc; i++) {
                    // Arguments come off the stack last first, so inserting at index 0 restores
                    // the written order.
                    args.add(0, stack.pop());
                }
                // PeriodShift needs a member reference first, because it moves that reference's
                // cell along the periods.
                if ("PERIODSHIFT".equalsIgnoreCase(call.name) && !(args.get(0) instanceof MdxMemberExpr)) {
                    throw new IllegalStateException();
                }
                stack.push(new FunctionExpr(call.name, args));
            } else {
                Expr right = stack.pop();
                // The right operand was pushed last, so it comes off first.
                stack.push(new BinaryExpr((String) item, stack.pop(), right));
            }
        }
        // Any other size means operands without an operator between them, as in "[A1] 2".
        if (stack.size() != 1) {
            throw new IllegalStateException();
        }
        return stack.pop();
    }

    private static MdxMemberExpr member(String token) {
        // The outer brackets are stripped and the rest cut at "].[", keeping empty names;
        // "[Account].[A1].[Entity].[E1]" gives four names, two pairs.
        String[] names = token.substring(1, token.length() - 1).split("\\]\\.\\[", -1);
        // An odd count such as "[A1]" leaves a dimension without a member.
        if (names.length % 2 != 0) {
            throw new IllegalStateException();
        }
        Map<String, String> members = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i += 2) {
            // Names are trimmed; a dimension written twice keeps its first place with the later
            // member.
            members.put(names[i].trim(), names[i + 1].trim());
        }
        return new MdxMemberExpr(members);
    }

    /** A function waiting for its arguments. */
    private static final class Call {
        private final String name;
        /**
         * Counted by the comma and closing-parenthesis tokens of toRpn, then checked in build.
         */
        private int argc;

        Call(String name) {
            this.name = name;
        }
    }
}
