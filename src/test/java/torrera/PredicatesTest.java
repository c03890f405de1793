/*
 * Checks the predicate factories on points and objects, including how the conjunction and
 * disjunction combinators treat mixed results and an empty array.
 */
package torrera;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PredicatesTest {

    @Test
    void positionMatchesOnlyThatPoint() {
        Predicate p = Predicates.position(3, 4);
        assertTrue(p.apply(new Point2(3, 4)));
        assertFalse(p.apply(new Point2(4, 3)));
    }

    @Test
    void rangeIsStrict() {
        Predicate p = Predicates.range(0, 0, 3);
        assertTrue(p.apply(new Point2(2, 2)));
        // (3,0) lies exactly 3 from the center, so points at the given distance fall outside the
        // range.
        assertFalse(p.apply(new Point2(3, 0)));
    }

    @Test
    void instanceMatchesSubtypesButNeverNull() {
        Predicate p = Predicates.instance(Number.class);
        assertTrue(p.apply(Integer.valueOf(1)));
        assertFalse(p.apply("1"));
        assertFalse(p.apply(null));
    }

    @Test
    void conjunctionAndDisjunction() {
        Predicate[] ps = { Predicates.range(0, 0, 3), Predicates.position(1, 1) };
        Predicate all = Predicates.conjunction(ps);
        Predicate any = Predicates.disjunction(ps);
        assertTrue(all.apply(new Point2(1, 1)));
        // (0,1) is in range but not at (1,1), so only the disjunction accepts it; (5,5) fails both
        // terms.
        assertFalse(all.apply(new Point2(0, 1)));
        assertTrue(any.apply(new Point2(0, 1)));
        assertFalse(any.apply(new Point2(5, 5)));

        // With no terms the conjunction accepts and the disjunction rejects, like an empty all and
        // any.
        assertTrue(Predicates.conjunction(new Predicate[0]).apply(new Point2(5, 5)));
        assertFalse(Predicates.disjunction(new Predicate[0]).apply(new Point2(5, 5)));
    }
}
