// Stand-in for the OLAP server: cubes kept in H2 tables (schema/host.sql), so a seed can fill them.
// It answers selects (grouped by the asked dimensions, summing the cells below a parent member),
// saves and deletes cells, calculates rules, and keeps cubes, their members and lock rules; a save or
// calculation leaves the cells that a lock rule covers unchanged.
package kd.bos.olap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.CalcCommandInfo;
import kd.bos.olap.dataSources.DimensionFilterItem;
import kd.bos.olap.dataSources.SelectCommandInfo;

public final class OlapEngine {
    private OlapEngine() {
    }

    public static boolean existCube(String model, String cube) {
        return DB.query("select 1 from olap_cube where fmodel = ? and fcube = ?", new Object[]{model, cube}).hasNext();
    }

    /** Creates or replaces a cube: its dimensions in order and each dimension's members {number, parent}. */
    public static synchronized void saveCube(String model, String cube, List<String> dims, Map<String, List<String[]>> members) {
        DB.update("delete from olap_cube where fmodel = ? and fcube = ?", new Object[]{model, cube});
        DB.update("delete from olap_member where fmodel = ? and fcube = ?", new Object[]{model, cube});
        DB.update("insert into olap_cube (fmodel, fcube, fdims) values (?, ?, ?)", new Object[]{model, cube, String.join(",", dims)});
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<String, List<String[]>> dim : members.entrySet()) {
            for (String[] m : dim.getValue()) {
                rows.add(new Object[]{model, cube, dim.getKey(), m[0], m[1]});
            }
        }
        if (!rows.isEmpty()) {
            DB.executeBatch(null, "insert into olap_member (fmodel, fcube, fdim, fnumber, fparent) values (?, ?, ?, ?, ?)", rows);
        }
    }

    public static List<String> dimensions(String model, String cube) {
        DataSet ds = DB.query("select fdims from olap_cube where fmodel = ? and fcube = ?", new Object[]{model, cube});
        if (!ds.hasNext()) {
            throw new KDBizException("cube " + cube + " of model " + model + " does not exist");
        }
        return Arrays.asList(ds.next().getString("fdims").split(","));
    }

    public static Set<String> members(String model, String cube, String dim) {
        Set<String> numbers = new LinkedHashSet<>();
        for (Row r : DB.query("select fnumber from olap_member where fmodel = ? and fcube = ? and fdim = ?", new Object[]{model, cube, dim})) {
            numbers.add(r.getString("fnumber"));
        }
        return numbers;
    }

    /** Writes cells: each row holds the members in the order of dims, then the value; a locked cell is left as it is. */
    public static synchronized int save(String model, String cube, String[] dims, String measure, List<Object[]> rows, long traceId) {
        List<String> cubeDims = dimensions(model, cube);
        List<Map<Integer, List<String>>> locks = locks(model, cube, cubeDims);
        int count = 0;
        for (Object[] row : rows) {
            String[] key = new String[cubeDims.size()];
            Arrays.fill(key, "");
            for (int i = 0; i < dims.length; i++) {
                int at = cubeDims.indexOf(dims[i]);
                if (at < 0) {
                    throw new KDBizException("dimension " + dims[i] + " is not in cube " + cube);
                }
                key[at] = String.valueOf(row[i]);
            }
            if (locked(locks, Arrays.asList(key))) {
                continue;
            }
            count++;
            Object value = row[dims.length];
            Object[] where = {model, cube, String.join("|", key), measure};
            DB.update("delete from olap_cell where fmodel = ? and fcube = ? and fkey = ? and fmeasure = ?", where);
            if (value != null) {
                DB.update("insert into olap_cell (fmodel, fcube, fkey, fmeasure, fvalue, ftext, ftraceid) values (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{model, cube, where[2], measure, value instanceof String ? null : value,
                                value instanceof String ? value : null, traceId});
            }
        }
        return count;
    }

    /**
     * Rows of the select: per measure its value, then the member of each asked dimension. Cells are
     * grouped by the asked dimensions; a filter member that is a parent stands for the cells below it.
     */
    public static List<Object[]> select(String model, String cube, SelectCommandInfo command) {
        List<String> cubeDims = dimensions(model, cube);
        Map<String, Map<String, Set<String>>> covers = new HashMap<>();
        for (DimensionFilterItem item : command.getFilter()) {
            covers.put(item.getName(), cover(model, cube, item.getName(), item.getValues()));
        }
        List<String> measures = command.getMeasures();
        Map<List<String>, Object[]> groups = new LinkedHashMap<>();
        for (Row cell : DB.query("select fkey, fmeasure, fvalue, ftext from olap_cell where fmodel = ? and fcube = ? order by fkey",
                new Object[]{model, cube})) {
            int m = measures.indexOf(cell.getString("fmeasure"));
            if (m < 0) {
                continue;
            }
            String[] key = cell.getString("fkey").split("\\|", -1);
            List<List<String>> choices = new ArrayList<>();
            boolean kept = true;
            for (int d = 0; d < cubeDims.size() && kept; d++) {
                Map<String, Set<String>> cover = covers.get(cubeDims.get(d));
                Set<String> owners = cover == null ? Set.of(key[d]) : cover.getOrDefault(key[d], Set.of());
                kept = !owners.isEmpty();
                choices.add(new ArrayList<>(owners));
            }
            if (!kept) {
                continue;
            }
            for (List<String> combo : combinations(choices, 0)) {
                List<String> group = new ArrayList<>();
                for (String dim : command.getDimensions()) {
                    int at = cubeDims.indexOf(dim);
                    group.add(at < 0 ? null : combo.get(at));
                }
                Object[] values = groups.computeIfAbsent(group, g -> new Object[measures.size()]);
                BigDecimal value = cell.getBigDecimal("fvalue");
                if (value != null) {
                    values[m] = values[m] instanceof BigDecimal ? ((BigDecimal) values[m]).add(value) : value;
                } else if (values[m] == null) {
                    values[m] = cell.getString("ftext");
                }
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<List<String>, Object[]> g : groups.entrySet()) {
            List<Object> row = new ArrayList<>(Arrays.asList(g.getValue()));
            row.addAll(g.getKey());
            rows.add(row.toArray());
        }
        return rows;
    }

    /** Member number to the asked members it stands under (itself, or an asked ancestor; null: all). */
    private static Map<String, Set<String>> cover(String model, String cube, String dim, Collection<String> asked) {
        Map<String, String> parents = new HashMap<>();
        for (Row r : DB.query("select fnumber, fparent from olap_member where fmodel = ? and fcube = ? and fdim = ?", new Object[]{model, cube, dim})) {
            parents.put(r.getString("fnumber"), r.getString("fparent"));
        }
        Set<String> all = new HashSet<>(parents.keySet());
        if (asked != null) {
            all.addAll(asked);
        }
        Map<String, Set<String>> cover = new HashMap<>();
        for (String number : all) {
            Set<String> seen = new HashSet<>();
            for (String at = number; at != null && seen.add(at); at = parents.get(at)) {
                if (asked == null || asked.contains(at)) {
                    cover.computeIfAbsent(number, k -> new LinkedHashSet<>()).add(at);
                }
            }
        }
        return cover;
    }

    private static List<List<String>> combinations(List<List<String>> choices, int from) {
        List<List<String>> result = new ArrayList<>();
        if (from == choices.size()) {
            result.add(new ArrayList<>());
            return result;
        }
        for (String head : choices.get(from)) {
            for (List<String> tail : combinations(choices, from + 1)) {
                tail.add(0, head);
                result.add(tail);
            }
        }
        return result;
    }

    /**
     * Calculates the rules in order. A rule writes, at every place of a stored cell with the members
     * of its left tuple put in that lies in the scope, the value of its right expression there:
     * numbers, member tuples, + - * / and parentheses. A tuple "[m].[Dim].[n]" names the main
     * dimension's member bare; a dimension it does not name keeps the place's member. A tuple on a
     * parent member sums the cells below it. A missing cell counts as zero in arithmetic; a division
     * by zero gives no value.
     */
    public static synchronized int calculate(String model, String cube, CalcCommandInfo command) {
        List<String> dims = dimensions(model, cube);
        Map<List<String>, BigDecimal> cells = new HashMap<>();
        for (Row r : DB.query("select fkey, fvalue from olap_cell where fmodel = ? and fcube = ? and fmeasure = ?",
                new Object[]{model, cube, command.getMeasure()})) {
            cells.put(Arrays.asList(r.getString("fkey").split("\\|", -1)), r.getBigDecimal("fvalue"));
        }
        List<Map<Integer, List<String>>> locks = locks(model, cube, dims);
        List<Map<String, Set<String>>> under = new ArrayList<>();
        for (String dim : dims) {
            under.add(cover(model, cube, dim, null));
        }
        int count = 0;
        for (String[] rule : command.getRules()) {
            Map<Integer, String> left = new Formula(rule[0], dims, command.getMainDimension(), null, cells, under).target();
            Set<List<String>> places = new LinkedHashSet<>();
            for (List<String> key : cells.keySet()) {
                List<String> place = new ArrayList<>(key);
                left.forEach(place::set);
                if (inScope(dims, place, command.getFilter()) && !locked(locks, place)) {
                    places.add(place);
                }
            }
            Map<List<String>, BigDecimal> results = new LinkedHashMap<>();
            for (List<String> place : places) {
                Formula right = new Formula(rule[1], dims, command.getMainDimension(), place, cells, under);
                results.put(place, right.expr());
                right.end();
            }
            List<Object[]> rows = new ArrayList<>();
            results.forEach((place, value) -> {
                Object[] row = Arrays.copyOf(place.toArray(), dims.size() + 1);
                row[dims.size()] = value;
                rows.add(row);
            });
            cells.putAll(results);
            count += save(model, cube, dims.toArray(new String[0]), command.getMeasure(), rows, command.getTraceId());
        }
        return count;
    }

    private static boolean inScope(List<String> dims, List<String> place, List<DimensionFilterItem> filter) {
        for (DimensionFilterItem item : filter) {
            int at = dims.indexOf(item.getName());
            if (at >= 0 && !item.getValues().contains(place.get(at))) {
                return false;
            }
        }
        return true;
    }

    private static final Pattern TOKEN = Pattern.compile("\\s*(\\[[^\\]]*\\](?:\\.\\[[^\\]]*\\])*|\\d+(?:\\.\\d+)?|[-+*/()])");

    /** Reads a rule's text and evaluates it at one place of the cube. */
    private static final class Formula {
        private final String text;
        private final List<String> dims;
        private final String mainDim;
        private final List<String> place;
        private final Map<List<String>, BigDecimal> cells;
        private final List<Map<String, Set<String>>> under;
        private int pos;
        private String token;

        Formula(String text, List<String> dims, String mainDim, List<String> place, Map<List<String>, BigDecimal> cells,
                List<Map<String, Set<String>>> under) {
            this.text = text;
            this.dims = dims;
            this.mainDim = mainDim;
            this.place = place;
            this.cells = cells;
            this.under = under;
            next();
        }

        private void next() {
            Matcher m = TOKEN.matcher(text).region(pos, text.length());
            if (m.lookingAt()) {
                token = m.group(1);
                pos = m.end();
            } else if (text.substring(pos).isBlank()) {
                token = null;
            } else {
                throw error();
            }
        }

        private KDBizException error() {
            return new KDBizException("cannot calculate '" + text + "' at position " + pos);
        }

        Map<Integer, String> target() {
            String tuple = token;
            if (tuple == null || !tuple.startsWith("[")) {
                throw error();
            }
            next();
            end();
            return tuple(tuple);
        }

        void end() {
            if (token != null) {
                throw error();
            }
        }

        BigDecimal expr() {
            BigDecimal value = term();
            while ("+".equals(token) || "-".equals(token)) {
                boolean add = "+".equals(token);
                next();
                BigDecimal right = zero(term());
                value = add ? zero(value).add(right) : zero(value).subtract(right);
            }
            return value;
        }

        private BigDecimal term() {
            BigDecimal value = factor();
            while ("*".equals(token) || "/".equals(token)) {
                boolean multiply = "*".equals(token);
                next();
                BigDecimal right = zero(factor());
                value = multiply ? zero(value).multiply(right)
                        : right.signum() == 0 ? null : zero(value).divide(right, 10, RoundingMode.HALF_UP);
            }
            return value;
        }

        private BigDecimal factor() {
            String t = token;
            if (t == null || ")".equals(t) || "+*/".contains(t)) {
                throw error();
            }
            next();
            if ("-".equals(t)) {
                return zero(factor()).negate();
            }
            if ("(".equals(t)) {
                BigDecimal value = expr();
                if (!")".equals(token)) {
                    throw error();
                }
                next();
                return value;
            }
            if (t.startsWith("[")) {
                List<String> key = new ArrayList<>(place);
                tuple(t).forEach(key::set);
                return cells.containsKey(key) ? cells.get(key) : sum(key);
            }
            return new BigDecimal(t);
        }

        /** The sum of the cells below the members of the key (a member stands under itself and its ancestors). */
        private BigDecimal sum(List<String> key) {
            BigDecimal sum = null;
            for (Map.Entry<List<String>, BigDecimal> cell : cells.entrySet()) {
                boolean below = cell.getValue() != null;
                for (int d = 0; d < key.size() && below; d++) {
                    String member = cell.getKey().get(d);
                    below = member.equals(key.get(d)) || under.get(d).getOrDefault(member, Set.of()).contains(key.get(d));
                }
                if (below) {
                    sum = zero(sum).add(cell.getValue());
                }
            }
            return sum;
        }

        private Map<Integer, String> tuple(String tuple) {
            String[] names = tuple.substring(1, tuple.length() - 1).split("\\]\\.\\[", -1);
            Map<Integer, String> members = new HashMap<>();
            int from = names.length % 2;
            if (from == 1) {
                members.put(index(mainDim), names[0]);
            }
            for (int i = from; i < names.length; i += 2) {
                members.put(index(names[i]), names[i + 1]);
            }
            return members;
        }

        private int index(String dim) {
            int at = dims.indexOf(dim);
            if (at < 0) {
                throw new KDBizException("dimension " + dim + " is not in the cube");
            }
            return at;
        }

        private static BigDecimal zero(BigDecimal value) {
            return value == null ? BigDecimal.ZERO : value;
        }
    }

    /** The dimensions of a lock rule's positions, in order. */
    private static final List<String> LOCK_DIMS = List.of("BudgetPeriod", "Version", "DataType", "AuditTrail", "Entity");

    /** The cube's lock rules, each as the members it locks by the index of a cube dimension. */
    private static List<Map<Integer, List<String>>> locks(String model, String cube, List<String> dims) {
        List<Map<Integer, List<String>>> locks = new ArrayList<>();
        for (String rule : lockRuleNames(model, cube)) {
            Map<Integer, List<String>> lock = new HashMap<>();
            List<List<String>> members = lockRule(model, cube, rule);
            for (int pos = 0; pos < members.size() && pos < LOCK_DIMS.size(); pos++) {
                lock.put(dims.indexOf(LOCK_DIMS.get(pos)), members.get(pos));
            }
            locks.add(lock);
        }
        return locks;
    }

    /** A place is locked when a rule holds its member of each dimension the rule names (none of a dimension not in the cube). */
    private static boolean locked(List<Map<Integer, List<String>>> locks, List<String> place) {
        return locks.stream().anyMatch(lock -> lock.entrySet().stream()
                .allMatch(e -> e.getKey() >= 0 && e.getValue().contains(place.get(e.getKey()))));
    }

    public static List<String> lockRuleNames(String model, String cube) {
        List<String> names = new ArrayList<>();
        for (Row r : DB.query("select distinct frule from olap_lockrule where fmodel = ? and fcube = ? order by frule", new Object[]{model, cube})) {
            names.add(r.getString("frule"));
        }
        return names;
    }

    /** The members of a lock rule, one list per position of its dimensions; empty when there is no such rule. */
    public static List<List<String>> lockRule(String model, String cube, String rule) {
        List<List<String>> members = new ArrayList<>();
        for (Row r : DB.query("select fpos, fmember from olap_lockrule where fmodel = ? and fcube = ? and frule = ? order by fpos",
                new Object[]{model, cube, rule})) {
            int pos = r.getInteger("fpos");
            while (members.size() <= pos) {
                members.add(new ArrayList<>());
            }
            members.get(pos).add(r.getString("fmember"));
        }
        return members;
    }
}
