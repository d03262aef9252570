/*
 * Extends DefaultShape with typed access to the path, guide formulas and adjust handles kept in
 * its object properties. It also gives a coordinate space taken from the VML coordinate size when
 * none is set. The path and formulas are written with the own setters, so replacing them raises no
 * model event.
 */
package com.tf.drawing;

import com.tf.drawing.vml.VmlPath;

/**
 * A geometric shape: its outline is a {@link ShapePath} (a built-in rectangle, ellipse … or a
 * {@link VmlPath} run over its guide formulas and adjust values).
 */
public class AutoShape extends DefaultShape {

    private static final long serialVersionUID = 1L;

    public AutoShape() {
        // The no-argument form builds a shape of type 1.
        this(1);
    }

    public AutoShape(int shapeType) {
        super(shapeType);
        // The defaults are applied after the super constructor has allocated the property arrays
        // and set the shape type.
        AutoShapeDefaults.applyDefaults(this);
    }

    /**
     * @return the outline of the shape, or null when it has none
     */
    public ShapePath getPath() {
        // Read through the inherited lookup, so a parent shape's path is returned when this shape
        // defines none.
        return (ShapePath) getObjectProperty(VML_PATH);
    }

    public void setPath(ShapePath path) {
        // A null path clears the property, as setOwnObjectProperty does for any null.
        setOwnObjectProperty(VML_PATH, path);
    }

    public Formula[] getFormulas() {
        return (Formula[]) getObjectProperty(FORMULAS);
    }

    public void setFormulas(Formula[] formulas) {
        setOwnObjectProperty(FORMULAS, formulas);
    }

    public AdjustHandle[] getAdjustHandles() {
        return (AdjustHandle[]) getObjectProperty(ADJUST_HANDLES);
    }

    /**
     * @return whether the shape has adjust handles the user can move
     */
    public boolean isAdjustable() {
        AdjustHandle[] handles = getAdjustHandles();
        // Handles are adjustable once the array is non-empty, even if some entries are null.
        return handles != null && handles.length > 0;
    }

    /**
     * The space of the shape's path: the one set, else one of the VML coordinate size, else
     * 21600 by 21600.
     */
    @Override
    public CoordinateSpace getCoordinateSpace() {
        // The own mask is checked, so an explicitly set space always wins over the VML coordinate
        // size.
        if (!isDefined_ObjectProperty(COORDINATE_SPACE)) {
            Object size = getObjectProperty(COORDINATE_SIZE);
            // The size must be an int array with at least width and height; for example {1000,
            // 500} gives a space from (0, 0), 1000 wide and 500 high.
            if (size instanceof int[] && ((int[]) size).length >= 2) {
                int[] wh = (int[]) size;
                return new CoordinateSpace(0, 0, wh[0], wh[1]);
            }
        }
        // Without a usable size, this falls back to the stored or default coordinate space.
        return super.getCoordinateSpace();
    }

    public boolean isFilled() {
        return getBooleanProperty(IS_FILLED);
    }

    public boolean isStroked() {
        return getBooleanProperty(IS_STROKED);
    }
}
