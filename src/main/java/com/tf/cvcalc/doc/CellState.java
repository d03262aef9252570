/*
 * Holds the link, label, comment and target-frame data for a cell area, with bits in flags
 * recording which parts are present. Each setter stores its value and raises its bit, and the
 * has-methods read the bits back. A field written directly without its bit is therefore ignored by
 * clone and by those checks. A link takes one of three forms: moniker text, a URL, or a file path
 * with an up-level count and a long path. Equality compares only the area.
 */
package com.tf.cvcalc.doc;

public final class CellState implements Cloneable {
    public static int streamVersion = 2;
    public static byte[] stdLinkClsid = {-48, -55, -22, 121, -7, -70, -50, 17, -116, -126, 0, -86, 0, 75, -87, 11};
    public static byte[] urlMonikerClsid = {-32, -55, -22, 121, -7, -70, -50, 17, -116, -126, 0, -86, 0, 75, -87, 11};
    public static byte[] fileMonikerClsid = {3, 3, 0, 0, 0, 0, 0, 0, -64, 0, 0, 0, 0, 0, 0, 70};
    public static byte[] fileMonikerTrailer = {-1, -1, -83, -34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public String targetFrame;
    public boolean isUrl;
    public String url;
    public String shortPath;
    public String longPath;
    public String monikerText;
    public String comment;
    public String description;
    private String label;
    private int upLevelCount;
    public com.tf.spreadsheet.doc.CellArea area;
    public int flags;
    /** Whether the link was opened (its cell's text then shows in the visited colour). */
    public boolean visited;
    public boolean changed;

    public CellState(com.tf.spreadsheet.doc.CellArea area, int flags) {
        this.area = area;
        this.flags = flags;
        this.changed = false;
    }

    @Override
    public final Object clone() {
        // The area is copied and the flags are passed through unchanged, so the copy starts with
        // the same bits. The setters below then add only bits that are already present.
        CellState copy = new CellState(this.area.copy(), this.flags);
        if (hasLabel()) {
            copy.setLabel(this.label);
        }
        if (hasTargetFrame()) {
            copy.targetFrame = this.targetFrame;
        }
        if (hasComment()) {
            copy.setComment(this.comment);
        }
        if (hasLink()) {
            // Moniker text takes priority over the other link forms. Without it, isUrl chooses
            // between the URL and the file-path pair.
            if (hasMonikerText()) {
                copy.setMonikerText(this.monikerText);
            } else if (this.isUrl) {
                copy.setUrl(this.url);
            } else {
                copy.setFilePath(this.upLevelCount, this.shortPath);
                copy.setLongPath(this.longPath);
            }
        }
        copy.changed = this.changed;
        return copy;
    }

    public final void setLabel(String label) {
        // A label needs both bits 0x04 and 0x10, which is what hasLabel tests. For example, flags
        // 0x04 alone gives 0x04 & 0x14 = 4, not 20, so no label is reported.
        this.flags |= 0x14;
        this.label = label;
    }

    public final void setUrl(String url) {
        markLinked(true);
        this.isUrl = true;
        this.url = url;
    }

    public final void setFilePath(int upLevelCount, String shortPath) {
        markLinked(true);
        this.isUrl = false;
        this.upLevelCount = upLevelCount;
        this.shortPath = shortPath;
    }

    public final void setLongPath(String longPath) {
        markLinked(true);
        this.isUrl = false;
        this.longPath = longPath;
    }

    public final void setMonikerText(String monikerText) {
        markLinked(true);
        // Nothing here clears bit 0x100, so once it is set, clone copies only the moniker text,
        // even after a later setUrl or setFilePath.
        this.flags |= 0x100;
        this.monikerText = monikerText;
    }

    // always sets the link flag, whatever the argument
    private void markLinked(boolean linked) {
        this.flags |= 1;
    }

    public final void setComment(String comment) {
        this.flags |= 8;
        this.comment = comment;
    }

    public final boolean hasLink() {
        return (this.flags & 1) == 1;
    }

    public final boolean hasLabel() {
        return (this.flags & 0x14) == 20;
    }

    public final boolean hasComment() {
        return (this.flags & 8) == 8;
    }

    public final boolean hasTargetFrame() {
        // Bit 0x80 comes only from the flags passed to the constructor, because no method here
        // sets it.
        return (this.flags & 0x80) == 128;
    }

    public final boolean hasMonikerText() {
        return (this.flags & 0x100) == 256;
    }

    @Override
    public final boolean equals(Object obj) {
        // Only the area decides equality, so two states over the same area with different links
        // compare equal.
        CellState other = (CellState) obj;
        if (!this.area.equals(other.area)) {
            return false;
        }
        return true;
    }
}
