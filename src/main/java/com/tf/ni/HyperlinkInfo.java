/*
 * Carries the engine's answer about a hyperlink; isValid needs a non-zero type and a non-empty
 * target.
 */
package com.tf.ni;

/**
 * The hyperlink at the selection: type 0 none, 1 a URL, 2 a bookmark; data is its target.
 */
public class HyperlinkInfo {
    public int type;
    public String data;
    private boolean single = true;

    public boolean isValid() {
        return type != 0 && data != null && data.length() > 0;
    }

    public boolean isSingle() {
        return single;
    }
}
