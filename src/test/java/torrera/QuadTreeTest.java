/*
 * Checks QuadTree through the SpatialIndex calls: what intersecting and all return, how the tree
 * copes with items far from its starting area, how remove and update change results, and the order
 * of sorted queries; results are compared as sets except where order is the point.
 */
package torrera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class QuadTreeTest {

    /** A caller's item whose bounds change. */
    static class Item implements RectangleBounded {
        Rectangle bounds;
        Item(int x, int y, int w, int h) { this.bounds = new Rectangle(x, y, w, h); }
        public Rectangle getBounds() { return this.bounds; }
    }

    static Set<RectangleBounded> set(Iterable<RectangleBounded> items) {
        Set<RectangleBounded> result = new HashSet<RectangleBounded>();
        for (RectangleBounded item : items) result.add(item);
        return result;
    }

    @Test
    void intersectingFindsExactlyTheItemsThatMeetTheArea() {
        SpatialIndex tree = new QuadTree();
        Item a = new Item(1, 1, 2, 2), b = new Item(-6, -6, 3, 3), c = new Item(-2, 3, 5, 2);
        tree.add(a); tree.add(b); tree.add(c);
        // The query spans x 0 to 3 and y 0 to 4: a overlaps it, c overlaps along y 3 to 4, and b
        // ends at -3 on both axes.
        assertEquals(Set.of(a, c), set(tree.intersecting(new Rectangle(0, 0, 3, 4))));
        // a's right edge is at x 3, where this query starts, and edges that only touch do not
        // count.
        assertEquals(Set.of(), set(tree.intersecting(new Rectangle(3, 0, 2, 2))));
        assertEquals(Set.of(a, b, c), set(tree.all()));
    }

    @Test
    void rootGrowsInEachDirection() {
        int[][] far = { {-100, -100}, {100, -100}, {-100, 100}, {100, 100} };
        for (int[] xy : far) {
            SpatialIndex tree = new QuadTree();
            // Each pass places one item about 100 units from the origin in a different diagonal
            // direction, next to an item near the origin.
            Item near = new Item(1, 1, 2, 2), away = new Item(xy[0], xy[1], 3, 3);
            tree.add(near); tree.add(away);
            assertEquals(Set.of(near, away), set(tree.all()));
            assertEquals(Set.of(near), set(tree.intersecting(new Rectangle(0, 0, 4, 4))));
            assertEquals(Set.of(away), set(tree.intersecting(new Rectangle(xy[0], xy[1], 1, 1))));
        }
    }

    @Test
    void removeAndUpdate() {
        SpatialIndex tree = new QuadTree();
        Item moving = new Item(1, 1, 2, 2), gone = new Item(2, 2, 2, 2);
        tree.add(moving); tree.add(gone);
        tree.remove(gone);
        assertEquals(Set.of(moving), set(tree.all()));

        moving.bounds = new Rectangle(-40, 30, 2, 2);
        tree.update(moving);
        assertEquals(Set.of(), set(tree.intersecting(new Rectangle(0, 0, 4, 4))));
        assertEquals(Set.of(moving), set(tree.intersecting(new Rectangle(-40, 30, 1, 1))));
        tree.remove(moving);
        assertEquals(Set.of(), set(tree.all()));
    }

    @Test
    void sortedIntersectingGivesDrawingOrder() {
        SpatialIndex tree = new QuadTree();
        LineSurface low = new LineSurface(new Rectangle(-7, 5, 2, 2));
        LineSurface topRight = new LineSurface(new Rectangle(3, -6, 2, 2));
        LineSurface topLeft = new LineSurface(new Rectangle(-6, -6, 2, 2));
        LineSurface wide = new LineSurface(new Rectangle(-4, 0, 8, 1));
        tree.add(low); tree.add(topRight); tree.add(wide); tree.add(topLeft);
        List<RectangleBounded> order = new ArrayList<RectangleBounded>();
        for (RectangleBounded s : tree.intersecting(new Rectangle(-8, -8, 15, 15), true)) {
            order.add(s);
        }
        // Both top surfaces share y -6 and the left one comes first; then wide at y 0 and low at y
        // 5, unlike the order they were added in.
        assertEquals(List.of(topLeft, topRight, wide, low), order);
    }

    @Test
    void treeWithoutSubdivisionStillAnswers() {
        // c at x 70 lies outside the 64-unit area given here, yet the query over x 30 to 80 and y
        // 0 to 50 still finds it with b, while a stays left of it.
        SpatialIndex tree = new QuadTree(new Rectangle(0, 0, 64, 64), 0);
        Item a = new Item(1, 1, 2, 2), b = new Item(40, 40, 4, 4), c = new Item(70, 5, 2, 2);
        tree.add(a); tree.add(b); tree.add(c);
        assertEquals(Set.of(b, c), set(tree.intersecting(new Rectangle(30, 0, 50, 50))));
        assertEquals(Set.of(a, b, c), set(tree.all()));
    }

    @Test
    void treeWithoutDepthLimitStillSubdividesAfterGrowing() throws ReflectiveOperationException {
        QuadTree tree = new QuadTree(new Rectangle(0, 0, 16, 16));
        Item far = new Item(20, 20, 2, 2), small = new Item(1, 1, 1, 1);
        tree.add(far); tree.add(small);
        // The tree's own map from each item to the node that holds it.
        Field hosts = QuadTree.class.getDeclaredField("contents");
        hosts.setAccessible(true);
        // far at (20,20) lies outside the 16-unit root, so the tree grows, yet the 1-unit item
        // still lands in a 4-by-4 cell at the origin rather than a larger node.
        assertEquals("[(0,0) (4,4)]", ((Map<?, ?>) hosts.get(tree)).get(small).toString());
    }
}
