package torrera;

/**
 * Class for creating predicates from simple predicates such as Position and
 * Instance.
 */
public class Predicates {

    abstract static class CompoundPredicate implements Predicate {
        protected Predicate[] predicates = null;

        /**
         * Copies the array so later changes to the caller's array don't alter this predicate; the
         * predicates themselves are shared, not copied. A null array throws NullPointerException.
         */
        protected void init(Predicate[] predicates) {
            this.predicates = new Predicate[predicates.length];
            for (int i = 0; i < predicates.length; i += 1) {
                this.predicates[i] = predicates[i];
            }
        }
        public abstract boolean apply(Object o);
    }

    static class ConjunctionPredicate extends CompoundPredicate {
        public ConjunctionPredicate(Predicate[] ps) { this.init(ps); }

        /**
         * Stops at the first false. An empty conjunction is satisfied by everything.
         */
        public boolean apply(Object o) {
            for (int i = 0; i < this.predicates.length; i += 1) {
                if (!this.predicates[i].apply(o)) return false;
            }
            return true;
        }
    }

    static class DisjunctionPredicate extends CompoundPredicate {
        public DisjunctionPredicate(Predicate[] ps) { this.init(ps); }

        /**
         * Stops at the first true. An empty disjunction is satisfied by nothing.
         */
        public boolean apply(Object o) {
            for (int i = 0; i < this.predicates.length; i += 1) {
                if (this.predicates[i].apply(o)) return true;
            }
            return false;
        }
    }

    static class InstancePredicate implements Predicate {
        private Class type;
        public InstancePredicate(Class type) {
            this.type = type;
        }
        public boolean apply(Object o) {
            // Class.isInstance returns false for null, so null never matches.
            return this.type.isInstance(o);
        }
    }

    static class PositionPredicate implements Predicate {
        private int x, y;

        public PositionPredicate(int x, int y) { this.x = x; this.y = y; }

        public boolean apply(Object o) {
            // The argument must be a Point2; anything else throws ClassCastException rather than
            // returning false.
            Point2 p = (Point2)o;
            return p.getX() == this.x && p.getY() == this.y;
        }
    }

    static class RangePredicate implements Predicate {
        private int x, y;
        private int rangeSquared;

        public RangePredicate(int x, int y, int range) {
            this.x = x; this.y = y;
            // The range is squared once here so apply can compare squared distances and never
            // needs a square root.
            this.rangeSquared = range * range;
        }

        public boolean apply(Object o) {
            Point2 p = (Point2)o;
            int xdist = p.getX() - this.x, ydist = p.getY() - this.y;
            // The comparison is strict. With center (0,0) and range 3, (2,2) gives 8 < 9 and
            // matches, but (3,0) gives 9 and does not.
            return xdist*xdist + ydist*ydist < this.rangeSquared;
        }
    }

    /**
     * Returns a predicate that is satisfied when the argument satisfies all
     * of the given predicates.
     *
     * @param ps    The predicates that imply the returned predicate.
     *
     * @return      The conjunction of the predicates.
     */
    public static Predicate conjunction(Predicate[] ps) {
        return new ConjunctionPredicate(ps);
    }

    /**
     * Returns a predicate that is satisfied when the argument satisfies one
     * or more of the given predicates.
     *
     * @param ps    The predicates that imply the returned predicate.
     *
     * @return      The disjunction of the predicates.
     */
    public static Predicate disjunction(Predicate[] ps) {
        return new DisjunctionPredicate(ps);
    }

    /**
     * Returns a predicate that is satisfied when the argument is a subclass or
     * implementation of the given type.
     *
     * @param type  The type object.
     *
     * @return      The new predicate.
     *
     * @see         java.lang.Class#isInstance(java.lang.Object)
     */
    public static Predicate instance(Class type) {
        return new InstancePredicate(type);
    }

    /**
     * Returns a predicate that is satisfied when the argument is a Point2 and
     * its coordinates are equal to the arguments.
     *
     * @param x     The X coordinate to match.
     * @param y     The Y coordinate to match.
     *
     * @return      The new predicate.
     */
    public static Predicate position(int x, int y) {
        return new PositionPredicate(x, y);
    }

    /**
     * Returns a predicate that is satisfied when the argument is a Point2 and
     * its Euclidean distance from the pair of integers given as arguments is
     * less than the given range.
     *
     * @param x         The X coordinate of the center Point2.
     * @param y         The Y coordinate of the center Point2.
     * @param range     The range in unit cells (= Point2s).
     *
     * @return          The new predicate.
     */
    public static Predicate range(int x, int y, int range) {
        return new RangePredicate(x, y, range);
    }

}
