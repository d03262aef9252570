/*
 * Turns the drawing calls of one rendered PDF page into a text and layout model. addTextRun,
 * addLayoutElement and addFragment receive text cells, drawn elements and fragments one after
 * another, and keep their progress in the current* fields between calls. From these they grow
 * linked LineSegment, TextRun and CharBlock chains, rule spans bucketed by row and column,
 * fragment clusters and a list of BlockNode containers. The passes groupRuns, mergeBlocks,
 * detectLargeRegions, markSpans, assignColors and orderBlocks then group, classify and reorder
 * those containers. getCharList and getText flatten the blocks into one character list and one
 * string that share an index space, with one extra slot after every run, and segmentBidi reorders
 * right-to-left runs while recording indexMap. The selection, hit-test and link methods translate
 * between page or screen coordinates and those indices, and the list, text and map are cached on
 * first use.
 */
package com.tf.thinkdroid.pdf.blocker;

import android.graphics.Path;

import com.tf.thinkdroid.pdf.acroform.LinkUtils;
import com.tf.thinkdroid.pdf.pdf.AnnotationList;
import com.tf.thinkdroid.pdf.pdf.Destination;
import com.tf.thinkdroid.pdf.pdf.FontProgram;
import com.tf.thinkdroid.pdf.pdf.LinkAnnotation;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.pdf.Type1Font;
import com.tf.thinkdroid.pdf.pdf.UriAction;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.LayoutElement;
import com.tf.thinkdroid.pdf.render.LayoutFragment;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import com.tf.thinkdroid.pdf.render.PdfRenderListener;
import com.tf.thinkdroid.pdf.render.RenderedFont;
import com.tf.thinkdroid.pdf.render.TextCell;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One instance models one page: width and height size the BlockGrid buckets, bound the rule
 * classification in addLayoutElement and clamp the column histogram in orderBlocks.
 */
public final class PageBlocker {
    /**
     * Public holder tying a CharBlock to a RenderedFont and a start/end pair; it has no behaviour
     * of its own.
     */
    public static final class Char {

        public CharBlock charBlock;
        public RenderedFont font;
        public int start;
        public int end;

        public Char() {
            super();
        }
    }

    /**
     * Bounding box plus the Char entries inside it; the vector starts with room for 10 and grows
     * by 10 at a time.
     */
    public static final class Cluster {

        public int left;
        public int top;
        public int right;
        public int bottom;
        public Vector<Char> chars;

        public Cluster() {
            super();
            chars = new Vector<>(10, 10);
        }
    }

    /**
     * Splits a string into maximal runs whose characters share one kind: 1 for right-to-left
     * letters, digits and neutrals judged to sit in right-to-left context, 0 for the rest.
     * segmentBidi reverses the kind-1 runs.
     */
    private static final class ScriptRuns {

        public final class ScriptRun {

            /**
             * Half-open range [start, end) into the analysed string; kind is the byte stored in
             * kinds for every character of the run.
             */
            final int start;
            final int end;
            final int kind;

            public ScriptRun(int i, int j, int k) {
                super();
                start = i;
                end = j;
                kind = k;
            }
        }


        private String text;
        private int length;
        /**
         * One entry per character of text, 0 or 1, filled by analyze; adjacent equal entries
         * belong to the same run.
         */
        private byte[] kinds;
        /**
         * Runs in text order, covering the whole string without gaps; empty for an empty string
         * because analyze then never enters its loop.
         */
        ArrayList<ScriptRun> runs;
        /**
         * Set only when some character falls in the isRtlChar ranges; a string of digits and
         * punctuation alone leaves it false, so segmentBidi returns such text unchanged.
         */
        boolean hasRtl;

        /**
         * The accessors index runs directly, so i has to be below runs.size() or the list throws.
         */
        public final int getStart(int i) {
            return runs.get(i).start;
        }

        public final int getEnd(int i) {
            return runs.get(i).end;
        }

        // marks every character as right-to-left (1) or not (0) and splits the text into runs
        private void analyze() {
            // Works in one left-to-right pass: each character gets its kind, and the run in
            // progress is closed as soon as the kind changes, so the run list is complete when the
            // loop ends.
            char ac[] = text.toCharArray();
            int i = 0;
            for (int j = 0; j < length; j++) {
                boolean flag = false;
                // A neutral takes its kind from the nearest strong characters on either side,
                // skipping other neutrals and digits while scanning in each direction.
                if (isNeutral(ac[j])) {
                    boolean flag1 = false;
                    // Backward scan; flag1 ends true only if the first strong character found
                    // before j is right-to-left.
                    int k = j - 1;
                    while (k >= 0 && k < length) {
                        if (!isNeutral(ac[k]) && !isDigit(ac[k])) {
                            flag1 = isRtlChar(ac[k]);
                            break;
                        }
                        k--;
                    }
                    // flag3 marks the start-of-text side: it is true when the backward scan ended
                    // at index 0 or below, which includes the case where the strong character it
                    // stopped on sits at index 0.
                    boolean flag3 = k <= 0;
                    boolean flag2 = false;
                    // Forward scan mirroring the backward one; flag2 is true only for a
                    // right-to-left strong character after j.
                    int i1 = j + 1;
                    while (i1 >= 0 && i1 < length) {
                        if (!isNeutral(ac[i1]) && !isDigit(ac[i1])) {
                            flag2 = isRtlChar(ac[i1]);
                            break;
                        }
                        i1++;
                    }
                    // flag4 marks that no strong character follows, that is, the forward scan ran
                    // off the end of the text.
                    boolean flag4 = false;
                    if (i1 >= length)
                        flag4 = true;
                    // A neutral is right-to-left when both neighbours are, when the left one is
                    // and nothing strong follows, or when the right one is and flag3 holds.
                    // Example with R a right-to-left letter: in "R R" the space gets 1; in "ab R"
                    // the backward scan stops at index 1, flag3 is false and flag1 false, so the
                    // space gets 0.
                    if (flag1 && flag2 || flag1 && flag4 || flag2 && flag3)
                        flag = true;
                } else
                if (isDigit(ac[j]))
                    flag = true;
                else
                if (isRtlChar(ac[j]))
                {
                    flag = true;
                    hasRtl = true;
                }
                // Digits always get kind 1 so a number stays inside a surrounding right-to-left
                // run; segmentBidi later reverses digit stretches back. Only isRtlChar letters set
                // hasRtl.
                kinds[j] = (byte)(flag ? 1 : 0);
                // i is the start of the run in progress; when the kind changes at j, [i, j) is
                // closed with the previous kind. Example "ab12": runs [0, 2) kind 0 and [2, 4)
                // kind 1.
                if (j == 0)
                    i = 0;
                else
                if (j > 0 && kinds[j - 1] != kinds[j])
                {
                    ScriptRun scriptrun = new ScriptRun(i, j, kinds[j - 1]);
                    runs.add(scriptrun);
                    i = j;
                }
                // The last character closes the final run, so a one-character string still yields
                // one run.
                if (j == length - 1)
                {
                    ScriptRun scriptrun1 = new ScriptRun(i, j + 1, kinds[j]);
                    runs.add(scriptrun1);
                }
            }

        }

        /**
         * ASCII digits only; other digit characters are treated like letters here.
         */
        public static boolean isDigit(char c) {
            return c >= '0' && c <= '9';
        }

        /**
         * Fixed character ranges treated as right-to-left; a character outside them never gets
         * kind 1 unless it is a digit or a neutral placed by context.
         */
        private static boolean isRtlChar(char c) {
            return c >= '\u0600' && c <= '\u06FF' || c >= '\u0750' && c <= '\u077F' || c >= '\u08A0' && c <= '\u08FF' || c >= '\uFB50' && c <= '\uFDFF' || c >= '\uFE70' && c <= '\uFEFF' || c >= '\u0590' && c <= '\u05FF';
        }

        /**
         * Space and the ASCII punctuation ranges lying between letters and digits; letters, digits
         * and non-ASCII characters are not neutral.
         */
        private static boolean isNeutral(char c) {
            return c == ' ' || c >= '!' && c <= '/' || c >= ':' && c <= '@' || c >= '[' && c <= '`' || c >= '{' && c <= '~';
        }

        /**
         * Analysis runs in the constructor, so runs and hasRtl are ready as soon as the object
         * exists.
         */
        ScriptRuns(String s) {
            super();
            text = s;
            length = s.length();
            kinds = new byte[length];
            runs = new ArrayList<>(10);
            hasRtl = false;
            analyze();
        }
    }

    /**
     * Stretch of a reversed right-to-left run in segmentBidi; rtl is set for stretches of digits,
     * which get reversed a second time.
     */
    private final class Segment {

        /**
         * Half-open [start, end) relative to the reversed run, not to the whole string.
         */
        final int start;
        final int end;
        final boolean rtl;

        public Segment(int i, int j, boolean flag) {
            super();
            start = i;
            end = j;
            rtl = flag;
        }
    }


    /**
     * Public value holder linking a LineSegment with bounds and ordering fields; it has no
     * behaviour of its own.
     */
    public static final class Block {

        public LineSegment segment;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int level;
        public int order;
        public int kind;

        public Block() {
            super();
        }
    }


    /**
     * i and j are the page width and height in the coordinates used by the add methods; the grid
     * is sized from them before any element arrives.
     */
    public PageBlocker(PdfDocumentRenderer pdfdocument3, int i, int j) {
        super();
        document = pdfdocument3;
        trimText = false;
        mergeLines = false;
        inScript = false;
        hasSmallText = false;
        width = i;
        height = j;
        // These vectors start at 50, 50 and 5 entries and grow by the same step; addBlock,
        // addLayoutElement and addFragment append to them.
        blocks = new Vector<>(50, 50);
        spans = new Vector<>(50, 50);
        clusters = new Vector<>(5, 5);
        grid = new BlockGrid(width, height);
        currentLevel = 0;
        hasCjk = false;
        hasHangul = false;
    }

    /**
     * Detects table-like regions: starting from each unclaimed rule span with a trailing break, it
     * grows a box over nearby rule spans, and when enough of them meet it creates a type-3
     * BlockNode that takes over the enclosed rule spans and text lines.
     */
    public void mergeBlocks() {
        Enumeration<LineBlock> enumeration = spans.elements();
        do {
            if (!enumeration.hasMoreElements())
                break;
            LineBlock lineblock = enumeration.nextElement();
            // special marks spans already claimed by an earlier region, so a claimed span neither
            // seeds nor joins another region.
            if (lineblock.hasTrailingBreak && !lineblock.special) {
                int i = lineblock.left;
                int j = lineblock.top;
                int k = lineblock.right;
                int l = lineblock.bottom;
                // flag ends the growth loop once a full pass over the spans widens nothing, so the
                // box reaches a fixed point.
                boolean flag = false;
                // i1 counts touching spans with a leading break and j1 the others; both are
                // recounted from scratch each pass, so the final values come from the last,
                // unchanged pass.
                int i1 = 0;
                int j1 = 0;
                // grow the region until no more touching lines extend it
                do {
                    if (flag)
                        break;
                    Enumeration<LineBlock> enumeration1 = spans.elements();
                    i1 = 0;
                    // j1 starts at 1 so the seed span itself counts among the trailing-break
                    // spans.
                    j1 = 1;
                    flag = true;
                    do {
                        if (!enumeration1.hasMoreElements())
                            break;
                        LineBlock lineblock1 = enumeration1.nextElement();
                        // A span joins when it has either break flag and its box comes within 10
                        // units of the current box on every side.
                        if (!lineblock1.special && (lineblock1.hasLeadingBreak || lineblock1.hasTrailingBreak) && lineblock1 != lineblock && lineblock1.left <= k + 10 && lineblock1.top <= l + 10 && lineblock1.right >= i - 10 && lineblock1.bottom >= j - 10) {
                            if (lineblock1.left < i) {
                                i = lineblock1.left;
                                flag = false;
                            }
                            if (lineblock1.top < j) {
                                j = lineblock1.top;
                                flag = false;
                            }
                            if (lineblock1.right > k) {
                                k = lineblock1.right;
                                flag = false;
                            }
                            if (lineblock1.bottom > l) {
                                l = lineblock1.bottom;
                                flag = false;
                            }
                            if (lineblock1.hasLeadingBreak)
                                i1++;
                            else
                                j1++;
                        }
                    } while (true);
                } while (true);
                // Accept only regions with at least two spans of each kind, more than five in
                // total, wider than 175 and taller than 100. Example: 3 leading-break spans and 2
                // others plus the seed give i1 = 3 and j1 = 3, total 6, which passes if the box is
                // large enough.
                if (i1 >= 2 && j1 >= 2 && i1 + j1 > 5 && k - i > 175 && l - j > 100) {
                    // Type 3 marks the table-like region; its level is copied from the seed span.
                    BlockNode blocknode = new BlockNode(i, j, k, l, lineblock.level, -1, 3, 0, 0);
                    addBlock(blocknode);
                    Enumeration<LineBlock> enumeration2 = spans.elements();
                    do {
                        if (!enumeration2.hasMoreElements())
                            break;
                        LineBlock lineblock2 = enumeration2.nextElement();
                        // Spans fully inside the box become children and are marked special, which
                        // also keeps them from seeding another region.
                        if (lineblock2.left >= i && lineblock2.top >= j && lineblock2.right <= k && lineblock2.bottom <= l && !lineblock2.special) {
                            blocknode.addChild(lineblock2);
                            lineblock2.special = true;
                        }
                    } while (true);
                    // Lines of the head chain whose baseline lies in the box, with 10 units of
                    // slack left, right and below, move into the region; groupRuns skips them
                    // because they are marked merged.
                    for (LineSegment linesegment = head; linesegment != null; linesegment = linesegment.nextLine)
                        if (linesegment.left >= i - 10 && linesegment.baseline >= j && linesegment.right <= k + 10 && linesegment.baseline <= l + 10 && !linesegment.merged) {
                            // Cutting the in-block links keeps groupRuns from reaching a merged
                            // line through a neighbour's nextInBlock chain and lets the following
                            // line start its own block.
                            if (linesegment.prevInBlock != null) {
                                linesegment.prevInBlock.nextInBlock = null;
                                linesegment.prevInBlock = null;
                            }
                            if (linesegment.nextInBlock != null) {
                                linesegment.nextInBlock.prevInBlock = null;
                                linesegment.nextInBlock = null;
                            }
                            blocknode.addChild(linesegment);
                            linesegment.merged = true;
                        }

                }
            }
        } while (true);
    }

