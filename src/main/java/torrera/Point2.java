package torrera;

/**
 * A point with integer X and Y coordinates.
 */
public class Point2 {
    private int x, y;

    public Point2(int x, int y) {
        this.x = x; this.y = y;
    }

    public int getX() { return this.x; }
    public int getY() { return this.y; }

    /** Shows both coordinates, such as (3,4). */
    public String toString() {
        return "(" + this.x + "," + this.y + ")";
    }
}
