package com.tf.drawing;

import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * This interface represents a shape which contains other shapes.
 */
public interface ShapeContainer
{
    /**
     * Returns the descendant shape at the specified index.
     * 
     * @param	index				The shape index.
     * @param	includeGroup		whether shapes inside group shapes are counted.
     * @param	includeInvisible	whether invisible shapes are counted.
     * @return	the shape at the index.
     */
    public IShape getShape(int index, boolean includeGroup, boolean includeInvisible);

    /**
     * Returns the descendant shape which has the specified id.
     * @param	id					The shape id.
     * @return	The descendant shape which has the specified id.
     */
    public IShape getShapeById(long id);

    /**
     * Finds shapes which are located in the specified <code>bounds</code>.
     * 
     * @param	bounds				bounds for finding shapes.
     * @return	shape bounds list
     */
	public ShapeBounds findShapesIn(Rectangle bounds);

    public void addShape(IShape shape);

    public Color getColor(int index);
    
    public IShape getSelectedShape();
	
	public DggContainer getLayoutModel();
	
	public DrawingObject getStyleSheet();
	
	public SolverContainer getSolvers();
	
	public long getNextShapeId();
	
	public DrawingMlDefaults getDefaultDrawingModel();

	/**
	 * Makes the bounds a shape of this container has at the rectangle.
	 */
	public default ShapeBounds createBounds(Rectangle bounds) {
		return new RectangularBounds(bounds);
	}
}
