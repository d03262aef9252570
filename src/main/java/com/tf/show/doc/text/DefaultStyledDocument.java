/*
 * Keeps the text of a shape as an element tree: a section root, paragraph branches and run leaves,
 * kept in step with the character content as text is inserted, removed or restyled. insertUpdate
 * turns newly inserted text into a flat list of ElementSpec tokens (start tag, end tag, content),
 * each with a join direction. ElementBuffer then walks from the root to the edit point, stacks
 * ElementChange records, and applies them to the branches in fireElementEdits, recording
 * ElementEdits on the DocumentEvent. The attribute setters split runs through adjustElements and
 * then change run or paragraph attribute sets in place under the write lock before firing change
 * and undo events. Other methods reach the owning ShowDoc through the shape object for bullet
 * pictures, fonts and hyperlinks, remap font indexes after a paste, build bullet style tables for
 * export, and install master text styles as paragraph resolve parents.
 */
package com.tf.show.doc.text;

import com.tf.common.imageutil.TFPicture;
import com.tf.common.util.algo.SparseArray;
import com.tf.drawing.DggContainer;
import com.tf.drawing.Format;
import com.tf.drawing.FormatProperty;
import com.tf.drawing.GlowFormat;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.InnerShadowFormat;
import com.tf.drawing.OuterShadowFormat;
import com.tf.drawing.ReflectionFormat;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.util.IntegerIdentityMap;
import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.doc.binaryrecord.FontCollection;
import com.tf.show.doc.external.ExternalHyperlinkObject;
import com.tf.show.doc.external.ExternalObject;
import com.tf.show.doc.text.event.ChangeEvent;
import com.tf.show.doc.text.event.ChangeListener;
import com.tf.show.doc.text.event.DocumentEvent;
import com.tf.show.doc.text.event.UndoableEditEvent;
import com.tf.show.util.PlaceholderUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Styled text document of a show text shape. It holds the paragraph and run element tree of the text.
 */
public class DefaultStyledDocument extends AbstractDocument implements ChangeListener {
    private static final long serialVersionUID = -6963218904154798259L;

    /**
     * Transient, so it is null after deserialization until setShapeObject runs again.
     * getBulletImage, getShowFontList, getHyperlinkData and getContainer all start from it and
     * return null while it is unset; dispose clears it.
     */
    private transient IShape shapeObject;

    public float shrink = -1;

    /**
     * Filled by setShapeObject only while still null and only when the shape implements
     * LayoutOptions. cloneDocument hands the same instance to the copy.
     */
    public transient LayoutOptions textFormat = null;

    /**
     * Starts at -1 until setTextType is called. cloneDocument copies it, and isTitleText compares
     * it against the TextTypeMapper title constants.
     */
    private int txType = -1;

    public boolean isNoteText = false;

    /** Document가 빌드되는 중일때 */
    public boolean inBuildDocument = false;

    /**
     * Maps a font index, written as a decimal string, to a font name. makeOwnFontList builds it
     * and cloneDocument copies it. rearrangePastedTextFontIndex reads it once and then clears it
     * and sets it to null.
     */
    private transient Hashtable<String, String> fontListForPaste = null;

    public transient MasterStyleContext tableStyle = null;

    /**
     * Owns the root element. Every structural change to paragraphs and runs goes through it, and
     * getDefaultRootElement_2 reads the root from here.
     */
    protected ElementBuffer buffer;

    /**
     * Construct an empty document with a single paragraph.
     */
    public DefaultStyledDocument() {

        ElementBuffer root;
        // The default root is a section holding one paragraph, which holds one leaf spanning
        // offsets 0 to 1. The later setters that work on offset 0 with length 1 rely on this leaf.
        AbstractDocument.AbstractElement defaultRoot = createDefaultRoot();

        root = new ElementBuffer(defaultRoot);

        this.buffer = root;
    }

    @Override
    public Element2 getDefaultRootElement() {
        // Both root getters return the same element, buffer.root.
        return getDefaultRootElement_2();
    }

    @Override
    public Element2 getParagraphElement(int pos) {
        return getParagraphElement_2(pos);
    }

    @Override
    public AbstractDocument.AbstractElement getDefaultRootElement_2() {
        return buffer.root;
    }

    public SparseArray<LogicalStyle> getStyles() {
        // Null when no layout style context is present; otherwise its styles table is returned
        // directly, not a copy made here.
        MasterStyleContext resolver = getLayoutStyles();
        return resolver == null ? null : resolver.styles;
    }

    public void setLogicalStyle(int pos, AttributeSet2 s) {
        setLogicalStyle(pos, s, true);
    }

    public void setLogicalStyle(int pos, AttributeSet2 s, boolean fireEvent) {
        // Resolves pos to the innermost branch that holds the leaf at pos. A null result, or an
        // element that is not an AbstractElement, makes the method do nothing, with no lock and no
        // event.
        Element2 p = getParagraphElement_2(pos);
        if (p != null && p instanceof AbstractDocument.AbstractElement) {
            if (s != null) {
                // Before the new style is set, this document stops listening to the paragraph's
                // old resolve parent and to that style's own parent. Both are cast to
                // LogicalStyle, so any resolve parent set here must be one.
                AttributeSet2 parent = ((AbstractElement) p).getResolveParent();
                if (parent != null) {
                    if (parent.getResolveParent() != null) {
                        ((LogicalStyle) parent.getResolveParent()).removeChangeListener(this);
                    }
                    ((LogicalStyle) parent).removeChangeListener(this);
                }
                // It then listens to the new style and its parent, so a later change to either
                // reaches stateChanged and redraws the view. When s is null this wiring is
                // skipped, but the resolve parent is still set to null below.
                parent = s.getResolveParent();
                if (parent != null) {
                    ((LogicalStyle) parent).addChangeListener(this);
                }
                if (s instanceof LogicalStyle) {
                    ((LogicalStyle) s).addChangeListener(this);
                }
            }
            try {
                writeLock();
                ((AbstractElement) p).setResolveParent(s);
                // The event covers the whole paragraph, from its start to its end offset. Example:
                // a paragraph spanning 10 to 25 gives an event at offset 10 with length 15 of type
                // STYLE.
                int offs0 = p.getStartOffset();
                int offs1 = p.getEndOffset();
                DocumentEvent e = new DocumentEvent(this, offs0, offs1 - offs0, DocumentEvent.STYLE);

                // The event is closed before any listener sees it.
                e.end();

                fireChangedUpdate(e);
                // With fireEvent false only the undo listeners are skipped; change listeners are
                // still notified.
                if (fireEvent)
                    fireUndoableEditUpdate(new UndoableEditEvent(this, e));
            } finally {
                writeUnlock();
            }
        }
    }

    public LogicalStyle getLogicalStyle(int pos) {
        BranchElement p = getParagraphElement_2(pos);
        // The cast assumes the paragraph's resolve parent is a LogicalStyle, which setLogicalStyle
        // sets up. Returns null only when no paragraph is found at pos.
        return p != null ? (LogicalStyle) ((AbstractElement) p).getResolveParent() : null;
    }

    public void setCharacterAttributes(int offset, int length, AttributeSet2 s, boolean replace) {
        // A zero length returns before taking the lock, so no event is fired.
        if (length == 0) {
            return;
        }
        try {
            writeLock();
            DocumentEvent changes = new DocumentEvent(this, offset, length, DocumentEvent.CHANGE);
            // adjustElements first splits runs at offset and at offset + length, so the loop below
            // changes exactly the requested range. Example: one run [0,10) with offset 3 and
            // length 4 becomes [0,3), [3,7) and [7,10), and only [3,7) is changed.
            buffer.adjustElements(offset, length, changes);
            // The loop advances one run at a time by jumping to each run's end offset. If a run
            // ends where pos already is, no progress is possible, so the loop stops.
            for (int pos = offset; pos < offset + length;) {
                Element2 run = getCharacterElement(pos);
                int endOffset = run.getEndOffset();
                if (pos == endOffset) {
                    break;
                }
                MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
                // The run's own attribute set is changed in place. With replace it is emptied
                // first, so only s remains; otherwise s is merged over what the run already had.
                if (replace) {
                    attr.removeAttributes(attr);
                }
                attr.addAttributes(s);
                pos = endOffset;
            }
            changes.end();
            // Only change listeners are told; no undo event is posted for character attributes
            // here.
            fireChangedUpdate(changes);
        } finally {
            writeUnlock();
        }
    }

    /**
     * Does the same run-by-run work as setCharacterAttributes, but first merges the shadow,
     * reflection and glow effect formats. It reports through fireChangedUpdate1.
     */
    public void setCharacterAttributes1(int offset, int length, AttributeSet2 s, boolean replace) {
        if (length == 0) {
            return;
        }
        try {
            writeLock();
            DocumentEvent changes = new DocumentEvent(this, offset, length, DocumentEvent.CHANGE);
            buffer.adjustElements(offset, length, changes);
            for (int pos = offset; pos < offset + length;) {
                Element2 run = getCharacterElement(pos);
                int endOffset = run.getEndOffset();
                if (pos == endOffset) {
                    break;
                }
                MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
                // Each run gets its own copy of s, so merging a run's effect into copyS neither
                // changes s nor leaks into the next run.
                AttributeSet2 copyS = s.copyAttributes();

                // Effects under keys OUTER_SHADOW to GLOW are merged. When both s and the run hold
                // a format object, the run's existing properties fill the ones s leaves undefined.
                // The string "ClearEffect" removes the effect from the run and from the copy, so
                // the effect is not added back.
                if (s.isDefined(AttributeUtil.INNER_SHADOW)) { // effect
                    Object source = s.getAttribute(AttributeUtil.INNER_SHADOW);
                    // Merging happens only when the run already has this effect. Otherwise copyS
                    // keeps the value that came from s, and it is added to the run below as it is.
                    if (source instanceof InnerShadowFormat && attr.isDefined(AttributeUtil.INNER_SHADOW)) {
                        // A copy of the incoming format is filled, so the format object inside s
                        // stays untouched.
                        InnerShadowFormat sourceIS = (InnerShadowFormat) ((InnerShadowFormat) source).copyFormat();
                        InnerShadowFormat destIS = (InnerShadowFormat) attr.getAttribute(AttributeUtil.INNER_SHADOW);
                        // setFormat copies from its first argument into its second. Here the run's
                        // current format fills in a copy of the incoming format, which goes into copyS.
                        setFormat(destIS, sourceIS);
                        ((SimpleAttributeSet) copyS).addAttribute(AttributeUtil.INNER_SHADOW, sourceIS);

                    } else if (source instanceof String && ((String) source).equals("ClearEffect")) {
                        attr.removeAttribute(AttributeUtil.INNER_SHADOW);
                        ((SimpleAttributeSet) copyS).removeAttribute(AttributeUtil.INNER_SHADOW);
                    }
                }
                // Outer shadow, reflection and glow below follow the same three cases as the inner
                // shadow: merge with the run's format, remove on the clear marker, or pass through
                // in copyS.
                if (s.isDefined(AttributeUtil.OUTER_SHADOW)) {
                    Object source = s.getAttribute(AttributeUtil.OUTER_SHADOW);
                    if (source instanceof OuterShadowFormat && attr.isDefined(AttributeUtil.OUTER_SHADOW)) {
                        OuterShadowFormat sourceIS = (OuterShadowFormat) ((OuterShadowFormat) source).copyFormat();
                        OuterShadowFormat destIS = (OuterShadowFormat) attr.getAttribute(AttributeUtil.OUTER_SHADOW);
                        setFormat(destIS, sourceIS);
                        ((SimpleAttributeSet) copyS).addAttribute(AttributeUtil.OUTER_SHADOW, sourceIS);

                    } else if (source instanceof String && ((String) source).equals("ClearEffect")) {
                        attr.removeAttribute(AttributeUtil.OUTER_SHADOW);
                        ((SimpleAttributeSet) copyS).removeAttribute(AttributeUtil.OUTER_SHADOW);
                    }
                }

                if (s.isDefined(AttributeUtil.REFLECTION)) {
                    Object source = s.getAttribute(AttributeUtil.REFLECTION);
                    if (source instanceof ReflectionFormat && attr.isDefined(AttributeUtil.REFLECTION)) {
                        ReflectionFormat sourceIS = (ReflectionFormat) ((ReflectionFormat) source).copyFormat();
                        ReflectionFormat destIS = (ReflectionFormat) attr.getAttribute(AttributeUtil.REFLECTION);
                        setFormat(destIS, sourceIS);
                        ((SimpleAttributeSet) copyS).addAttribute(AttributeUtil.REFLECTION, sourceIS);

                    } else if (source instanceof String && ((String) source).equals("ClearEffect")) {
                        attr.removeAttribute(AttributeUtil.REFLECTION);
                        ((SimpleAttributeSet) copyS).removeAttribute(AttributeUtil.REFLECTION);
                    }
                }
                if (s.isDefined(AttributeUtil.GLOW)) {
                    Object source = s.getAttribute(AttributeUtil.GLOW);
                    if (source instanceof GlowFormat && attr.isDefined(AttributeUtil.GLOW)) {
                        GlowFormat sourceIS = (GlowFormat) ((GlowFormat) source).copyFormat();
                        GlowFormat destIS = (GlowFormat) attr.getAttribute(AttributeUtil.GLOW);
                        setFormat(destIS, sourceIS);
                        ((SimpleAttributeSet) copyS).addAttribute(AttributeUtil.GLOW, sourceIS);

                    } else if (source instanceof String && ((String) source).equals("ClearEffect")) {
                        attr.removeAttribute(AttributeUtil.GLOW);
                        ((SimpleAttributeSet) copyS).removeAttribute(AttributeUtil.GLOW);
                    }
                }

                // Clearing with replace happens after the merge. The merged formats still reach
                // the run, because they were put into copyS rather than into attr.
                if (replace) {
                    attr.removeAttributes(attr);
                }
                attr.addAttributes(copyS);
                pos = endOffset;
            }

            changes.end();
            // Like the other setters with a 1 or 2 suffix, this one reports through
            // fireChangedUpdate1 rather than fireChangedUpdate.
            fireChangedUpdate1(changes);
        } finally {
            writeUnlock();
        }
    }

