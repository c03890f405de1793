package torrera;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Classic quadtree spatial index with nodes that contain other nodes and
 * links to nodes containing items. It supports updating of items
 * i.e. removing and re-adding without destroying its current state (other
 * than the structural changes that need to be made).
 *
 * Adding an item that does not fit in the root node expands the tree.
 */
public class QuadTree implements SpatialIndex {

    /**
     * Holds the items that fit in no single quadrant, or that sit here because the node can't
     * subdivide. Children are created all four at once, on first need.
     */
    private final class QuadTreeNode implements RectangleBounded {
        private Rectangle bounds;

        /**
         * Computed at construction, before any children exist, so fitsInChild can test quadrants
         * without creating nodes.
         */
        private Rectangle[] subBounds = new Rectangle[4];
        private boolean childrenInited = false;

        // maximum depth of adaption. -1 means there is no limit
        int maxDepth;

        List<RectangleBounded> contents = new Vector<RectangleBounded>();
        QuadTreeNode[] child = new QuadTreeNode[4];

        /**
         * Constructs a QuadTreeNode with the given absolute bounds and
         * maximum depth. Children are created only when they are needed.
         *
         * @param bounds    The bounds of the node.
         * @param maxDepth  The maximum depth of subdivision, -1 for no limit.
         */
        public QuadTreeNode(Rectangle bounds, int maxDepth) {
            this.bounds = bounds;
            this.initSubBounds();
            this.maxDepth = maxDepth;
        }

        // special constructor for used by QuadTree.makeExpandedNode
        public QuadTreeNode(QuadTreeNode baseNode, int nodeQuad) {
            // One more than the base, so childDepth() gives the new siblings the base's own depth
            // limit; -1 stays unlimited.
            maxDepth = baseNode.maxDepth == -1 ? -1 : baseNode.maxDepth + 1;
            Rectangle baseBounds = baseNode.getBounds();
            int newX = baseBounds.getX();
            int newY = baseBounds.getY();
            int newW = baseBounds.getWidth()*2;
            int newH = baseBounds.getHeight()*2;

            switch (nodeQuad) {
                case 3: newX = baseBounds.getX() - newW/2; // NW quad
                        newY = baseBounds.getY() - newH/2;
                        break;
                case 2: newY = baseBounds.getY() - newH/2; // NE quad
                        break;
                case 1: newX = baseBounds.getX() - newW/2; // SW
                        break;
                case 0: break; // SE
                default: {
                    assert false : "Bad node quadrant " + nodeQuad;
                }
            }
            this.bounds = new Rectangle(newX, newY, newW, newH);
            initSubBounds();
            // Must run before the assignment below, or the fresh child would overwrite baseNode.
            initChildren();

            this.child[nodeQuad] = baseNode;
        }

        /**
         * Constructs a QuadTreeNode with the given bounds (such as for a root
         * node) that only creates children when they are needed
         * (with no limit on the depth).
         *
         * @param bounds    The bounds of the node.
         */
        public QuadTreeNode(Rectangle bounds) {
            this(bounds, -1);
        }

        /**
         * Quadrants are indexed 0 NW, 1 NE, 2 SW, 3 SE. For odd sizes the east and south halves
         * take the remainder: width 5 at x=0 gives west (0,w2) and east (2,w3).
         */
        private void initSubBounds() {
            int newW = this.bounds.getWidth()/2;
            int newH = this.bounds.getHeight()/2;
            int westX = this.bounds.getX();
            int eastX = this.bounds.getX() + newW;
            int northY = this.bounds.getY();
            int southY = this.bounds.getY() + newH;
            this.subBounds[0] = new Rectangle(westX, northY, newW, newH); // NW
            this.subBounds[1] = new Rectangle(eastX, northY,
                    this.bounds.getWidth() - newW, newH); // NE
            this.subBounds[2] = new Rectangle(westX, southY, newW,
                    this.bounds.getHeight() - newH); // SW
            this.subBounds[3] = new Rectangle(eastX, southY,
                    this.bounds.getWidth() - newW,
                    this.bounds.getHeight() - newH); // SE

        }

