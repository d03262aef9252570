/*
 * Drives DefaultStyledDocument through two inserts with different font sizes, a removal across a
 * paragraph mark and an undo. At each step it checks the text, the paragraph elements and the run
 * attributes. Every undoable edit the document reports goes into a Swing UndoManager, which is how
 * the removal is taken back.
 */
package com.tf.show.doc.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tf.show.doc.text.event.UndoableEditEvent;

import org.junit.Test;

import javax.swing.undo.UndoManager;

/**
 * The text model the slides' text rests on: paragraphs split at newlines, runs in their
 * attributes, removals that join paragraphs, and undo.
 */
public class DefaultStyledDocumentTest {

    private static SimpleAttributeSet size(float pt) {
        SimpleAttributeSet a = new SimpleAttributeSet();
        AttributeUtil.setFontSize(a, pt);
        return a;
    }

    @Test
    public void paragraphsRunsRemovalAndUndo() throws Exception {
        DefaultStyledDocument doc = new DefaultStyledDocument();
        final UndoManager undo = new UndoManager();
        // Without this listener the UndoManager would hold no edits, and undo() would throw
        // CannotUndoException.
        doc.addUndoableEditListener(new AbstractDocument.UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent e) {
                undo.addEdit(e.getEdit());
            }
        });
        doc.insertString(0, "Hello\nWorld", size(24));
        // Appended at offset 11, the end, in 12 pt, so the document ends with a run of a different
        // size.
        doc.insertString(doc.getLength(), "!", size(12));

        assertEquals("Hello\nWorld!", doc.getText(0, doc.getLength()));
        Element2 root = doc.getDefaultRootElement_2();
        assertEquals(2, root.getElementCount());
        // "Hello\n" is six characters, so the second paragraph starts at offset 6.
        assertEquals(0, root.getElement(1).getStartOffset() - 6);
        // Offset 7 is the 'o' of "World", still in the 24 pt run; offset 11 is the '!' in 12 pt.
        assertEquals(24f, AttributeUtil.getFontSize(doc.getCharacterElement(7).getAttributes()), 0f);
        assertEquals(12f, AttributeUtil.getFontSize(doc.getCharacterElement(11).getAttributes()), 0f);

        // taking out the newline joins the paragraphs
        doc.remove(5, 1);
        assertEquals("HelloWorld!", doc.getText(0, doc.getLength()));
        assertEquals(1, doc.getDefaultRootElement_2().getElementCount());

        undo.undo();
        assertEquals("Hello\nWorld!", doc.getText(0, doc.getLength()));
        assertEquals(2, doc.getDefaultRootElement_2().getElementCount());
        // The two inserts are still on the manager after the removal is undone.
        assertTrue(undo.canUndo());
    }
}
