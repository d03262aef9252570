/*
 * Collects a page's text, path and image items while the page renders. finish then turns the text
 * items into one string, a parallel list of character boxes and a list of line starts, and every
 * later query works on indices into that string. Hit tests scan the boxes linearly, and range
 * turns an index span into a TextSelection with one merged box a line. The current selection is
 * state kept between calls: select, selectBlockRange and update replace it, and buildHits clears
 * it. finish must run before any query, since until then the text and boxes are empty.
 */
package com.tf.thinkdroid.pdf.blocker;

import android.graphics.Point;

import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.ImageItem;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PathItem;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import com.tf.thinkdroid.pdf.render.Rect2;
import com.tf.thinkdroid.pdf.render.TextItem;
import com.tf.thinkdroid.pdf.render.TextRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The text of a rendered page in reading order, built from its text items: lines top to bottom,
 * runs left to right, a space where runs stand apart and a line break between lines, each
 * character with its box (page units: points, y down). Selection, search and hit tests work on
 * character indices of that text. With caching off, a finished layout keeps only its text.
 */
public final class PageLayout {
    /**
     * Static, so it applies to every layout. Only finish reads it, so a change affects only
     * layouts finished afterwards.
     */
    private static boolean caching = true;

    final PdfDocumentRenderer document;
    public final int width;
    public final int height;
    public final Vector<PathItem> paths = new Vector<PathItem>();
    private final Vector<ImageItem> images = new Vector<ImageItem>();
    /**
     * Holds only items with text and bounds; finish empties it.
     */
    private final ArrayList<TextItem> runs = new ArrayList<TextItem>();
    private final StringBuilder text = new StringBuilder();
    /**
     * Parallel to text: boxes.get(i) is the box of text.charAt(i), including the spaces and line
     * breaks that finish inserts.
     */
    private final ArrayList<Rect2> boxes = new ArrayList<Rect2>();
    /** Character index where each line starts, and one past the end. */
    private final ArrayList<Integer> lineStarts = new ArrayList<Integer>();
    /**
     * The selection that extend or append join to, that collectBlocks tests lines against, and
     * that update drags.
     */
    private TextSelection selection;
    /** The lines as nodes, made on the first blockAt. */
    private Vector<BlockNode> lineNodes;

    public PageLayout(PdfDocumentRenderer document, int width, int height) {
        this.document = document;
        this.width = width;
        this.height = height;
    }

    public static void setCaching(boolean on) {
        caching = on;
    }

    public void addText(TextItem item, int group) {
        // Items that are empty or have no bounds are dropped, so finish can use run.text.charAt(0)
        // and run.bounds without checks.
        if (item.text.length() > 0 && item.bounds != null) {
            runs.add(item);
        }
    }

    public void addPath(PathItem item, int group) {
        paths.addElement(item);
    }

    public void addImage(ImageItem item, int group) {
        images.addElement(item);
    }

