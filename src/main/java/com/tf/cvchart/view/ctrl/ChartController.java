/*
 * A node of the controller tree. layout fills bounds and children; paint runs the node's painter
 * and then recurses into the children in insertion order, so later children draw on top of earlier
 * ones. getView walks the parent links upward, so the view is found only through a tree whose top
 * node answers it.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.ChartBase;
import com.tf.cvchart.view.ChartPainter;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.abs.AbstractRenderer;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * A node of a chart's layout tree: it lays out one part of the chart (model) in bounds, and its
 * painter paints it. Children are laid out inside their parent and painted after it.
 */
public abstract class ChartController {

    public ChartBase model;
    public ChartController parent;
    public ChartPainter painter;
    /**
     * Mutable and set during layout. The view sets the root's bounds before calling its layout.
     */
    public Rectangle bounds = new Rectangle();

    private final ArrayList<ChartController> children = new ArrayList<ChartController>();

    public ChartController(ChartBase model, ChartController parent) {
        this.model = model;
        this.parent = parent;
    }

    /** Computes the bounds and the children of this part. */
    public void layout() {
    }

    /** Paints this part, then its children. */
    public void paint(AbstractRenderer<?> renderer) {
        if (painter != null) {
            painter.paint(renderer);
        }
        for (ChartController child : children) {
            // Null children are tolerated and skipped.
            if (child != null) {
                child.paint(renderer);
            }
        }
    }

    /** The view that this controller belongs to. */
    public ChartView getView() {
        // A node without a parent returns null here unless it overrides this method. A controller
        // must therefore be attached before anything in it asks for the view or the measurer.
        return parent == null ? null : parent.getView();
    }

    public void addChild(ChartController child) {
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    /** The place of a child among this controller's children, -1 when it is none of them. */
    public int indexOfChild(ChartController child) {
        return children.indexOf(child);
    }

    /**
     * Throws for an index outside 0..getChildCount()-1.
     */
    public ChartController getChild(int index) {
        return children.get(index);
    }

    /**
     * Layouts clear their children before rebuilding them, so repeated layouts do not pile up
     * duplicates.
     */
    public void removeAllChildren() {
        children.clear();
    }
}
