/*
 * Holds a VML path as a list of command segments, parsed once from text and rebuilt into Java2D
 * geometry on every request. parse splits the string into commands and their arguments and gives 0
 * to any argument left empty. buildPath replays the segments into sub-paths, drops the ones marked
 * no-fill or no-stroke for the kind of path asked for, and maps the result from the shape's
 * coordinate space onto its bounds. The fill, stroke and shadow getters all go through buildPath,
 * which gives the segments a fresh table of guide values to share on each build.
 */
package com.tf.drawing.vml;

import com.tf.drawing.Argument;
import com.tf.drawing.AutoShape;
import com.tf.drawing.CoordinateSpace;
import com.tf.drawing.IShape;
import com.tf.drawing.ShapePath;

import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed VML path ("m 0,0 l 21600,0 x e"): a list of {@link PathSegment}s run in the shape's
 * coordinate space and mapped onto the shape's rectangle. Sub-paths after "nf" are not filled,
 * those after "ns" not stroked, until the next "e".
 */
public class VmlPath extends ShapePath {

    private static final long serialVersionUID = 1L;

    /**
     * Public and mutable; buildPath reads it in order on every call, and segments can be added
     * directly or through addSegment.
     */
    public List<PathSegment> segments = new ArrayList<PathSegment>();

    public VmlPath() {
    }

    /**
     * Copies the given segments into this path's own list, so later changes to the argument list
     * do not reach it.
     */
    public VmlPath(List<? extends PathSegment> segments) {
        this.segments.addAll(segments);
    }

    /**
     * Parses at once; unknown letters and characters are skipped rather than reported.
     */
    public VmlPath(String path) {
        parse(path);
    }

    public final void addSegment(PathSegment segment) {
        segments.add(segment);
    }

    /**
     * @return the argument for a parameter text: a number, "@n", "#n" or a name; empty text is 0
     */
    public static Argument parseParam(String text) {
        // Surrounding spaces are dropped first, so " 5 " reads as 5.
        text = text.trim();
        if (text.length() == 0) {
            return new Argument(0);
        }
        char c = text.charAt(0);
        // A leading sign or dot counts as numeric, so "-3", "+3" and ".5" take this branch;
        // fractions are rounded, so "12.6" becomes 13 and ".5" becomes 1.
        if (Character.isDigit(c) || c == '-' || c == '+' || c == '.') {
            try {
                return new Argument((int) Math.round(Double.parseDouble(text)));
            } catch (NumberFormatException e) {
                // Text that starts like a number but is not one, such as a lone "-" or "1.2.3",
                // becomes 0 instead of failing.
                return new Argument(0);
            }
        }
        // Everything else, such as "@3" or "#1", goes to Argument.parse, and text that it rejects
        // becomes 0.
        Argument arg = Argument.parse(text);
        return arg == null ? new Argument(0) : arg;
    }

    /**
     * Scans the text once, left to right. params collects the arguments of the current command,
     * and flush hands them over when the next command starts or the text ends. Arguments that come
     * before the first command have no segment and are discarded.
     */
    private void parse(String path) {
        int n = path.length();
        int i = 0;
        VmlPathSegment current = null;
        List<Argument> params = new ArrayList<Argument>();
        while (i < n) {
            char c = path.charAt(i);
            if (Character.isLetter(c)) {
                // a parameter left empty before the command ("m@0,l") is 0
                int j = i - 1;
                // Looks back over spaces: if the last visible character is a comma, the argument
                // after it was left empty, as in "m@0,l", which therefore gets a trailing 0.
                while (j >= 0 && path.charAt(j) == ' ') {
                    j--;
                }
                if (j >= 0 && path.charAt(j) == ',') {
                    params.add(new Argument(0));
                }
                int start = i;
                while (i < n && Character.isLetter(path.charAt(i))) {
                    i++;
                }
                // Commands are matched ignoring case, so "M" and "m" are the same command.
                String word = path.substring(start, i).toLowerCase();
                // a command may run into the next one ("xe"): take the longest known command first
                while (word.length() > 0) {
                    // Two-letter commands are tried first: "nf" reads as one command, while "xe"
                    // is not a command and falls back to "x" and then "e".
                    int len = Math.min(2, word.length());
                    int type = commandType(word.substring(0, len));
                    if (type < 0 && len == 2) {
                        len = 1;
                        type = commandType(word.substring(0, 1));
                    }
                    // A letter that starts no known command is dropped on its own, and matching
                    // resumes at the next letter.
                    if (type < 0) {
                        // a name argument ("@"-less guide names are not VML): skip the letter
                        word = word.substring(1);
                        continue;
                    }
                    // Closes the previous command with the arguments gathered so far; the new
                    // command starts with an empty list.
                    flush(current, params);
                    current = new VmlPathSegment();
                    current.type = type;
                    params = new ArrayList<Argument>();
                    word = word.substring(len);
                }
            } else if (c == '@' || c == '#' || c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                // The first character is taken whatever it is, so "@", "#" or a sign can lead the
                // token; after it only digits and dots continue the token, so "@12" and "-3.5" are
                // single tokens while "1-2" gives two.
                int start = i;
                i++;
                while (i < n && (Character.isDigit(path.charAt(i)) || path.charAt(i) == '.')) {
                    i++;
                }
                params.add(parseParam(path.substring(start, i)));
            } else if (c == ',') {
                // an empty parameter (",,") is 0
                int j = i - 1;
                while (j >= 0 && path.charAt(j) == ' ') {
                    j--;
                }
                // A comma that follows the start of the text, another comma or a command letter
                // marks an empty argument: "l,5" gives the arguments 0 and 5, and ",," adds one 0.
                if (j < 0 || path.charAt(j) == ',' || Character.isLetter(path.charAt(j))) {
                    params.add(new Argument(0));
                }
                i++;
            } else {
                // Spaces and any other characters only separate tokens.
                i++;
            }
        }
        // No later command closes the last one, so it is flushed here, even when it has no
        // arguments.
        flush(current, params);
    }