    /** Puts the runs in reading order and builds the text and the characters' boxes. */
    public void finish(PdfDocumentRenderer renderer) {
        Collections.sort(runs, new Comparator<TextItem>() {
            public int compare(TextItem a, TextItem b) {
                // Sorts by top plus bottom, which is twice the vertical middle, so no division is
                // needed.
                return a.bounds.top + a.bounds.bottom - b.bounds.top - b.bounds.bottom;
            }
        });
        ArrayList<ArrayList<TextItem>> lines = new ArrayList<ArrayList<TextItem>>();
        ArrayList<TextItem> line = null;
        float lineMiddle = 0;
        for (TextItem run : runs) {
            float middle = (run.bounds.top + run.bounds.bottom) / 2f;
            float half = (run.bounds.bottom - run.bounds.top) / 2f;
            // A run joins the current line if its middle lies within half its own height of the
            // line's first middle. With a line middle of 100, a run from 92 to 112 (middle 102,
            // half 10) joins, while a run with middle 115 starts a new line. lineMiddle stays at
            // the first run's value.
            if (line == null || Math.abs(middle - lineMiddle) > half) {
                line = new ArrayList<TextItem>();
                lines.add(line);
                lineMiddle = middle;
            }
            line.add(run);
        }
        for (ArrayList<TextItem> l : lines) {
            Collections.sort(l, new Comparator<TextItem>() {
                public int compare(TextItem a, TextItem b) {
                    return a.bounds.left - b.bounds.left;
                }
            });
            if (text.length() > 0) {
                // The line break takes the previous character's box, so boxes stay parallel to
                // text.
                append('\n', boxes.get(boxes.size() - 1));
            }
            // The line starts after the break, so the break belongs to the line before.
            lineStarts.add(text.length());
            TextItem previous = null;
            for (TextItem run : l) {
                // A space is inserted when the gap exceeds 0.15 × fontSize and neither side
                // already has a space; font size 10 needs a gap over 1.5. The space's box spans
                // the gap.
                if (previous != null && run.bounds.left - previous.bounds.right > run.fontSize * 0.15f
                        && text.charAt(text.length() - 1) != ' ' && run.text.charAt(0) != ' ') {
                    append(' ', new Rect2(previous.bounds.right, run.bounds.top, run.bounds.left, run.bounds.bottom));
                }
                for (int i = 0; i < run.text.length(); i++) {
                    int left = run.bounds.left + Math.round(run.offsets[i]);
                    // Offsets are relative to the run's left edge. A character's right edge comes
                    // from the next offset, clamped to the array's last entry. Math.max keeps
                    // every box at least one unit wide when both offsets round alike.
                    int right = run.bounds.left + Math.round(run.offsets[Math.min(i + 1, run.offsets.length - 1)]);
                    append(run.text.charAt(i), new Rect2(left, run.bounds.top, Math.max(right, left + 1), run.bounds.bottom));
                }
                previous = run;
            }
        }
        // A closing entry, so line i spans lineStarts[i] up to lineStarts[i + 1]. With no text,
        // the list is just [0] and getBlocks finds no lines.
        lineStarts.add(text.length());
        // Once built, text and boxes carry everything. With caching off, paths and images are also
        // emptied, so getImages and paths are empty afterwards.
        runs.clear();
        if (!caching) {
            paths.clear();
            images.clear();
        }
    }

    private void append(char c, Rect2 box) {
        text.append(c);
        boxes.add(box);
    }

    public String getText() {
        return text.toString();
    }

    public Vector getImages() {
        return images;
    }

    /** The page's lines, each as a selection of its characters. */
    public Vector getBlocks() {
        Vector<TextSelection> blocks = new Vector<TextSelection>();
        for (int i = 0; i + 1 < lineStarts.size(); i++) {
            int end = lineStarts.get(i + 1);
            // Leaves out the line's trailing break; the last line has none.
            if (end > lineStarts.get(i) && text.charAt(end - 1) == '\n') {
                end--;
            }
            blocks.addElement(range(lineStarts.get(i), end));
        }
        return blocks;
    }

