/*
 * Gathers query filters in the order they are added and hands them out as an array. Each add
 * returns the builder, so calls can be chained.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Collects filters that all must hold.
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder() {
    }

    public QFBuilder(String field, String cp, Object value) {
        add(field, cp, value);
    }

    public QFBuilder add(QFilter filter) {
        filters.add(filter);
        return this;
    }

    public QFBuilder add(String field, String cp, Object value) {
        return add(new QFilter(field, cp, value));
    }

    public QFilter[] toArray() {
        // Builds a new array on each call, so changing it leaves the builder's list untouched.
        return filters.toArray(new QFilter[0]);
    }

    public QFilter[] toArrays() {
        return toArray();
    }
}
