/*
 * Holds an integer rectangle as origin plus width and height, with no setters, so the static
 * helpers return new rectangles. Point containment is half-open, and rectangle containment and
 * intersection build on it.
 */
package torrera;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * A rectangle with an X, Y, width and height in pixels.
 */
public final class Rectangle
                        implements Serializable {
    private int x, y, width, height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    /**
     * The size point's X and Y become the width and height.
     */
    public Rectangle(Point2 pos, Point2 size) {
        this.x = pos.getX(); this.y = pos.getY();
        this.width = size.getX(); this.height = size.getY();
    }

    public int getX() { return this.x; }
    public int getY() { return this.y; }
    public Point2 getPos() { return new Point2(this.x, this.y); }
    public int getWidth() { return this.width; }
    public int getHeight() { return this.height; }
    public Point2 getSize() { return new Point2(this.width, this.height); }

    /** Returns true if this rectangle contains the Point2 p */
    public boolean contains(Point2 p) {
        return this.contains(p.getX(), p.getY());
    }

    public boolean contains(Rectangle r) {
        // Only the two opposite corners are tested, and the far corner counts as a point, so it
        // must fall strictly inside: (0,0,4,4) is contained in (0,0,8,8) but not in itself.
        return this.contains(r.x, r.y) &&
            this.contains(r.x + r.width, r.y + r.height);
    }

    /** Returns true if this rectangle contains the point [px,py] */
    public boolean contains(int px, int py) {
        // Left and top edges are inclusive, right and bottom exclusive, so (0,0,4,4) holds x 0 to
        // 3.
        return px >= this.x && py >= y && px < this.x + this.width &&
            py < this.y + this.height;
    }

    public boolean intersects(Rectangle r) {
        // Strict comparisons mean rectangles that only share an edge, such as (0,0,4,4) and
        // (4,0,4,4), do not intersect.
        return this.x + this.width > r.x && r.x + r.width  > this.x &&
            this.y + this.height > r.y && r.y + r.height > this.y;
    }

    /**
     * Corners come in order top-left, top-right, bottom-left, bottom-right, using the exclusive
     * far edges.
     */
    public Point2[] getPoints() {
        Point2 p[] = new Point2[4];
        p[0] = new Point2(this.x, this.y);
        p[1] = new Point2(this.x + this.width, this.y);
        p[2] = new Point2(this.x, this.y + this.height);
        p[3] = new Point2(this.x + this.width, this.y + this.height);

        return p;
    }

    public Rectangle scale(int xScale, int yScale) {
        return new Rectangle(this.x * xScale, this.y * yScale,
                this.width * xScale, this.height * yScale);
    }

    public String toString() {
        return "[" + this.getPos().toString() + " " +
            this.getSize().toString() + "]";
    }

    public static Rectangle makeUnion(Rectangle a, Rectangle b) {
        int newX = Math.min(a.x, b.x);
        int newY = Math.min(a.y, b.y);
        // Each extent is measured from the new origin: a=(0,0,2,2), b=(3,1,2,2) gives width
        // max(2,5)=5.
        int newWidth = Math.max(a.x - newX +a.width, b.x - newX + b.width);
        int newHeight = Math.max(a.y - newY + a.height,b.y - newY + b.height);
        return new Rectangle(newX, newY, newWidth, newHeight);
    }

    public static Rectangle translate(Rectangle r, int dx, int dy) {
        return new Rectangle(r.x + dx, r.y + dy, r.width, r.height);
    }

    public static Rectangle parseRectangle(String rStr) {
        // Expects four whitespace-separated integers, x y width height; extra tokens are ignored.
        StringTokenizer st = new StringTokenizer(rStr);
        int newX = Integer.parseInt(st.nextToken());
        int newY = Integer.parseInt(st.nextToken());
        int newWidth = Integer.parseInt(st.nextToken());
        int newHeight = Integer.parseInt(st.nextToken());
        return new Rectangle(newX, newY, newWidth, newHeight);
    }
}
