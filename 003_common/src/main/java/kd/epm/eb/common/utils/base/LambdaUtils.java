package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

public class LambdaUtils {

    /**
     * Only static helpers; never instantiated.
     */
    private LambdaUtils() {
    }

    /**
     * The value of a block written as a lambda.
     */
    public static <T> T get(Supplier<T> supplier) {
        return supplier.get();
    }

    /**
     * The items that match (left) and those that do not (right), each in list order.
     */
    public static <T> Pair<List<T>, List<T>> getMatchedAndNotMatchedListPair(List<T> list, Predicate<T> predicate) {
        List<T> matched = new ArrayList<>();
        List<T> notMatched = new ArrayList<>();
        // Each item is tested once. Both lists are new and mutable, and a null list throws here.
        for (T item : list) {
            (predicate.test(item) ? matched : notMatched).add(item);
        }
        return Pair.of(matched, notMatched);
    }
}
