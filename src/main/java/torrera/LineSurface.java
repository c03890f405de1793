package torrera;

/**
 * A surface that stands in a spatial index and is drawn line by line: surfaces with a higher top
 * edge are drawn first, and on the same line those further left.
 */
public class LineSurface implements RectangleBounded, Comparable<LineSurface> {
    private Rectangle bounds;

    public LineSurface(Rectangle bounds) {
        this.bounds = bounds;
    }

    public Rectangle getBounds() { return this.bounds; }

    /**
     * Orders by the top edge's Y coordinate, then by the X coordinate.
     */
    public int compareTo(LineSurface other) {
        if (this.bounds.getY() != other.bounds.getY()) {
            return Integer.compare(this.bounds.getY(), other.bounds.getY());
        }
        return Integer.compare(this.bounds.getX(), other.bounds.getX());
    }
}