    private void flush(VmlPathSegment segment, List<Argument> params) {
        // Null before the first command, so the arguments gathered up to then are lost when the
        // caller replaces the list.
        if (segment != null) {
            segment.params = params.toArray(new Argument[params.size()]);
            segments.add(segment);
        }
    }

    private static int commandType(String name) {
        // The index in COMMAND_NAMES is the segment type, so buildPath's numeric tests depend on
        // this order: 0 is m, 4 is e, 8 is nf and 9 is ns.
        for (int i = 0; i < PathSegment.COMMAND_NAMES.length; i++) {
            if (PathSegment.COMMAND_NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param fill true for the fill path (skips "nf" sub-paths), false for the stroke path
     *        (skips "ns" sub-paths)
     */
    private GeneralPath buildPath(IShape shape, Rectangle bounds, boolean fill) {
        // Segments are appended through an AutoShape, so any other kind of shape gets no path.
        if (!(shape instanceof AutoShape)) {
            return null;
        }
        AutoShape autoShape = (AutoShape) shape;
        // all collects the sub-paths that are kept; sub is the sub-path being built since the last
        // "e".
        GeneralPath all = new GeneralPath();
        GeneralPath sub = new GeneralPath();
        boolean noFill = false;
        boolean noStroke = false;
        // Stays false when nothing was kept, so callers get null instead of an empty path.
        boolean any = false;
        // the guide values of this build, shared by its segments: the shape's size and adjust
        // values may have changed since the last one
        java.util.HashMap<Integer, Double> guideValues = new java.util.HashMap<Integer, Double>();
        for (PathSegment segment : segments) {
            if (segment instanceof VmlPathSegment) {
                ((VmlPathSegment) segment).formulaValues = guideValues;
            }
        }
        // nf and ns flag only the current sub-path; "e" closes it and clears both flags.
        for (PathSegment segment : segments) {
            int type = segment.getType();
            if (type == 8) {
                noFill = true;
            } else if (type == 9) {
                noStroke = true;
            } else if (type == 4) {
                // A sub-path flagged nf still goes into the stroke path, and one flagged ns still
                // goes into the fill path.
                if ((fill && !noFill) || (!fill && !noStroke)) {
                    all.append(sub, false);
                    any = true;
                }
                sub = new GeneralPath();
                noFill = false;
                noStroke = false;
            } else {
                // GeneralPath refuses a lineto or curveto that has no current point, so a sub-path
                // that begins with some other command is started at the origin of the coordinate
                // space.
                if (type != 0 && sub.getCurrentPoint() == null) {
                    sub.moveTo(0f, 0f);
                }
                // Segments append in the shape's coordinate space; the whole path is transformed
                // once, at the end.
                segment.appendToPath(sub, autoShape, bounds);
            }
        }
        // A final sub-path with no closing "e" is still kept, as long as it has a current point.
        if (sub.getCurrentPoint() != null && ((fill && !noFill) || (!fill && !noStroke))) {
            all.append(sub, false);
            any = true;
        }
        if (!any) {
            return null;
        }
        // Falls back to the default space when the shape gives none.
        CoordinateSpace space = shape.getCoordinateSpace();
        if (space == null) {
            space = CoordinateSpace.defaultSpace;
        }
        return space.transformPath(all, bounds);
    }

    @Override
    public GeneralPath getFillPath(IShape shape, Rectangle bounds) {
        // An unfilled shape gets no fill path, even if its path has sub-paths left for filling.
        if (!shape.getBooleanProperty(IShape.IS_FILLED)) {
            return null;
        }
        return buildPath(shape, bounds, true);
    }

    @Override
    public GeneralPath getStrokePath(IShape shape, Rectangle bounds) {
        if (!shape.getBooleanProperty(IShape.IS_STROKED)) {
            return null;
        }
        return buildPath(shape, bounds, false);
    }

    @Override
    public GeneralPath getShadowPath(IShape shape, Rectangle bounds) {
        // Unlike getFillPath, this ignores IS_FILLED, so an unfilled shape still gets a shadow
        // outline made of the sub-paths not marked nf.
        return buildPath(shape, bounds, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each segment's text followed by a space, including a trailing space after the last one.
        for (PathSegment s : segments) {
            sb.append(s).append(' ');
        }
        return sb.toString();
    }
}
