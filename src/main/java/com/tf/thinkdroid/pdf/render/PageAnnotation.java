/*
 * Holds three drawing flags, a hidden-annotations flag and a colours object. The with-methods copy
 * every field into a new instance, so callers get changed options without altering one that others
 * share. equals compares all five fields, which makes it the test for whether a page bitmap
 * matches the present options.
 */
package com.tf.thinkdroid.pdf.render;

/**
 * How pages and their annotations are drawn: anti-aliasing of text and images, thin lines, and the display colours.
 * A page bitmap is kept only while it was made with equal options.
 */
public final class PageAnnotation {
    private boolean antiAliasText;
    private boolean antiAliasImages;
    private boolean thinLines;
    /** Set while the comments are hidden (the viewer's Hide comments): the annotations' items are left out of the pages. */
    boolean annotationsHidden;
    private DisplayColors colors = new DisplayColors();

    public void setAntiAliasText(boolean antiAliasText) {
        this.antiAliasText = antiAliasText;
    }

    public void setAntiAliasImages(boolean antiAliasImages) {
        this.antiAliasImages = antiAliasImages;
    }

    public void setThinLines(boolean thinLines) {
        this.thinLines = thinLines;
    }

    public DisplayColors getColors() {
        return colors;
    }

    /** Options as these, shown in other colours. */
    public PageAnnotation withColors(DisplayColors colors) {
        PageAnnotation options = new PageAnnotation();
        options.antiAliasText = antiAliasText;
        options.antiAliasImages = antiAliasImages;
        options.thinLines = thinLines;
        options.colors = colors;
        options.annotationsHidden = annotationsHidden;
        return options;
    }

    /** Options as these, with the annotations drawn or left out. */
    public PageAnnotation withAnnotations(boolean shown) {
        // Copies through withColors with the same colours object, which the copy then shares.
        PageAnnotation options = withColors(colors);
        options.annotationsHidden = !shown;
        return options;
    }

    public boolean isAnnotationsShown() {
        return !annotationsHidden;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PageAnnotation)) {
            return false;
        }
        PageAnnotation other = (PageAnnotation) o;
        return antiAliasText == other.antiAliasText && antiAliasImages == other.antiAliasImages
                && thinLines == other.thinLines && annotationsHidden == other.annotationsHidden && colors.equals(other.colors);
    }

    @Override
    public int hashCode() {
        // The flags fill the low three bits below the colours' hash, so text and thin lines add 5.
        // annotationsHidden is left out, so options differing only there share a hash but are
        // still unequal.
        return colors.hashCode() * 8 + (antiAliasText ? 4 : 0) + (antiAliasImages ? 2 : 0) + (thinLines ? 1 : 0);
    }
}
