/*
 * Checks Rectangle's edge rules, union, translation and parsing; toString prints the corner and
 * then the width and height.
 */
package torrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class RectangleTest {

    @Test
    void containsAndIntersectsAreHalfOpen() {
        Rectangle r = new Rectangle(0, 0, 4, 4);
        assertTrue(r.contains(new Point2(0, 0)));
        // Points on the right or bottom edge lie outside, and a rectangle equal to r does not
        // count as contained.
        assertFalse(r.contains(new Point2(4, 3)));
        assertFalse(r.contains(new Point2(3, 4)));
        assertTrue(r.contains(new Rectangle(0, 0, 3, 3)));
        assertFalse(r.contains(new Rectangle(0, 0, 4, 4)));
        assertTrue(r.intersects(new Rectangle(3, 3, 2, 2)));
        assertFalse(r.intersects(new Rectangle(4, 0, 2, 2)));
        assertFalse(r.intersects(new Rectangle(0, 4, 2, 2)));
    }

    @Test
    void makeUnionAndTranslate() {
        // The union of (0,0) size 2 and (3,1) size 2 spans x 0 to 5 and y 0 to 3; translating by
        // (2,-1) moves only the corner.
        Rectangle u = Rectangle.makeUnion(new Rectangle(0, 0, 2, 2), new Rectangle(3, 1, 2, 2));
        assertEquals("[(0,0) (5,3)]", u.toString());
        assertEquals("[(2,-1) (5,3)]", Rectangle.translate(u, 2, -1).toString());
    }

    @Test
    void parseRectangle() {
        assertEquals("[(1,2) (3,4)]", Rectangle.parseRectangle("1 2 3 4").toString());
        assertThrows(NoSuchElementException.class, () -> Rectangle.parseRectangle("1 2 3"));
    }
}
