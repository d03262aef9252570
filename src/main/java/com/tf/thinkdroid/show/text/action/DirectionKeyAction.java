/*
 * Moves the caret or changes the selection for the arrow, Home and End keys. Shift extends the
 * selection, and Ctrl moves by word or to the document ends. doIt maps the key to a mode from 0 to
 * 3 and picks a new TextRange through a chain of cases. It then passes the old and new ranges to
 * Selection.updateSelection and scrolls the view to the new range. findWordStart and findWordEnd
 * run java.text.BreakIterator over one paragraph's text, converting document offsets to
 * paragraph-relative ones and back. Each then snaps outward to a field boundary when the result
 * lands on field data.
 */
package com.tf.thinkdroid.show.text.action;

import android.view.KeyEvent;

import com.tf.show.doc.text.AbstractDocument;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.BadLocationException;
import com.tf.show.doc.text.Element2;
import com.tf.show.doc.text.Navigable;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.action.ShowAction;
import com.tf.thinkdroid.show.text.RootView;
import com.tf.thinkdroid.show.text.Selection;
import com.tf.thinkdroid.show.text.TextRange;

import java.text.BreakIterator;
import java.util.Locale;

/**
 * A class to handle direction keys.
 */
public final class DirectionKeyAction extends ShowAction {
    
    public DirectionKeyAction(ShowActivity activity, int actionId) {
        super(activity, actionId);
    }
    
