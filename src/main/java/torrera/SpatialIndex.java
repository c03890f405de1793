package torrera;

/**
 * An index of items situated in a two-dimensional space, queried by area.
 */
public interface SpatialIndex {

    /**
     * Adds an item to the index.
     *
     * @param obj   The item.
     */
    public void add(RectangleBounded obj);

    /**
     * Removes an item from the index.
     *
     * @param obj   An item in the index.
     */
    public void remove(RectangleBounded obj);

    /**
     * Updates the place of an item in the index after its bounds changed.
     *
     * @param obj   An item in the index.
     */
    public void update(RectangleBounded obj);

    /**
     * Gets the items whose bounds intersect the given rectangle.
     *
     * @param r     The rectangle.
     * @param sort  Whether the items are sorted in drawing order.
     *
     * @return      The intersecting items.
     */
    public Iterable<RectangleBounded> intersecting(Rectangle r, boolean sort);

    /**
     * Gets the items whose bounds intersect the given rectangle, unsorted.
     *
     * @param r     The rectangle.
     *
     * @return      The intersecting items.
     */
    public Iterable<RectangleBounded> intersecting(Rectangle r);

    /**
     * Gets all items in the index.
     *
     * @return      The items.
     */
    public Iterable<RectangleBounded> all();
}