    /**
     * Promotes each fragment cluster larger than 150 by 150 to a type-2 BlockNode holding that
     * cluster, except when an overlapping type-1 block, checked only if hasSmallText is set,
     * contains a line whose first cell's font flags have neither bit 0x10 nor 0x20.
     */
    public void detectLargeRegions() {
        Enumeration<SpanBlock> enumeration = clusters.elements();
        do {
            if (!enumeration.hasMoreElements())
                break;
            SpanBlock spanblock = enumeration.nextElement();
            if (spanblock.width > 150 && spanblock.height > 150) {
                boolean flag = true;
                // The overlap test runs only when some text cell had font flags without the 0x30
                // bits; otherwise every large cluster is promoted.
                if (hasSmallText) {
                    Enumeration<BlockNode> enumeration1 = blocks.elements();
                    do {
                        if (!enumeration1.hasMoreElements() || !flag)
                            break;
                        BlockNode blocknode1 = enumeration1.nextElement();
                        // Strict overlap between the cluster box and the text block; touching
                        // edges do not count.
                        if (blocknode1.blockType == 1 && spanblock.right > blocknode1.left && spanblock.left < blocknode1.right && spanblock.bottom > blocknode1.top && spanblock.top < blocknode1.bottom) {
                            Enumeration<Object> enumeration2 = blocknode1.children.elements();
                            do {
                                if (!enumeration2.hasMoreElements())
                                    break;
                                LineSegment linesegment = (LineSegment)enumeration2.nextElement();
                                // The children of type-1 blocks are cast to LineSegment, and the
                                // font is read from the source cell of the line's first character.
                                if ((linesegment.firstRun.firstChar.page.font.flags & 0x30) == 0) {
                                    flag = false;
                                    break;
                                }
                            } while (true);
                        }
                    } while (true);
                }
                if (flag) {
                    // The cluster's order value becomes the new block's level.
                    BlockNode blocknode = new BlockNode(spanblock.left, spanblock.top, spanblock.right, spanblock.bottom, spanblock.order, -1, 2, 0, 0);
                    addBlock(blocknode);
                    blocknode.addChild(spanblock);
                }
            }
        } while (true);
    }

    /**
     * Stores a colour value in each block's order field, taken from the highest-level visited rule
     * span that covers the block's centre and is large enough, then switches the value for text
     * blocks whose text colour equals it.
     */
    public void assignColors() {
        Enumeration<BlockNode> enumeration = blocks.elements();
        do {
            if (!enumeration.hasMoreElements())
                break;
            BlockNode blocknode = enumeration.nextElement();
            // Centre point of the block; only spans and clusters containing it are candidates.
            int i = (blocknode.left + blocknode.right) / 2;
            int j = (blocknode.top + blocknode.bottom) / 2;
            // Area a candidate has to exceed: 30 times the block width. Example: a block 100 wide
            // needs more than 3000, so an 80 by 40 span (3200) qualifies.
            int k = 30 * (blocknode.right - blocknode.left);
            LineBlock lineblock = null;
            Enumeration<LineBlock> enumeration1 = spans.elements();
            do {
                if (!enumeration1.hasMoreElements())
                    break;
                LineBlock lineblock1 = enumeration1.nextElement();
                // Only spans flagged visited are considered; among them the one with the highest
                // level wins.
                if (lineblock1.visited && lineblock1.left <= i && lineblock1.right >= i && lineblock1.top <= j && lineblock1.bottom >= j && lineblock1.area > k && (lineblock == null || lineblock1.level > lineblock.level))
                    lineblock = lineblock1;
            } while (true);
            // The best cluster is picked by highest order, but it only decides whether the colour
            // check below runs.
            SpanBlock spanblock = null;
            Enumeration<SpanBlock> enumeration2 = clusters.elements();
            do {
                if (!enumeration2.hasMoreElements())
                    break;
                SpanBlock spanblock1 = enumeration2.nextElement();
                if (spanblock1.left <= i && spanblock1.right >= i && spanblock1.top <= j && spanblock1.bottom >= j && spanblock1.area > k && (spanblock == null || spanblock1.order > spanblock.order))
                    spanblock = spanblock1;
            } while (true);
            // The colour comes from the first element of the chosen span.
            if (lineblock != null) {
                blocknode.order = lineblock.elements.elementAt(0).color;
            }
            if (spanblock != null || lineblock != null) {
                if (blocknode.blockType == 1) {
                    // text drawn in the background color is switched to a contrasting one
                    int l = ((LineSegment)blocknode.children.elementAt(0)).firstRun.firstChar.page.color;
                    // When the first line's text colour equals the value, order becomes -16777216
                    // if that colour is -1 and -1 otherwise, so the two differ.
                    if (l == blocknode.order)
                        if (l == -1)
                            blocknode.order = -16777216;
                        else
                            blocknode.order = -1;
                }
            }
        } while (true);
    }