    /**
     * The page's text reflowed (the reading view): its words in reading order, at their size on the
     * page times scale, laid in lines of at most width from the top left; each line of the page
     * starts a line, and a word that doesn't fit the line's rest starts the next one (a word wider
     * than width stands alone). A word is an item of text (kind 1): its box, its line's bottom
     * (yOffsets) and its text.
     */
    public Vector<BlockItem> reflow(int width, float scale) {
        Vector<BlockItem> words = new Vector<BlockItem>();
        int x = 0, y = 0, lineHeight = 0, lineStart = 0;
        // Runs to text.length() inclusive, so the final line is closed when i reaches the end.
        for (int i = 0; i <= text.length(); i++) {
            boolean lineEnd = i == text.length() || text.charAt(i) == '\n';
            int end = i;
            // A word is the longest stretch of characters from i with no space or break. If i is
            // on a space, end equals i and no word is added.
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            // The width spans the first character's left to the last one's right, scaled: boxes
            // 100 to 160 at scale 1.5 give 90.
            int w = end > i ? Math.round((boxes.get(end - 1).right - boxes.get(i).left) * scale) : 0;
            int h = 0;
            for (int k = i; k < end; k++) {
                h = Math.max(h, Math.round((boxes.get(k).bottom - boxes.get(k).top) * scale));
            }
            // the line ends: its words stand on one baseline, under the line's tallest word
            if (lineEnd || end > i && x > 0 && x + w > width) {
                for (int k = lineStart; k < words.size(); k++) {
                    IntRect r = words.get(k).elements.firstElement();
                    // Bottom-aligns every word of the closing line to y + lineHeight and replaces
                    // its provisional yOffsets entry.
                    r.y = y + lineHeight - r.height;
                    words.get(k).yOffsets.setElementAt(y + lineHeight, 0);
                }
                y += lineHeight;
                x = lineHeight = 0;
                lineStart = words.size();
            }
            if (end > i) {
                Vector<IntRect> box = new Vector<IntRect>();
                box.addElement(new IntRect(x, y, w, h));
                Vector<Integer> xs = new Vector<Integer>();
                xs.addElement(x);
                Vector<Integer> ys = new Vector<Integer>();
                // A provisional bottom, overwritten when the line closes.
                ys.addElement(y + h);
                words.addElement(new BlockItem(box, xs, ys, text.substring(i, end), 1));
                // a space of a third of the word's height
                x += w + h / 3;
                lineHeight = Math.max(lineHeight, h);
                // Jumps past the word; the loop's i++ then lands on the character after it.
                i = end - 1;
            }
        }
        return words;
    }

    /** The characters' boxes, one for each character of getText(). */
    public List<Rect2> getChars() {
        return boxes;
    }

    /** The boxes of the characters start to end (end excluded), joined into one box a line. */
    public static Vector<IntRect> findRects(List<Rect2> chars, int start, int end, boolean rotated) {
        Vector<IntRect> rects = new Vector<IntRect>();
        Rect2 line = null;
        // Indices are clamped to the list, so an out-of-range start or end selects what exists.
        for (int i = Math.max(0, start); i < Math.min(end, chars.size()); i++) {
            Rect2 b = chars.get(i);
            int middle = (b.top + b.bottom) / 2;
            // A new box starts when a character's middle falls outside the current box vertically,
            // or when it lies wholly left of it, wrapping back to a new line.
            if (line == null || middle < line.top || middle > line.bottom || b.right < line.left) {
                if (line != null) {
                    rects.addElement(new TextRect(line.left, line.top, line.right - line.left, line.bottom - line.top));
                }
                line = new Rect2(b.left, b.top, b.right, b.bottom);
            } else {
                line.left = Math.min(line.left, b.left);
                line.top = Math.min(line.top, b.top);
                line.right = Math.max(line.right, b.right);
                line.bottom = Math.max(line.bottom, b.bottom);
            }
        }
        if (line != null) {
            rects.addElement(new TextRect(line.left, line.top, line.right - line.left, line.bottom - line.top));
        }
        return rects;
    }

    /** The line holding the point, as a node (the same node each call); null if none. */
    public BlockNode blockAt(int x, int y) {
        // The nodes are built once, on the first call, and reused. Each line with a box gives a
        // node whose outer and inner bounds are the line's first rectangle, and its line index i
        // is passed to the node.
        if (lineNodes == null) {
            lineNodes = new Vector<BlockNode>();
            Vector blocks = getBlocks();
            for (int i = 0; i < blocks.size(); i++) {
                TextSelection line = (TextSelection) blocks.elementAt(i);
                if (!line.rects.isEmpty()) {
                    Rect2 r = line.rects.firstElement();
                    BlockNode node = new BlockNode(r.left, r.top, r.right, r.bottom, 0, 0, 0, i, 0);
                    node.innerLeft = r.left;
                    node.innerTop = r.top;
                    node.innerRight = r.right;
                    node.innerBottom = r.bottom;
                    lineNodes.addElement(node);
                }
            }
        }
        for (BlockNode node : lineNodes) {
            // Bounds are half-open, and the first line in order that holds the point wins.
            if (x >= node.left && x < node.right && y >= node.top && y < node.bottom) {
                return node;
            }
        }
        return null;
    }

