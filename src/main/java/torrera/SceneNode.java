package torrera;

import java.awt.Graphics;

/**
 * A node in a scene graph data structure with pixel bounds.
 */
public interface SceneNode extends RectangleBounded {

    /**
     * Adds a child node to this node.
     *
     * @param child     A child SceneNode.
     */
    public void addChild(SceneNode child);

    /**
     * Removes a child node from this node.
     *
     * @param child     One of this node's children.
     */
    public void removeChild(SceneNode child);

    /**
     * Adds child nodes from this node to the new parent if they are contained
     * by its bounds when removed from the old parent.
     *
     * @param newParent     The new parent node.
     */
    public void setParent(SceneNode newParent);

    /**
     * Notifies node's parent that it has moved
     *
     * @param child     One of this node's children.
     */
    public void childMoved(SceneNode child);

    /**
     * Removes all child nodes that are sufficiently far away from the parent.
     */
    public void clear();

    /**
     * Gets the parent node of this node.
     *
     * @return          The parent node.
     */
    public SceneNode getParent();

    /**
     * Gets the bounds of this node.
     *
     * @return          The bounds.
     */
    public Rectangle getBounds();

    /**
     * Sets new coordinates to the node.
     *
     * @param x         The new X coordinate.
     * @param y         The new Y coordinate.
     */
    public void setPos(int x, int y);

    /**
     * Gets the X coordinate of this node.
     *
     * @return          The X coordinate.
     */
    public int getX();

    /**
     * Gets the Y coordinate of this node.
     *
     * @return          The Y coordinate.
     */
    public int getY();

    /**
     *  Draws the object this node represents in the given graphics context
     *  (offset by the supplied amount in pixels for moving objects).
     *
     * @param gc        The graphics context.
     * @param px        The x offset of the drawing.
     * @param py        The y offset of the drawing.
     */
    public void draw(Graphics gc, int px, int py);

    /**
     * Returns the object represented by this node in the scene graph.
     *
     * @return          The data object represented by the node.
     */
    public Object getData();

    /**
     * Sets the data object represented by this node in the scene graph.
     *
     * @param newData   The new data object.
     */
    public void setData(Object newData);
}
