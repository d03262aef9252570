/*
 * Holds the document-wide BlipStore. It is created together with the container, the getter always
 * returns that same store, and the store is serialised with the container.
 */
package com.tf.drawing;

import java.io.Serializable;

/**
 * The drawing group of a document (Escher DGG): what the drawings of all its sheets or slides
 * share, the pictures first.
 */
public class DggContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    protected BlipStore blipStore = new BlipStore();

    public BlipStore getBlipStore() {
        return blipStore;
    }

}
