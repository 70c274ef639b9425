/*
 * Collects, per dimension, the member numbers to aggregate, and passes the whole map to the
 * connection's aggregate call when a script command runs it.
 */
package kd.epm.eb.business.expr.business;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.olap.OlapConnection;
import kd.epm.eb.business.expr.face.IExpress;

/**
 * Aggregates the cube below the members given for each dimension.
 */
public class AggregateExpr implements IExpress {

    private final Map<String, Set<String>> members = new LinkedHashMap<>();

    /**
     * Repeated calls for one dimension merge into one insertion-ordered set, so duplicates
     * collapse.
     */
    public void addMembers(String dimension, Set<String> numbers) {
        members.computeIfAbsent(dimension, k -> new LinkedHashSet<>()).addAll(numbers);
    }

    @Override
    public void execute(OlapConnection connection) {
        connection.aggregate(members);
    }
}