    /**
     * Copies every property of sourceFormat that destFormat does not define into destFormat.
     */
    private void setFormat(Format sourceFormat, Format destFormat) {

        // Only keys that destFormat lacks are filled, so values already in destFormat win.
        // Example: source defines color and blur, destination only blur, so destination gains a
        // copy of the color and keeps its own blur.
        for (IShape.Key k : sourceFormat.getKeySet()) {
            Object prop = sourceFormat.get(k);
            if (!destFormat.isDefined(k)) {
                // A nested Format is deep-copied through copyFormat and a FormatProperty is
                // cloned, so the two formats do not share these objects afterwards. Any other
                // value is stored as the same reference.
                if (prop instanceof Format) {
                    destFormat.put(k, ((Format) prop).copyFormat());
                } else if (prop instanceof FormatProperty) {
                    destFormat.put(k, ((FormatProperty) prop).clone());
                } else {
                    destFormat.put(k, prop);
                }
            }
        }
    }

    public void setCharacterAttributes2(int offset, int length, AttributeSet2 s, boolean replace) {
        if (length == 0) {
            return;
        }
        try {
            writeLock();
            DocumentEvent changes = new DocumentEvent(this, offset, length, DocumentEvent.CHANGE);
            buffer.adjustElements(offset, length, changes);
            for (int pos = offset; pos < offset + length;) {
                Element2 run = getCharacterElement(pos);
                int endOffset = run.getEndOffset();
                // A run whose attributes are the shared SimpleAttributeSet.EMPTY instance ends the
                // loop. That shared set is not cast and changed, and runs after it in the range
                // keep their attributes.
                if (pos == endOffset || run.getAttributes() == SimpleAttributeSet.EMPTY) {
                    break;
                }
                MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
                if (replace) {
                    attr.removeAttributes(attr);
                }
                attr.addAttributes(s);
                pos = endOffset;
            }
            // Reports only to change listeners through fireChangedUpdate1; no undo event is
            // posted.
            fireChangedUpdate1(changes);
        } finally {
            writeUnlock();
        }
    }

