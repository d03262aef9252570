/*
 * Flattens a theme's element tree into slash-separated paths and sends every element through one
 * method, element, which picks out the colour and font schemes by their position in the path. The
 * root handler creates the style sheet in start; every element below it gets an Element handler
 * that knows its path and calls back into the root when it starts. Because element writes into
 * object, the root's start must run before any child's, as SAX order gives. All other elements are
 * visited and ignored.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.MSOColor;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTBaseStylesOverride;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTOfficeStyleSheet;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.DrawingMLTagHandler;
import com.tf.drawing.openxml.drawingml.im.TagHandler;

import java.awt.Color;

import org.xml.sax.Attributes;

/**
 * Reads a theme part (a:theme) into a {@link DrawingMLCTOfficeStyleSheet}: the colour scheme
 * (srgbClr and sysClr slots) and the font scheme (the major and minor latin, east asian and
 * complex typefaces).
 */
public class ThemeHandler extends DrawingMLTagHandler<DrawingMLCTBaseStylesOverride> {

    public ThemeHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    public void start(String tag, Attributes attributes) {
        super.start(tag, attributes);
        DrawingMLCTOfficeStyleSheet sheet = new DrawingMLCTOfficeStyleSheet();
        sheet.name = attributes == null ? null : attributes.getValue("name");
        object = sheet;
    }

    @Override
    public TagHandler getNewHandler(String tag) {
        // A direct child's path is just its tag, for example "themeElements"; Element extends it
        // one tag at a time.
        return new Element(this, tag);
    }

    /**
     * Takes one element of the part, named by its path below the root ("themeElements/clrScheme/dk1/sysClr").
     */
    protected void element(String path, Attributes attributes) {
        // Worked path: "themeElements/clrScheme/dk1/sysClr" splits into four parts with clrScheme
        // at index 1, and 1 equals 4 minus 3, so dk1 is the slot and sysClr the colour element.
        // "themeElements/clrScheme" itself sets the scheme name, and "themeElements/clrScheme/dk1"
        // matches neither case and is skipped.
        String[] parts = path.split("/");
        int scheme = indexOf(parts, "clrScheme");
        if (scheme >= 0) {
            if (scheme == parts.length - 1) {
                object.colorSchemeName = attributes.getValue("name");
            } else if (scheme == parts.length - 3) {
                ColorSchemeKey slot = slotOf(parts[scheme + 1]);
                MSOColor color = toColor(parts[scheme + 2], attributes);
                if (slot != null && color != null) {
                    object.colors.put(slot, color);
                }
            }
            // A path that contains clrScheme never goes on to the font checks.
            return;
        }
        int fonts = indexOf(parts, "fontScheme");
        if (fonts >= 0) {
            if (fonts == parts.length - 1) {
                object.fontSchemeName = attributes.getValue("name");
            } else if (fonts == parts.length - 3) {
                // Any element other than majorFont and minorFont gives a null target, and any
                // child other than latin, ea and cs gives -1, so
                // "themeElements/fontScheme/majorFont/font" is ignored; indices 0, 1 and 2 hold
                // latin, ea and cs.
                String[] target = "majorFont".equals(parts[fonts + 1]) ? object.majorFont
                    : "minorFont".equals(parts[fonts + 1]) ? object.minorFont : null;
                int script = "latin".equals(parts[fonts + 2]) ? 0 : "ea".equals(parts[fonts + 2]) ? 1
                    : "cs".equals(parts[fonts + 2]) ? 2 : -1;
                String typeface = attributes.getValue("typeface");
                // An empty or missing typeface leaves the array slot as it was.
                if (target != null && script >= 0 && typeface != null && typeface.length() > 0) {
                    target[script] = typeface;
                }
            }
        }
    }

    /**
     * Returns the first match, so a path that repeats a name is measured from its first
     * occurrence.
     */
    private static int indexOf(String[] parts, String name) {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static ColorSchemeKey slotOf(String name) {
        try {
            // A slot name that valueOf rejects becomes null, and element then drops the colour.
            return ColorSchemeKey.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return the colour of an srgbClr (val) or sysClr (lastClr) element, or null
     */
    static MSOColor toColor(String tag, Attributes attributes) {
        // Worked value: val "FF0000" parses to 16711680, which new Color takes as red 255, green
        // 0, blue 0.
        String hex = null;
        if ("srgbClr".equals(tag)) {
            hex = attributes.getValue("val");
        } else if ("sysClr".equals(tag)) {
            hex = attributes.getValue("lastClr");
            if (hex == null) {
                // A sysClr without lastClr falls back to white for "window" and to black for every
                // other system colour.
                hex = "window".equals(attributes.getValue("val")) ? "FFFFFF" : "000000";
            }
        }
        if (hex == null) {
            return null;
        }
        try {
            // Text Integer.parseInt rejects in base 16, including eight hex digits above 7FFFFFFF,
            // gives null instead of an exception.
            return new MSOColor(new Color(Integer.parseInt(hex, 16)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * An element below the root: tells the root of itself and hands out the same for its children.
     */
    static final class Element extends TagHandler {

        private final ThemeHandler root;
        private final String path;

        Element(ThemeHandler root, String path) {
            super(root.getContext());
            this.root = root;
            this.path = path;
        }

        @Override
        public void start(String tag, Attributes attributes) {
            super.start(tag, attributes);
            // Reports this element to the root before any of its children start, so a scheme's
            // name is taken before its colours.
            root.element(path, attributes);
        }

        @Override
        public TagHandler getNewHandler(String tag) {
            return new Element(root, path + "/" + tag);
        }
    }
}
