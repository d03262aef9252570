package com.tf.thinkdroid.pdf.app;

import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;

import java.util.Vector;

/**
 * The state of a rendered document: the document facade, and what the last page drawn for the
 * facade's cache left (its display items, size, scale, mapping and links).
 */
public final class RenderState {
    public PdfDocumentRenderer document;
    /** Told of the images that a page's rendering produces. */
    public PdfDocumentRenderer callback;

    private Vector items;
    private Vector pendingItems;
    private Vector links;
    private int scale;
    private int width;
    private int height;
    private float[] matrix;

    public RenderState(PdfDocumentRenderer document) {
        this.document = document;
    }

    /** What a page's rendering left: its items (points, y down), size in hundredths of a point, mapping from page space and links. */
    public void setPage(Vector items, int scale, int width, int height, float[] matrix, Vector links) {
        this.items = items;
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.matrix = matrix;
        this.links = links;
    }

    public Vector getItems() {
        return items;
    }

    public void setItems(Vector items) {
        this.items = items;
    }

    /** Items of a page still being drawn. */
    public void setPendingItems(Vector items) {
        this.pendingItems = items;
    }

    public int getScale() {
        return scale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public Vector getLinks() {
        return links;
    }

    public void dispose() {
        items = null;
        pendingItems = null;
        links = null;
        callback = null;
    }
}