    public void setParagraphAttributes(int offset, int length, AttributeSet2 s, boolean replace) {
        try {
            writeLock();
            DocumentEvent changes = new DocumentEvent(this, offset, length, DocumentEvent.CHANGE);
            // The paragraph attributes of the range are captured before the loop changes them.
            // They are stored on the event as paraAttrList, and that same event also goes to the
            // undo listeners.
            ArrayList<AbstractDocument.ParaAttributeEntry> attrList = makeParaAttributeList(offset, length);
            AbstractElement paragraphs = getDefaultRootElement_2();
            int fromIdx = paragraphs.getElementIndex(offset);
            // The last paragraph is found from the last character of the range, so a range ending
            // exactly at a paragraph start leaves that paragraph out. Example: paragraphs [0,5)
            // and [5,9), offset 2 and length 3 give end index 4, so only paragraph 0 changes. A
            // length of 0 touches only the paragraph at offset.
            int toIdx = paragraphs.getElementIndex(offset + (length > 0 ? length - 1 : 0));
            for (int i = fromIdx; i <= toIdx; i++) {
                Element2 paragraph = paragraphs.getElement(i);
                MutableAttributeSet attr = (MutableAttributeSet) paragraph.getAttributes();
                if (replace) {
                    attr.removeAttributes(attr);
                }
                // Each paragraph's own attribute set is changed in place. With replace it is
                // emptied before s is added.
                attr.addAttributes(s);
            }
            changes.end();
            changes.paraAttrList = attrList;

            fireChangedUpdate(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
        } finally {
            writeUnlock();
        }
    }

    public void setParagraphAttributes1(int offset, int length, AttributeSet2 s, boolean replace) {
        try {
            writeLock();
            DocumentEvent changes = new DocumentEvent(this, offset, length, DocumentEvent.CHANGE);
            ArrayList<AbstractDocument.ParaAttributeEntry> attrList = makeParaAttributeList(offset, length);
            AbstractElement paragraphs = getDefaultRootElement_2();
            int fromIdx = paragraphs.getElementIndex(offset);
            int toIdx = paragraphs.getElementIndex(offset + (length > 0 ? length - 1 : 0));
            // A level other than -1 in s also sets the depth of every paragraph in the range. A
            // level of -1 leaves depths as they are.
            int level = s.getLevel();
            for (int i = fromIdx; i <= toIdx; i++) {
                Element2 paragraph = paragraphs.getElement(i);
                if (level != -1) {
                    ((BranchElement) paragraph).setDepth(level);
                }
                MutableAttributeSet attr = (MutableAttributeSet) paragraph.getAttributes();
                if (replace) {
                    attr.removeAttributes(attr);
                }
                attr.addAttributes(s);
            }
            changes.end();
            changes.paraAttrList = attrList;

            // Unlike setParagraphAttributes, listeners are reached through fireChangedUpdate1; an
            // undo event carrying the previous attributes is still posted.
            fireChangedUpdate1(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
        } finally {
            writeUnlock();
        }
    }

    /**
     * Has the same depth and attribute handling as setParagraphAttributes1, but records no
     * previous attributes and posts no undo event. Only fireChangedUpdate1 runs.
     */
    public void setParagraphAttributes2(int offset, int length, AttributeSet2 s, boolean replace) {
        try {
            writeLock();
            DocumentEvent changes = new DocumentEvent(this, offset, length, DocumentEvent.CHANGE);

            AbstractElement paragraphs = getDefaultRootElement_2();
            int fromIdx = paragraphs.getElementIndex(offset);
            int toIdx = paragraphs.getElementIndex(offset + (length > 0 ? length - 1 : 0));
            int level = s.getLevel();
            for (int i = fromIdx; i <= toIdx; i++) {
                Element2 paragraph = paragraphs.getElement(i);
                if (level != -1) {
                    ((BranchElement) paragraph).setDepth(level);
                }
                MutableAttributeSet attr = (MutableAttributeSet) paragraph.getAttributes();
                if (replace) {
                    attr.removeAttributes(attr);
                }
                attr.addAttributes(s);
            }
            fireChangedUpdate1(changes);
        } finally {
            writeUnlock();
        }
    }

    @Override
    public BranchElement getParagraphElement_2(int pos) {
        Element2 elem = getDefaultRootElement_2();
        // Descends by offset until it reaches a leaf and returns that leaf's parent. With nested
        // branches this is the innermost branch above the run, and the cast expects it to be a
        // BranchElement.
        while (!elem.isLeaf()) {
            int index = elem.getElementIndex(pos);
            elem = elem.getElement(index);
        }
        return (BranchElement) elem.getParentElement();
    }

    @Override
    protected void insertUpdate(DocumentEvent chng, AttributeSet2 attr) {
        // Called after the new characters are already in the content. chng.offset and chng.length
        // describe where they went, and this method builds the matching element structure.
        int offset = chng.offset;
        int length = chng.length;

        // A null attribute set is treated as the shared empty set, both for the specs and for the
        // call to super.insertUpdate.
        if (attr == null) {
            attr = SimpleAttributeSet.EMPTY;
        }

        // Every whitespace character gets a run of its own, carrying attr plus the SPECIAL_RUN
        // flag. This set comes from AttributeSetCache and is handed back once the structure is
        // built.
        SimpleAttributeSet specialAttr = AttributeSetCache.obtain();
        specialAttr.addAttributes(attr);
        specialAttr.addAttribute(AttributeUtil.SPECIAL_RUN, Boolean.TRUE);

        int end = offset + length;

        Element2 endElem = getParagraphElement_2(end);
        AttributeSet2 endAttr = endElem.getAttributes();

        BranchElement paragraph = getParagraphElement_2(offset);
        // The run at offset within its paragraph. Its end decides insertingAtBoundry, and its
        // attributes decide whether the first and last pieces of content may join existing runs.
        Element2 run = paragraph.getElement(paragraph.getElementIndex(offset));
        // True when the inserted text ends where the run ends, so the text after it belongs to
        // another run.
        boolean insertingAtBoundry = (run.getEndOffset() == end);
        AttributeSet2 runAttr = run.getAttributes();
        try {
            CharBuffer charBuff = new CharBuffer();
            Vector<ElementSpec> parseBuffer = new Vector<ElementSpec>();
            short lastStartDirection = ElementSpec.OriginateDirection;
            ElementSpec stParagraph = null;
            boolean wasFracture = false;
            // When the character before the insertion is a newline, the text starts a new
            // paragraph. The end and start tags for that are emitted first, and stParagraph is set
            // to the last start tag among them.
            if (offset > 0) {
                getText(offset - 1, 1, charBuff);
                char lastChar = charBuff.array[charBuff.offset];
                if (lastChar == '\n') {
                    lastStartDirection =
                            createSpecsForInsertAfterNewline(endElem, paragraph, endAttr, parseBuffer, offset, end);
                    for (int j = parseBuffer.size() - 1; j >= 0; j--) {
                        ElementSpec spec = parseBuffer.elementAt(j);
                        if (spec.type == ElementSpec.StartTagType) {
                            stParagraph = spec;
                            break;
                        }
                    }
                    wasFracture = true;
                }
            }

            if (!wasFracture) {
                lastStartDirection = ElementSpec.OriginateDirection;
                endAttr = paragraph.getAttributes();
            }

            // n marks where the pending content piece starts and p0 is one past the last inserted
            // character in the shared array. Each piece is cut off at a newline or whitespace
            // character.
            getText(offset, length, charBuff);
            char[] text = charBuff.array;
            int p0 = charBuff.offset + charBuff.count;
            int n = charBuff.offset;
            boolean whitespace = false;

            // Trace for "ab c\nd" with attributes A. At the space, content 2 ("ab", A) and content
            // 1 (space, special) are added. At the newline, content 2 ("c\n", A), an end tag and a
            // start tag are added. After the loop, content 1 ("d") is added. The newline itself
            // stays in the plain content before the end tag.
            for (int j = charBuff.offset; j < p0; j++) {
                // After the loop, whitespace tells whether the last inserted character is
                // whitespace. A trailing whitespace stops the first spec from joining the previous
                // run.
                whitespace = Character.isWhitespace(text[j]);
                if (text[j] == '\n') {

                    int p = j + 1;
                    parseBuffer.addElement(ObjectPool.obtainSpecWithLength(attr, ElementSpec.ContentType, p - n));
                    parseBuffer.addElement(ObjectPool.obtainSpecOfType(null, ElementSpec.EndTagType));

                    stParagraph = ObjectPool.obtainSpecOfType(endAttr, ElementSpec.StartTagType);
                    parseBuffer.addElement(stParagraph);
                    n = p;
                } else if (whitespace) {
                    int length2 = j - n;
                    if (length2 > 0) {
                        parseBuffer.addElement(ObjectPool.obtainSpecWithLength(attr, ElementSpec.ContentType, length2));
                    }
                    parseBuffer.addElement(ObjectPool.obtainSpecWithLength(specialAttr, ElementSpec.ContentType, 1));
                    n = j + 1;
                }
            }

            // Whatever follows the last newline or whitespace becomes the final content piece.
            if (n < p0) {
                parseBuffer.addElement(ObjectPool.obtainSpecWithLength(attr, ElementSpec.ContentType, p0 - n));
            }

            // The first spec may be a tag rather than content when the newline case emitted tags
            // above. In that case no previous-run join is tried.
            ElementSpec firstSpec = parseBuffer.firstElement();
            int docLength = getLength();
            // Text still being composed by an input method is kept as its own run and never joins
            // the previous one.
            boolean composedText = (AttributeUtil.getComposedText(attr) != null);
            if ((firstSpec.type == ElementSpec.ContentType) && runAttr.isEqual(attr) && (composedText == false)
                    && (whitespace == false)) {
                // The first run joins the previous run when it has the same style.
                firstSpec.join = ElementSpec.JoinPreviousDirection;
            }
            // Decides how the last start tag attaches. After a newline-start it uses the direction
            // computed above. If the paragraph continues past the inserted text, it fractures, so
            // the rest of that paragraph moves into the new one. Otherwise it joins the next
            // sibling only when that sibling is a branch.
            if (stParagraph != null) {
                if (wasFracture) {
                    stParagraph.join = lastStartDirection;
                } else if (paragraph.getEndOffset() != end) {
                    // Example: paragraph [0,10) with "x\ny" inserted at 3 gives end 6, which is
                    // not 10. The text from 6 on becomes a new paragraph made by the fracture.
                    stParagraph.join = ElementSpec.JoinFractureDirection;
                } else {
                    // Joining to paragraph after insertion.
                    Element2 parent = paragraph.getParentElement();
                    int pIndex = parent.getElementIndex(offset) + 1;
                    if (pIndex < parent.getElementCount() && !parent.getElement(pIndex).isLeaf()) {
                        stParagraph.join = ElementSpec.JoinNextDirection;
                    }
                }
            }

            // The last content can join the run that follows only when the insertion ends on a run
            // boundary before the document end. It also must not already join the previous run,
            // and the paragraph setup must permit it.
            if (insertingAtBoundry && end < docLength) {
                ElementSpec lastStart = parseBuffer.lastElement();

                if (lastStart.type == ElementSpec.ContentType
                        && lastStart.join != ElementSpec.JoinPreviousDirection
                        && ((stParagraph == null && (endElem == paragraph || wasFracture)) || (stParagraph != null && stParagraph.join != ElementSpec.OriginateDirection))) {
                    // Need to check for attributes of next element.
                    Element2 nextP;
                    // The run inside endElem that starts at end, which is the neighbour the last
                    // content would merge with.
                    nextP = endElem.getElement(endElem.getElementIndex(end));
                    if (nextP.isLeaf() && attr.isEqual(nextP.getAttributes())) {
                        // Only inherit if the styles match.
                        lastStart.join = ElementSpec.JoinNextDirection;
                    }
                }
            } else if (!insertingAtBoundry && stParagraph != null
                    && stParagraph.join == ElementSpec.JoinFractureDirection) {
                // Inside a run that is being fractured, the last content continues the tail of the run
                // when it has the same attributes.
                ElementSpec lastStart = parseBuffer.lastElement();
                if (lastStart.type == ElementSpec.ContentType
                        && lastStart.join != ElementSpec.JoinPreviousDirection && attr.isEqual(runAttr)) {
                    lastStart.join = ElementSpec.JoinNextDirection;
                }
            }
            // Composed text takes on the attributes of the run it is typed into. This changes attr
            // itself, which must then be a MutableAttributeSet.
            if (isComposedTextElement(attr)) {
                ((MutableAttributeSet) attr).addAttributes(runAttr);
            }

            // Create the specs
            ElementSpec[] specs = new ElementSpec[parseBuffer.size()];
            parseBuffer.copyInto(specs);
            // Have the ElementBuffer (buffer) handle the modifications to
            // the element structure.
            buffer.insertElements(offset, length, specs, chng);

            // The specs came from ObjectPool and go back to it here, so no reference to them may
            // be kept after insertElements returns.
            for (int i = 0; i < specs.length; i++) {
                ObjectPool.recycleSpec(specs[i]);
            }

        } catch (BadLocationException ble) {
            // A failed text read is only printed: the element structure is left unchanged for this
            // insert, but the pooled set is still returned and super.insertUpdate still runs.
            ble.printStackTrace();
        }
        AttributeSetCache.recycle(specialAttr);
        super.insertUpdate(chng, attr);
    }

    /**
     * Creates specs needed for an insert operation that placed a newline in the Document.<br>
     * This returns the direction spec of the last start tag.
     */
    short createSpecsForInsertAfterNewline(Element2 insertElement, Element2 firstParagraph,
            AttributeSet2 attr, Vector<ElementSpec> parseBuffer, int offset, int end) {
        // When the two paragraphs have different parents, it finds their nearest common ancestor.
        // It emits end tags for the levels of firstParagraph below it, then start tags for
        // insertElement's ancestors from the top down. If no common ancestor exists, nothing is
        // emitted and Originate is returned.
        if (insertElement.getParentElement() != firstParagraph.getParentElement()) {
            // We here check if the paragraphs previous to insertElement are
            // the same as firstParagraphs paragraphs upto the root.
            Vector<Element2> leftParents = new Vector<Element2>();
            Vector<Element2> rightParents = new Vector<Element2>();
            Element2 e = firstParagraph;
            while (e != null) {
                leftParents.addElement(e);
                e = e.getParentElement();
            }
            e = insertElement;
            int leftIndex = -1;
            while (e != null) {
                leftIndex = leftParents.indexOf(e);
                if (leftIndex != -1) {
                    break;
                }
                rightParents.addElement(e);
                e = e.getParentElement();
            }
            if (e != null) {
                // e identifies the common parent.
                for (int counter = 0; counter < leftIndex; counter++) {
                    parseBuffer.addElement(ObjectPool.obtainSpecOfType(null, ElementSpec.EndTagType));
                }
                // Create the specs for the new start tags
                for (int counter = rightParents.size() - 1; counter >= 0; counter--) {
                    ElementSpec spec = ObjectPool.obtainSpecOfType(rightParents.elementAt(counter).getAttributes(), ElementSpec.StartTagType);

                    if (counter > 0) {
                        spec.join = ElementSpec.JoinNextDirection;
                    }
                    parseBuffer.addElement(spec);
                }
                return rightParents.size() > 0 ? ElementSpec.JoinNextDirection : ElementSpec.JoinFractureDirection;
            }
            return ElementSpec.OriginateDirection;
        }
        // Normal case, both paragraphs share the same parent.
        parseBuffer.addElement(ObjectPool.obtainSpecOfType(attr, ElementSpec.EndTagType));
        // Same parent: one end tag and one start tag, both carrying attr. The returned direction
        // is Fracture when the first paragraph extends past end, JoinNext when a sibling follows
        // it, otherwise Originate.
        parseBuffer.addElement(ObjectPool.obtainSpecOfType(attr, ElementSpec.StartTagType));
        if (firstParagraph.getEndOffset() != end) {
            return ElementSpec.JoinFractureDirection;
        }
        Element2 parent = firstParagraph.getParentElement();
        int index = parent.getElementIndex(offset) + 1;
        if (index < parent.getElementCount()) {
            return ElementSpec.JoinNextDirection;
        }
        return ElementSpec.OriginateDirection;
    }

    @Override
    protected void removeUpdate(DocumentEvent chng) {
        // The superclass runs first, then the element tree is rebuilt over the removed range.
        super.removeUpdate(chng);
        buffer.removeElements(chng.offset, chng.length, chng);
    }

    /**
     * Called from the constructor before buffer exists. The elems array is reused: it first holds
     * the leaf for the paragraph and then the paragraph for the section.
     */
    protected AbstractDocument.AbstractElement createDefaultRoot() {

        // create the structure
        writeLock();
        SectionElement section = new SectionElement();
        BranchElement paragraph = new BranchElement(section, null);
        Element2[] elems = {new LeafElement(paragraph, null, 0, 1)};
        paragraph.replace(0, 0, elems);
        elems[0] = paragraph;
        section.replace(0, 0, elems);

        writeUnlock();
        return section;
    }

    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        // Only non-transient fields are restored: the shape, text format, paste font table, table
        // style and export tables come back null, and the ElementBuffer's transient work fields
        // are unset until its next edit.
        inputStream.defaultReadObject();
    }

    /**
     * One token of the flat structure description that insertUpdate builds and ElementBuffer
     * consumes. Start and end tags open and close branches, and content carries a length.
     * Instances come from ObjectPool and are returned to it after each insert.
     */
    public static final class ElementSpec {
        /**
         * Parse generated an attribute set.
         */
        AttributeSet2 attributes;

        /**
         * Parse generated a length.
         */
        int length;

        /**
         * This will be one of StartTagType, EndTagType or ContentType.
         */
        public short type;

        /**
         * This will be one of OriginateDirection, JoinPreviousDirection, JoinNextDirection or JoinFractureDirection.
         */
        public short join;

        /**
         * Starting offset in the array.
         */
        private int offset;

        /**
         * The text for the element.
         */
        private char[] text;

        /**
         * Creates a new instance of ElementSpec
         * 
         * @param a
         * @param type
         * @param txt
         * @param offs
         * @param len
         */
        public ElementSpec(AttributeSet2 a, short type, char[] txt, int offs, int len) {
            reset(a, type, txt, offs, len);
        }

        /**
         * Every reset puts join back to Originate, so a pooled spec does not carry the previous
         * user's join direction.
         */
        public final void reset(AttributeSet2 a, short type, char[] txt, int offs, int len) {
            attributes = a;
            this.type = type;
            text = txt;
            offset = offs;
            length = len;
            join = ElementSpec.OriginateDirection;
        }

        @Override
        public final String toString() {
            // Produces a short debug form such as "Content:JoinPrevious:3". Unknown type or join
            // values print as "??".
            String typeName = "??";
            String joinName = "??";

            switch (type) {
                case ElementSpec.StartTagType:
                    typeName = "StartTag";
                    break;
                case ElementSpec.EndTagType:
                    typeName = "EndTag";
                    break;
                case ElementSpec.ContentType:
                    typeName = "Content";
                    break;
                default:
                    break;
            }

            switch (join) {
                case ElementSpec.JoinPreviousDirection:
                    joinName = "JoinPrevious";
                    break;
                case ElementSpec.JoinNextDirection:
                    joinName = "JoinNext";
                    break;
                case ElementSpec.OriginateDirection:
                    joinName = "Originate";
                    break;
                case ElementSpec.JoinFractureDirection:
                    joinName = "Fracture";
                    break;
                default:
                    break;
            }

            return (typeName + ":" + joinName + ":" + length);
        }

        /**
         * The type values.
         */
        public static final short StartTagType = 1;
        public static final short EndTagType = 2;
        public static final short ContentType = 3;

        /**
         * The direction values.
         */
        public static final short OriginateDirection = 6;
        public static final short JoinFractureDirection = 7;
        public static final short JoinNextDirection = 5;
        public static final short JoinPreviousDirection = 4;

    } // end ElementSpec

    public IShape getShapeObject() {
        return shapeObject;
    }

    public void setShapeObject(IShape shapeObject) {
        this.shapeObject = shapeObject;

        // A text format that is already set is kept; a later shape does not replace it.
        if (shapeObject instanceof LayoutOptions && textFormat == null) {
            textFormat = (LayoutOptions) shapeObject;
        }
    }

    public TFPicture getBulletImage(int bulletIndex) {
        // The picture is looked up only when the shape's container has a ShowDoc as its layout
        // model; any missing link on that chain gives null. bulletIndex is passed straight to the
        // picture list.
        if (shapeObject != null) {
            if (shapeObject.getContainer() != null) {
                DggContainer pDggContainer = shapeObject.getContainer().getLayoutModel();
                if (pDggContainer instanceof ShowDoc) {
                    return ((ShowDoc) pDggContainer).getPictureList().getPicture(bulletIndex);
                }
            }
        }

        return null;
    }

    public DefaultStyledDocument cloneDocument() {
        DefaultStyledDocument doc = new DefaultStyledDocument();
        // The layout style is cloned, so the copy can change its styles without affecting this
        // document.
        if (layoutStyle != null) {
            doc.layoutStyle = (MasterStyleContext) layoutStyle.clone();
        }
        // The text and its fragment structure are copied first. The loop below then copies depth,
        // resolve parent and attributes paragraph by paragraph at matching offsets.
        DocumentUtil.insertFragment(doc, 0, DocumentUtil.copyFragment((Document2) this, 0, getLength()), null); // clone

        // Make the element structure for the inserted document
        Element2 rootElement = getDefaultRootElement_2();
        for (int i = 0; i < rootElement.getElementCount(); i++) {
            AbstractElement paragraphE = (AbstractElement) rootElement.getElement(i);
            int begin = paragraphE.getStartOffset();
            BranchElement newPara = doc.getParagraphElement_2(begin);
            newPara.setDepth(paragraphE.getDepth()); // set depth
            // The resolve parent is set directly rather than through setLogicalStyle, so the copy
            // is not registered as a listener of that style. The style object is shared, not
            // cloned.
            newPara.setResolveParent(paragraphE.getResolveParent());
            AttributeSet2 paragraphAttr = paragraphE.getAttributes();
            // setParagraphAttributes1 also applies the level held in the attribute set as depth.
            // It posts an undo event on the new document.
            doc.setParagraphAttributes1(begin, paragraphE.getEndOffset() - begin, paragraphAttr, false);

            for (int j = 0; j < paragraphE.getElementCount(); j++) {
                Element2 run = paragraphE.getChild(j);
                int start = run.getStartOffset();
                // setCharacterAttributes2 splits the copy's runs at each source run's bounds
                // before merging, so run boundaries follow the source.
                doc.setCharacterAttributes2(start, run.getEndOffset() - start, run.getAttributes(), false);
            }
        }
        doc.setShapeObject(this.getShapeObject());

        // Here the paste table is built from the current font list, so font names can be matched
        // by index later.
        FontCollection fontList = getShowFontList();
        // With a font list from the owning ShowDoc, the copy records the font names by index for a
        // later paste. Otherwise it gets a copy of this document's paste table.
        if (fontList != null) {
            doc.makeOwnFontList(fontList);
        } else {
            doc.fontListForPaste = fontListForPaste == null ? null : new Hashtable<String, String>(fontListForPaste);
        }
        doc.setTextType(getTextType());
        doc.textFormat = textFormat;

        return doc;
    }

    /**
     * [ input ] start : 선택된 영역의 시작 문서내에서의 위치 end : 선택된 영역의 끝 [ return ] 선택된 주어진 영역
     */
    public DefaultStyledDocument copyTextDocument(int start, int end) {
        // Works on a full clone and trims it. Trace with length 20, start 5 and end 12: the
        // paragraph attributes at 5 are saved; [0,5) is removed, leaving 15 characters; those
        // attributes are set on offset 0; then 8 characters are removed from offset 7, leaving the
        // original [5,12).
        DefaultStyledDocument copiedDoc = cloneDocument();
        int docLength = copiedDoc.getLength();

        SimpleAttributeSet attr = null;

        if (start > 0) {
            attr = AttributeSetCache.obtain();
            // The paragraph element is used as the attribute source, so the first paragraph of the
            // result keeps the attributes of the paragraph that held start, not those of the
            // removed head.
            attr.addAttributes(copiedDoc.getParagraphElement_2(start));
            DocumentUtil.removeText(copiedDoc, 0, start);
            copiedDoc.setParagraphAttributes(0, 1, attr, true);
        }

        // docLength was read before the head was cut, so docLength - end still counts the
        // characters after the selection.
        DocumentUtil.removeText(copiedDoc, end - start, docLength - end);

        if (attr != null) {
            AttributeSetCache.recycle(attr);
        }
        return copiedDoc;
    }

    public FontCollection getShowFontList() {
        if (shapeObject != null) {
            if (shapeObject.getContainer() != null) {
                DggContainer pDggContainer = shapeObject.getContainer().getLayoutModel();
                if (pDggContainer instanceof ShowDoc) {
                    return ((ShowDoc) pDggContainer).fontList;
                }
            }
        }
        return null;
    }
    
    public ExternalHyperlinkObject getHyperlinkData(int linkId) {
        if (shapeObject != null) {
            if (shapeObject.getContainer() != null) {
                DggContainer pDggContainer = shapeObject.getContainer().getLayoutModel();
                if (pDggContainer instanceof ShowDoc) {
                    // The link is looked up as an Integer key among the ShowDoc's external objects
                    // and cast to ExternalHyperlinkObject. The result is null when the chain to a
                    // ShowDoc is broken.
                    return (ExternalHyperlinkObject) ((ShowDoc) pDggContainer).getExternalObject(Integer.valueOf(linkId));
                }
            }
        }
        return null;
    }

    /**
     * Scales the font size of the runs by the given rate.
     * 
     * @param rate
     * @param onlyIfAttrDefined
     */
    public void rearrangeFontSizeForPageSetup(float rate, boolean onlyIfAttrDefined) {
        // A single pooled set is reused for every run. It gets the scaled size, is applied, and is
        // then emptied for the next run.
        SimpleAttributeSet attr = AttributeSetCache.obtain();
        int newOffset;
        for (int offset = 0; offset < getLength(); offset = newOffset) {
            Element2 run = getCharacterElement(offset);
            newOffset = run.getEndOffset();
            if (offset == newOffset) {
                break;
            }
            AttributeSet2 rAttr = run.getAttributes();
            // With onlyIfAttrDefined, only runs that define attribute key 1 themselves are scaled.
            // Example: size 18 with rate 0.5 becomes 9.
            if (!onlyIfAttrDefined || rAttr.isDefined(1)) {
                int start = run.getStartOffset();
                AttributeUtil.setFontSize(attr, AttributeUtil.getFontSize(rAttr) * rate);
                // The length is at least 1, so a zero-length run still reaches
                // setCharacterAttributes1, which returns early on length 0.
                setCharacterAttributes1(start, Math.max(run.getEndOffset() - start, 1), attr, false);
                attr.removeAttributes(attr);
            }
        }

        AttributeSetCache.recycle(attr);
    }

    /**
     * Sets the character attributes for the empty document.
     */
    public void setEmptyCharacterAttributes(AttributeSet2 attr) {
        // Offset 0 with length 1 covers the single leaf that an empty document holds.
        setCharacterAttributes2(0, 1, attr, /* replace */false);
    }

    /**
     * Sets the paragraph attributes for the empty document.
     */
    public void setEmptyParagraphAttributes(AttributeSet2 attr) {
        setParagraphAttributes1(0, 1, attr, /* replace */false);
    }

    /**
     * @param offset : absolute offset
     * @return bulleNumber since parent start
     */
    public int getBulletNumberIndex(int offset) {

        // Counts backward through earlier paragraphs to find the number shown by the paragraph at
        // offset. The result is the paragraph's own start number plus the earlier paragraphs that
        // count.
        BranchElement targetPara = getParagraphElement_2(offset);
        int pOffset = targetPara.getStartOffset();
        int targetDepth = targetPara.getDepth();
        int startBulletNumber = AttributeUtil.getStartNumber(targetPara);
        int numberingScheme = AttributeUtil.getNumberingScheme(targetPara);

        int bulletNumberIndex = 0;
        AbstractElement topElem = getDefaultRootElement_2();
        // The walk stops at a shallower paragraph, at a bulletless paragraph of equal depth, and
        // at an equal-depth paragraph whose type is not 2. Deeper paragraphs and empty ones are
        // passed over without being counted.
        for (int i = topElem.getElementIndex(pOffset) - 1; i >= 0; i--) {
            BranchElement paragraph = (BranchElement) topElem.getElement(i);
            int paragraphStart = paragraph.getStartOffset();
            int depth = paragraph.getDepth();

            if (pOffset == paragraphStart //
                    || (targetDepth == depth && !AttributeUtil.hasBullet(paragraph))) {
                break;
            }

            // One is taken off for the paragraph's end character, so a value of 0 means an empty
            // paragraph, which is neither counted nor a stopping point.
            int textLength = paragraph.getEndOffset() - paragraphStart;
            textLength = textLength - 1;
            if (textLength == 0) {
                continue;
            }

            boolean noTitle = DocumentUtil.getParagraphType(paragraph) != 2;

            if (depth < targetDepth) {
                break;
            }

            if (noTitle) {
                if (depth == targetDepth) {
                    break;
                }
            } else {
                if (depth == targetDepth) {
                    int beforeBt = AttributeUtil.getNumberingScheme(paragraph);
                    int beforeSt = AttributeUtil.getStartNumber(paragraph);

                    // Only an equal-depth paragraph of type 2 with the same numbering scheme and
                    // start number is counted. Example: start number 1 with two such paragraphs
                    // before it gives 3.
                    if (numberingScheme == beforeBt && startBulletNumber == beforeSt) {
                        bulletNumberIndex++;
                    }
                }
            }
        }

        bulletNumberIndex += startBulletNumber;

        return bulletNumberIndex;
    }

    public ShapeContainer getContainer() {
        if (shapeObject == null) {
            return null;
        }
        ShapeContainer container = shapeObject.getContainer();
        // Climbs from the shape's container through group shapes until it reaches a Slide or null.
        // Every container on the way that is not a Slide must be a GroupShape for the cast to
        // work.
        while (true) {
            if (container == null || container instanceof Slide) {
                break;
            }
            container = ((GroupShape) container).getContainer();
            if (container == null) {
                break;
            }
        }
        return container;
    }

    /**
     * Maps the font indexes of pasted text, which refer to the font list kept by makeOwnFontList, onto the given
     * font list, adding fonts that are missing there.
     * 
     * @param rearrangedFontList
     */
    public void rearrangePastedTextFontIndex(FontCollection rearrangedFontList) {
        Hashtable<String, String> copiedFontListHashtable = fontListForPaste;

        // Does nothing unless both the target list and a paste table exist. After one run, the
        // table is cleared and dropped, so a second call has no effect.
        if (rearrangedFontList != null && copiedFontListHashtable != null) {

            Element2 rootElement = getDefaultRootElement_2();
            for (int i = 0; i < rootElement.getElementCount(); i++) {
                SimpleAttributeSet copiedAttr = AttributeSetCache.obtain();
                Element2 paragraph = rootElement.getElement(i);
                int offset = paragraph.getStartOffset();
                AttributeSet2 paragraphAttr = paragraph.getAttributes();

                // Paragraph Attribute
                if (paragraphAttr.isDefined(89)) {

                    int bulletFontIndex = AttributeUtil.getBulletFontIndex(paragraphAttr);
                    int convertIndex = convertIndex(rearrangedFontList, copiedFontListHashtable, bulletFontIndex);
                    if (convertIndex != -1) {
                        AttributeUtil.setBulletFontIndex(copiedAttr, convertIndex);
                        setParagraphAttributes1(offset, paragraph.getEndOffset() - offset, copiedAttr, false);
                    }
                }
                AttributeSetCache.recycle(copiedAttr);

                // Character Attribute
                for (int j = 0; j < paragraph.getElementCount(); j++) {
                    SimpleAttributeSet tempAttr = AttributeSetCache.obtain();
                    Element2 run = paragraph.getElement(j);
                    int runStart = run.getStartOffset();
                    AttributeSet2 characterAttr = run.getAttributes();

                    // Each of the four run font indexes is remapped only when its key (12, 13, 14
                    // or 17) is defined. Indexes that do not change are left out of tempAttr.
                    if (characterAttr.isDefined(12)) {
                        int convertIndex = convertIndex(rearrangedFontList, copiedFontListHashtable, AttributeUtil.getAsciiFontIndex(characterAttr));
                        if (convertIndex != -1) {
                            AttributeUtil.setAsciiFontIndex(tempAttr, convertIndex);
                        }
                    }

                    if (characterAttr.isDefined(13)) {
                        int convertIndex = convertIndex(rearrangedFontList, copiedFontListHashtable, AttributeUtil.getFarEastFontIndex(characterAttr));
                        if (convertIndex != -1) {
                            AttributeUtil.setFarEastFontIndex(tempAttr, convertIndex);
                        }
                    }

                    if (characterAttr.isDefined(14)) {
                        int convertIndex = convertIndex(rearrangedFontList, copiedFontListHashtable, AttributeUtil.getHighAnsiFontIndex(characterAttr));
                        if (convertIndex != -1) {
                            AttributeUtil.setHighAnsiFontIndex(tempAttr, convertIndex);
                        }
                    }

                    if (characterAttr.isDefined(17)) {
                        int convertIndex = convertIndex(rearrangedFontList, copiedFontListHashtable, AttributeUtil.getBidiFontIndex(characterAttr));
                        if (convertIndex != -1) {
                            AttributeUtil.setBidiFontIndex(tempAttr, convertIndex);
                        }
                    }

                    // Called even when tempAttr gathered nothing. Because the range matches the
                    // run's own bounds, the run is not split, so the element counts read by the
                    // loops stay valid.
                    setCharacterAttributes2(runStart, run.getEndOffset() - runStart, tempAttr, false);
                    AttributeSetCache.recycle(tempAttr);
                }
            }
            fontListForPaste.clear();
            fontListForPaste = null;
        }
    }

    /**
     * Returns the new index of the font, or -1 when the index does not change.
     */
    private int convertIndex(FontCollection rearrangedFontList, Hashtable<String, String> copiedFontListHashtable, int fontIndex) {
        // Example: the table maps "3" to font F. If the target list has F at 0, the result is 0.
        // If it has F at 3, the result is -1 (no change). If F is missing, it is appended and its
        // new index is returned. Indexes absent from the table give -1.
        Object fontName = copiedFontListHashtable.get(String.valueOf(fontIndex));
        if (fontName == null) {
            return -1;
        }

        int idx = rearrangedFontList.indexOf((String) fontName);
        if (idx == -1) {
            rearrangedFontList.addFont((String) fontName);
            return rearrangedFontList.indexOf((String) fontName);
        }
        return idx != fontIndex ? idx : -1;
    }

    /**
     * Keeps the font names of the given list, keyed by their index, for a later paste.
     */
    public void makeOwnFontList(FontCollection fontList) {

        // A null list leaves any earlier table in place. Otherwise the table is replaced by a
        // fresh one keyed by each index as a decimal string, matching the lookup in convertIndex.
        if (fontList != null) {
            fontListForPaste = new Hashtable<String, String>();

            for (int i = 0; i < fontList.getFontCount(); i++) {
                fontListForPaste.put(String.valueOf(i), fontList.getFontName(i));
            }
        }
    }

    /**
     * Set the text's txType.
     * 
     * @param textType
     */
    public void setTextType(int textType) {
        this.txType = textType;
    }

    /** get the text's txType. */
    public int getTextType() {
        return txType;
    }

    /** <code>true</code> if text type is one of the title types. */
    public boolean isTitleText() {
        return txType == TextTypeMapper.TITLE || txType == TextTypeMapper.CENTER_TITLE;
    }

    /** <code>true</code> if empty object placeholder. */
    public boolean isEmptyPlaceholderText() {
        // True only when the shape counts as a placeholder and the document holds no text.
        return PlaceholderUtil.isPlaceholder(this.getShapeObject()) && this.getLength() == 0;
    }

    /**
     * Export style index mapped to a snapshot of the bullet paragraph attributes; filled by
     * makeExStyleListForExport.
     */
    transient Hashtable<Integer, StyleSnapshot> sourceTable;

    /**
     * Paragraph index mapped to the export style index, or to -1 for a paragraph without a bullet.
     */
    transient Hashtable<Integer, Integer> idxTable;

    /**
     * Returns the export style index of the paragraph at the offset, or -1.
     */
    public int getExIndexForExport(int offset) {

        // Returns -1 while the tables are missing or empty. Otherwise the paragraph index at
        // offset is looked up.
        if (idxTable != null && idxTable.size() != 0) {
            int pIdx = getDefaultRootElement_2().getElementIndex(offset);
            return idxTable.get(pIdx);
        }
        return -1;
    }

    public AttributeSet2 getExStyleForExport(int index) {

        if (sourceTable != null) {
            return sourceTable.get(index).attributes;
        }
        return null;
    }

    final class StyleSnapshot {
        public AttributeSet2 attributes;

        /**
         * Holds the set returned by AttributeSetCache.obtainCopy for the paragraph's attributes at
         * the time the table is built.
         */
        StyleSnapshot(AttributeSet2 attributes) {
            super();
            this.attributes = AttributeSetCache.obtainCopy(attributes);
        }
    }

    public int makeExStyleListForExport() {

        // Both tables are reset at the start, so each call rebuilds them from the current
        // paragraphs.
        if (sourceTable == null) {
            sourceTable = new Hashtable<Integer, StyleSnapshot>();
        } else {
            sourceTable.clear();
        }

        if (idxTable == null) {
            idxTable = new Hashtable<Integer, Integer>();
        } else {
            idxTable.clear();
        }

        AttributeSet2 preAttr;
        AttributeSet2 curAttr;
        boolean sameExIdx;
        boolean emptyShowExStyle = true;

        int exIdx = 0;

        Element2 topElem = getDefaultRootElement_2();
        StyleSnapshot lastSnapshot = null;

        for (int i = 0; i < topElem.getElementCount(); i++) {

            AttributeSet2 paragraphAttr = topElem.getElement(i).getAttributes();

            if (AttributeUtil.hasBulletNumber(paragraphAttr)) {
                emptyShowExStyle = false;
            } else if (AttributeUtil.hasBulletPicture(paragraphAttr)) {
                emptyShowExStyle = false;
            }

            // Paragraphs without a bullet map to -1 and do not end the chain: the next bullet
            // paragraph is still compared with the last bullet paragraph before it.
            if (!AttributeUtil.hasBullet(paragraphAttr)) {
                idxTable.put(i, -1);
                continue;
            }

            sameExIdx = true;
            StyleSnapshot snapshot = new StyleSnapshot(paragraphAttr);

            boolean sameStyle = lastSnapshot != null;

            // The first bullet paragraph gets index 0. Each later one shares the previous index
            // unless its bullet char, picture flag, color, numbering flag, scheme or start number
            // differs, in which case the index goes up by 1. Example: bullets X, X, Y give 0, 0,
            // 1.
            if (sameStyle) {

                preAttr = lastSnapshot.attributes;
                curAttr = snapshot.attributes;
                sameExIdx = AttributeUtil.hasBullet(preAttr) == AttributeUtil.hasBullet(curAttr);
                sameStyle = sameExIdx && (AttributeUtil.getBulletChar(preAttr) == AttributeUtil.getBulletChar(curAttr));

                sameStyle = sameStyle && (AttributeUtil.hasBulletPicture(preAttr) == AttributeUtil.hasBulletPicture(curAttr));
                sameStyle = sameStyle && (AttributeUtil.getBulletColor(preAttr) == AttributeUtil.getBulletColor(curAttr));

                sameStyle = sameStyle && (AttributeUtil.hasBulletNumber(preAttr) == AttributeUtil.hasBulletNumber(curAttr));
                sameStyle = sameStyle && (AttributeUtil.getNumberingScheme(preAttr) == AttributeUtil.getNumberingScheme(curAttr));
                sameStyle = sameStyle && (AttributeUtil.getStartNumber(preAttr) == AttributeUtil.getStartNumber(curAttr));

                if (!sameStyle) {
                    exIdx++;
                }
            }

            idxTable.put(i, exIdx);
            lastSnapshot = snapshot;
            // Each index keeps the snapshot of the last paragraph that used it.
            sourceTable.put(exIdx, snapshot);
        }

        // no showEx Style
        if (emptyShowExStyle) {
            sourceTable.clear();
            idxTable.clear();
        }

        return sourceTable.size();
    }

    public void attachHyperlink(IntegerIdentityMap<ExternalObject> externalList) {

        if (externalList == null) {
            return;
        }

        // One pooled set is reused for every linked run. It is filled from the run, adjusted,
        // applied with replace, and emptied again.
        SimpleAttributeSet specialAttr = AttributeSetCache.obtain();
        Element2 rootElement = this.getDefaultRootElement_2();
        int rootElementCount = rootElement.getElementCount();
        for (int rootIndex = 0; rootIndex < rootElementCount; rootIndex++) {
            Element2 paragraph = rootElement.getElement(rootIndex);
            int paragraphElementCount = paragraph.getElementCount();
            for (int elementIndex = 0; elementIndex < paragraphElementCount; elementIndex++) {
                Element2 runElement = paragraph.getElement(elementIndex);
                // HYPERLINK_ID holds an Integer index into externalList. Attaching replaces it with
                // a clone of the hyperlink object under HYPERLINK_OBJECT.
                Integer hyperlinkIndex = (Integer) runElement.getAttributes().getAttribute(AttributeUtil.HYPERLINK_ID);
                if (hyperlinkIndex != null) {
                    ExternalHyperlinkObject namedHyper = (ExternalHyperlinkObject) externalList.get(hyperlinkIndex);
                    if (namedHyper != null) {
                        specialAttr.addAttributes(runElement.getAttributes());
                        specialAttr.addAttribute(AttributeUtil.HYPERLINK_OBJECT, namedHyper.clone());
                        specialAttr.removeAttribute(AttributeUtil.HYPERLINK_ID);

                        // The range is exactly the run's bounds, so no run is split, and the
                        // counts read before the loops stay correct.
                        this.setCharacterAttributes(runElement.getStartOffset(), runElement.getEndOffset() - runElement.getStartOffset(), specialAttr, true);
                        specialAttr.removeAttributes(specialAttr);
                    }
                }
            }
        }
        AttributeSetCache.recycle(specialAttr);
    }

    public void detachHyperlink(IntegerIdentityMap<ExternalObject> externalList) {

        if (externalList == null) {
            return;
        }

        Element2 rootElement = this.getDefaultRootElement_2();
        int rootElementCount = rootElement.getElementCount();
        for (int rootIndex = 0; rootIndex < rootElementCount; rootIndex++) {
            Element2 paragraph = rootElement.getElement(rootIndex);
            int paragraphElementCount = paragraph.getElementCount();
            for (int elementIndex = 0; elementIndex < paragraphElementCount; elementIndex++) {
                Element2 runElement = paragraph.getElement(elementIndex);
                // The cast expects any HYPERLINK_OBJECT value to be an ExternalHyperlinkObject.
                ExternalHyperlinkObject hyperData = (ExternalHyperlinkObject) runElement.getAttributes().getAttribute(AttributeUtil.HYPERLINK_OBJECT);

                if (hyperData != null) {
                    SimpleAttributeSet specialAttr = AttributeSetCache.obtain();
                    specialAttr.addAttributes(runElement.getAttributes());
                    // The reverse of attachHyperlink: the object under HYPERLINK_OBJECT is replaced
                    // by its index in externalList under HYPERLINK_ID.
                    specialAttr.addAttribute(AttributeUtil.HYPERLINK_ID, externalList.keyOf(hyperData));
                    specialAttr.removeAttribute(AttributeUtil.HYPERLINK_OBJECT);

                    this.setCharacterAttributes(runElement.getStartOffset(), runElement.getEndOffset() - runElement.getStartOffset(), specialAttr, true);

                    AttributeSetCache.recycle(specialAttr);
                }
            }
        }
    }

    public void setResolverStyle(int txType, MasterTextStyles otherMaster, MasterTextStyles master) {
        setResolverStyle(txType, otherMaster, master, true);
    }

    public void setResolverStyle(int txType, MasterTextStyles otherMaster, MasterTextStyles master, boolean fireEvent) {
        Element2 rootElement = this.getDefaultRootElement_2();
        int elementCount = rootElement.getElementCount();
        for (int i = 0; i < elementCount; i++) {
            Element2 paragraph = rootElement.getElement(i);
            // The style is chosen by each paragraph's own depth. Every paragraph is set, even when
            // the chosen style is null.
            int depth = paragraph.getDepth();

            // otherMaster must not be null. When it has no style for the type and depth, master's
            // style for the DEFAULT type at the same depth is used, if master is given.
            LogicalStyle style =
                    otherMaster.getMasterTextStyle(txType, depth);
            if (style == null && master != null) {
                // defulat 값을 사용한다.
                style = master.getMasterTextStyle(TextTypeMapper.DEFAULT, depth);
            }
            setLogicalStyle(paragraph.getStartOffset(), style, fireEvent);
        }
    }

    public void stateChanged(ChangeEvent e) {
        // Reached from the LogicalStyle listeners registered in setLogicalStyle, so any change to
        // a paragraph style redraws the view.
        updateView();
    }

    /**
     * doc제거시 반드시 해야하는 작업
     */
    public void dispose() {

        // After this call, the document has no layout style, no document, change or undo
        // listeners, no table style and no shape.
        if (layoutStyle != null) {
            layoutStyle.dispose();
            layoutStyle = null;
        }

        if (listenerList != null) {
            listenerList.clear();
        }

        if (listenerList2 != null) {
            listenerList2.clear();
        }

        if (undoListenerList != null) {
            undoListenerList.clear();
        }

        if (tableStyle != null) {
            tableStyle = null;
        }

        shapeObject = null;
    }

    public List<Element2> findExBulletElement(int btLevel) {

        List<Element2> ret = new ArrayList<Element2>();
        Element2 datastructureRootElement = this.getDefaultRootElement_2();
        int paragraphCount = datastructureRootElement.getElementCount();

        for (int i = 0; i < paragraphCount; i++) {
            Element2 p = datastructureRootElement.getElement(i);
            // The level is read from the paragraph's first run, not from the paragraph itself.
            // Matching paragraphs come back in document order.
            Element2 firstRun = p.getElement(0);
            AttributeSet2 paraAttr = firstRun.getAttributes();

            if (paraAttr.isDefined(AttributeUtil.EX_BULLET_LEVEL)) {
                if (AttributeUtil.getExBulletLevel(paraAttr) == btLevel) {
                    ret.add(p);
                }
            }
        }
        return ret;
    }

    public void create(ElementSpec[] newData, String newContent) {
        // An empty string returns at once and leaves the document untouched.
        if (newContent.length() == 0)
            return;

        try {
            if (getLength() != 0) {
                remove(0, getLength());
            }
            // Existing text is removed first. The last character of newContent is not placed in
            // the content; the specs describe the whole structure.
            String actContent = newContent.substring(0, newContent.length() - 1);
            writeLock();

            getContent().insertString(0, actContent);
            int endOffset = actContent.length();
            DocumentEvent insEvent = null;
            if (listenerList != null && listenerList.size() >= 0 || listenerList2 != null
                    && listenerList2.size() > 0) {
                insEvent = new DocumentEvent(this, 0, endOffset, DocumentEvent.INSERT);
                // The bidi update runs only when the "i18n" property is the Boolean.TRUE instance.
                if (getProperty("i18n") == Boolean.TRUE) {
                    updateBidi(insEvent);
                }
            }
            // insertAtStart rebuilds the tree from the specs, skipping the first spec.
            buffer.insertAtStart(endOffset, newData, insEvent);
            fireInsertUpdate(insEvent);
        } catch (BadLocationException blex) {
            throw new StateInvariantError("problem initializing");
        } finally {
            writeUnlock();
        }

        SectionElement rootElement = (SectionElement) buffer.root;
        int sectionElementCount = rootElement.nchildren;

        // Fields are refreshed from the last paragraph back to the first, so replacing text in a
        // later paragraph does not move the offsets of paragraphs not yet visited.
        for (int i = sectionElementCount - 1; i >= 0; i--) {
            Element2 paragraph = rootElement.getChild(i);
            DefaultStyledDocument docInPara = (DefaultStyledDocument) paragraph.getDocument();
            int paragraphElementCount = paragraph.getElementCount();
            for (int j = 0; j < paragraphElementCount; j++) {
                Element2 run = paragraph.getElement(j);
                AttributeSet2 attr = run.getAttributes();
                if (AttributeUtil.isField(attr)) {
                    int fieldStartOffset = run.getStartOffset();
                    int fieldEndOffset = docInPara.findFieldEndOffset(fieldStartOffset, null);
                    int fieldDocLength = fieldEndOffset - fieldStartOffset;

                    String fieldText = DocumentUtil.getFieldText(docInPara, attr); // styled field를 위해
                    // 새로운 string으로 교체하기위해 가져온다.
                    int lengthChange = fieldText.length() - fieldDocLength; // 변경된 길이를 구해줌

                    try {
                        // The field's text is replaced with its current text using the field's
                        // attributes. A failure is printed and the loop carries on.
                        docInPara.replace(fieldStartOffset, fieldDocLength, fieldText, attr); // 번호를 변경한다.
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }

                    // The field's end is moved by the change in length. Example: a field covering
                    // 1 character replaced by a 2-character text gives lengthChange 1.
                    int newFieldEndOffset = fieldEndOffset + lengthChange;
                    // The run count is read again because the replacement can change the number of
                    // runs.
                    paragraphElementCount = paragraph.getElementCount();
                    // 필드의 다음 Sibling director부터 원 위치.
                    j = paragraph.getElementIndex(newFieldEndOffset - 1);
                }
            }
        }
    }

    /**
     * ElementBuffer manages the root element and alters the structure of the element hierarchy. The changes of one
     * edit are collected as ElementChange instances, applied to the elements and reported through the DocumentEvent.
     */
    class ElementBuffer implements Serializable {

        /** Builds up the offsets to set on the root element. */
        transient ElementChange[] changeArray;

        /** A list of changes to the element. */
        transient Vector<ElementChange> changes;

        /** Used in generating changes. */
        transient Stack<ElementChange> elementStack;

        /** The root element. */
        AbstractElement root;

        /** Set true if a fracture was needed to repair the structure */
        boolean createdFracture;

        /** Set to true if a fracture should be recreated. */
        boolean recreateLeafs;

        /** The parent of fractureElement */
        transient Element2 fractureParent;

        /** The element that had a fracture on the last edit. */
        transient Element2 fractureElement;

        /**
         * Used in insertUpdate along with offset to make sure the correct element gets updated if an insertUpdate causes a split.
         */
        boolean offsetLastIndex;

        /**
         * Used in insertUpdate along with offset to make sure the correct element gets updated if an insertUpdate causes a change to the start tag and doesn't fracture.
         */
        boolean offsetLastIndexOnReplace;

        /** Set to true if an insert is pending */
        boolean insertOp;

        /** Offset to update from. */
        int offset;

        /** Length to update to. */
        int length;

        /** End offset of the insertion/removal. */
        int endOffset;

        /** Position to store the end from. */
        int pos;

        /**
         * Creates a new instance of ElementBuffer.
         * 
         * @param root
         */
        public ElementBuffer(AbstractElement root) {
            this.root = root;
        }

        /**
         * Manages inserting the elements necessary to get down to the element representing the index in the passed in event and builds the
         * new structure from the given specs.
         */
        public final void insertElements(int position, int size, ElementSpec[] data, DocumentEvent event) {

            // Empty inserts are ignored. insertOp stays true until the edits are applied.
            if (size == 0) {
                return;
            }

            insertOp = true;

            // Push the path from root down to passed in node. After this
            // completes pos will point to the element representing the start
            // of the edits.
            beginBuffering(position, size);
            // Pushes the path from the root to the leaf at offset. At branch levels the change
            // index is one past the child holding offset, so new siblings go after it; at the
            // paragraph level it points at the leaf. Example: offset inside P1 of [P0, P1] pushes
            // (root, 2) and then (P1, leaf index).
            Element2 e = root;
            int oldIndex = e.getElementIndex(offset);
            while (!e.isLeaf()) {

                Element2 child = e.getElement(oldIndex);
                if (!child.isLeaf()) {
                    oldIndex++;
                }
                pushElement(e, oldIndex, false);
                oldIndex = child.getElementIndex(offset);
                e = child;
            }

            // The path is saved as changeArray. fractureFrom and the final collection step index
            // into it after the stack itself has been popped.
            changeArray = new ElementChange[elementStack.size()];
            elementStack.copyInto(changeArray);
            createdFracture = false;
            recreateLeafs = false;
            int i = 0;
            if (data[0].type == ElementSpec.ContentType) {
                ElementSpec firstSpec = data[0];
                ElementChange firstChange = elementStack.peek();
                Element2 element = firstChange.element.getElement(firstChange.index);
                int sOffset = offset + firstSpec.length;
                boolean isLast = (data.length == 1);
                switch (firstSpec.join) {
                    case ElementSpec.JoinPreviousDirection:
                        // When the run already ends where the first content ends, or there is only
                        // one spec, the run stays as it is and both index flags are set. Otherwise
                        // the run is cut back to end at sOffset, and a tail past endOffset is
                        // marked for the fracture to rebuild.
                        if (element.getEndOffset() == sOffset || isLast) {
                            offsetLastIndexOnReplace = true;
                            offsetLastIndex = true;
                        } else {
                            Element2 newEl = DefaultStyledDocument.this.createLeafElement(firstChange.element, element.getAttributes(), element.getStartOffset(), sOffset);
                            firstChange.added.addElement(newEl);
                            firstChange.removed.addElement(element);
                            if (element.getEndOffset() != endOffset) {
                                recreateLeafs = true;
                            } else {
                                offsetLastIndex = true;
                            }
                        }
                        break;

                    case ElementSpec.JoinNextDirection:
                        // At a non-zero offset, the run is split at offset. The part from offset
                        // takes the following run's attributes and ends at sOffset, or at that
                        // run's own end when this is the only spec. Both old runs are replaced. At
                        // offset 0 nothing is changed here.
                        if (offset != 0) {
                            // Fracture. (Existing).
                            Element2 leaf1 = DefaultStyledDocument.this.createLeafElement(firstChange.element, element.getAttributes(), element.getStartOffset(), offset);
                            firstChange.added.addElement(leaf1);

                            Element2 oldAE = firstChange.element.getElement(firstChange.index + 1);
                            Element2 leaf2;
                            if (!isLast) {
                                leaf2 = DefaultStyledDocument.this.createLeafElement(firstChange.element, oldAE.getAttributes(), offset, sOffset);
                            } else {
                                leaf2 = DefaultStyledDocument.this.createLeafElement(firstChange.element, oldAE.getAttributes(), offset, oldAE.getEndOffset());
                            }
                            firstChange.added.addElement(leaf2);
                            firstChange.removed.addElement(element);
                            firstChange.removed.addElement(oldAE);
                        }
                        break;

                    case ElementSpec.OriginateDirection:
                    default:
                        // The head of the run before offset is kept with its attributes, and a new
                        // leaf with the spec's attributes covers the inserted piece. Example: run
                        // [0,13) after 3 characters are inserted at 4 becomes [0,4) and [4,7), and
                        // the tail [7,13) is left to the fracture.
                        if (element.getStartOffset() != offset) { // create a
                            // new leaf
                            Element2 leaf = DefaultStyledDocument.this.createLeafElement(firstChange.element, element.getAttributes(), element.getStartOffset(), offset);
                            firstChange.added.addElement(leaf);
                        }
                        firstChange.removed.addElement(element);
                        Element2 leaf = DefaultStyledDocument.this.createLeafElement(firstChange.element, firstSpec.attributes, offset, sOffset);

                        firstChange.added.addElement(leaf);
                        if (element.getEndOffset() != endOffset) {
                            recreateLeafs = true;
                        } else {
                            offsetLastIndex = true;
                        }
                        break;
                }

                pos += data[0].length; // update index into string and place
                // in document
                i++;

            } else {
                // Not a leaf to start a content, doesn't fit into
                // normal rules.
                ElementChange firstChange = elementStack.peek();
                // The first spec is a tag, so only the head of the run before offset is kept. The
                // run is removed, and its tail is rebuilt by the fracture or the index flag.
                Element2 element = firstChange.element.getElement(firstChange.index);
                int sOffset = offset;
                if (offset != 0) {
                    Element2 leaf1 = DefaultStyledDocument.this.createLeafElement(firstChange.element, element.getAttributes(), element.getStartOffset(), sOffset);
                    firstChange.added.addElement(leaf1);
                }
                firstChange.removed.addElement(element);
                if (element.getEndOffset() != endOffset) {
                    recreateLeafs = true;
                } else {
                    offsetLastIndex = true;
                }
            }

            // Do the inserts specified in the spec array
            int maxI = data.length;
            // Applies the remaining specs in order against the change on top of the stack. Start
            // tags push a branch, end tags pop one, and content adds leaves while pos moves
            // forward by each length.
            while (i < maxI) {
                ElementSpec spec = data[i];
                ElementChange change = elementStack.peek();
                switch (spec.type) {

                    case ElementSpec.StartTagType:
                        switch (spec.join) {
                            case ElementSpec.JoinNextDirection:
                                // Joining next extends an existing branch: the element at the
                                // change index, or the one after it when that element is a leaf.
                                // With neither available the structure is invalid and an error is
                                // thrown.
                                Element2 joinNext = change.element.getElement(change.index);
                                if (!joinNext.isLeaf()) {
                                    pushElement(joinNext, 0, true);
                                } else if (change.index + 1 < change.element.getElementCount()) {
                                    joinNext = change.element.getElement(change.index + 1);
                                    pushElement(joinNext, 0, true);
                                } else {
                                    throw new StateInvariantError("Join next to leaf");
                                }

                                break;
                            case ElementSpec.JoinFractureDirection:
                                // The fracture copy is made on first need only. It is pushed
                                // unless the change was itself pushed as an insert, in which case
                                // its first child is pushed.
                                if (!createdFracture) {
                                    fractureFrom(elementStack.size() - 1);
                                }
                                if (!change.insert) {
                                    pushElement(fractureElement, 0, true);
                                } else {
                                    pushElement(change.element.getElement(0), 0, true);
                                }
                                break;
                            case ElementSpec.OriginateDirection:
                            default:
                                // push on a new branch
                                Element2 newBranch = DefaultStyledDocument.this.createBranchElement(change.element, spec.attributes);
                                change.added.addElement(newBranch);
                                pushElement(newBranch, 0, false);
                                break;
                        }
                        break;

                    case ElementSpec.EndTagType:
                        popElement();
                        break;

                    case ElementSpec.ContentType:
                        int len = spec.length;
                        // Plain content becomes a new leaf over [pos, pos+len). Joining next
                        // replaces the following leaf with one that starts at pos, keeps that
                        // leaf's end and attributes, and absorbs the new text.
                        if (spec.join != ElementSpec.JoinNextDirection) {
                            Element2 leaf = DefaultStyledDocument.this.createLeafElement(change.element, spec.attributes, pos, pos + len);
                            change.added.addElement(leaf);
                        } else if (!change.insert) {
                            // Search backward for the element to join.
                            Element2 nextLeaf = null;
                            // For a change on the original path other than the deepest one, the
                            // index already points past the edit, so the leaf at the index is
                            // joined rather than the one after it.
                            if (changeArray != null) {
                                for (int k = changeArray.length - 1; k >= 0; k--) {
                                    if (changeArray[k] == change) {
                                        if (k != changeArray.length - 1) {
                                            nextLeaf = change.element.getElement(change.index);
                                        }
                                        break;
                                    }
                                }
                            }
                            if (nextLeaf == null) {
                                nextLeaf = change.element.getElement(change.index + 1);
                            }
                            Element2 leaf = DefaultStyledDocument.this.createLeafElement(change.element, nextLeaf.getAttributes(), pos, nextLeaf.getEndOffset());
                            change.added.addElement(leaf);
                            change.removed.addElement(nextLeaf);
                        } else {
                            // Grab first leaf
                            Element2 nextLeaf = change.element.getElement(0);
                            Element2 leaf = DefaultStyledDocument.this.createLeafElement(change.element, nextLeaf.getAttributes(), pos, nextLeaf.getEndOffset());
                            change.added.addElement(leaf);
                            change.removed.addElement(nextLeaf);
                        }
                        pos += len;
                        break;

                    default:
                        break;
                }
                i++;
            }

            // Fracture at the end, if we haven't already
            if (!createdFracture) {
                // If no fracture was created during the specs, one is attempted now, so the tail
                // of a split element is rebuilt after the inserted content.
                fractureFrom(-1);
            }

            // Pop the rest of the elements, firing events and building
            // changes.
            while (elementStack.size() != 0) {
                popElement();
            }

            // When the first run was kept whole and both flags are set, the deepest change's index
            // moves one place right, so the replacement starts after that kept run.
            if (offsetLastIndex && offsetLastIndexOnReplace) {
                changeArray[changeArray.length - 1].index++;
            }

            // Collect the changes of all the paths we've modified.
            i = changeArray.length - 1;
            // Collects each change on the original path, deepest first. The fracture copy is added
            // to its parent's change, and changes already collected by popElement are not added
            // twice.
            while (i >= 0) {
                ElementChange ec = changeArray[i];

                if (ec.element == fractureParent) {
                    ec.added.addElement(fractureElement);
                }
                if ((ec.added.size() > 0 || ec.removed.size() > 0) && !changes.contains(ec)) {
                    changes.addElement(ec);
                }
                i--;
            }

            // Special case where inserting at offset 0 of an existing
            // element starts with end tags: the element moved in front of
            // the change is also removed from it.
            if (offset == 0 && fractureParent != null &&
                    (data[0]).type == ElementSpec.EndTagType) {
                // k counts the leading end tags. It selects the path entry above the closed
                // levels, whose preceding element is also removed from that change.
                int k = 0;
                while (k < data.length && data[k].type == ElementSpec.EndTagType) {
                    k++;
                }
                ElementChange ec = changeArray[changeArray.length - k - 1];
                ec.removed.insertElementAt(ec.element.getElement(--ec.index), 0);
            }
            fireElementEdits(event);

            insertOp = false;
        }

        /**
         * Inserts the elements representing the new content at the start of the document. The specs after the first one are used.
         */
        final void insertAtStart(int length, ElementSpec[] newStuff, DocumentEvent event) {
            // Used by create. Walks the path at offset 0 and replaces the first leaf with one
            // running from the new content's end to the old leaf's end. It then pops back to the
            // root level and removes the first paragraph there.
            insertOp = true;
            beginBuffering(offset, length);

            Element2 e = root;
            int oldIndex = e.getElementIndex(0);
            while (!e.isLeaf()) {
                Element2 child = e.getElement(oldIndex);
                pushElement(e, oldIndex, false);
                oldIndex = child.getElementIndex(0);
                e = child;
            }

            ElementChange ec = elementStack.peek();
            Element2 oldAE = ec.element.getElement(ec.index);

            Element2 newAE =
                    DefaultStyledDocument.this.createLeafElement(ec.element, oldAE.getAttributes(), DefaultStyledDocument.this.getLength(), oldAE.getEndOffset());
            ec.added.addElement(newAE);
            ec.removed.addElement(oldAE);

            // Shrink to the first item
            while (elementStack.size() > 1) {
                popElement();
            }

            ec = elementStack.peek();
            oldAE = ec.element.getElement(ec.index);

            ec.removed.addElement(oldAE);

            // Do the inserts
            int data = 1;
            int maxI = newStuff.length;
            while (data < maxI) {
                ElementSpec spec = newStuff[data];

                ec = elementStack.peek();
                switch (spec.type) {

                    case ElementSpec.StartTagType:
                        Element2 newBranch = DefaultStyledDocument.this.createBranchElement(ec.element, spec.attributes);
                        ec.added.addElement(newBranch);
                        pushElement(newBranch, 0, false);
                        break;

                    case ElementSpec.EndTagType:
                        popElement();
                        break;

                    case ElementSpec.ContentType:
                        int len = spec.length;
                        // insert the content
                        Element2 newLeaf =
                                DefaultStyledDocument.this.createLeafElement(ec.element, spec.attributes, pos, pos + len, false);
                        ec.added.addElement(newLeaf);
                        pos += len;
                        break;
                    default:
                        break;
                }
                data++;
            }
            // Pop anything else including the second leaf.
            while (elementStack.size() != 0) {
                popElement();
            }

            fireElementEdits(event);
            insertOp = false;
        }

        /**
         * Removes the necessary elements to bring the element hierarchy back into sync with the content.
         */
        public final void removeElements(int start, int length, DocumentEvent event) {
            // Rebuilds from the root over the removed range and then applies and reports the
            // collected changes.
            beginBuffering(start, length);
            rebuildRange(root, offset, offset + length);

            fireElementEdits(event);
        }

        public final void adjustElements(int start, int length, DocumentEvent event) {
            beginBuffering(start, length);

            // Trace with run [0,10) and range 3..7: the first split makes [0,3), [3,7) and [7,10)
            // and returns true. If offset sits on a run boundary, nothing is split and false is
            // returned; the stack is then emptied and the end boundary is split on its own.
            if (!splitLeaf(offset, length)) {
                while (elementStack.size() != 0) {
                    popElement();
                }
                splitLeaf(offset + length, 0);
            }
            while (elementStack.size() != 0) {
                popElement();
            }

            fireElementEdits(event);
        }

        /**
         * Splits the leaves at start and, if length is not 0, at start + length.
         * 
         * @param start
         * @param length
         */
        private boolean splitLeaf(int start, int length) {
            // Pushes the path to the leaf at start, recording each level's index. The deepest
            // change is where any split is recorded.
            boolean ret = false;
            Element2 e = root;
            int index = e.getElementIndex(start);
            while (!e.isLeaf()) {
                pushElement(e, index, false);
                e = e.getElement(index);
                index = e.getElementIndex(start);
            }

            ElementChange ec = elementStack.peek();
            Element2 oldAE = ec.element.getElement(ec.index);
            // A leaf is split only when start lies strictly inside it; at a run boundary nothing
            // changes.
            if (oldAE.getStartOffset() < start && start < oldAE.getEndOffset()) {
                int ocindex = ec.index;
                int end = start + length;
                // The end is handled in the same pass only when it lies inside the same paragraph
                // and the length is non-zero. If it falls in the same leaf, that leaf becomes
                // three and the method returns at once.
                if (end < ec.element.getEndOffset() && length != 0) {
                    index = ec.element.getElementIndex(end);
                    if (index == ocindex) {
                        ec.removed.addElement(oldAE);
                        Element2 newAE = DefaultStyledDocument.this.createLeafElement(ec.element, oldAE.getAttributes(), oldAE.getStartOffset(), start);
                        ec.added.addElement(newAE);
                        newAE = DefaultStyledDocument.this.createLeafElement(ec.element, oldAE.getAttributes(), start, end);
                        ec.added.addElement(newAE);
                        newAE = DefaultStyledDocument.this.createLeafElement(ec.element, oldAE.getAttributes(), end, oldAE.getEndOffset());
                        ec.added.addElement(newAE);
                        return true;
                    }
                    Element2 endElement = ec.element.getElement(index);
                    // An end that falls exactly on the start of a later leaf needs no split there,
                    // so only the start leaf is split.
                    if (end == endElement.getStartOffset()) {
                        index = ocindex;
                    }
                    ret = true;
                } else {
                    // Edits span elements
                    index = ocindex;
                }
                pos = start;
                oldAE = ec.element.getElement(ocindex);
                ec.removed.addElement(oldAE);
                Element2 newAE = DefaultStyledDocument.this.createLeafElement(ec.element, oldAE.getAttributes(), oldAE.getStartOffset(), pos);
                ec.added.addElement(newAE);
                newAE = DefaultStyledDocument.this.createLeafElement(ec.element, oldAE.getAttributes(), pos, oldAE.getEndOffset());
                ec.added.addElement(newAE);

                // Add all Elements between insert boundaries unchanged.
                for (int i = ocindex + 1; i < index; i++) {
                    oldAE = ec.element.getElement(i);
                    ec.removed.addElement(oldAE);
                    ec.added.addElement(oldAE);
                }
                if (index != ocindex) {
                    // Split the last leaf on the end boundary.
                    oldAE = ec.element.getElement(index);

                    pos = end;
                    ec.removed.addElement(oldAE);
                    newAE = DefaultStyledDocument.this.createLeafElement(ec.element, oldAE.getAttributes(), oldAE.getStartOffset(), pos);
                    ec.added.addElement(newAE);
                    newAE = DefaultStyledDocument.this.createLeafElement(ec.element, oldAE.getAttributes(), pos, oldAE.getEndOffset());
                    ec.added.addElement(newAE);
                }
            }
            return ret;
        }

        /**
         * Applies the collected changes to the elements, adds them to the event and recycles the buffers.
         */
        private void fireElementEdits(DocumentEvent de) {

            // Applies each change as one replace on its branch at the recorded index, and records
            // an ElementEdit when an event is given. Afterwards the changes, the vector and the
            // stack go back to ObjectPool and must not be used until the next beginBuffering.
            int size = changes.size();
            for (int i = 0; i < size; i++) {

                ElementChange ec = changes.elementAt(i);
                Element2[] removed = new Element2[ec.removed.size()];
                ec.removed.copyInto(removed);
                Element2[] added = new Element2[ec.added.size()];
                ec.added.copyInto(added);
                int index = ec.index;

                ((BranchElement) ec.element).replace(index, removed.length, added);
                if (de != null) {
                    de.addEdit(new ElementEdit(ec.element, index, removed, added));
                }
            }

            // Clean up.
            for (ElementChange change : changes) {
                ObjectPool.recycleChange(change);
            }

            ObjectPool.recycleVector(changes);
            ObjectPool.recycleStack(elementStack);
        }

        /**
         * Starts buffering for a transaction.
         */
        private void beginBuffering(int start, int length) {
            // Resets the per-edit state and takes a fresh vector and stack from the pool. Every
            // buffer operation starts here.
            this.offset = start;
            this.length = length;
            this.endOffset = start + length;
            this.pos = start;

            changes = ObjectPool.obtainVector();
            elementStack = ObjectPool.obtainStack();
            fractureParent = null;
            fractureElement = null;
            this.offsetLastIndexOnReplace = false;
            this.offsetLastIndex = false;
        }

        /**
         * Pushes a change for the element at the given index to the stack.
         */
        private void pushElement(Element2 e, int index, boolean fromStart) {
            ElementChange ec = ObjectPool.obtainChange(e, index, fromStart);
            elementStack.push(ec);
        }

        private void popElement() {
            // A change is kept only if it added or removed something. An untouched branch with no
            // children is taken back out of its parent's added list, which drops empty branches
            // made by start tags with no content.
            ElementChange ec = elementStack.peek();
            elementStack.pop();
            if (ec.added.size() > 0 || ec.removed.size() > 0) {
                changes.addElement(ec);
            } else if (!elementStack.isEmpty()) {
                Element2 element = ec.element;
                if (element.getElementCount() == 0) {
                    ElementChange parentChange = elementStack.peek();
                    parentChange.added.removeElement(element);
                }
            }
        }

        /**
         * Recurses down to range <code>removeStart</code> to <code>removeEnd</code>, and deletes all elements between. Returns true if everything in
         * <code>e</code> is removed.
         * 
         * @param e
         * @param removeStart
         * @param removeEnd
         * @return
         */
        private boolean rebuildRange(Element2 e, int removeStart, int removeEnd) {
            // Leaves return false because their removal is decided by the parent. The result is
            // true only when every child of e ends up removed, with removed minus added equal to
            // the child count.
            if (e.isLeaf()) {
                return false;
            }

            int index0 = e.getElementIndex(removeStart);
            int index1 = e.getElementIndex(removeEnd);
            pushElement(e, index0, false);
            ElementChange ec = elementStack.peek();

            // Within one child, the child is removed whole if the range covers it; otherwise the
            // method recurses into it and removes the child only if that call emptied it.
            if (index0 == index1) {
                Element2 child = e.getElement(index0);
                if (removeStart <= child.getStartOffset() && removeEnd >= child.getEndOffset()) {
                    ec.removed.addElement(child);
                } else {
                    if (rebuildRange(child, removeStart, removeEnd)) {
                        ec.removed.addElement(child);
                    }
                }
            } else {
                Element2 startChild = e.getElement(index0);
                Element2 secondStartChild = e.getElement(index1);
                boolean endsInside = removeEnd < e.getEndOffset();
                // When the range ends inside e and the two boundary children are of the same kind,
                // every child between them is replaced by one joined element that keeps the
                // surviving parts of both.
                if (endsInside && (sameElementKind(startChild, secondStartChild))) {
                    // Need to join children.
                    for (int counter = index0; counter <= index1; counter++) {
                        ec.removed.addElement(e.getElement(counter));
                    }
                    Element2 fracture = joinBranches(e, startChild, secondStartChild, removeStart, removeEnd);
                    ec.added.addElement(fracture);
                } else {
                    // Trace: runs [0,3), [3,6) and [6,9) with removal [3,6) and different
                    // attributes. The start child begins at 3, so it is removed whole, giving
                    // mIndex0 = 1. The second child begins at 6, so it is not trimmed, giving
                    // mIndex1 = 1. Only run 1 is removed, at index 1.
                    int mIndex0 = index0 + 1;
                    int mIndex1 = index1 - 1;
                    Element2 endChild = null;
                    // A start child that begins at removeStart, or a first child that lies wholly inside
                    // the range, is removed whole rather than trimmed.
                    if (startChild.getStartOffset() == removeStart || (index0 == 0 && startChild.getStartOffset() > removeStart && startChild.getEndOffset() <= removeEnd)) {
                        // No start element, it will be entirely removed.
                        mIndex0 = index0;
                        startChild = null;
                    }
                    if (!endsInside) {
                        mIndex1++;
                    } else if (secondStartChild.getStartOffset() != removeEnd) {
                        // Will be partially removed.
                        endChild = secondStartChild;
                    }

                    if (mIndex0 <= mIndex1) {
                        ec.index = mIndex0;
                    }

                    for (int counter = mIndex0; counter <= mIndex1; counter++) {
                        ec.removed.addElement(e.getElement(counter));
                    }

                    // Partly removed boundary children are rebuilt recursively. A start child that
                    // ends up empty goes first in the removed list, and the change index moves
                    // back to it.
                    if (startChild != null && rebuildRange(startChild, removeStart, removeEnd)) {
                        ec.removed.insertElementAt(startChild, 0);
                        ec.index = index0;
                    }
                    if (endChild != null && rebuildRange(endChild, removeStart, removeEnd)) {
                        ec.removed.addElement(endChild);
                    }
                }
            }

            popElement();

            // Everything in this Element is being removed.
            if ((e.getElementCount() == ec.removed.size() - ec.added.size())) {
                return true;
            }
            return false;
        }

        /**
         * Returns true if <code>e1</code> has the same type of attributes as <code>e2</code>.
         * 
         * @param e1
         * @param e2
         * @return
         */
        private boolean sameElementKind(Element2 e1, Element2 e2) {
            // Leaves match on equal attributes and branches on equal names. Two unnamed branches
            // match, and null or mixed leaf and branch pairs never match.
            if (e1 == null || e2 == null) {
                return false;
            }
            boolean leaf1 = e1.isLeaf();
            if (leaf1 != e2.isLeaf()) {
                return false;
            }
            if (leaf1) {
                return e1.getAttributes().isEqual(e2.getAttributes());
            }
            String name1 = e1.getName();
            String name2 = e2.getName();
            if (name1 != null) {
                return name1.equals(name2);
            }
            return (name2 == null || name2.equals(name1));
        }

        /**
         * Returns an element that contains the joined children of <code>node</code> and <code>node2</code>. <code>parent</code> is
         * used as the parent of the newly created element.
         * 
         * @param parent
         * @param node
         * @param node2
         * @param removeStart
         * @param removeEnd
         */
        private Element2 joinBranches(Element2 parent, Element2 node, Element2 node2, int removeStart, int removeEnd) {
            // Two leaves become one leaf with the first one's attributes, from the first's start
            // to the second's end. Branches are rebuilt as a new branch holding the kept head of
            // node, the joined or trimmed boundary children, and the rest of node2.
            if (node.isLeaf() && node2.isLeaf()) {
                return DefaultStyledDocument.this.createLeafElement(parent, node.getAttributes(), node.getStartOffset(), node2.getEndOffset());
            }
            if (node.isLeaf() || node2.isLeaf()) {
                throw new StateInvariantError("No support to join leaf element with non-leaf element");
            }
            Element2 newEl = DefaultStyledDocument.this.createBranchElement(parent, node.getAttributes());
            int index0 = node.getElementIndex(removeStart);
            int index1 = node2.getElementIndex(removeEnd);
            Element2 startChild = node.getElement(index0);
            Element2 endChild = null;

            // A start child that begins at or after removeStart lies in the removed range and is not kept.
            if (startChild.getStartOffset() >= removeStart) {
                startChild = null;
            }
            Element2 lastChild = node2.getElement(index1);
            // A last child that begins exactly at removeEnd is kept whole by the loop after the join.
            if (lastChild.getStartOffset() != removeEnd) {
                endChild = lastChild;
            }
            Vector<Element2> children = new Vector<Element2>();

            // First, recreate the subtree before removeStart.
            for (int counter = 0; counter < index0; counter++) {
                children.addElement(cloneAsNecessary(newEl, node.getElement(counter)));
            }
            // recreate the join.
            if (sameElementKind(startChild, endChild)) {
                children.addElement(joinBranches(newEl, startChild, endChild, removeStart, removeEnd));
            } else {
                if (startChild != null) {
                    children.addElement(cloneAsNecessary(newEl, startChild, removeStart, removeEnd));
                }
                if (endChild != null) {
                    children.addElement(cloneAsNecessary(newEl, endChild, removeStart, removeEnd));
                }
            }

            // Recreate children after join position.
            int count = node2.getElementCount();
            // When the boundary child of node2 was already handled as endChild, copying resumes
            // after it.
            if (endChild != null) {
                index1++;
            }
            for (; index1 < count; index1++) {
                children.addElement(cloneAsNecessary(newEl, node2.getElement(index1)));
            }

            Element2[] newArray = new Element2[children.size()];

            children.copyInto(newArray);
            ((BranchElement) newEl).replace(0, 0, newArray);
            return newEl;
        }

        /**
         * Clones source and all its children under the passed in <code>parent</code>.
         * 
         * @param parent
         * @param source
         * @return
         */
        private Element2 cloneAsNecessary(Element2 parent, Element2 source) {
            // Makes a full deep copy under parent. Leaves keep their original offsets and
            // attributes.
            if (source.isLeaf()) {
                return DefaultStyledDocument.this.createLeafElement(parent, source.getAttributes(), source.getStartOffset(), source.getEndOffset());
            }
            Element2 newEl = DefaultStyledDocument.this.createBranchElement(parent, source.getAttributes());
            int count = source.getElementCount();
            Element2[] children = new Element2[count];
            for (int counter = 0; counter < count; counter++) {
                children[counter] = cloneAsNecessary(newEl, source.getElement(counter));
            }
            ((BranchElement) newEl).replace(0, 0, children);
            return newEl;
        }

        /**
         * Clones source and those of its children that start before removeStart or end after removeEnd; children that lie entirely in the
         * range are dropped.
         * 
         * @param newParent
         * @param source
         * @param removeStart
         * @param removeEnd
         */
        private Element2 cloneAsNecessary(Element2 newParent, Element2 source, int removeStart, int removeEnd) {
            // Unlike the two-argument form, a branch child lying entirely within the removed range
            // is dropped. Leaves are copied with their original offsets.
            if (source.isLeaf()) {
                return DefaultStyledDocument.this.createLeafElement(newParent, source.getAttributes(), source.getStartOffset(), source.getEndOffset());
            }
            Element2 newEl = DefaultStyledDocument.this.createBranchElement(newParent, source.getAttributes());
            int count = source.getElementCount();

            ArrayList<Element2> children = new ArrayList<Element2>(count);
            for (int counter = 0; counter < count; counter++) {
                Element2 child = source.getElement(counter);
                // Only children that reach outside [removeStart, removeEnd] survive.
                if (child.getStartOffset() < removeStart || child.getEndOffset() > removeEnd) {
                    children.add(cloneAsNecessary(newEl, child, removeStart, removeEnd));
                }
            }
            Element2[] elems = children.toArray(new Element2[children.size()]);
            ((BranchElement) newEl).replace(0, 0, elems);
            return newEl;
        }

        /**
         * Recreates the elements following the insertion point as a fractured copy, whose leaves start at
         * <code>endOffset</code> at the earliest.
         * 
         * @param index
         */
        private void fractureFrom(int index) {
            // Scans the path from just above the deepest level up to the root. The highest level
            // that gained elements, or the given index, is where the fracture copy is hung. A
            // rebuild is needed when leaves must be recreated or when a changed level has elements
            // after the edit point.
            int depth = changeArray.length;
            boolean needRecreate = recreateLeafs;
            int lastIndex = depth - 1;
            ElementChange ec = changeArray[lastIndex];
            boolean sawPathedOnce = (ec.index + 1) < ec.element.getElementCount();
            int endIndex = needRecreate ? depth : -1;
            createdFracture = true;
            int pathIndex = lastIndex;
            int changeLastIndex = -1;
            // Scan from the deepest change up to the root.
            for (int counter = depth - 2; counter >= 0; counter--) {
                ec = changeArray[counter];

                if (ec.added.size() > 0 || counter == index) {
                    if (!needRecreate && sawPathedOnce) {
                        if (endIndex == -1) {
                            endIndex = pathIndex + 1;
                        }
                        needRecreate = true;
                    }
                    changeLastIndex = counter;
                }
                if (!sawPathedOnce && ec.index < ec.element.getElementCount()) {
                    pathIndex = counter;
                    sawPathedOnce = true;
                }
            }

            if (needRecreate) {
                if (changeLastIndex == -1) {
                    changeLastIndex = lastIndex;
                }
                ec = changeArray[changeLastIndex];
                // At the deepest level the element at the index is copied. At branch levels the
                // index points one past the branch holding the edit, so the element before it is
                // used.
                Element2 oldNewEl = (changeLastIndex + 1 == depth) ? ec.element.getElement(ec.index) : ec.element.getElement(ec.index - 1);

                Element2 newEl;

                // A leaf copy starts no earlier than endOffset, so it begins after the inserted
                // text.
                if (oldNewEl.isLeaf()) {
                    newEl =
                            DefaultStyledDocument.this.createLeafElement(ec.element, oldNewEl.getAttributes(), Math.max(endOffset, oldNewEl.getStartOffset()), oldNewEl.getEndOffset());
                } else {
                    newEl = DefaultStyledDocument.this.createBranchElement(ec.element, oldNewEl.getAttributes());
                }
                fractureParent = ec.element;
                fractureElement = newEl;
                // Wrap the following elements of each deeper level into newEl.
                for (int counter = changeLastIndex + 1; counter < endIndex; counter++) {
                    // For each deeper level, the elements after the edit point are cloned into
                    // newEl and removed from their old parent. The copy made at one level becomes
                    // the parent for the next.
                    ec = changeArray[counter];
                    boolean isEnd = (counter + 1 == endIndex);
                    boolean isEndLeaf = (counter + 1 == depth);
                    Element2 child;
                    // At the last level, the element at the index is copied only at leaf depth and
                    // when the first run was not kept whole; otherwise only the elements after it
                    // move.
                    if (isEnd) {
                        if (!offsetLastIndex && isEndLeaf) {
                            child = ec.element.getElement(ec.index);
                        } else {
                            child = null;
                        }
                    } else {
                        child = ec.element.getElement(ec.index - 1);
                    }
                    Element2 newChild;
                    if (child != null) {
                        if (child.isLeaf()) {

                            newChild = DefaultStyledDocument.this.createLeafElement(newEl, child.getAttributes(), Math.max(endOffset, child.getStartOffset()), child.getEndOffset());

                        } else {
                            newChild = DefaultStyledDocument.this.createBranchElement(newEl, child.getAttributes());
                        }
                    } else {
                        newChild = null;
                    }

                    // kCounter starts as the number of children from the change index to the end.
                    // It loses one when the leaf at the index is skipped, and gains one for the
                    // branch copy placed first.
                    int kCounter = ec.element.getElementCount() - ec.index;
                    Element2[] newElArray;
                    int spos;
                    int scount;

                    if (newChild == null) {
                        if (isEndLeaf) {
                            kCounter--;
                            spos = ec.index + 1;
                        } else {
                            spos = ec.index;
                        }
                        newElArray = new Element2[kCounter];
                        scount = 0;
                    } else {
                        if (!isEnd) {
                            kCounter++;
                            spos = ec.index;
                        } else {
                            spos = ec.index + 1;
                        }
                        newElArray = new Element2[kCounter];
                        newElArray[0] = newChild;
                        scount = 1;
                    }
                    // recreate the elements after index.
                    while (scount < kCounter) {
                        child = ec.element.getElement(spos);
                        newElArray[scount] = cloneFromEndOffset(newEl, child);
                        ec.removed.addElement(child);
                        scount++;
                        spos++;
                    }
                    // Install the new children in newEl.
                    ((BranchElement) newEl).replace(0, 0, newElArray);

                    newEl = newChild;
                }
            }
        }

        /**
         * Clones source and all its children under <code>parent</code>, letting the leaves start at <code>endOffset</code> at the earliest.
         */
        private Element2 cloneFromEndOffset(Element2 parent, Element2 source) {
            // Example with endOffset 7: leaf [4,13) is cloned as [7,13) and leaf [10,13) stays
            // [10,13). Branches are rebuilt around their cloned children.
            if (source.isLeaf()) {
                return DefaultStyledDocument.this.createLeafElement(parent, source.getAttributes(), Math.max(source.getStartOffset(), endOffset), source.getEndOffset());
            }
            Element2 newEl = DefaultStyledDocument.this.createBranchElement(parent, source.getAttributes());
            int count = source.getElementCount();
            Element2[] children = new Element2[count];
            for (int counter = 0; counter < count; counter++) {
                children[counter] = cloneFromEndOffset(newEl, source.getElement(counter));
            }
            ((BranchElement) newEl).replace(0, 0, children);
            return newEl;
        }

    } // ElementBuffer

    public void printAllStyles() {
    }
}