    /**
     * Decides whether the index range [i, j) of a single-rectangle selection is a compact run of 7
     * to 15 digits; more rectangles, too few or too many digits, or a gap between neighbouring
     * characters above twice the average width give false.
     */
    public boolean isNumberRun(Vector<IntRect> vector, int i, int j) {
        if (vector.size() > 1)
            return false;
        String s = getText();
        Vector<CharBlock> vector1 = getCharList();
        // k counts digits in the text, i1 sums the widths of the non-null list entries in the
        // range; null entries are the run separators.
        int k = 0;
        int i1 = 0;
        for (int j1 = i; j1 < j; j1++) {
            char c = s.charAt(j1);
            if (c >= '0' && c <= '9')
                k++;
            CharBlock charblock1 = vector1.elementAt(j1);
            if (charblock1 != null)
                i1 += charblock1.right - charblock1.left;
        }

        if (k >= 7) {
            if (k > 15)
                return false;
            // Allowed gap is twice the average width, dividing by the range length plus one.
            // Example: 10 characters each 6 wide give 60 / 11 = 5, so gaps up to 10 are accepted.
            int k1 = (i1 / (j - i + 1)) * 2;
            CharBlock charblock = vector1.elementAt(i);
            // Gaps are measured between consecutive non-null characters, so run separators do not
            // end the run.
            for (int l1 = i + 1; l1 < j; l1++) {
                CharBlock charblock2 = vector1.elementAt(l1);
                if (charblock2 != null) {
                    if (charblock2.left - charblock.right > k1)
                        return false;
                    charblock = charblock2;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Built once and kept in text; later changes to blocks do not reach the cached string.
     */
    public String getText() {
        if (text == null)
            text = buildText();
        return text;
    }

    /**
     * Concatenates the characters of every LineSegment child of every block, adding one separator
     * after each run: a newline after the last run of a block's last child, a space otherwise. The
     * separators line up with the null slots of getCharList, so positions agree before reordering.
     */
    public final String buildText() {
        StringBuffer stringbuffer = new StringBuffer(100);
        for (Enumeration<BlockNode> enumeration = blocks.elements(); enumeration.hasMoreElements();) {
            BlockNode blocknode = enumeration.nextElement();
            Vector<Object> vector = blocknode.children;
            int i = vector.size();
            for (int j = 0; j < i; j++) {
                Object obj = vector.elementAt(j);
                if (obj instanceof LineSegment) {
                    for (TextRun textrun = ((LineSegment) (obj)).firstRun; textrun != null; textrun = textrun.next) {
                        char c = ' ';
                        CharBlock charblock = textrun.firstChar;
                        while (charblock != null) {
                            stringbuffer.append(charblock.text);
                            charblock = charblock.next;
                        }
                        // j >= i - 1 holds only for the block's last child, so lines inside one
                        // block are joined with spaces.
                        if (textrun.next == null && j >= i - 1)
                            c = '\n';
                        stringbuffer.append(c);
                    }

                }
            }

        }

        // flag true makes segmentBidi rebuild indexMap for this text.
        return segmentBidi(stringbuffer.toString(), true);
    }

    /**
     * Built once: walks blocks, lines, runs and characters in the same order as buildText,
     * stamping each CharBlock's sortKey with its list index and adding a null after every run.
     * Example: runs "ab" and "c" give [a, b, null, c, null] with sortKeys 0, 1 and 3.
     */
    public Vector<CharBlock> getCharList() {
        if (charList == null) {
            Vector<CharBlock> vector = new Vector<>(100, 100);
            int i = 0;
            Enumeration<BlockNode> enumeration = blocks.elements();
            do {
                if (!enumeration.hasMoreElements())
                    break;
                BlockNode blocknode = enumeration.nextElement();
                Enumeration<Object> enumeration1 = blocknode.children.elements();
                do {
                    if (!enumeration1.hasMoreElements())
                        break;
                    Object obj = enumeration1.nextElement();
                    if (obj instanceof LineSegment) {
                        for (TextRun textrun = ((LineSegment) (obj)).firstRun; textrun != null; textrun = textrun.next) {
                            for (CharBlock charblock = textrun.firstChar; charblock != null; charblock = charblock.next) {
                                // findBlockRange and findCharAt return sortKey values, so this
                                // list has to be built before their results mean anything;
                                // addLinkRegions calls it first for that reason.
                                charblock.sortKey = i++;
                                vector.addElement(charblock);
                            }

                            // a null entry separates the runs
                            vector.addElement(null);
                            i++;
                        }

                    }
                } while (true);
            } while (true);
            charList = vector;
        }
        return charList;
    }

    /**
     * Reorders blocks in three bounded passes: a stable sort by level, a column pass that moves
     * blocks left of a detected gutter ahead of blocks right of it, and a vertical pass that moves
     * a block ahead of earlier blocks it starts above and overlaps horizontally. Each pass repeats
     * at most 50 times and returns early when the listener reports cancellation.
     */
    public void orderBlocks(PdfRenderListener pdfrenderlistener) {
        int i = blocks.size();
        // Pages with more than 100 blocks keep their current order.
        if (i > 100)
            return;
        // Counts blocks with direction 1, starting from index 1.
        int j = 0;
        for (int k = 1; k < i; k++)
            if (blocks.elementAt(k).direction == 1)
                j++;

        // pages made mostly of vertical text keep their order
        boolean flag = j > i / 2;
        // When more than half of the blocks have direction 1, flag is true and all three passes
        // are skipped.
        boolean flag1 = flag;
        // Bubble pass swapping neighbours whose levels are out of order; it stops after a pass
        // without swaps, and equal levels keep their relative order.
        for (int l = 0; !flag1 && l < 50; l++) {
            flag1 = true;
            for (int i1 = 0; i1 < i - 1; i1++) {
                BlockNode blocknode2 = blocks.elementAt(i1);
                BlockNode blocknode4 = blocks.elementAt(i1 + 1);
                if (blocknode4.level < blocknode2.level) {
                    blocks.setElementAt(blocknode4, i1);
                    blocks.setElementAt(blocknode2, i1 + 1);
                    flag1 = false;
                }
            }

            if (pdfrenderlistener != null && pdfrenderlistener.pdfCancelled())
                return;
        }

        // Histogram of 30-unit columns, k1 = ceil(width / 30). Example: width 600 gives 629 / 30 =
        // 20 columns.
        int j1 = (width + 30) - 1;
        int k1 = j1 / 30;
        int l1 = 0;
        // per 30-unit column: number of text lines in blocks lying just beside it
        int ai[] = new int[k1];
        // Only type-1 blocks count, weighted by their number of LineSegment children.
        for (int i2 = 0; i2 < i; i2++) {
            BlockNode blocknode3 = blocks.elementAt(i2);
            int j2 = 0;
            if (blocknode3.blockType == 1) {
                Enumeration<Object> enumeration = blocknode3.children.elements();
                do {
                    if (!enumeration.hasMoreElements())
                        break;
                    Object obj = enumeration.nextElement();
                    if (obj instanceof LineSegment)
                        j2++;
                } while (true);
            }
            if (j2 > 0) {
                // Adds the line count to the columns within 150 units left of the block and from
                // its right edge to 150 units beyond, clamped to the page. Example: left 400,
                // right 500, 5 lines, width 600: columns 8 to 12 and 16 to 19 each gain 5.
                int k2 = Math.max(blocknode3.left - 150, 0);
                for (int l2 = k2 / 30; l2 < blocknode3.left / 30; l2++)
                    ai[l2] += j2;

                k2 = Math.max(blocknode3.right / 30, 0);
                int i3 = Math.min(blocknode3.right + 150, width);
                for (int j3 = k2; j3 < i3 / 30; j3++)
                    ai[j3] += j2;

            }
        }

        // The busiest column with more than 10 counted lines becomes the first gutter; without
        // one, l1 stays 0.
        int k3 = 10;
        for (int l3 = 0; l3 < k1; l3++)
            if (ai[l3] > k3) {
                k3 = ai[l3];
                l1 = l3;
            }

        // Clearing 15 columns (450 units) on either side keeps the second gutter away from the
        // first.
        int i4 = Math.max(l1 - 15, 0);
        int j4 = Math.min(l1 + 15, k1 - 1);
        for (int k4 = i4; k4 <= j4; k4++)
            ai[k4] = 0;

        // Gutter positions converted back to page units.
        int l4 = l1 * 30;
        int i5 = 0;
        int j5 = 10;
        for (int k5 = 0; k5 < k1; k5++)
            if (ai[k5] > j5) {
                j5 = ai[k5];
                i5 = k5;
            }

        int l5 = i5 * 30;
        boolean flag3 = flag;
        // Moves block j6 in front of the first earlier block that starts right of a gutter the
        // moved block ends left of, with 30 units of slack on its right edge.
        for (int i6 = 0; !flag3 && i6 < 50; i6++) {
            for (int j6 = 1; j6 < i; j6++) {
                BlockNode blocknode5 = blocks.elementAt(j6);
                for (int k6 = 0; k6 < j6; k6++) {
                    BlockNode blocknode8 = blocks.elementAt(k6);
                    if (blocknode5.right - 30 <= l4 && blocknode8.left >= l4 || blocknode5.right - 30 <= l5 && blocknode8.left >= l5) {
                        blocks.removeElementAt(j6);
                        blocks.insertElementAt(blocknode5, k6);
                        flag3 = false;
                        break;
                    }
                }

            }

            if (pdfrenderlistener != null && pdfrenderlistener.pdfCancelled())
                return;
        }

        boolean flag2 = flag;
        // Moves block k7 in front of the first earlier block that starts lower and overlaps it
        // horizontally, so blocks in one column read top to bottom.
        for (int j7 = 0; !flag2 && j7 < 50; j7++) {
            for (int k7 = 1; k7 < i; k7++) {
                BlockNode blocknode6 = blocks.elementAt(k7);
                for (int l7 = 0; l7 < k7; l7++) {
                    BlockNode blocknode9 = blocks.elementAt(l7);
                    if (blocknode6.top < blocknode9.top && blocknode6.left < blocknode9.right && blocknode6.right > blocknode9.left) {
                        blocks.removeElementAt(k7);
                        blocks.insertElementAt(blocknode6, l7);
                        flag2 = false;
                        break;
                    }
                }

            }

            if (pdfrenderlistener != null && pdfrenderlistener.pdfCancelled())
                return;
        }

    }

    /**
     * Appends in creation order; orderBlocks may reorder later.
     */
    private void addBlock(BlockNode blocknode) {
        blocks.addElement(blocknode);
    }

    // flags the first (1) and last (0x20) characters lying over horizontal rules
    public void markSpans() {
        // Handles each rule span with a leading break, shrunk by 6 units at both ends, against the
        // first type-1 block that contains it.
        Enumeration<LineBlock> enumeration = spans.elements();
        do {
            if (!enumeration.hasMoreElements())
                break;
            LineBlock lineblock = enumeration.nextElement();
            if (lineblock.hasLeadingBreak) {
                int i = lineblock.left + 6;
                int j = lineblock.right - 6;
                Enumeration<BlockNode> enumeration1 = blocks.elements();
                do {
                    if (!enumeration1.hasMoreElements())
                        break;
                    BlockNode blocknode = enumeration1.nextElement();
                    // Only the first type-1 block containing the shrunk span is processed; the
                    // break after the children loop leaves the block loop.
                    if (blocknode.blockType == 1 && i >= blocknode.left && j <= blocknode.right && lineblock.top >= blocknode.top && lineblock.bottom <= blocknode.bottom) {
                        Enumeration<Object> enumeration2 = blocknode.children.elements();
                        do {
                            if (!enumeration2.hasMoreElements())
                                break;
                            LineSegment linesegment = (LineSegment)enumeration2.nextElement();
                            // A line qualifies when it horizontally covers the shrunk span and the
                            // span lies between 6 units above its baseline and 6 units below its
                            // bottom.
                            if (i >= linesegment.left && j <= linesegment.right && lineblock.top >= linesegment.baseline - 6 && lineblock.bottom <= linesegment.bottom + 6) {
                                boolean flag = false;
                                boolean flag1 = false;
                                for (TextRun textrun = linesegment.firstRun; textrun != null && !flag; textrun = textrun.next) {
                                    // Start mark: the first character that ends right of the
                                    // span's left edge and whose centre is at or right of it.
                                    if (!flag1 && textrun.right > lineblock.left) {
                                        for (CharBlock charblock = textrun.firstChar; charblock != null; charblock = charblock.next) {
                                            if (charblock.right > lineblock.left && (charblock.left + charblock.right) / 2 >= lineblock.left) {
                                                charblock.flags |= 1;
                                                flag1 = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Once a start is marked, the end is sought in the first run
                                    // reaching within 10 units of the span's right edge, scanning
                                    // backwards for a character whose centre is at or left of that
                                    // edge.
                                    if (flag1 && textrun.right + 10 > lineblock.right) {
                                        for (CharBlock charblock1 = textrun.lastChar; charblock1 != null; charblock1 = charblock1.previous) {
                                            if (charblock1.left < lineblock.right && (charblock1.left + charblock1.right) / 2 <= lineblock.right) {
                                                charblock1.flags |= 0x20;
                                                flag = true;
                                                break;
                                            }
                                        }
                                        // No character in that run qualified: the previous run's
                                        // last character, or this run's first if there is no
                                        // previous run, takes the end mark.
                                        if (!flag) {
                                            CharBlock charblock2;
                                            if (textrun.prev != null)
                                                charblock2 = textrun.prev.lastChar;
                                            else
                                                charblock2 = textrun.firstChar;
                                            charblock2.flags |= 0x20;
                                            flag = true;
                                        }
                                    }
                                }
                                // A start without an end puts the end mark on the line's last
                                // character.
                                if (flag1 && !flag)
                                    linesegment.lastRun.lastChar.flags |= 0x20;
                            }
                        } while (true);
                        break;
                    }
                } while (true);
            }
        } while (true);
    }

    /**
     * Maps a link rectangle (left i, top j, right k, bottom l) to a half-open range of charList
     * indices. Its centre has to fall strictly inside a type-1 or type-3 block; the first line
     * there whose vertical centre lies strictly inside the rectangle and which overlaps it
     * horizontally gives the range, from the first character whose centre reaches the left edge to
     * the last whose centre is at or left of the right edge. Returns null when no line qualifies.
     */
    private Point2 findBlockRange(int i, int j, int k, int l) {
        int i1 = (i + k) / 2;
        int j1 = (j + l) / 2;
        CharBlock charblock = null;
        CharBlock charblock1 = null;
        int k1 = blocks.size();
        for (int l1 = 0; l1 < k1; l1++) {
            BlockNode blocknode = blocks.elementAt(l1);
            if (blocknode.blockType != 1 && blocknode.blockType != 3 || i1 <= blocknode.left || i1 >= blocknode.right || j1 <= blocknode.top || j1 >= blocknode.bottom)
                continue;
            Vector<Object> vector = blocknode.children;
            int i2 = vector.size();
            for (int j2 = 0; j2 < i2; j2++) {
                Object obj = vector.elementAt(j2);
                if (!(obj instanceof LineSegment))
                    continue;
                LineSegment linesegment = (LineSegment)obj;
                // The line's vertical centre has to be strictly inside the rectangle; lines
                // touched only at an edge are skipped.
                int k2 = (linesegment.top + linesegment.bottom) / 2;
                if (k2 <= j || k2 >= l || i >= linesegment.right || k <= linesegment.left)
                    continue;
                TextRun textrun = linesegment.firstRun;
                do {
                    if (textrun == null || i <= textrun.right)
                        break;
                    textrun = textrun.next;
                } while (true);
                if (textrun == null)
                    continue;
                // Start character: the first whose centre reaches the left edge; if the run has
                // none, the next run's first character or this run's last.
                charblock = textrun.firstChar;
                do {
                    if (charblock == null || i <= (charblock.left + charblock.right) / 2)
                        break;
                    charblock = charblock.next;
                } while (true);
                if (charblock == null)
                    if (textrun.next != null)
                        charblock = textrun.next.firstChar;
                    else
                        charblock = textrun.lastChar;
                // End run: walk back from the last run to the first one starting at or left of the
                // right edge.
                textrun = linesegment.lastRun;
                do {
                    if (k >= textrun.left)
                        break;
                    textrun = textrun.prev;
                } while (true);
                // End character: the last whose centre is at or left of the right edge, with the
                // same fallback as the start search in the other direction.
                charblock1 = textrun.lastChar;
                do {
                    if (charblock1 == null || (charblock1.left + charblock1.right) / 2 <= k)
                        break;
                    charblock1 = charblock1.previous;
                } while (true);
                if (charblock1 == null)
                    if (textrun.prev != null)
                        charblock1 = textrun.prev.lastChar;
                    else
                        charblock1 = textrun.firstChar;
                break;
            }

            if (charblock1 != null)
                break;
        }

        // The range is [start sortKey, end sortKey + 1) in getCharList indices.
        if (charblock1 != null)
            return new Point2(charblock.sortKey, charblock1.sortKey + 1);
        else
            return null;
    }

    /**
     * Hit-tests a point: among type-1 and type-3 blocks whose bottom lies below y, takes from each
     * the first line whose vertical centre is below y, picks the character nearest x in it, and
     * keeps the candidate with the lowest score. Returns a one-character sortKey range, or null.
     */
    public Point2 findCharAt(int i, int j) {
        Vector<Integer> vector = new Vector<>();
        int k = blocks.size();
        for (int l = 0; l < k; l++) {
            BlockNode blocknode = blocks.elementAt(l);
            if ((blocknode.blockType == 1 || blocknode.blockType == 3) && j < blocknode.bottom)
                vector.add(Integer.valueOf(l));
        }

        int i1 = vector.size();
        int j1 = 0x7fffffff;
        CharBlock charblock1 = null;
        for (int k1 = 0; k1 < i1; k1++) {
            Integer integer = vector.elementAt(k1);
            BlockNode blocknode1 = blocks.elementAt(integer.intValue());
            Vector<Object> vector1 = blocknode1.children;
            int l1 = vector1.size();
            for (int i2 = 0; i2 < l1; i2++) {
                Object obj = vector1.elementAt(i2);
                if (!(obj instanceof LineSegment))
                    continue;
                LineSegment linesegment = (LineSegment)obj;
                // Lines whose centre is at or above y are passed over, so the hit goes to the
                // first line below the point.
                if (j >= (linesegment.top + linesegment.bottom) / 2)
                    continue;
                TextRun textrun = linesegment.firstRun;
                do {
                    if (textrun == null || i <= textrun.right)
                        break;
                    textrun = textrun.next;
                } while (true);
                if (textrun == null)
                    continue;
                CharBlock charblock = textrun.firstChar;
                do {
                    if (charblock == null || i <= (charblock.left + charblock.right) / 2)
                        break;
                    charblock = charblock.next;
                } while (true);
                if (charblock == null)
                    if (textrun.next != null)
                        charblock = textrun.next.firstChar;
                    else
                        charblock = textrun.lastChar;
                // Score is the distance from the point to the character's right edge plus the
                // distance to its bottom. Example: point (100, 50), character right 104 and bottom
                // 60 give 4 + 10 = 14.
                int j2 = charblock.right - i + (charblock.bottom - j);
                if (j2 < j1) {
                    j1 = j2;
                    charblock1 = charblock;
                }
                // Only the first qualifying line of each block competes.
                break;
            }

        }

        if (charblock1 != null)
            return new Point2(charblock1.sortKey, charblock1.sortKey + 1);
        else
            return null;
    }

    /**
     * Covers charList entries [i, j) with one rectangle per visual line, skipping null separators;
     * flag selects screen coordinates, otherwise page coordinates are used. Each rectangle spans
     * from a line's first character to its last.
     */
    public static Vector<IntRect> toRects(Vector<CharBlock> vector, int i, int j, boolean flag) {
        Vector<IntRect> vector1 = new Vector<>();
        while (i < j) {
            CharBlock charblock1;
            // Skip separators to find the first character of the next rectangle.
            do {
                charblock1 = vector.elementAt(i);
                if (charblock1 != null || i >= j)
                    break;
                i++;
            } while (true);
            boolean flag1 = false;
            CharBlock charblock = charblock1;
            // Extend while following characters stay on the same line; on exit i points at the
            // character that broke the line, which then starts the next rectangle.
            while (!flag1) {
                if (++i < j) {
                    CharBlock charblock2 = vector.elementAt(i);
                    if (charblock2 == null)
                        continue;
                    if (!flag) {
                        // Page mode: a character breaks the line when it does not overlap the
                        // current one vertically, or lies left of it with its centre below the
                        // current bottom, as at a wrapped line.
                        if (charblock2.bottom < charblock.top || charblock2.top > charblock.bottom || charblock2.right < charblock.left && (charblock2.top + charblock2.bottom) / 2 > charblock.bottom)
                            flag1 = true;
                        else
                            charblock = charblock2;
                        continue;
                    }
                    // Screen mode: a character continues the line only if its screen left and top
                    // are not smaller than the current one's.
                    if (charblock2.screenLeft >= charblock.screenLeft && charblock2.screenTop >= charblock.screenTop) {
                        charblock = charblock2;
                        continue;
                    }
                }
                flag1 = true;
            }
            if (charblock1 == null || charblock == null)
                continue;
            IntRect intrect;
            // Width and height reach the last character of the line, so the rectangle includes the
            // gaps between characters.
            if (flag)
                intrect = new IntRect(charblock1.screenLeft, charblock1.screenTop, charblock.screenRight - charblock1.screenLeft, charblock.screenBottom - charblock1.screenTop);
            else
                intrect = new IntRect(charblock1.left, charblock1.top, charblock.right - charblock1.left, charblock.bottom - charblock1.top);
            vector1.addElement(intrect);
        }

        return vector1;
    }

    /**
     * Removes from vector1 every item whose [startIndex, endIndex) overlaps any item of vector;
     * vector itself is left as it is. Example: with [5, 10) in vector, [8, 12) is removed and [10,
     * 15) kept.
     */
    public static void removeOverlaps(Vector<BlockItem> vector, Vector<BlockItem> vector1) {
        int i = vector.size();
        int j = vector1.size();
        if (i != 0) {
            if (j == 0)
                return;
            for (int k = 0; k < i; k++) {
                int l = vector.elementAt(k).startIndex;
                int i1 = vector.elementAt(k).endIndex;
                // Iterating backwards lets remove run without skipping the element that shifts
                // into the freed slot.
                for (int j1 = j - 1; j1 >= 0; j1--)
                    if (vector1.elementAt(j1).startIndex < i1 && l < vector1.elementAt(j1).endIndex) {
                        vector1.remove(j1);
                        j--;
                    }

            }

        }
    }

    /**
     * Collects the characters whose running index lies in the inclusive range point2.x to
     * point2.y, producing rectangles for line stretches, a baseline and direction per rectangle
     * and optionally the text. flag adds text, flag1 uses screen coordinates, flag2 maps the range
     * through indexMap first. Returns null if anything throws and an empty BlockItem when nothing
     * matched.
     */
    public final BlockItem extractText(Point2 point2, boolean flag, boolean flag1, boolean flag2) {
        Point2 point2_1 = new Point2(point2.x, point2.y);
        // indexMap turns positions in the reordered text into character-list indices; reversed
        // runs can swap the two ends, hence the swap below.
        if (flag2 && indexMap != null) {
            point2_1.x = indexMap[point2.x];
            point2_1.y = indexMap[point2.y];
            if (point2_1.x > point2_1.y) {
                int i = point2_1.x;
                point2_1.x = point2_1.y;
                point2_1.y = i;
            }
        }
        StringBuffer stringbuffer = new StringBuffer(100);
        Vector<IntRect> vector = new Vector<>();
        Vector<Integer> vector1 = new Vector<>();
        Vector<Integer> vector2 = new Vector<>();
        try {
            Enumeration<BlockNode> enumeration = blocks.elements();
            // l and i1 hold the left and top of the last accepted character, used by the
            // screen-mode continuation test.
            int l = 0x80000000;
            int i1 = 0x80000000;
            int j = 0;
            int j1 = 0;
            // j is the running index, counted exactly as in getCharList; stopping past point2.y
            // leaves later blocks unvisited.
            do {
                if (!enumeration.hasMoreElements() || j > point2_1.y)
                    break;
                BlockNode blocknode = enumeration.nextElement();
                // Blocks are separated by a newline once some text has been collected inside the
                // range.
                if (j >= point2_1.x && flag && stringbuffer.length() > 0)
                    stringbuffer.append('\n');
                Enumeration<Object> enumeration1 = blocknode.children.elements();
                boolean flag3 = false;
                IntRect intrect = null;
                do {
                    if (!enumeration1.hasMoreElements() || j > point2_1.y)
                        break;
                    Object obj = enumeration1.nextElement();
                    if (obj instanceof LineSegment) {
                        LineSegment linesegment = (LineSegment)obj;
                        TextRun textrun = linesegment.firstRun;
                        // In page mode each line starts a fresh rectangle and j1 starts as the
                        // line's baseline; in screen mode rectangles may continue across lines.
                        if (!flag1) {
                            j1 = linesegment.baseline;
                            intrect = null;
                        }
                        // the index also counts the separator after each run
                        for (; textrun != null && j <= point2_1.y; textrun = textrun.next, j++) {
                            for (CharBlock charblock = textrun.firstChar; charblock != null && j <= point2_1.y; charblock = charblock.next, j++) {
                                if (j >= point2_1.x) {
                                    int k1;
                                    int l1;
                                    int i2;
                                    int j2;
                                    boolean flag4 = false;
                                    // Screen mode pads each character by one eighth of its height
                                    // above and below and drops characters carrying flag 0x40.
                                    if (flag1) {
                                        if ((charblock.flags & 0x40) != 0)
                                            flag4 = true;
                                        int k = (charblock.screenBottom - charblock.screenTop) / 8;
                                        l1 = charblock.screenLeft;
                                        k1 = charblock.screenTop - k;
                                        i2 = charblock.screenRight;
                                        j2 = charblock.screenBottom + k;
                                    } else {
                                        k1 = charblock.top;
                                        l1 = charblock.left;
                                        j2 = charblock.bottom;
                                        i2 = charblock.right;
                                    }
                                    if (!flag4) {
                                        boolean flag5 = false;
                                        // The first time in a line that j1 exceeds the character's
                                        // fontSize by more than 37, a new rectangle starts and j1
                                        // becomes that fontSize. Example: baseline 500 and font 12
                                        // give 488 > 37, so j1 = 12; the next 12-point character
                                        // gives 0 and merges.
                                        if (!flag1 && j1 - charblock.fontSize > 37) {
                                            j1 = charblock.fontSize;
                                            flag5 = true;
                                        }
                                        // Merge into the current rectangle unless a new one was
                                        // forced; in screen mode the character also has to be at
                                        // or right of and at or below the previous one. Merging
                                        // moves the right edge to this character and widens top
                                        // and bottom.
                                        if (intrect != null && !flag5 && (!flag1 || l1 >= l && k1 >= i1)) {
                                            int k2 = Math.min(intrect.y, k1);
                                            int l2 = Math.max(intrect.y + intrect.height, j2);
                                            intrect.y = k2;
                                            intrect.height = l2 - k2;
                                            intrect.width = i2 - intrect.x;
                                        } else {
                                            intrect = new IntRect(l1, k1, i2 - l1, j2 - k1);
                                            vector.add(intrect);
                                            // Screen mode records an estimated baseline at three
                                            // quarters of the rectangle height. Example: top 100
                                            // and bottom 120 give 115.
                                            if (flag1)
                                                j1 = k1 + (j2 - k1) * 3 / 4;
                                            vector1.add(Integer.valueOf(j1));
                                            vector2.add(Integer.valueOf(blocknode.direction));
                                        }
                                        // A space goes before the first character of a new run,
                                        // because flag3 is set after each run's last character.
                                        if (flag) {
                                            if (flag3)
                                                stringbuffer.append(' ');
                                            stringbuffer.append(charblock.text);
                                            flag3 = charblock == textrun.lastChar;
                                        }
                                        i1 = k1;
                                        l = l1;
                                    }
                                }
                            }

                        }

                    }
                } while (true);
            } while (true);
        } catch (Exception exception) {
            // Any failure while walking gives null rather than a partial result.
            return null;
        }
        // The text passes through segmentBidi with recording off, so the indexMap built by getText
        // stays intact.
        if (vector.size() > 0)
            return new BlockItem(vector, vector1, vector2, segmentBidi(stringbuffer.toString(), false), 1);
        else
            return new BlockItem();
    }

    /**
     * Places a caret rectangle beside the character nearest the bottom-left corner of intrect:
     * first the line with the smallest horizontal plus vertical distance to that point (0 inside,
     * which ends the search), then the character in it minimising the distance from its right edge
     * and top to the point. The result keeps intrect's size, with its left at the character's
     * screen right and its bottom at the character's screen top.
     */
    public final IntRect findClosestChar(IntRect intrect) {
        int i = blocks.size();
        if (i == 0)
            return null;
        CharBlock charblock = null;
        int j = intrect.x;
        int k = intrect.y + intrect.height;
        Enumeration<BlockNode> enumeration = blocks.elements();
        int l = 0x7fffffff;
        LineSegment linesegment = null;
        int i1 = 0x7fffffff;
        do {
            if (!enumeration.hasMoreElements() || i1 == 0)
                break;
            BlockNode blocknode = enumeration.nextElement();
            Enumeration<Object> enumeration1 = blocknode.children.elements();
            do {
                if (!enumeration1.hasMoreElements() || i1 == 0)
                    break;
                Object obj = enumeration1.nextElement();
                if (obj instanceof LineSegment) {
                    LineSegment linesegment1 = (LineSegment)obj;
                    // Horizontal distance is 0 when x is within the line and otherwise the
                    // distance to the nearer edge; the vertical part is computed the same way and
                    // added.
                    int j1 = linesegment1.left > j || j > linesegment1.right ? Math.min(Math.abs(linesegment1.left - j), Math.abs(linesegment1.right - j)) : 0;
                    if (linesegment1.top > k || k > linesegment1.bottom) {
                        int k1 = Math.min(Math.abs(linesegment1.top - k), Math.abs(linesegment1.bottom - k));
                        j1 += k1;
                    }
                    if (j1 < i1) {
                        linesegment = linesegment1;
                        i1 = j1;
                    }
                }
            } while (true);
        } while (true);
        if (linesegment == null)
            return null;
        for (TextRun textrun = linesegment.firstRun; textrun != null; textrun = textrun.next) {
            for (CharBlock charblock1 = textrun.firstChar; charblock1 != null; charblock1 = charblock1.next) {
                int l1 = Math.abs(charblock1.right - j) + Math.abs(charblock1.top - k);
                if (l1 < l) {
                    l = l1;
                    charblock = charblock1;
                }
            }

        }

        // y = screenTop - height puts the rectangle's bottom on the character's screen top.
        // Example: screenTop 300 and height 20 give y = 280.
        int i2 = charblock.screenTop - intrect.height;
        int j2 = charblock.screenRight;
        IntRect intrect1 = new IntRect(j2, i2, intrect.width, intrect.height);
        return intrect1;
    }

    /**
     * Turns the link items from addLinkRegions into output items of kind 3 (destination) or kind 4
     * (URI string). Without flag the original rectangles are reused; with flag, items with a
     * character range get screen rectangles from toRects, and items without one are scaled into
     * each type-2 block they lie within 50 units of. Returns null when items is null or page i is
     * not valid.
     */
    public final Vector<BlockItem> buildSpans(int i, boolean flag) {
        Vector<BlockItem> vector = null;
        if (items != null) {
            vector = new Vector<>();
            try {
                if (!flag) {
                    Enumeration<BlockItem> enumeration1 = items.elements();
                    do {
                        if (!enumeration1.hasMoreElements())
                            break;
                        BlockItem blockitem1 = enumeration1.nextElement();
                        if (blockitem1.kind == 4)
                            vector.add(new BlockItem(blockitem1.elements, blockitem1.text, 4, 0, -1));
                        else
                        if (blockitem1.kind == 3)
                            vector.add(new BlockItem(blockitem1.elements, blockitem1.data, 3, 0, -1));
                    } while (true);
                } else {
                    Enumeration<BlockItem> enumeration = items.elements();
                    do {
                        if (!enumeration.hasMoreElements())
                            break;
                        BlockItem blockitem = enumeration.nextElement();
                        // endIndex > startIndex means findBlockRange found text; addLinkRegions
                        // stores 0 and -1 otherwise, which sends the item down the geometry path.
                        if (blockitem.endIndex > blockitem.startIndex) {
                            Vector<IntRect> vector1 = toRects(getCharList(), blockitem.startIndex, blockitem.endIndex, true);
                            BlockItem blockitem2;
                            if (blockitem.kind == 4)
                                blockitem2 = new BlockItem(vector1, blockitem.text, 4, 0, -1);
                            else
                            if (blockitem.kind == 3)
                                blockitem2 = new BlockItem(vector1, blockitem.data, 3, 0, -1);
                            else
                                continue;
                            vector.add(blockitem2);
                            continue;
                        }
                        // Geometry path: the link's first rectangle, still in page units.
                        IntRect intrect = blockitem.elements.firstElement();
                        int j = 0;
                        Enumeration<BlockNode> enumeration2 = blocks.elements();
                        do {
                            if (!enumeration2.hasMoreElements())
                                break;
                            BlockNode blocknode = enumeration2.nextElement();
                            // j is the block's position in blocks and selects the PageBlock at the
                            // same position in pages for scale and offset.
                            if (blocknode.blockType == 2 && blocknode.left - 50 < intrect.x && blocknode.right + 50 > intrect.x + intrect.width && blocknode.top - 50 < intrect.y && blocknode.bottom + 50 > intrect.y + intrect.height) {
                                PageBlock pageblock = pages.elementAt(j);
                                // Coordinates scale by zoomNumerator / zoomDenominator and then
                                // shift by the offset. Example: x 100, zoom 3/2 and offsetX 20
                                // give 170.
                                int l = intrect.x * pageblock.zoomNumerator / pageblock.zoomDenominator + pageblock.offsetX;
                                int i1 = intrect.y * pageblock.zoomNumerator / pageblock.zoomDenominator + pageblock.offsetY;
                                int j1 = (intrect.width * pageblock.zoomNumerator) / pageblock.zoomDenominator;
                                int k1 = (intrect.height * pageblock.zoomNumerator) / pageblock.zoomDenominator;
                                IntRect intrect1 = new IntRect(l, i1, j1, k1);
                                Vector<IntRect> vector2 = new Vector<>();
                                vector2.add(intrect1);
                                BlockItem blockitem3;
                                if (blockitem.kind == 4) {
                                    blockitem3 = new BlockItem(vector2, blockitem.text, 4, 0, -1);
                                    vector.add(blockitem3);
                                } else
                                if (blockitem.kind == 3) {
                                    blockitem3 = new BlockItem(vector2, blockitem.data, 3, 0, -1);
                                    vector.add(blockitem3);
                                }
                            }
                            j++;
                        } while (true);
                    } while (true);
                }
            } catch (Exception exception) {
                // the items collected before the failure are still returned
            }
        }
        // The collected items are returned only when the document reports page i as valid.
        if (document.isPageValid(i))
            return vector;
        else
            return null;
    }

    // reorders right-to-left runs for display, optionally recording the index mapping
    private String segmentBidi(String s, boolean flag) {
        // Rebuilds s run by run: kind-0 runs are copied as they are, kind-1 runs are reversed and
        // then their digit stretches reversed again so numbers keep their order. With flag set,
        // indexMap[p] receives the original position of the character now at p. Example: run XY12
        // with X and Y right-to-left letters reverses to 21YX, the digit stretch is restored to
        // give 12YX, and the map is [2, 3, 1, 0].
        ScriptRuns scriptruns = new ScriptRuns(s);
        // Text without a right-to-left letter comes back unchanged and indexMap keeps its previous
        // contents.
        if (!scriptruns.hasRtl)
            return s;
        if (flag) {
            indexMap = null;
            indexMap = new int[s.length()];
        }
        StringBuffer stringbuffer = new StringBuffer(s.length());
        for (int i = 0; i < scriptruns.runs.size(); i++) {
            String s1 = s.substring(scriptruns.getStart(i), scriptruns.getEnd(i));
            // Kinds are 0 or 1, so an odd kind means a right-to-left run.
            boolean flag1 = scriptruns.runs.get(i).kind % 2 == 1;
            if (flag1) {
                StringBuffer stringbuffer1 = new StringBuffer(reverseString(s1));
                boolean aflag[] = new boolean[stringbuffer1.length()];
                boolean flag2 = false;
                ArrayList<Segment> arraylist = new ArrayList<>();
                int j = 0;
                // Splits the reversed run into alternating digit and non-digit stretches, closing
                // a stretch whenever the digit test flips, the same way ScriptRuns.analyze closes
                // runs.
                for (int k = 0; k < stringbuffer1.length(); k++) {
                    flag2 = ScriptRuns.isDigit(stringbuffer1.charAt(k));
                    aflag[k] = flag2;
                    if (k == 0)
                        j = 0;
                    else
                    if (k > 0 && aflag[k - 1] != flag2) {
                        Segment segment = new Segment(j, k, aflag[k - 1]);
                        arraylist.add(segment);
                        j = k;
                    }
                    if (k == stringbuffer1.length() - 1) {
                        Segment segment1 = new Segment(j, k + 1, flag2);
                        arraylist.add(segment1);
                    }
                }

                for (Segment segment2 : arraylist) {
                    String s2 = stringbuffer1.substring(segment2.start, segment2.end);
                    if (segment2.rtl)
                        stringbuffer.append(reverseString(s2));
                    else
                        stringbuffer.append(s2);
                }

                int l;
                int i1;
                // The map is first filled as a full reversal of the run: position start maps to
                // end - 1, and so on.
                if (flag) {
                    l = scriptruns.getEnd(i) - 1;
                    for (i1 = scriptruns.getStart(i); i1 < scriptruns.getEnd(i); i1++) {
                        indexMap[i1] = l;
                        l--;
                    }

                }
                // The entries of each digit stretch are then reversed again to match the text
                // built above.
                if (flag)
                    for (int j1 = 0; j1 < arraylist.size(); j1++)
                        if (arraylist.get(j1).rtl) {
                            int k1 = scriptruns.getStart(i) + arraylist.get(j1).start;
                            int l1 = scriptruns.getStart(i) + arraylist.get(j1).end;
                            reverseArray(indexMap, k1, l1);
                        }

            } else {
                // Kind-0 runs map each position to itself.
                stringbuffer.append(s1);
                if (flag) {
                    int i2 = scriptruns.getStart(i);
                    for (int l2 = scriptruns.getStart(i); l2 < scriptruns.getEnd(i); l2++) {
                        indexMap[l2] = i2;
                        i2++;
                    }

                }
            }
        }

        return stringbuffer.toString();
    }

    /**
     * Reverses ai[i..j) in place and returns the same array. Example: i = 2 and j = 5 swap ai[2]
     * with ai[4] and leave ai[3].
     */
    private static int[] reverseArray(int ai[], int i, int j) {
        int k = j - i;
        int l = 1;
        for (int i1 = i; i1 < k / 2 + i; i1++) {
            int j1 = ai[i1];
            ai[i1] = ai[j - l];
            ai[j - l] = j1;
            l++;
        }

        return ai;
    }

    /**
     * Reverses character order using StringBuffer.reverse.
     */
    private static String reverseString(String s) {
        return (new StringBuffer(s)).reverse().toString();
    }

    /**
     * Works like extractText but selects characters by geometry: a character is taken when its
     * centre lies in any rectangle of vector, and collection stops at the first untaken character
     * after something was taken, so only the first contiguous stretch is returned. The text is not
     * passed through segmentBidi; flag adds text and flag1 uses screen coordinates.
     */
    public final BlockItem extractTextRegions(Vector<IntRect> vector, boolean flag, boolean flag1) {
        int i = vector.size();
        StringBuffer stringbuffer = new StringBuffer(100);
        Vector<IntRect> vector1 = new Vector<>();
        Vector<Integer> vector2 = new Vector<>();
        Vector<Integer> vector3 = new Vector<>();
        boolean flag2 = false;
        int j = 0x80000000;
        int k = 0x80000000;
        int i1 = 0;
        boolean flag5 = false;
        Enumeration<BlockNode> enumeration = blocks.elements();
        do {
            if (!enumeration.hasMoreElements() || flag2)
                break;
            BlockNode blocknode = enumeration.nextElement();
            // A newline is added before each block once the text is non-empty, even if that block
            // then contributes nothing.
            if (flag && stringbuffer.length() > 0)
                stringbuffer.append('\n');
            Enumeration<Object> enumeration1 = blocknode.children.elements();
            IntRect intrect = null;
            do {
                if (!enumeration1.hasMoreElements() || flag2)
                    break;
                Object obj = enumeration1.nextElement();
                if (obj instanceof LineSegment) {
                    LineSegment linesegment = (LineSegment)obj;
                    TextRun textrun = linesegment.firstRun;
                    if (!flag1) {
                        i1 = linesegment.baseline;
                        intrect = null;
                    }
                    for (; textrun != null && !flag2; textrun = textrun.next) {
                        for (CharBlock charblock = textrun.firstChar; charblock != null && !flag2; charblock = charblock.next) {
                            // Centre of the character in page coordinates; it is tested against
                            // the selection rectangles in both modes.
                            int j1 = (charblock.left + charblock.right) / 2;
                            int k1 = (charblock.top + charblock.bottom) / 2;
                            boolean flag3 = false;
                            for (int i2 = 0; i2 < i; i2++)
                                if (vector.elementAt(i2).contains(j1, k1)) {
                                    flag3 = true;
                                    break;
                                }

                            if (flag3) {
                                int l1;
                                int j2;
                                int k2;
                                int l2;
                                boolean flag4 = false;
                                // Rectangle building matches extractText: screen padding of one
                                // eighth of the height, skipping flag 0x40, and the same
                                // fontSize-plus-37 rule in page mode.
                                if (flag1) {
                                    if ((charblock.flags & 0x40) != 0)
                                        flag4 = true;
                                    int i3 = (charblock.screenBottom - charblock.screenTop) / 8;
                                    j2 = charblock.screenLeft;
                                    l1 = charblock.screenTop - i3;
                                    k2 = charblock.screenRight;
                                    l2 = charblock.screenBottom + i3;
                                } else {
                                    l1 = charblock.top;
                                    j2 = charblock.left;
                                    l2 = charblock.bottom;
                                    k2 = charblock.right;
                                }
                                if (!flag4) {
                                    boolean flag6 = false;
                                    if (!flag1 && i1 - charblock.fontSize > 37) {
                                        i1 = charblock.fontSize;
                                        flag6 = true;
                                    }
                                    if (intrect != null && !flag6 && (!flag1 || j2 >= j && l1 >= k)) {
                                        int j3 = Math.min(intrect.y, l1);
                                        int k3 = Math.max(intrect.y + intrect.height, l2);
                                        intrect.y = j3;
                                        intrect.height = k3 - j3;
                                        intrect.width = k2 - intrect.x;
                                    } else {
                                        intrect = new IntRect(j2, l1, k2 - j2, l2 - l1);
                                        vector1.add(intrect);
                                        if (flag1)
                                            i1 = l1 + (l2 - l1) * 3 / 4;
                                        vector2.add(Integer.valueOf(i1));
                                        vector3.add(Integer.valueOf(blocknode.direction));
                                    }
                                    if (flag) {
                                        if (flag5)
                                            stringbuffer.append(' ');
                                        stringbuffer.append(charblock.text);
                                        flag5 = charblock == textrun.lastChar;
                                    }
                                    j = j2;
                                    k = l1;
                                }
                            } else if (vector1.size() > 0) {
                                // the selection ended
                                flag2 = true;
                            }
                        }

                    }

                }
            } while (true);
        } while (true);
        if (vector1.size() > 0)
            return new BlockItem(vector1, vector2, vector3, stringbuffer.toString(), 1);
        else
            return new BlockItem();
    }

    /**
     * Creates a type-1 BlockNode for each level-0 line that starts a chain (no prevInBlock) and
     * was not merged into a table region, then adds that line and each line reached through
     * nextInBlock. The block starts with the first line's bounds, level, font size and direction.
     */
    public final void groupRuns() {
        for (LineSegment linesegment = head; linesegment != null; linesegment = linesegment.nextLine) {
            if (linesegment.prevInBlock != null || linesegment.merged)
                continue;
            BlockNode blocknode = new BlockNode(linesegment.left, linesegment.top, linesegment.right, linesegment.bottom, linesegment.level, -1, 1, linesegment.fontSize, linesegment.direction);
            addBlock(blocknode);
            LineSegment linesegment1 = linesegment;
            // Follows nextInBlock to the end of the chain.
            while (linesegment1 != null) {
                blocknode.addLine(linesegment1);
                linesegment1 = linesegment1.nextInBlock;
            }
        }

    }

    /**
     * Static switch shared by all instances; addLinkRegions does nothing while it is false.
     */
    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * Collects a drawn fragment. Inside a numbered level (i != 0) fragments accumulate into one
     * SpanBlock child of a type-2 block for that level; at level 0 a fragment joins the last
     * cluster when it lies inside it or overlaps it by 50% to 150% of its area, and otherwise
     * starts a new cluster.
     */
    public final void addFragment(LayoutFragment layoutfragment, int i) {
        // Fragments flagged as not visible are ignored.
        if (layoutfragment != null && !layoutfragment.visible)
            return;
        // A change of level starts a new type-2 block sized to this fragment and resets
        // currentLine and currentSpan, so the next text or fragment starts fresh.
        if (i != 0) {
            if (i != currentLevel) {
                currentBlock = new BlockNode(layoutfragment.bounds.x, layoutfragment.bounds.y, layoutfragment.bounds.x + layoutfragment.bounds.width, layoutfragment.bounds.y + layoutfragment.bounds.height, 0, -1, 2, 0, 0);
                addBlock(currentBlock);
                currentLevel = i;
                currentLine = null;
                currentSpan = null;
            }
            // The first fragment of a level creates the span; the block's bounds are set from it
            // when the block had no children yet, otherwise widened.
            if (currentSpan == null) {
                currentSpan = new SpanBlock(layoutfragment, 0);
                BlockNode blocknode = currentBlock;
                SpanBlock spanblock2 = currentSpan;
                if (blocknode.children.isEmpty()) {
                    blocknode.left = spanblock2.left;
                    blocknode.top = spanblock2.top;
                    blocknode.right = spanblock2.right;
                    blocknode.bottom = spanblock2.bottom;
                } else {
                    blocknode.left = Math.min(blocknode.left, spanblock2.left);
                    blocknode.top = Math.min(blocknode.top, spanblock2.top);
                    blocknode.right = Math.max(blocknode.right, spanblock2.right);
                    blocknode.bottom = Math.max(blocknode.bottom, spanblock2.bottom);
                }
                blocknode.children.addElement(spanblock2);
            }
            SpanBlock spanblock3 = currentSpan;
            spanblock3.fragments.addElement(layoutfragment);
            IntRect intrect2 = layoutfragment.bounds;
            IntRect intrect3 = layoutfragment.clip;
            // a clipped fragment only counts with its visible part
            if (intrect3 != null) {
                spanblock3.left = Math.min(Math.max(intrect2.x, intrect3.x), spanblock3.left);
                spanblock3.top = Math.min(Math.max(intrect2.y, intrect3.y), spanblock3.top);
                spanblock3.right = Math.max(Math.min(intrect2.x + intrect2.width, intrect3.x + intrect3.width), spanblock3.right);
                spanblock3.bottom = Math.max(Math.min(intrect2.y + intrect2.height, intrect3.y + intrect3.height), spanblock3.bottom);
            } else {
                spanblock3.left = Math.min(intrect2.x, spanblock3.left);
                spanblock3.top = Math.min(intrect2.y, spanblock3.top);
                spanblock3.right = Math.max(intrect2.x + intrect2.width, spanblock3.right);
                spanblock3.bottom = Math.max(intrect2.y + intrect2.height, spanblock3.bottom);
            }
            // Width and height are kept at least 1 so a degenerate fragment still gets a non-zero
            // area.
            spanblock3.width = spanblock3.right - spanblock3.left;
            if (spanblock3.width <= 0)
                spanblock3.width = 1;
            spanblock3.height = spanblock3.bottom - spanblock3.top;
            if (spanblock3.height <= 0)
                spanblock3.height = 1;
            spanblock3.area = spanblock3.width * spanblock3.height;
            currentBlock.left = Math.min(currentSpan.left, currentBlock.left);
            currentBlock.top = Math.min(currentSpan.top, currentBlock.top);
            currentBlock.right = Math.max(currentSpan.right, currentBlock.right);
            currentBlock.bottom = Math.max(currentSpan.bottom, currentBlock.bottom);
            // Nested fragments break the current text line and rule-span grouping.
            currentLine = null;
            currentLineBlock = null;
        } else {
            // Level 0 resets currentLevel, so the next nested call opens a new block.
            currentLevel = 0;
            boolean flag = false;
            SpanBlock spanblock = null;
            if (clusters.size() > 0) {
                spanblock = clusters.lastElement();
                IntRect intrect = layoutfragment.bounds;
                // Fully inside the last cluster: join it.
                if (intrect.x >= spanblock.left && intrect.y >= spanblock.top && intrect.x + intrect.width <= spanblock.right && intrect.y + intrect.height <= spanblock.bottom) {
                    flag = true;
                } else if (intrect.x < spanblock.right && intrect.y < spanblock.bottom && intrect.x + intrect.width > spanblock.left && intrect.y + intrect.height > spanblock.top) {
                    int j = Math.max(intrect.x, spanblock.left);
                    int k = Math.max(intrect.y, spanblock.top);
                    int l = Math.min(intrect.x + intrect.width, spanblock.right);
                    int i1 = Math.min(intrect.y + intrect.height, spanblock.bottom);
                    // Overlap area divided by the cluster's area; a ratio between 0.5 and 1.5
                    // joins. Example: cluster area 10000 and overlap 6000 give 0.6, so the
                    // fragment joins.
                    int j1 = (l - j) * (i1 - k);
                    if (spanblock.area > 0) {
                        float f = (float)j1 / (float)spanblock.area;
                        if (f > 0.5F && f < 1.5D)
                            flag = true;
                    }
                }
            }
            // Joining widens the cluster's bounds with the fragment's unclipped bounds.
            if (flag) {
                IntRect intrect1 = layoutfragment.bounds;
                spanblock.fragments.addElement(layoutfragment);
                spanblock.left = Math.min(intrect1.x, spanblock.left);
                spanblock.top = Math.min(intrect1.y, spanblock.top);
                spanblock.right = Math.max(intrect1.x + intrect1.width, spanblock.right);
                spanblock.bottom = Math.max(intrect1.y + intrect1.height, spanblock.bottom);
            } else {
                // idCounter is shared with rule spans and lines, so ids are unique across all
                // three kinds.
                int k1 = idCounter++;
                SpanBlock spanblock1 = new SpanBlock(layoutfragment, k1);
                clusters.addElement(spanblock1);
            }
        }
    }

    /**
     * Collects a drawn element. Inside a numbered level elements accumulate into one LineBlock
     * child of a type-2 block for that level; at level 0 thin horizontal and vertical strokes are
     * grouped per row or column into rule spans through the grid, and every other element becomes
     * its own span.
     */
    public final void addLayoutElement(LayoutElement layoutelement, int i) {
        // Only elements whose state is 0 are taken.
        if (layoutelement.getState() != 0)
            return;
        if (i != 0) {
            if (i != currentLevel) {
                currentBlock = new BlockNode(layoutelement.bounds.x, layoutelement.bounds.y, (layoutelement.bounds.x + layoutelement.bounds.width), (layoutelement.bounds.y + (layoutelement.bounds.height)), 0, -1, 2, 0, 0);
                addBlock(currentBlock);
                currentLevel = i;
                currentLineBlock = null;
            }
            if (currentLineBlock == null) {
                currentLineBlock = new LineBlock(layoutelement, false, false, 0);
                BlockNode blocknode = currentBlock;
                LineBlock lineblock7 = currentLineBlock;
                if (blocknode.children.isEmpty()) {
                    blocknode.left = lineblock7.left;
                    blocknode.top = lineblock7.top;
                    blocknode.right = lineblock7.right;
                    blocknode.bottom = lineblock7.bottom;
                } else {
                    blocknode.left = Math.min(blocknode.left, lineblock7.left);
                    blocknode.top = Math.min(blocknode.top, lineblock7.top);
                    blocknode.right = Math.max(blocknode.right, lineblock7.right);
                    blocknode.bottom = Math.max(blocknode.bottom, lineblock7.bottom);
                }
                blocknode.children.addElement(lineblock7);
            }
            LineBlock lineblock8 = currentLineBlock;
            lineblock8.elements.addElement(layoutelement);
            IntRect intrect = layoutelement.bounds;
            IntRect intrect1 = layoutelement.clip;
            // a clipped element only counts with its visible part
            if (intrect1 != null) {
                lineblock8.left = Math.min(Math.max(intrect.x, intrect1.x), lineblock8.left);
                lineblock8.top = Math.min(Math.max(intrect.y, intrect1.y), lineblock8.top);
                lineblock8.right = Math.max(Math.min(intrect.x + intrect.width, intrect1.x + intrect1.width), lineblock8.right);
                lineblock8.bottom = Math.max(Math.min(intrect.y + intrect.height, intrect1.y + intrect1.height), lineblock8.bottom);
            } else {
                lineblock8.left = Math.min(intrect.x, lineblock8.left);
                lineblock8.top = Math.min(intrect.y, lineblock8.top);
                lineblock8.right = Math.max(intrect.x + intrect.width, lineblock8.right);
                lineblock8.bottom = Math.max(intrect.y + intrect.height, lineblock8.bottom);
            }
            lineblock8.width = lineblock8.right - lineblock8.left;
            if (lineblock8.width <= 0)
                lineblock8.width = 1;
            lineblock8.height = lineblock8.bottom - lineblock8.top;
            if (lineblock8.height <= 0)
                lineblock8.height = 1;
            lineblock8.area = lineblock8.width * lineblock8.height;
            currentBlock.left = Math.min(currentLineBlock.left, currentBlock.left);
            currentBlock.top = Math.min(currentLineBlock.top, currentBlock.top);
            currentBlock.right = Math.max(currentLineBlock.right, currentBlock.right);
            currentBlock.bottom = Math.max(currentLineBlock.bottom, currentBlock.bottom);
            currentLine = null;
            currentSpan = null;
        } else {
            currentLevel = 0;
            // Sizes are raised to at least 1 so the ratio tests never divide by zero.
            int j = layoutelement.bounds.width;
            if (j <= 0)
                j = 1;
            int k = layoutelement.bounds.height;
            if (k <= 0)
                k = 1;
            int l = layoutelement.bounds.x;
            int i1 = layoutelement.bounds.y;
            // thin horizontal or vertical strokes are collected as rules
            boolean flag = k < 30 && k * 100 / (j) <= 34 && i1 >= 0 && i1 < height;
            // Mirror of the horizontal test: narrower than 30, at most 34% as wide as tall, x
            // inside the page. Example: 200 wide and 3 tall gives 3 * 100 / 200 = 1, a horizontal
            // rule; 3 wide and 200 tall is a vertical one. Both tests cannot hold at once, and the
            // horizontal one is checked first.
            boolean flag1 = j < 30 && j * 100 / (k) <= 34 && l >= 0 && l < width;
            // Horizontal strokes are bucketed by their top y; the y bound checked above keeps the
            // index inside rowBuckets.
            if (flag) {
                Vector<LineBlock> vector = grid.rowBuckets[i1];
                if (vector == null) {
                    int j1 = idCounter++;
                    LineBlock lineblock = new LineBlock(layoutelement, flag, flag1, j1);
                    spans.addElement(lineblock);
                    grid.rowBuckets[i1] = new Vector<>(5, 5);
                    grid.rowBuckets[i1].addElement(lineblock);
                    return;
                }
                // Only the latest span in the row can grow: it absorbs the stroke when the stroke
                // starts no more than 30 units past its right edge and ends right of its left edge
                // minus 30, joining dashed pieces into one rule; only left and right change.
                LineBlock lineblock1 = vector.lastElement();
                if (lineblock1.right + 30 >= l && lineblock1.left - 30 < l + j) {
                    if (l < lineblock1.left)
                        lineblock1.left = l;
                    if (l + j > lineblock1.right)
                        lineblock1.right = l + j;
                    lineblock1.elements.addElement(layoutelement);
                    return;
                }
                int k1 = idCounter++;
                LineBlock lineblock2 = new LineBlock(layoutelement, flag, flag1, k1);
                spans.addElement(lineblock2);
                vector.addElement(lineblock2);
            } else
            if (flag1) {
                // Vertical strokes use the column bucket at x, with the same 30-unit joining rule
                // applied to top and bottom.
                Vector<LineBlock> vector1 = grid.columnBuckets[l];
                if (vector1 == null) {
                    int l1 = idCounter++;
                    LineBlock lineblock3 = new LineBlock(layoutelement, flag, flag1, l1);
                    spans.addElement(lineblock3);
                    grid.columnBuckets[l] = new Vector<>(5, 5);
                    grid.columnBuckets[l].addElement(lineblock3);
                    return;
                }
                LineBlock lineblock4 = vector1.lastElement();
                if (lineblock4.bottom + 30 >= i1 && lineblock4.top - 30 < i1 + k) {
                    if (i1 < lineblock4.top)
                        lineblock4.top = i1;
                    if (i1 + k > lineblock4.bottom)
                        lineblock4.bottom = i1 + k;
                    lineblock4.elements.addElement(layoutelement);
                    return;
                }
                int i2 = idCounter++;
                LineBlock lineblock5 = new LineBlock(layoutelement, flag, flag1, i2);
                spans.addElement(lineblock5);
                vector1.addElement(lineblock5);
            } else {
                // Any other element becomes a separate span that is not entered in the grid.
                int j2 = idCounter++;
                LineBlock lineblock6 = new LineBlock(layoutelement, flag, flag1, j2);
                spans.addElement(lineblock6);
            }
        }
    }

    /**
     * Splits a text cell into character boxes and passes them to addChar, deciding where new runs
     * begin. With a font program and horizontal mode it derives widths and gaps to detect word
     * breaks and script changes; vertical cells (mode 1) and the remaining cases use fixed box
     * sizes from the cell's positions.
     */
    public final void addTextRun(TextCell textcell, int i) {
        // a cell repeated at almost the same place (fake bold) only replaces the last one
        if (lastRun != null && textcell.ids[0] == lastRun.ids[0]) {
            // Position tolerance is a sixteenth of the previous cell's height, at least 4.
            // Example: height 48 gives 3, raised to 4; height 96 gives 6. Width and height have to
            // match within 2.
            int k = Math.max(lastRun.bounds.height / 16, 4);
            if (Math.abs(textcell.bounds.x - lastRun.bounds.x) <= k && Math.abs(textcell.bounds.y - lastRun.bounds.y) <= k && Math.abs(textcell.bounds.width - lastRun.bounds.width) <= 2 && Math.abs(textcell.bounds.height - lastRun.bounds.height) <= 2) {
                // The repeat replaces the source cell of the last character, so later colour and
                // font lookups see the newer cell.
                if (currentRun != null && currentRun.lastChar != null)
                    currentRun.lastChar.page = textcell;
                return;
            }
        }
        // Nested text widens the level's block; lines created by addChar then go to that block
        // instead of the head chain.
        if (i != 0) {
            if (i != currentLevel) {
                currentBlock = new BlockNode(textcell.bounds.x, textcell.bounds.y, textcell.bounds.x + textcell.bounds.width, textcell.bounds.y + textcell.bounds.height, 0, -1, 2, 0, 0);
                addBlock(currentBlock);
                currentLevel = i;
                currentLine = null;
            }
            if (textcell.bounds.x < currentBlock.left)
                currentBlock.left = textcell.bounds.x;
            if (textcell.bounds.y < currentBlock.top)
                currentBlock.top = textcell.bounds.y;
            if (textcell.bounds.x + textcell.bounds.width > currentBlock.right)
                currentBlock.right = textcell.bounds.x + textcell.bounds.width;
            if (textcell.bounds.y + textcell.bounds.height > currentBlock.bottom)
                currentBlock.bottom = textcell.bounds.y + textcell.bounds.height;
            currentLineBlock = null;
            currentSpan = null;
        } else
        if (currentLevel != 0) {
            currentLevel = 0;
            currentLine = null;
        }
        // Remembered for the repeat test of the next call.
        lastRun = textcell;
        // ac holds the characters and ac1 the character codes; only the first i1 entries, the
        // smaller of both lengths, are used.
        char ac[] = textcell.getChars();
        char ac1[] = new char[textcell.length];
        System.arraycopy(textcell.charCodes, 0, ac1, 0, textcell.length);
        int l = textcell.font.size;
        // Set once any cell's font has neither flag bit 0x10 nor 0x20; detectLargeRegions reads
        // it.
        hasSmallText |= (textcell.font.flags & 0x30) == 0;
        int i1 = Math.min(ac.length, ac1.length);
        // Positions come in x, y pairs, so character k sits at ai[2k], ai[2k + 1]; boxes are
        // placed relative to that y.
        int ai[] = textcell.getPositions();
        FontProgram fontprogram = textcell.font.fontProgram;
        boolean cidFont = false;
        if(fontprogram != null){
            cidFont = fontprogram.isCid();
        }
        // Any font program that is not CID counts as type1Font here, including the type-5 program
        // tested next.
        boolean type1Font = false;
        if(fontprogram != null){
            type1Font = !cidFont;
        }
        boolean type3Font;
        // For type-5 programs d scales widths: the matrix x scale times the bounding-box height,
        // at least 1.
        type3Font = fontprogram != null && fontprogram.getType() == 5;
        double d = 0.0D;

        if (type3Font) {
            float af[] = fontprogram.getMatrix();
            float af1[] = fontprogram.getBBox();
            float f = af1[3] - af1[1];
            d = Math.max(Math.abs(af[0] * f), 1.0F);
        }
        // Width and gap analysis applies only to horizontal cells whose font has a program.
        if ((cidFont || type1Font) && textcell.mode == 0) {
            int ai3[] = null;
            if (type1Font)
                ai3 = ((Type1Font)fontprogram).charWidths;
            boolean flag = fontprogram.getGlyphNames() != null;
            int ai4[] = fontprogram.widths;
            Path ai5[] = fontprogram.glyphPaths;
            // j2 is the end of the previous character; the first gap is measured from the current
            // run's right edge when a run is open, so gaps carry across cells.
            int j2 = currentRun != null ? currentRun.right : ai[0];
            int ai6[] = new int[i1];
            int ai7[] = new int[i1];
            // Gap thresholds from the font size: l2 = size / 5 for word breaks, j3 = size / 8 for
            // tight spacing. Example: size 40 gives 8 and 5.
            int l2 = l / 5;
            int j3 = l / 8;
            // l3 counts characters from 0x3040 to 0xFA6A and j4 spaces, both only when glyph names
            // exist; l4 counts gaps below j3 after the first character and j5 keeps the largest
            // gap.
            int l3 = 0;
            int j4 = 0;
            int l4 = 0;
            int j5 = 0;
            // character widths and the gaps before each character
            for (int k7 = 0; k7 < i1; k7++) {
                int l6;
                // Codes below 256 in a non-CID font take their width from charWidths, scaled by
                // the font size per 1000 and rounded up. Example: 600 at size 12 gives (7200 +
                // 999) / 1000 = 8. Type-5 programs divide by 1000 * d instead.
                if (type1Font && ac1[k7] < '\u0100') {
                    if (type3Font)
                        l6 = (int)((double)(ai3[ac1[k7]] * l) / (1000D * d));
                    else
                        l6 = (ai3[ac1[k7]] * l + 999) / 1000;
                } else {
                    // Otherwise the width is the distance to the next character's x, and the last
                    // character reaches the cell's right edge.
                    if (k7 < i1 - 1)
                        l6 = ai[k7 * 2 + 2] - ai[k7 * 2];
                    else
                        l6 = (textcell.bounds.x + textcell.bounds.width) - ai[k7 * 2];
                }
                ai6[k7] = l6;
                // Gap before the character; negative when characters overlap.
                int l7 = ai[k7 * 2] - j2;
                ai7[k7] = l7;
                j2 = ai[k7 * 2] + l6;
                if (flag) {
                    if (ac[k7] == ' ')
                        j4++;
                    else
                    if (ac[k7] < '\u3040' || ac[k7] > '\uFA6A') {
                        boolean flag3 = false;
                        // Characters outside 0x3040 to 0xFA6A are compared with scriptRanges; a
                        // match sets hasCjk, and a match in the first range also sets hasHangul.
                        for (int k8 = 0; k8 < scriptRanges.length; k8++) {
                            if (ac[k7] < scriptRanges[k8][0] || ac[k7] > scriptRanges[k8][1])
                                continue;
                            flag3 = true;
                            break;
                        }

                        if (flag3) {
                            hasCjk = true;
                            if (ac[k7] >= scriptRanges[0][0] && ac[k7] <= scriptRanges[0][1])
                                hasHangul = true;
                        }
                    } else
                    {
                        l3++;
                    }
                }
                if (l7 > j5)
                    j5 = l7;
                if (l7 < j3 && k7 > 0)
                    l4++;
            }

            // With hasCjk set, a CID program with widths re-measures the characters: codes are
            // mapped through widths, clamped to its last index, measured at the font size, and
            // gaps are recomputed from the new widths.
            if (hasCjk && !type1Font && ai4 != null) {
                char ac2[] = new char[i1];
                for (int i8 = 0; i8 < i1; i8++)
                    ac2[i8] = (char)ai4[Math.min(ac1[i8], ai4.length - 1)];

                float af2[] = new float[i1];
                textcell.font.fontProgram.measure(ac2, 0, i1, l, af2);
                for (int l8 = 0; l8 < i1; l8++)
                    ai6[l8] = (int)(af2[l8] + 0.5F);

                for (int i9 = 1; i9 < i1; i9++)
                    ai7[i9] = ai[i9 * 2] - (ai[(i9 - 1) * 2] + ai6[i9 - 1]);

            }
            // j8 is the number of characters per space, or the whole length when there are no
            // spaces.
            int j8 = i1;
            if (j4 > 0)
                j8 = i1 / j4;
            // Sparse spaces plus tight spacing lower the word-break threshold to size / 7.
            // Example: 20 characters with 2 spaces give j8 = 10; at size 35, l2 drops from 7 to 5.
            if (j8 >= 8 && (j5 <= l2 + 1 || l4 > (2 * i1) / 3))
                l2 = l / 7;
            // Gap-based breaks are allowed when spaces are missing or sparse, but not when every
            // character lies from 0x3040 to 0xFA6A.
            boolean flag1 = j4 == 0 || j8 >= 8;
            if (l3 >= i1)
                flag1 = false;
            // set when the next character starts a new run
            boolean flag2 = false;
            for (int k9 = 0; k9 < i1; k9++) {
                int i4;
                if (flag)
                {
                    // With glyph names a run break comes before a character whose gap reaches l2
                    // when it is the last character or its gap plus the next gap exceeds l2; past
                    // the first character this also needs flag1.
                    if ((flag1 || k9 == 0) && ai7[k9] >= l2 && ((k9 == i1 - 1) || (ai7[k9 + 1] + ai7[k9]) > l2))
                        flag2 = true;
                    // Script tracking runs when the previous character was in the 0x3040 to 0xFA6A
                    // range or this cell holds such characters; inScript carries over between
                    // calls.
                    if (inScript || l3 > 0) {
                        // Entering the range, the first character of the cell, or a previous
                        // character wider than size + 2 starts a new run; leaving the range on a
                        // character above '.' also does.
                        if (ac[k9] >= '\u3040' && ac[k9] <= '\uFA6A') {
                            if (!inScript || k9 == 0 || ai6[k9 - 1] > l + 2)
                                flag2 = true;
                            inScript = true;
                        } else {
                            if (inScript && ac[k9] > '.')
                                flag2 = true;
                            inScript = false;
                        }
                    }
                    i4 = ai6[k9];
                    // An in-range character wider than size + 2 is narrowed to the font size
                    // unless it is the last one or the next character is '.' or below.
                    if (inScript && i4 > l + 2 && k9 < i1 - 1 && ac[k9 + 1] > '.')
                        i4 = l;
                    // Without hasHangul, a space whose glyph has an outline becomes U+00A0, which
                    // addChar keeps as a character instead of treating it as a run break.
                    if (!hasHangul && ac[k9] == ' ' && ai4 != null) {
                        int l9 = ai4[ac1[k9]];
                        synchronized (fontprogram.loaded) {
                            if (!fontprogram.loaded[l9])
                                fontprogram.loadGlyph(l9);
                        }
                        if (ai5[l9] != null)
                            ac[k9] = '\u00A0';
                    }
                } else{
                    int i10;
                    // Without glyph names, widths maps the code to the glyph index; a character
                    // whose glyph has no path is skipped and forces a break before the next
                    // character.
                    if (ai4 != null) {
                        i10 = ai4[ac1[k9]];
                        synchronized (fontprogram.loaded) {
                            if (!fontprogram.loaded[i10])
                                fontprogram.loadGlyph(i10);
                        }
                    } else {
                        i10 = 0;
                    }
                    if (ai4 != null && ai5[i10] == null) {
                        flag2 = true;
                        continue;
                    }
                    // Here the gap alone decides: reaching l2 starts a new run.
                    if (ai7[k9] >= l2)
                        flag2 = true;
                    i4 = ai6[k9];
                }
                // Box: top at y - size and height size * 4 / 3. Example: size 12 at y 500 gives
                // top 488 and height 16.
                addChar(ai[k9 * 2], ai[k9 * 2 + 1] - l, i4, (l * 4) / 3, ac[k9], ac1[k9], textcell, flag2);
                flag2 = false;
            }

        } else
        if (textcell.mode == 1) {
            // Vertical cells: each character gets a width equal to the font size and the same
            // height rule.
            for (int k1 = 0; k1 < i1; k1++)
                addChar(ai[k1 * 2], ai[k1 * 2 + 1] - l, l, (l * 4) / 3, ac[k1], ac1[k1], textcell, false);

        } else
        if (i1 > 1) {
            for (int j7 = 0; j7 < i1; j7++) {
                int k3;
                int k4;
                int j6;
                // Remaining cells: top at y minus two thirds of the size and height equal to the
                // size; widths come from position differences, the last reaching the cell's right
                // edge.
                if (j7 < i1 - 1) {
                    k3 = ai[j7 * 2];
                    k4 = ai[j7 * 2 + 1] - (l * 2) / 3;
                    j6 = ai[j7 * 2 + 2] - ai[j7 * 2];
                } else {
                    j6 = (textcell.bounds.x + textcell.bounds.width) - ai[j7 * 2];
                    k3 = ai[j7 * 2];
                    k4 = ai[j7 * 2 + 1] - (l * 2) / 3;
                }
                addChar(k3, k4, j6, l, ac[j7], ac1[j7], textcell, false);
            }

        } else
        if (i1 == 1)
            addChar(ai[0], ai[1] - (l * 2) / 3, (l * 2) / 3, l, ac[0], ac1[0], textcell, false);
    }

    /**
     * Adds one character box (left i, top j, width k, height l) to the current line and run,
     * starting a new line or run when needed; flag forces a new run. Spaces add nothing and only
     * close the current run.
     */
    private void addChar(int i, int j, int k, int l, char c, char c1, TextCell textcell, boolean flag) {
        int i1 = textcell.font.size;
        if (c != ' ') {
            boolean flag1 = false;
            if (currentLine != null) {
                if (textcell.mode == 0) {
                    // Horizontal text stays on the current line when it overlaps it vertically
                    // with 2 units of slack and the line is horizontal.
                    if (j <= currentLine.bottom - 2 && j + l >= currentLine.top + 2 && currentLine.direction == 0) {
                        int j1 = i + k;
                        // Within that band a new line starts when the character ends before both
                        // the line's right edge and its last character's left, stepping back, or
                        // when it starts more than 150 units beyond the line with a different
                        // baseline.
                        if (j1 < currentLine.right ? j1 < currentLine.lastRun.lastChar.left : i > currentLine.right + 150 && textcell.getPositions()[1] != currentLine.baseline)
                            flag1 = true;
                    } else
                        flag1 = true;
                } else if (i <= currentLine.right - 2 && i + k >= currentLine.left + 2 && currentLine.direction == 1) {
                    // Vertical text starts a new line when the character ends above both the
                    // line's bottom and its last character's top.
                    int j1 = j + l;
                    if (j1 < currentLine.bottom && j1 < currentLine.lastRun.lastChar.top)
                        flag1 = true;
                } else
                    flag1 = true;
            } else
                flag1 = true;
            // New lines take the next idCounter value; inside a level they go to the level's
            // block, at level 0 they are appended to the head/tail chain that groupRuns and
            // mergeBlocks walk.
            if (flag1) {
                int k1 = textcell.getPositions()[1];
                currentLine = new LineSegment(i, j, i + k, j + l, k1, idCounter++, i1, textcell.level, textcell.mode);
                LineSegment linesegment = currentLine;
                if (currentLevel != 0) {
                    currentBlock.addLine(linesegment);
                } else {
                    if (head == null) {
                        head = linesegment;
                    } else {
                        tail.nextLine = linesegment;
                        linesegment.prevLine = tail;
                    }
                    tail = linesegment;
                }
                // A new line always gets a new run below.
                currentRun = null;
            }
            // The first run sets the line's bounds; later runs move its right edge to the new
            // run's right and widen top and bottom.
            if (currentRun == null || flag) {
                int l1 = j + l;
                currentRun = new TextRun(i, j, i + k, l1, l1, i1);
                LineSegment linesegment1 = currentLine;
                TextRun textrun = currentRun;
                if (linesegment1.firstRun == null) {
                    linesegment1.firstRun = textrun;
                    linesegment1.lastRun = textrun;
                    linesegment1.left = textrun.left;
                    linesegment1.top = textrun.top;
                    linesegment1.right = textrun.right;
                    linesegment1.bottom = textrun.bottom;
                } else {
                    linesegment1.lastRun.next = textrun;
                    textrun.prev = linesegment1.lastRun;
                    linesegment1.lastRun = textrun;
                    linesegment1.top = Math.min(linesegment1.top, textrun.top);
                    linesegment1.right = linesegment1.lastRun.right;
                    linesegment1.bottom = Math.max(linesegment1.bottom, textrun.bottom);
                }
            }
            TextRun textrun1 = currentRun;
            int i2 = j + l;
            // The character keeps both its glyph c and code c1, plus the source cell used later
            // for font and colour lookups.
            CharBlock charblock = new CharBlock(i, j, i + k, i2, i2, c, c1, textcell);
            if (textrun1.firstChar == null) {
                textrun1.firstChar = charblock;
                textrun1.lastChar = charblock;
            } else {
                textrun1.lastChar.next = charblock;
                charblock.previous = textrun1.lastChar;
                textrun1.lastChar = charblock;
                if (charblock.top < textrun1.top)
                    textrun1.top = charblock.top;
                textrun1.right = textrun1.lastChar.right;
                if (charblock.bottom > textrun1.bottom)
                    textrun1.bottom = charblock.bottom;
            }
            // Vertical lines grow downward to the run's bottom and widen left and right;
            // horizontal lines take the run's right edge and widen top and bottom.
            if (textcell.mode != 0) {
                currentLine.bottom = currentRun.bottom;
                currentLine.left = Math.min(currentLine.left, currentRun.left);
                currentLine.right = Math.max(currentLine.right, currentRun.right);
                return;
            }
            currentLine.right = currentRun.right;
            currentLine.top = Math.min(currentLine.top, currentRun.top);
            currentLine.bottom = Math.max(currentLine.bottom, currentRun.bottom);
        } else {
            // Spaces end the run but not the line.
            currentRun = null;
        }
    }

    /**
     * Converts the document's link annotations into link items: destinations of type 1 or 5 become
     * kind-3 items holding the destination, type 4 becomes kind-4 items holding the URI string,
     * each with the link rectangle in page coordinates and the covered character range. Does
     * nothing while enabled is false; any exception ends the loop quietly, keeping the items added
     * so far.
     */
    public void addLinkRegions(int orientation, PdfRenderListener listener) {
        try {
            if (!enabled)
                return;
            AnnotationList list = document.getAnnotations();
            int numLinks = list.links.size();
            if (numLinks > 0) {
                // Builds the character list first so the sortKey values read by findBlockRange
                // exist.
                getCharList();
                for (int i = 0; i < numLinks; i++) {
                    // Cancellation is checked before each link.
                    if(listener.pdfCancelled()) return;
                    LinkAnnotation link = list.links.elementAt(i);
                    Destination dest = link.action;
                    int type = dest.getType();
                    if (type == 1 || type == 5 || type == 4) {
                        // Corners are converted with the page orientation; the y values are put in
                        // order afterwards, so the code does not depend on which corner ends up on
                        // top.
                        PdfPoint topLeft = document.convertPoint(link.left, link.bottom, orientation);
                        PdfPoint bottomRight = document.convertPoint(link.right, link.top, orientation);
                        int y0 = Math.min(topLeft.y, bottomRight.y);
                        int y1 = Math.max(topLeft.y, bottomRight.y);
                        IntRect rect = new IntRect(topLeft.x, y0, bottomRight.x - topLeft.x, y1 - y0);
                        Vector<IntRect> rects = new Vector<>();
                        rects.add(rect);
                        Point2 charRange = findBlockRange(topLeft.x, y0, bottomRight.x, y1);
                        int endIndex;
                        int startIndex;
                        if (charRange != null) {
                            startIndex = charRange.x;
                            endIndex = charRange.y;
                        } else {
                            // No text under the link: range 0 to -1, which buildSpans treats as
                            // empty and handles by geometry.
                            startIndex = 0;
                            endIndex = -1;
                        }
                        BlockItem item = null;
                        if (type == 1 || type == 5) item = new BlockItem(rects, dest, 3, startIndex, endIndex);
                        else if (type == 4) {
                            String uri = LinkUtils.toUriString(((UriAction) dest).uri);
                            // A URI that LinkUtils turns into null produces no item.
                            if (uri != null) item = new BlockItem(rects, uri, 4, startIndex, endIndex);
                        }
                        if (item != null) items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Renderer for the page, used for annotations, coordinate conversion and page validity.
     */
    public PdfDocumentRenderer document;
    public Vector<PageBlock> pageBlocks;
    /**
     * First line of the level-0 chain built by addChar; tail is its last.
     */
    public LineSegment head;
    LineSegment tail;
    /**
     * Line and run being filled; addChar extends them and addTextRun measures gaps from
     * currentRun's right edge.
     */
    LineSegment currentLine;
    TextRun currentRun;
    /**
     * Previous text cell, compared by addTextRun to drop near-identical repeats.
     */
    TextCell lastRun;
    public boolean trimText;
    public boolean mergeLines;
    /**
     * True while the last handled character lay from 0x3040 to 0xFA6A; kept across addTextRun
     * calls so a script change between cells is detected.
     */
    private boolean inScript;
    private boolean hasSmallText;
    public int width;
    public int height;
    /**
     * Read by buildSpans at a block's index to scale link rectangles.
     */
    public Vector<PageBlock> pages;
    /**
     * Top-level containers, in reading order after orderBlocks; every text-extraction and hit-test
     * method walks them.
     */
    public Vector<BlockNode> blocks;
    /**
     * Rule spans and other elements from addLayoutElement at level 0.
     */
    public Vector<LineBlock> spans;
    /**
     * Fragment clusters from addFragment at level 0.
     */
    public Vector<SpanBlock> clusters;
    /**
     * Row and column buckets of rule spans, indexed by y and x.
     */
    BlockGrid grid;
    /**
     * Level of the block being filled by nested calls; 0 outside any level.
     */
    int currentLevel;
    public boolean hasCjk;
    boolean hasHangul;
    /**
     * Source of ids for lines, spans and clusters; starts at 0.
     */
    private int idCounter;
    /**
     * Block receiving nested content for currentLevel, with its open rule-span and fragment
     * children.
     */
    BlockNode currentBlock;
    LineBlock currentLineBlock;
    SpanBlock currentSpan;
    /**
     * Link items from addLinkRegions, read by buildSpans; the constructor does not create this
     * vector.
     */
    public Vector<BlockItem> items;
    /**
     * Static and shared by all instances; see setEnabled.
     */
    public static boolean enabled;
    /**
     * Inclusive low/high code pairs checked in addTextRun; a match sets hasCjk, and a match in the
     * first pair also sets hasHangul.
     */
    private static final int scriptRanges[][] = {
        {
            2688, 2815
        }, {
            2304, 2431
        }, {
            3200, 3327
        }, {
            3328, 3455
        }, {
            2944, 3071
        }, {
            2432, 2559
        }, {
            2560, 2687
        }, {
            3072, 3199
        }
    };
    /**
     * Cached result of buildText.
     */
    public String text;
    /**
     * Maps positions in the reordered text to positions in the unreordered text and character
     * list; rebuilt by segmentBidi when getText builds text with right-to-left content.
     */
    public int indexMap[];
    /**
     * Cached result of getCharList, with a null after each run.
     */
    public Vector<CharBlock> charList;


}
