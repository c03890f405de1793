package torrera;

/**
 * An interface for items situated in a two-dimensional space.
 */
public interface RectangleBounded {

    /**
     * Returns the item's pixel area bounds in coordinate pixel space.
     *
     * @return  The item's bounds.
     */
    public Rectangle getBounds();
}