    /** The word (or character) at the point as its first and last character index; null if none. */
    public Point2 getRangeAt(int x, int y) {
        int i = indexAt(x, y, false);
        if (i < 0) {
            return null;
        }
        // A letter or digit widens to its whole word, with an inclusive end. In "hello world", a
        // point on the w at index 6 gives 6,10. Any other character gives just itself.
        return isWordChar(i) ? new Point2(wordStart(i), wordEnd(i) - 1) : new Point2(i, i);
    }

    /** The characters start to end, with one box for each line they cross. */
    public TextSelection range(int start, int end) {
        // Clamps start to 0..length and keeps end no lower than start.
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        Vector<Rect2> rects = new Vector<Rect2>();
        Rect2 current = null;
        for (int i = start; i < end; i++) {
            Rect2 b = boxes.get(i);
            // A line break adds no box and closes the current rectangle, so each line gets its
            // own.
            if (text.charAt(i) == '\n') {
                current = null;
                continue;
            }
            if (current == null) {
                current = new Rect2(b.left, b.top, b.right, b.bottom);
                rects.addElement(current);
            } else {
                current.left = Math.min(current.left, b.left);
                current.top = Math.min(current.top, b.top);
                current.right = Math.max(current.right, b.right);
                current.bottom = Math.max(current.bottom, b.bottom);
            }
        }
        return new TextSelection(start, end, text.substring(start, end), rects);
    }

    /** Every place the text holds what is sought, ignoring case; the last first when backward. */
    public Vector findText(String sought, boolean backward) {
        Vector<TextSelection> found = new Vector<TextSelection>();
        if (sought == null || sought.length() == 0) {
            return found;
        }
        // Lowercasing with Locale.ROOT keeps matching independent of the device's language.
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        String needle = sought.toLowerCase(Locale.ROOT);
        // The search resumes one past the previous match, so overlapping matches count: "aa" in
        // "aaa" is found at 0 and 1.
        for (int i = haystack.indexOf(needle); i >= 0; i = haystack.indexOf(needle, i + 1)) {
            found.addElement(range(i, i + needle.length()));
        }
        if (backward) {
            Collections.reverse(found);
        }
        return found;
    }

