/*
 * Records one document change as a CompoundEdit: its range, its type code, the element edits added
 * to it, and the paragraph attributes and removed text kept for reversing it. undo and redo both
 * hold the document's write lock and run their steps in mirror order. undo swaps paragraph
 * attributes, undoes the child edits, then reverts the text. redo swaps the attributes, reapplies
 * the text, then redoes the child edits.
 */
package com.tf.show.doc.text.event;

import com.tf.show.doc.text.AbstractDocument;

import java.util.ArrayList;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * One change of a text document: its range, its type, and the element edits it is made of. As an
 * undoable edit it undoes its element edits and its text change.
 */
public class DocumentEvent extends CompoundEdit {
	private static final long serialVersionUID = 1L;

	public static final int INSERT = 0;
	public static final int REMOVE = 1;
	public static final int CHANGE = 2;
	/** a paragraph's logical style changed */
	public static final int STYLE = 4;

	public final AbstractDocument document;

	public int offset;

	public int length;

	public final int type;

	/** the paragraphs' attributes before a paragraph change, to put back on undo */
	public ArrayList<AbstractDocument.ParaAttributeEntry> paraAttrList;

	/** the text a remove took out, to put back on undo */
	public String removedText;

	public DocumentEvent(AbstractDocument document, int offset, int length, int type) {
		this.document = document;
		this.offset = offset;
		this.length = length;
		this.type = type;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean addEdit(UndoableEdit anEdit) {
		return super.addEdit(anEdit);
	}

	@Override
	public void undo() {
		document.writeLock();
		try {
			if (paraAttrList != null) {
				for (AbstractDocument.ParaAttributeEntry entry : paraAttrList) {
					// undo and redo make the same swap call, so each entry moves between its
					// stored and current attributes.
					entry.swap();
				}
			}
			super.undo();
			// true tells undoText this is the undo direction; redo passes false.
			document.undoText(this, true);
		} finally {
			// The lock is released in finally, so a failing edit still frees the write lock.
			document.writeUnlock();
		}
	}

	@Override
	public void redo() {
		document.writeLock();
		try {
			if (paraAttrList != null) {
				for (AbstractDocument.ParaAttributeEntry entry : paraAttrList) {
					entry.swap();
				}
			}
			// Text is reapplied before the child edits are redone, the reverse of the order in
			// undo.
			document.undoText(this, false);
			super.redo();
		} finally {
			document.writeUnlock();
		}
	}
}