        public Rectangle getBounds() { return this.bounds; }

        public boolean canContain(Rectangle r) {
            return this.bounds.contains(r);
        }

        public boolean canContain(RectangleBounded r) {
            return this.canContain(r.getBounds());
        }

        /**
         * -1 stays unlimited; otherwise each level down has one less, and a node at 0 never
         * subdivides.
         */
        private int childDepth() {
            return this.maxDepth == -1 ? -1 : this.maxDepth - 1;
        }

        private void initChildren() {
            for (int i = 0; i < 4; i += 1) {
                this.child[i] = new QuadTreeNode(this.subBounds[i],
                        this.childDepth());
            }

            this.childrenInited = true;
        }

        /**
         * A node 1 pixel wide or high also stops subdividing.
         */
        private boolean canSubdivide() {
            return this.maxDepth != 0 &&
                this.bounds.getWidth() > 1 && this.bounds.getHeight() > 1;
        }

        /**
         * Returns the first quadrant that fully contains the item. Rectangle.contains excludes the
         * far edge, so an item the exact size of a quadrant stays in this node.
         */
        private int fitsInChild(RectangleBounded s) {
            for (int i = 0; i < 4; i += 1) {
                if (this.subBounds[i].contains(s.getBounds())) return i;
            }
            return -1;
        }

        public QuadTreeNode getChildThatContains(RectangleBounded s) {
            if (!this.childrenInited) return null;
            int childIndex = this.fitsInChild(s);
            if (childIndex == -1) return null;
            return this.child[childIndex];
        }

        /**
         * Returns the node that now holds obj. The precondition is that obj fits this node. With
         * subdivide false, obj always stays here.
         */
        public QuadTreeNode add(RectangleBounded obj, boolean subdivide) {
            Rectangle objBounds = obj.getBounds();
            assert this.canContain(objBounds) :
                "Object " + obj.getBounds() + " too big to fit in " + this;
            int childIndex;
            if (!subdivide || !this.canSubdivide() ||
                -1 == (childIndex = this.fitsInChild(obj))
               ) {
                this.contents.add(obj);
                return this;
            }
            // Children are created only when an item first descends.
            if (!this.childrenInited) this.initChildren();
            return this.child[childIndex].add(obj);
        }

        public QuadTreeNode add(RectangleBounded obj) {
            return this.add(obj, true);
        }

        /**
         * Removes the first element equal to obj; always reports true.
         */
        public boolean remove(RectangleBounded obj) {
            assert this.contents.contains(obj) :
                "QuadTreeNode " + this + " doesn't contain " + obj;
            this.contents.remove(obj);
            return true;
        }

        public Collection<RectangleBounded> getThisContents() {
            return this.contents;
        }

        /**
         * Chains this node's own contents, unfiltered, with the iterators of the children whose
         * quadrant meets r.
         */
        public Iterator<RectangleBounded> iterator(Rectangle r) {
            Iterator<RectangleBounded> result = this.contents.iterator();
            if (!this.childrenInited) return result;

            for (int i = 0; i < 4; i += 1) {
                if (r.intersects(this.subBounds[i])) {
                    result = AlgoUtil.combinedIterator(result,
                            this.child[i].iterator(r));
                }
            }

            return result;
        }

        /**
         * Skips the whole subtree when r misses this node. Items in the result have bounds that
         * intersect r.
         */
        public Collection<RectangleBounded> intersecting(Rectangle r,
                boolean sort
        ) {
            List<RectangleBounded> result = new Vector<RectangleBounded>();

            if (!this.bounds.intersects(r)) return result;

            for (RectangleBounded s : this.contents) {
                if (s.getBounds().intersects(r)) {
                    result.add(s);
                }
            }

            // Children return unsorted lists because the merged list is sorted once at the top.
            if (this.childrenInited) {
                for (int i = 0; i < 4; i += 1) {
                    // no sorting for children
                    result.addAll(child[i].intersecting(r, false));
                }
            }

            // Sorting casts every result to LineSurface, so any other item type throws
            // ClassCastException here.
            if (sort) {
                Collections.sort(result, new Comparator<RectangleBounded>(){
                    public int compare(RectangleBounded o1, RectangleBounded o2){
                        return ((LineSurface)o1).compareTo((LineSurface)o2);
                    }
                    public boolean equals(Object obj) {
                        return false;
                    }
                });
            }

            return result;
        }