    /**
     * @see com.tf.thinkdroid.common.app.Action#doIt(com.tf.thinkdroid.common.app.Action.ActionArgs)
     */
    @Override
    protected final void doIt(Action.ActionArgs event) {

        KeyEvent keyEvent = getExtraKeyEvent(event);
        if (keyEvent != null) {
        
            // 0: left, 1: right, 2: up, 3: down
            int mode = 0;
            // Home shares mode 0 with left, and End shares mode 1 with right, so the mode-based
            // branches below also apply to them. For example, Home with a non-empty selection and
            // no Shift collapses to the selection start, not to the paragraph start.
            switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mode = 0;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mode = 1;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                mode = 2;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mode = 3;
                break;
                
            //home, end key support.
            case KeyEvent.KEYCODE_MOVE_HOME :
                mode = 0;
                break;
            case KeyEvent.KEYCODE_MOVE_END :
                mode = 1;
                break;
                
            default:
                // This throw happens before the try block, so the catch below does not handle it
                // and it reaches the caller.
                throw new IllegalArgumentException("this is not direction key(dpad left, right, up, down) code : " + keyEvent.getKeyCode());
            }
            
            boolean expand = keyEvent.isShiftPressed();
            
            try {
                RootView view = getActivity().getShowState().getRootView();
                Selection selection = view.getSelection();
                final TextRange range = selection.getRange();
                
                // Without a current range the key is ignored.
                if (range == null) {
                    return;
                }
                
                final TextRange rangeForAnchor = selection.getAnchorRange();
                // When no separate anchor is recorded, the current range serves as the anchor for
                // navigation and collapsing.
                TextRange selectAnchorRange = (rangeForAnchor != null) ? rangeForAnchor : range;
                
                TextRange newRange;
                
                // The first two branches apply only to a non-empty selection without Shift. Left
                // collapses to the selection start and right to its end, and with Ctrl the offset
                // then moves to a word boundary.
                if (range.hasRange() && !expand && mode == 0) {
                    // move cursor to user selection range's start direction.
                    int offset = range.start();
                    if (keyEvent.isCtrlPressed()) {
                        offset = findWordStart(view.getDocument(), offset);
                    }
                    newRange = new TextRange(
                            offset,
                            Navigable.Direction.FORWARD,
                            offset,
                            Navigable.Direction.FORWARD,
                            0, 0);
                } else if (range.hasRange() && !expand && mode == 1) {
                    // move cursor to user selection range's last offset index.
                    int offset = range.end();
                    if (keyEvent.isCtrlPressed()) {
                        offset = findWordEnd(view.getDocument(), offset);
                    }
                    // The word search can return one past the document length. It is stepped back
                    // so the caret sits at the length. Both branches then build the same collapsed
                    // range.
                    if (offset == view.getDocument().getLength() + 1) { // 1 is terminated character
                        offset--;
                        newRange = new TextRange(
                                offset,
                                Navigable.Direction.FORWARD,
                                offset,
                                Navigable.Direction.FORWARD,
                                0, 0);
                    } else {
                        newRange = new TextRange(
                                offset,
                                Navigable.Direction.FORWARD,
                                offset,
                                Navigable.Direction.FORWARD,
                                0, 0);
                    }
                } else if (keyEvent.isCtrlPressed()) {
                    // With Ctrl, Home goes to offset 0 and End goes to the document length. Left
                    // and right move by word from the range start or end, and up and down fall
                    // through to plain navigation.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MOVE_HOME) {
                        newRange = new TextRange(0, Navigable.Direction.FORWARD,
                                0, Navigable.Direction.FORWARD, 0, 0);
                    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MOVE_END) {
                        int offset = view.getDocument().getLength();
                        newRange = new TextRange(offset, Navigable.Direction.FORWARD,
                                        offset, Navigable.Direction.FORWARD, 0, 0);
                    } else if (mode == 0) {
                        // Unlike the collapse branch above, this reached case covers left with an
                        // empty selection or with Shift. The word start is measured from
                        // range.start().
                        int offset = range.start();
                        offset = findWordStart(view.getDocument(), offset);
                        newRange = new TextRange(
                                offset,
                                Navigable.Direction.FORWARD,
                                offset,
                                Navigable.Direction.FORWARD,
                                0, 0);
                    } else if (mode == 1) {
                        int offset = range.end();
                        offset = findWordEnd(view.getDocument(), offset);
                        // This handles the same one-past-the-length result as the collapse branch
                        // for right.
                        if (offset == view.getDocument().getLength() + 1) { // 1 is terminated character
                            offset--;
                            newRange = new TextRange(
                                    offset,
                                    Navigable.Direction.FORWARD,
                                    offset,
                                    Navigable.Direction.FORWARD,
                                    0, 0);
                        } else {
                            newRange = new TextRange(
                                    offset,
                                    Navigable.Direction.FORWARD,
                                    offset,
                                    Navigable.Direction.FORWARD,
                                    0, 0);
                        }
                    } else {
                        // Ctrl has no effect on up and down; they navigate as if it were not held.
                        newRange = view.navigate(mode, range, selectAnchorRange);
                    }
                } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MOVE_HOME) {
                    // Home without Ctrl goes to the start of the paragraph holding the range
                    // start. If no paragraph is found, the caret collapses at range.start().
                    int offset = range.start();
                    Element2 paragraph = view.getDocument().getParagraphElement_2(offset);
                    if (paragraph != null) {
                        offset = paragraph.getStartOffset();
                    }
                    newRange = new TextRange(
                            offset,
                            Navigable.Direction.FORWARD,
                            offset,
                            Navigable.Direction.FORWARD,
                            0, 0);
                } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MOVE_END) {
                    int offset = range.end();
                    Element2 paragraph = view.getDocument().getParagraphElement_2(offset);
                    if (paragraph != null) {
                        offset = paragraph.getEndOffset();
                        // A paragraph's end offset can exceed the document length, so End clamps
                        // the caret to the length.
                        offset = Math.min(view.getDocument().getLength(), offset);
                    }
                    newRange = new TextRange(
                            offset,
                            Navigable.Direction.FORWARD,
                            offset,
                            Navigable.Direction.FORWARD,
                            0, 0);
                } else {
                    // Plain or Shift-held arrows delegate to view.navigate with the anchor, and
                    // navigate may return null when no move is possible.
                    newRange = view.navigate(mode, range, selectAnchorRange);
                }
                
                if (newRange != null) {
                    // The expand flag decides whether updateSelection grows the selection from the
                    // old range or replaces it with the new one.
                    selection.updateSelection(range, newRange, expand);
                    view.scrollToRange(newRange);
                }
                
                // When up or down cannot navigate and Shift is not held, the selection collapses
                // onto the anchor range.
                if (newRange == null && !expand && (mode == 2 || mode == 3)) {
                    selection.collapseTo(selectAnchorRange);
                }
            } catch (final IllegalArgumentException ie) {
                // Only IllegalArgumentExceptions thrown inside this block are caught and printed,
                // leaving the selection unchanged.
                ie.printStackTrace();
            }
        }
    }

    /**
     * Moves the offset to the next word boundary within its paragraph, skipping past a field.
     */
    private static int findWordEnd(AbstractDocument document, int offset) {
        // Without a paragraph the offset is returned unchanged, and no field check is made.
        Element2 paragraph = document.getParagraphElement_2(offset);
        if (paragraph == null) {
            return offset;
        }

        int paragraphStart = paragraph.getStartOffset();
        // Clamping to the document length keeps getText from reading past the document's end.
        int paragraphEnd = Math.min(paragraph.getEndOffset(), document.getLength());
        int paragraphLength = paragraphEnd - paragraphStart;

        String paraText = null;
        try {
            paraText = document.getText(paragraphStart, paragraphLength);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        // An empty paragraph or a failed read skips the word search, but the field check below
        // still runs on the original offset.
        if (paraText != null && paraText.length() > 0) {
            BreakIterator boundary = BreakIterator.getWordInstance(Locale.getDefault());
            boundary.setText(paraText);

            // adjust offset, it can not be greater than last index of this paragraph.
            offset -= paragraphStart;
            // Clamping to last() - 1 lets following() return a boundary even at the paragraph end.
            // In "hello world", caret 2 gives 5, caret 5 gives 6, and caret 11 is clamped to 10
            // and gives 11.
            offset = (offset >= boundary.last()) ? (boundary.last() - 1) : offset;

            offset = boundary.following(offset);
            offset += paragraphStart;
        }

        // When the resulting character belongs to a field, the caret jumps to the field's end so
        // it never stops inside one.
        Element2 charElem = document.getCharacterElement(offset);
        if (AttributeUtil.getFieldData(charElem) != null) {
            offset = document.findFieldEndOffset(offset, null);
        }

        return offset;
    }

    /**
     * Moves the offset to the start of the word within its paragraph, skipping back over a field.
     */
    private static int findWordStart(AbstractDocument document, int offset) {
        // Without a paragraph the offset is returned unchanged.
        Element2 paragraph = document.getParagraphElement_2(offset);
        if (paragraph == null) {
            return offset;
        }
        
        int paragraphStart = paragraph.getStartOffset();
        // This uses the same clamp to the document length as in findWordEnd.
        int paragraphEnd = Math.min(paragraph.getEndOffset(), document.getLength());
        int paragraphLength = paragraphEnd - paragraphStart;

        String paraText = null;
        try {
            paraText = document.getText(paragraphStart, paragraphLength);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        if (paraText != null && paraText.length() > 0) {
            BreakIterator boundary = BreakIterator.getWordInstance(Locale.getDefault());
            boundary.setText(paraText);
            offset -= paragraphStart;
            if (offset == 0) {
                // At the start of a paragraph, the search restarts one offset earlier, inside the
                // previous paragraph, and finds a word start there. At the document start it
                // returns 0.
                return (paragraphStart > 0) ? findWordStart(document, paragraphStart - 1) : 0;
            }
            // The clamp keeps the caret inside the paragraph text before the boundary lookup. It
            // comes after the zero check, so the argument below stays at least 0.
            offset = (offset >= boundary.last()) ? (boundary.last() - 1) : offset;

            // following(offset - 1) gives the first boundary at or after offset, and previous()
            // gives the boundary before that. In "hello world", caret 8 gives 11 and then 6, the
            // start of "world". Caret 6 gives 6 and then 5. Relative offset 0 is handled above by
            // moving into the previous paragraph, so the argument is never -1.
            offset = boundary.following(offset - 1);
            offset = boundary.previous();
            offset += paragraphStart;
        }

        // When the resulting character belongs to a field, the caret moves back to the field's
        // start.
        Element2 charElem = document.getCharacterElement(offset);
        if (AttributeUtil.getFieldData(charElem) != null) {
            offset = document.findFieldStartOffset(offset, null);
        }
        
        return offset;
    }
}