    /** The character whose box holds the point; with nearest, else the closest within a line's height. */
    private int indexAt(int x, int y, boolean nearest) {
        // A box holding the point returns at once. With nearest, the closest box wins, but only if
        // the vertical gap is no more than that box's height.
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < boxes.size(); i++) {
            Rect2 b = boxes.get(i);
            if (text.charAt(i) == '\n') {
                continue;
            }
            if (x >= b.left && x < b.right && y >= b.top && y < b.bottom) {
                return i;
            }
            if (nearest) {
                double dx = x < b.left ? b.left - x : x >= b.right ? x - b.right : 0;
                double dy = y < b.top ? b.top - y : y >= b.bottom ? y - b.bottom : 0;
                double d = Math.hypot(dx, dy);
                // For a box 10 tall, a point 15 above it is out of reach.
                if (d < bestDistance && dy <= b.bottom - b.top) {
                    bestDistance = d;
                    best = i;
                }
            }
        }
        return best;
    }

    private boolean isWordChar(int i) {
        return i >= 0 && i < text.length() && Character.isLetterOrDigit(text.charAt(i));
    }

    private int wordStart(int i) {
        while (isWordChar(i - 1)) {
            i--;
        }
        return i;
    }

    private int wordEnd(int i) {
        while (isWordChar(i)) {
            i++;
        }
        return i;
    }

    private int line(int i) {
        int l = 0;
        // A linear scan over the line starts. A break's index falls in the line it ends, because
        // the next line starts after it.
        while (l + 1 < lineStarts.size() && lineStarts.get(l + 1) <= i) {
            l++;
        }
        return l;
    }

    public BlockHit findBlock(Point point, boolean nearest) {
        int i = indexAt(point.x, point.y, nearest);
        if (i < 0) {
            return null;
        }
        // Unlike getRangeAt, the end here is exclusive, since it feeds substring.
        int start = isWordChar(i) ? wordStart(i) : i;
        int end = isWordChar(i) ? wordEnd(i) : i + 1;
        return new BlockHit(i, boxes.get(i), text.substring(start, end));
    }

    public boolean contains(Point point, boolean nearest) {
        return indexAt(point.x, point.y, nearest) >= 0;
    }

    /**
     * The first character after the point in reading order (its line lower, or on its line
     * further right), or with before the last one ahead of it; -1 if none.
     */
    private int indexFrom(int x, int y, boolean before) {
        int found = -1;
        for (int i = 0; i < boxes.size(); i++) {
            Rect2 b = boxes.get(i);
            if (text.charAt(i) == '\n') {
                continue;
            }
            boolean onLine = y >= b.top && y < b.bottom;
            // With before, this matches characters wholly above the point, or on its line to its
            // left, and keeps the last one in text order. Otherwise it takes the first character
            // below the point, or on its line to its right.
            if (before ? b.bottom <= y || onLine && b.left < x : b.top > y || onLine && b.right > x) {
                found = i;
                if (!before) {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * The characters from the one at start to the one at end, widened to whole words or lines.
     * A point on no character stands for the text after it (start) or before it (end), so the
     * page's corners take in all its text; two such points with no text between give null.
     */
    public BlockQuery createQuery(Point start, Point end, boolean snapStart, boolean snapEnd, boolean wordMode, boolean lineMode) {
        int from = indexAt(start.x, start.y, snapStart);
        int to = indexAt(end.x, end.y, snapEnd);
        // Records whether both points missed before the fallbacks. If both fall back and from
        // passes to, no character lies between them, as with two points in the gap between lines,
        // and the result is null.
        boolean missed = from < 0 && to < 0;
        if (from < 0) {
            from = indexFrom(start.x, start.y, false);
        }
        if (to < 0) {
            to = indexFrom(end.x, end.y, true);
        }
        if (from < 0 || to < 0 || missed && from > to) {
            return null;
        }
        // Swapping makes a backward drag select the same characters as a forward one.
        if (from > to) {
            int t = from;
            from = to;
            to = t;
        }
        // From here on, to is exclusive.
        to++;
        if (lineMode) {
            // Line mode runs from the first line's start to the start of the line after the last
            // one, so it includes the trailing break.
            from = lineStarts.get(line(from));
            to = lineStarts.get(line(to - 1) + 1);
        } else if (wordMode) {
            from = wordStart(from);
            // Word mode widens both ends; to never shrinks below the end of its last word.
            to = Math.max(to, wordEnd(to - 1));
        }
        return new BlockQuery(from, to);
    }

    /** Selects the query's characters; extend joins them to the selection, keep makes them the selection. */
    public TextSelection select(BlockQuery query, boolean extend, boolean byWord, boolean keep) {
        if (query == null) {
            return null;
        }
        int start = query.start;
        int end = query.end;
        if (byWord) {
            start = wordStart(start);
            // Math.max(start, end - 1) keeps an empty query from looking before its start.
            end = Math.max(end, wordEnd(Math.max(start, end - 1)));
        }
        if (extend && selection != null) {
            start = Math.min(start, selection.start);
            end = Math.max(end, selection.end);
        }
        TextSelection result = range(start, end);
        // The result becomes the selection only with keep or extend; otherwise the stored
        // selection is left as it was.
        if (keep || extend) {
            selection = result;
        }
        return result;
    }

    public TextSelection selectBlocks(Vector blocks, boolean append) {
        return selectBlockRange(blocks, append, false);
    }

    /** A selection from the first of the blocks to the last; append (or merge) joins it to the selection. */
    public TextSelection selectBlockRange(Vector blocks, boolean append, boolean merge) {
        int start = Integer.MAX_VALUE;
        int end = -1;
        // Elements that aren't a TextSelection are ignored. With none, the result is null and the
        // selection is unchanged.
        for (Object o : blocks) {
            if (o instanceof TextSelection) {
                start = Math.min(start, ((TextSelection) o).start);
                end = Math.max(end, ((TextSelection) o).end);
            }
        }
        if (end < 0) {
            return null;
        }
        if ((append || merge) && selection != null) {
            start = Math.min(start, selection.start);
            end = Math.max(end, selection.end);
        }
        // Unlike select, this always replaces the stored selection.
        selection = range(start, end);
        return selection;
    }

    /** All lines, or those the selection crosses. */
    public Vector collectBlocks(int page, boolean all) {
        Vector blocks = getBlocks();
        if (all || selection == null) {
            // With all, every line is returned; with no selection and not all, an empty Vector.
            return all ? blocks : new Vector();
        }
        Vector crossed = new Vector();
        for (Object o : blocks) {
            TextSelection b = (TextSelection) o;
            // Half-open overlap, so a line that merely touches the selection's end isn't counted.
            if (b.end > selection.start && b.start < selection.end) {
                crossed.addElement(b);
            }
        }
        return crossed;
    }

    /** Moves the end of the selection to the character at x, y (a selection handle dragged). */
    public void update(int page, int x, int y) {
        int i = indexAt(x, y, true);
        if (selection != null && i >= 0) {
            // At or after the start, the end moves to i + 1; before it, the start moves to i and
            // the end stays. A selection 10..20 dragged to 5 becomes 5..20, and dragged to 25
            // becomes 10..26. With no selection or no character nearby, nothing changes.
            selection = i >= selection.start ? range(selection.start, i + 1) : range(i, selection.end);
        }
    }

    /** Makes the selection empty, so hits start afresh. */
    public void buildHits(int page, PdfDocumentRenderer renderer) {
        selection = null;
    }

    /** How many characters have boxes meeting the rectangle, counting from offset in direction (1 or -1), at most count. */
    public int hitTest(int x1, int y1, int x2, int y2, int direction, int offset, int count) {
        int hits = 0;
        int step = direction < 0 ? -1 : 1;
        // offset is clamped into the list, and an empty list gives 0. Scanning stops at either end
        // of the list or once count hits are found. The overlap test is strict, so boxes that only
        // touch the rectangle don't count.
        for (int i = Math.max(0, Math.min(offset, boxes.size() - 1)); i >= 0 && i < boxes.size() && hits < count; i += step) {
            Rect2 b = boxes.get(i);
            if (b.right > Math.min(x1, x2) && b.left < Math.max(x1, x2) && b.bottom > Math.min(y1, y2) && b.top < Math.max(y1, y2)) {
                hits++;
            }
        }
        return hits;
    }

    /** The start (or the end) of the query's text: the left (right) edge of its character, on the baseline. */
    public PdfPoint getQueryPoint(BlockQuery query, boolean atEnd) {
        if (query == null || boxes.isEmpty()) {
            return new PdfPoint();
        }
        // For the end, the last character is used, but never one before start, so an empty query
        // uses its start.
        int i = atEnd ? Math.max(query.start, query.end - 1) : query.start;
        Rect2 b = boxes.get(Math.min(i, boxes.size() - 1));
        // The box's bottom stands for the baseline.
        return new PdfPoint(atEnd ? b.right : b.left, b.bottom);
    }

    /** The point of the character nearest to x, y (its left edge, on the baseline). */
    public PdfPoint mapPoint(int x, int y) {
        int i = indexAt(x, y, true);
        if (i < 0) {
            // With no character nearby, the point is returned unchanged.
            return new PdfPoint(x, y);
        }
        Rect2 b = boxes.get(i);
        return new PdfPoint(b.left, b.bottom);
    }
}
