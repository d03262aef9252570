/*
 * Collects a path's commands in order, each wrapped in a DrawingMLCTPath2DChoice by add; its size,
 * fill and stroke are optional objects.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A path of a geometry (a:path): its commands, and whether it is filled ("none" for not) and
 * stroked.
 */
public class DrawingMLCTPath2D implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * PresetGeometry.parse never sets w and h, so the paths it builds keep them null.
     */
    public Long w;
    public Long h;
    public String fill;
    public Boolean stroke;
    public final List<DrawingMLCTPath2DChoice> _CT_Path2DChoices = new ArrayList<DrawingMLCTPath2DChoice>();

    public final void add(Object command) {
        _CT_Path2DChoices.add(new DrawingMLCTPath2DChoice(command));
    }
}
