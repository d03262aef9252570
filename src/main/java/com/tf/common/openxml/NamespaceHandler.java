/*
 * Adds to NsHandler a way to learn the enclosing element from the stack of open element names,
 * with any prefix removed.
 */
package com.tf.common.openxml;

import java.util.Stack;

/**
 * A namespace handler that knows the elements open around the current one.
 */
public interface NamespaceHandler extends NsHandler {

    /**
     * @param context the open elements, the current one on top, as the part reader keeps them
     * @return the local name of the element holding the current one, or null at the root
     */
    public default String getParentTag(Stack<String> context) {
        if (context == null || context.size() < 2) {
            return null;
        }
        // With the stack [w:document, w:body, w:p] this reads "w:body" and returns "body".
        String tag = context.get(context.size() - 2);
        int colon = tag.indexOf(':');
        return colon >= 0 ? tag.substring(colon + 1) : tag;
    }
}
