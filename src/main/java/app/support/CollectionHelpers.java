/*
 * Gathers collection helpers behind one static entry point. Each call is forwarded unchanged to
 * ListHelpers, IterableHelpers, MutableCollectionHelpers or the inherited StringSimilarity
 * methods, and their result is returned.
 */
package app.support;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionHelpers extends StringSimilarity {
    public static List unmodifiableCopy(List values) {
        return ListHelpers.unmodifiableCopy(values);
    }

    /**
     * defaultCount is passed through untouched to IterableHelpers.countOf.
     */
    public static int countOf(Iterable values, int defaultCount) {
        return IterableHelpers.countOf(values, defaultCount);
    }

    public static boolean addAllFrom(Collection target, Iterable source) {
        return MutableCollectionHelpers.addAllFrom(target, source);
    }

    public static List toList(Iterable values) {
        return StringSimilarity.toList(values);
    }

    public static Set toSet(Iterable values) {
        return StringSimilarity.toSet(values);
    }
}
