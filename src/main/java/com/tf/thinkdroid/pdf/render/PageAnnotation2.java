/*
 * Implemented by RenderItem; one draw call with a renderer places any element, and getId lets
 * elements be grouped by annotation.
 */
package com.tf.thinkdroid.pdf.render;

/**
 * A drawn element of a page that belongs to an annotation: the id is the annotation's object
 * number (0 for the page's own content), by which an annotation finds the elements that show it.
 */
public interface PageAnnotation2 {
    int getId();

    /** Draws the element onto the renderer's canvas, at its scale and origin. */
    void draw(PageRenderer renderer);
}
