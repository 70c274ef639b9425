/*
 * Renames the base pair's accessors: getKey returns the first element, and getValue returns the
 * second.
 */
package kd.epm.eb.common.model;

/**
 * A key with its value.
 */
public class Pair<K, V> extends kd.epm.eb.common.Pair<K, V> {

    public Pair(K key, V value) {
        super(key, value);
    }

    public K getKey() {
        return getP1();
    }

    public V getValue() {
        return getP2();
    }
}
