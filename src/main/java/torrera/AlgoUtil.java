package torrera;

import java.util.Iterator;

/**
 * Static helpers for working with collections.
 */
public class AlgoUtil {

    /**
     * Returns an iterator over everything of a, then everything of b.
     *
     * @param a     The first iterator.
     * @param b     The iterator that follows when a is done.
     *
     * @return      The combined iterator.
     */
    public static <T> Iterator<T> combinedIterator(final Iterator<T> a,
            final Iterator<T> b) {
        return new Iterator<T>() {
            public boolean hasNext() {
                return a.hasNext() || b.hasNext();
            }
            public T next() {
                return a.hasNext() ? a.next() : b.next();
            }
        };
    }
}
