/*
 * Holds two values of any types in final fields, built by the constructor or by onePair.
 */
package kd.epm.eb.common;

/**
 * Two values kept together.
 */
public class Pair<A, B> {

    private final A p1;
    private final B p2;

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public static <A, B> Pair<A, B> onePair(A p1, B p2) {
        return new Pair<>(p1, p2);
    }

    public A getP1() {
        return p1;
    }

    public B getP2() {
        return p2;
    }

    @Override
    public String toString() {
        // Prints as (p1, p2), for example (a, 1), and a null part prints as null.
        return "(" + p1 + ", " + p2 + ")";
    }
}
