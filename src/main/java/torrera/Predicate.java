package torrera;

/**
 * A condition that an object either satisfies or not.
 */
public interface Predicate {

    /**
     * Tells whether the object satisfies this predicate.
     *
     * @param o     The object to test.
     *
     * @return      True when the object satisfies the predicate.
     */
    public boolean apply(Object o);
}