        /**
         * Returns a string representation of a QuadTree node that tells its
         * bounds and whether it has child nodes.
         */
        public String toString() {
            return this.bounds.toString() +
                (this.childrenInited ? " + children" : "");
        }
    }


    /**
     * Maps each item to the node holding it, so remove goes straight to that node without
     * searching.
     */
    private Map<RectangleBounded, QuadTreeNode> contents =
        new HashMap<RectangleBounded, QuadTreeNode>();
    private QuadTreeNode rootNode;

    /**
     * Creates a QuadTree that lazily generates child nodes for use with an
     * integer pixel coordinate system.
     */
    public QuadTree(Rectangle bounds) {
        this.rootNode = new QuadTreeNode(bounds);
    }

    public QuadTree(Rectangle bounds, int maxDepth) {
        this.rootNode = new QuadTreeNode(bounds, maxDepth);
    }

    public QuadTree() {
        // The default root is 16x16 around the origin and subdivides one level; each expansion
        // raises the depth limit by one.
        this.rootNode = new QuadTreeNode(new Rectangle(-8,-8,16,16),1);
    }

    /**
     * Only r's top-left corner picks the direction. If r lies beyond the east or south edge the
     * tree grows SE. Each call doubles the size once, so callers repeat until r fits.
     */
    private QuadTreeNode makeExpandedNode(QuadTreeNode originNode,
            Rectangle r
    )
    {
        assert !originNode.canContain(r) :
            "This constructor needs a rectangle that doesn't fit " +
            "in the original node";
        Rectangle bounds = originNode.getBounds();
        if (r.getX() < bounds.getX()) { // W
            if (r.getY() < bounds.getY()) { // N
                return new QuadTreeNode(originNode, 3);
            }
            return new QuadTreeNode(originNode, 1);
        }
        if (r.getY() < bounds.getY()) // N
            return new QuadTreeNode(originNode, 2); // NE
        return new QuadTreeNode(originNode, 0); // SE
    }

    /**
     * Adds another object to the QuadTree, expanding the root node until the
     * object fits in it.
     */
    public void add(RectangleBounded obj) {
        // Repeats because one doubling may not be enough. The root must fully contain the item
        // before QuadTreeNode.add, which asserts this.
        while (!rootNode.canContain(obj)) {
            this.rootNode = this.makeExpandedNode(rootNode, obj.getBounds());
        }

        QuadTreeNode host = rootNode.add(obj);
        this.contents.put(obj, host);
    }

    /**
     * Removing an item that isn't in the tree throws NullPointerException from the map lookup.
     */
    public void remove(RectangleBounded obj) {
        this.contents.get(obj).remove(obj);
        this.contents.remove(obj);
    }

    /**
     * Updates position of already in-place object. This removes the object
     * and adds it again because more can change than position when an object
     * such as a path is updated.
     */
    public void update(RectangleBounded obj) {
        // Removing first clears the old host node, so add records the new host.
        this.remove(obj); this.add(obj);
    }

    /**
     * Gets the contents that intersect the given Rectangle.
     */
    public Iterable<RectangleBounded> intersecting(Rectangle r, boolean sort) {
        return this.rootNode.intersecting(r, sort);
    }

    public Iterable<RectangleBounded> intersecting(Rectangle r) {
        return this.rootNode.intersecting(r, false);
    }

    public Iterable<RectangleBounded> all() {
        return this.intersecting(this.rootNode.getBounds());
    }
}
