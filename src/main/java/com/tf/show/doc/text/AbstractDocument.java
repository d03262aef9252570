/*
 * Holds a show text document's characters in a Content buffer and keeps them in step with an
 * element tree of section, paragraphs and runs, whose run bounds are Positions that the buffer
 * shifts on each edit. insertString and remove take the write lock, change the content, let a
 * subclass rebuild elements through insertUpdate or removeUpdate, then tell document listeners and
 * finally undo listeners, all before the lock is released. undoText, ElementEdit and
 * ParaAttributeEntry each reverse one part of a change (text, children, paragraph attributes), so
 * an undo manager can replay them. Elements read an attribute from their own set, then their
 * resolve parent, then the element above them.
 */
package com.tf.show.doc.text;

import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.text.event.DocumentEvent;
import com.tf.show.doc.text.event.DocumentListener;
import com.tf.show.doc.text.event.UndoableEditEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The base of a show text document: its characters (always ending in one implied newline that
 * the length leaves out), the element tree over them that a subclass builds, a write lock, and
 * the listeners told of changes and undoable edits.
 */
public abstract class AbstractDocument implements Document2, MasterTextStyles, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient like the other listener lists: listeners are not written with the document, and
	 * readObject starts the lists empty.
	 */
	protected transient ArrayList<DocumentListener> listenerList = new ArrayList<DocumentListener>();

	/** listeners told of every change, also of those made without an undoable edit */
	protected transient ArrayList<DocumentListener> listenerList2 = new ArrayList<DocumentListener>();

	/**
	 * Told once per insert or remove, after the document listeners, with an event wrapping the
	 * same DocumentEvent.
	 */
	protected transient ArrayList<UndoableEditListener> undoListenerList = new ArrayList<UndoableEditListener>();

	/** the paragraph styles of the layout (placeholder) the text follows; null without */
	public MasterStyleContext layoutStyle;

	/**
	 * Final and created with the document, so every LeafElement of this document registers its
	 * Positions in this one buffer.
	 */
	private final Content data = new Content();

	/**
	 * Read by getProperty, which answers null for any key while the table is absent.
	 */
	private Hashtable<Object, Object> properties;

	/**
	 * Transient, so it is null after deserialization because field initializers do not run then;
	 * writeLock creates it again on first use.
	 */
	private transient ReentrantLock lock = new ReentrantLock();

	/**
	 * Told of each undoable edit of the document.
	 */
	public interface UndoableEditListener {
		public void undoableEditHappened(UndoableEditEvent e);
	}

	protected AbstractDocument() {
	}

	public abstract Element2 getDefaultRootElement();

	public abstract Element2 getParagraphElement(int pos);

	/**
	 * The _2 variants hand back the concrete element types that getCharacterElement and
	 * makeParaAttributeList walk.
	 */
	public abstract AbstractElement getDefaultRootElement_2();

	public abstract BranchElement getParagraphElement_2(int pos);

	/* ---------------------------------------------------------------- text */

	public final Content getContent() {
		return data;
	}

	@Override
	public int getLength() {
		// The buffer always ends in the implied newline, so an empty document has content length 1
		// and reports 0.
		return data.length() - 1;
	}

	@Override
	public String getText(int offset, int length) throws BadLocationException {
		// Reads straight from the content, so offset plus length may reach the implied newline,
		// one past getLength.
		return data.getString(offset, length);
	}

	public void getText(int offset, int length, CharBuffer txt) throws BadLocationException {
		data.getChars(offset, length, txt);
	}

	@Override
	public Element2 getCharacterElement(int pos) {
		// Descends from the root one level at a time; BranchElement.getElementIndex clamps pos to
		// the first or last child, so a position past the end lands in the last run of the last
		// paragraph.
		Element2 e = getDefaultRootElement_2();
		while (!e.isLeaf()) {
			int index = e.getElementIndex(pos);
			e = e.getElement(index);
		}
		return e;
	}

	@Override
	public void insertString(int offset, String text, AttributeSet2 attributes) throws BadLocationException {
		// Null or empty text changes nothing and fires no event or undoable edit.
		if (text == null || text.length() == 0) {
			return;
		}
		writeLock();
		try {
			// The content checks the offset and accepts 0 up to getLength, so text goes in before
			// the implied newline at the latest; a bad offset throws before any event is made.
			data.insertString(offset, text);
			DocumentEvent e = new DocumentEvent(this, offset, text.length(), DocumentEvent.INSERT);
			// Runs after the text is in the content and the Positions have moved, so the subclass
			// sees the new characters while it splits or extends runs.
			insertUpdate(e, attributes);
			// The event is ended before any listener gets it, as in remove and updateView.
			e.end();
			fireInsertUpdate(e);
			// Undo listeners come after document listeners, so the change has already been handled
			// when an undo manager records the edit.
			fireUndoableEditUpdate(new UndoableEditEvent(this, e));
		} finally {
			// In finally, so an exception from a subclass or a listener still releases the lock.
			writeUnlock();
		}
	}

	@Override
	public void remove(int offset, int length) throws BadLocationException {
		// A zero or negative length is ignored without checking the offset.
		if (length <= 0) {
			return;
		}
		// Stricter than the content: the range must end by getLength, so the implied newline can
		// never be removed. For example, with getLength 10, remove(8, 2) passes and remove(8, 3)
		// throws.
		if (offset < 0 || offset + length > getLength()) {
			throw new BadLocationException("Invalid remove", offset);
		}
		writeLock();
		try {
			DocumentEvent e = new DocumentEvent(this, offset, length, DocumentEvent.REMOVE);
			// Saved before the content drops the text, so undoText can put it back.
			e.removedText = data.getString(offset, length);
			// Called while the text and the element offsets are still as before, so the subclass
			// can find the runs and paragraphs it takes out.
			removeUpdate(e);
			// Positions inside the removed range collapse to offset, and those after it move back
			// by length.
			data.remove(offset, length);
			e.end();
			fireRemoveUpdate(e);
			fireUndoableEditUpdate(new UndoableEditEvent(this, e));
		} finally {
			writeUnlock();
		}
	}

	/**
	 * Replaces length characters at offset with text in the given attributes.
	 */
	public void replace(int offset, int length, String text, AttributeSet2 attrs) throws BadLocationException {
		// Makes two separate edits, a remove and then an insert, each with its own event and
		// undoable edit, and no lock is held between them.
		if (length > 0) {
			remove(offset, length);
		}
		if (text != null && text.length() > 0) {
			insertString(offset, text, attrs);
		}
	}

	/**
	 * Takes the text of a change back out (undo of an insert, redo of a remove) or puts it back.
	 */
	public void undoText(DocumentEvent e, boolean undo) {
		try {
			// True when the text must leave the content: undo of an insert or redo of a remove.
			// For example, INSERT with undo true gives true == true, so the text is taken out;
			// REMOVE with undo true gives false == true, which is false, so removedText is put
			// back.
			boolean takeOut = (e.type == DocumentEvent.INSERT) == undo;
			// Other event types carry no text and are left alone.
			if (e.type == DocumentEvent.INSERT || e.type == DocumentEvent.REMOVE) {
				if (takeOut) {
					if (e.type == DocumentEvent.INSERT) {
						// The inserted text is kept before it goes, so a later redo (takeOut
						// false) can insert it again.
						e.removedText = data.getString(e.offset, e.length);
					}
					// Only the content and its Positions change here; elements and listeners are
					// not touched.
					data.remove(e.offset, e.length);
				} else if (e.removedText != null) {
					data.insertString(e.offset, e.removedText);
				}
			}
		} catch (BadLocationException ex) {
			// A failing offset here means the content no longer matches the recorded change, so it
			// is turned into an unchecked error.
			throw new StateInvariantError(ex.getMessage());
		}
	}

	/**
	 * Subclasses build the elements of inserted text here; the text is already in the content.
	 */
	protected void insertUpdate(DocumentEvent chng, AttributeSet2 attr) {
	}

	/**
	 * Subclasses take the elements of removed text out here; the text is still in the content.
	 */
	protected void removeUpdate(DocumentEvent chng) {
	}

	/** Reorders right-to-left text of an insert; the text here keeps its logical order. */
	protected void updateBidi(DocumentEvent chng) {
	}

	/* ---------------------------------------------------------------- elements */

	public Element2 createLeafElement(Element2 parent, AttributeSet2 a, int p0, int p1) {
		return new LeafElement(parent, a, p0, p1);
	}

	/**
	 * @param copy false to give the element the attribute set itself instead of a copy
	 */
	public Element2 createLeafElement(Element2 parent, AttributeSet2 a, int p0, int p1, boolean copy) {
		// With copy false, a mutable set is shared, so later changes to that set change the run; a
		// set that is not mutable is still copied.
		return copy ? new LeafElement(parent, a, p0, p1) : new LeafElement(parent, a, p0, p1, false);
	}

	public Element2 createBranchElement(Element2 parent, AttributeSet2 a) {
		return new BranchElement(parent, a);
	}

	/**
	 * @return true when the attributes mark composed (input method) text
	 */
	public static boolean isComposedTextElement(AttributeSet2 attr) {
		return attr != null && attr.isDefined(AttributeUtil.COMPOSED_TEXT);
	}

	/**
	 * @return the start of the field whose run holds offset: the start of the first run before
	 *         it that is still a field
	 */
	public int findFieldStartOffset(int offset, AttributeSet2 fieldAttr) {
		// Starts from the run holding offset, which is not itself checked for being a field; with
		// fieldAttr given, an earlier run must also have equal attributes to count. For example,
		// with runs [0,3) plain, [3,5) field and [5,8) field and offset 6: start is 5, run 1 is a
		// field so start becomes 3, and run 0 is not a field, giving 3.
		Element2 run = getCharacterElement(offset);
		int start = run.getStartOffset();
		Element2 paragraph = run.getParentElement();
		// The run's index in its paragraph, less one, so the walk begins at the run before it.
		int index = paragraph.getElementIndex(offset) - 1;
		while (index >= 0) {
			Element2 previous = paragraph.getElement(index);
			if (!AttributeUtil.isField(previous.getAttributes())
				|| (fieldAttr != null && !fieldAttr.isEqual(previous.getAttributes()))) {
				break;
			}
			start = previous.getStartOffset();
			index--;
		}
		return start;
	}

	/**
	 * @return the end of the field whose first run starts at offset: the end of the last run
	 *         after it that is still a field
	 */
	public int findFieldEndOffset(int offset, AttributeSet2 fieldAttr) {
		// The same walk, run forward; for example, with runs [3,5) and [5,8) both fields and
		// offset 3, end goes from 5 to 8.
		Element2 run = getCharacterElement(offset);
		int end = run.getEndOffset();
		Element2 paragraph = run.getParentElement();
		int index = paragraph.getElementIndex(offset) + 1;
		while (index < paragraph.getElementCount()) {
			Element2 next = paragraph.getElement(index);
			if (!AttributeUtil.isField(next.getAttributes())
				|| (fieldAttr != null && !fieldAttr.isEqual(next.getAttributes()))) {
				break;
			}
			end = next.getEndOffset();
			index++;
		}
		return end;
	}

	/**
	 * @return the paragraphs of a range with copies of their attributes, taken before a change
	 */
	public ArrayList<ParaAttributeEntry> makeParaAttributeList(int offset, int length) {
		ArrayList<ParaAttributeEntry> list = new ArrayList<ParaAttributeEntry>();
		Element2 root = getDefaultRootElement_2();
		// The range's last character is offset + length - 1, so a range ending right at a
		// paragraph's start leaves that paragraph out, and a length of 0 or less takes only the
		// paragraph at offset. For example, with paragraphs [0,6) and [6,10), offset 2 and length
		// 4: the last character is 5, so only the first paragraph is taken.
		int from = root.getElementIndex(offset);
		int to = root.getElementIndex(offset + (length > 0 ? length - 1 : 0));
		// The i >= 0 test ends the loop at once if the root answers a negative index.
		for (int i = from; i <= to && i >= 0; i++) {
			Element2 p = root.getElement(i);
			// Copied, so later edits to the live paragraph set leave the saved attributes as they
			// were, which ParaAttributeEntry.swap relies on.
			list.add(new ParaAttributeEntry(p, p.getAttributes().copyAttributes()));
		}
		return list;
	}

	public MasterStyleContext getLayoutStyles() {
		return layoutStyle;
	}

	/**
	 * @return the style the layout gives text of the type at the level; null when none
	 */
	@Override
	public LogicalStyle getMasterTextStyle(int type, int level) {
		// Without layout styles, this answers null for every type and level.
		return layoutStyle == null ? null : layoutStyle.getStyle(MasterStyleContext.keyOf(type, level));
	}

	@Override
	public LogicalStyle addMasterTextStyle(int type, int level, LogicalStyle style) {
		if (layoutStyle == null) {
			// Created on the first add, so getMasterTextStyle answers null until something is
			// added.
			layoutStyle = new MasterStyleContext("layout");
		}
		LogicalStyle added = layoutStyle.addStyle(MasterStyleContext.keyOf(type, level), style);
		// The style stored under the key then takes the given style's attributes; with a null
		// style nothing is copied into it.
		if (style != null) {
			added.addAttributes(style);
		}
		return added;
	}

	public final Object getProperty(Object key) {
		return properties == null ? null : properties.get(key);
	}

	/* ---------------------------------------------------------------- lock and events */

	public final void writeLock() {
		// Null only after deserialization, since the field is transient; it is made again here so
		// a deserialized document can still be edited.
		if (lock == null) {
			lock = new ReentrantLock();
		}
		// A ReentrantLock, so the holding thread may lock again, for example a listener that edits
		// during an insert; each lock needs one writeUnlock.
		lock.lock();
	}

	public final void writeUnlock() {
		// Must be called by the thread that holds the lock, or ReentrantLock throws
		// IllegalMonitorStateException.
		lock.unlock();
	}

	public void addUndoableEditListener(UndoableEditListener l) {
		undoListenerList.add(l);
	}

	protected void fireInsertUpdate(DocumentEvent e) {
		// Only the insert path skips a null event; the remove and change paths do not check.
		if (e == null) {
			return;
		}
		// Iterates a fresh copy, so a listener may add or remove listeners during the call;
		// listenerList is told before listenerList2.
		for (DocumentListener l : listeners()) {
			l.insertUpdate(e);
		}
	}

	protected void fireRemoveUpdate(DocumentEvent e) {
		for (DocumentListener l : listeners()) {
			l.removeUpdate(e);
		}
	}

	protected void fireChangedUpdate(DocumentEvent e) {
		for (DocumentListener l : listeners()) {
			l.changedUpdate(e);
		}
	}

	/** Tells of a change made without an undoable edit. */
	protected void fireChangedUpdate1(DocumentEvent e) {
		fireChangedUpdate(e);
	}

	protected void fireUndoableEditUpdate(UndoableEditEvent e) {
		// A null list means no undo listeners; the loop runs over a copy, so listeners may change
		// the list while they are told.
		if (undoListenerList == null) {
			return;
		}
		for (UndoableEditListener l : new ArrayList<UndoableEditListener>(undoListenerList)) {
			l.undoableEditHappened(e);
		}
	}

	/** Tells the views that the text must be laid out again (a style it follows changed). */
	protected void updateView() {
		// Covers offsets 0 to getLength and goes only to document listeners; no undoable edit is
		// made, so undo never sees it.
		DocumentEvent e = new DocumentEvent(this, 0, getLength(), DocumentEvent.CHANGE);
		e.end();
		fireChangedUpdate(e);
	}

	/**
	 * Builds a new list on each call, holding listenerList and then listenerList2, and skips
	 * whichever is null.
	 */
	private ArrayList<DocumentListener> listeners() {
		ArrayList<DocumentListener> all = new ArrayList<DocumentListener>();
		if (listenerList != null) {
			all.addAll(listenerList);
		}
		if (listenerList2 != null) {
			all.addAll(listenerList2);
		}
		return all;
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		// The listener lists are transient and come back null, so they are recreated empty and
		// listeners registered before serialization are not kept; the lock stays null for
		// writeLock to rebuild.
		in.defaultReadObject();
		listenerList = new ArrayList<DocumentListener>();
		listenerList2 = new ArrayList<DocumentListener>();
		undoListenerList = new ArrayList<UndoableEditListener>();
	}

	/* ---------------------------------------------------------------- nested types */

	/**
	 * A paragraph and its attributes before a change; swap puts them back and keeps the ones it
	 * replaced, so the same entry redoes.
	 */
	public static final class ParaAttributeEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		public final Element2 paragraph;

		/**
		 * Holds the attributes that swap will put on the paragraph next: first the state before
		 * the change, and after one swap the state it replaced.
		 */
		public AttributeSet2 attributes;

		public ParaAttributeEntry(Element2 paragraph, AttributeSet2 attributes) {
			this.paragraph = paragraph;
			this.attributes = attributes;
		}

		public void swap() {
			// The cast holds for elements of this document, whose getAttributes returns their
			// MutableAttributeSet.
			MutableAttributeSet now = (MutableAttributeSet) paragraph.getAttributes();
			// The copy is taken first, because the next two lines change the live set.
			AttributeSet2 before = now.copyAttributes();
			// Empties the live set of its own attributes before the saved ones go in, so no
			// attribute added by the change survives the swap.
			now.removeAttributes(now);
			now.addAttributes(attributes);
			// Keeping the replaced set makes swap its own inverse: a second call restores what the
			// first removed.
			attributes = before;
		}
	}

	/**
	 * A place in the content that moves with the text inserted and removed before it.
	 */
	public static final class Position implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Package-private, so Content shifts it in place on each edit.
		 */
		int offset;

		Position(int offset) {
			this.offset = offset;
		}

		public int getOffset() {
			return offset;
		}
	}

	/**
	 * The characters of the document with the positions into them. A position at the insertion
	 * offset moves after the inserted text, except one at the start.
	 */
	public static final class Content implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Starts as the single implied newline that getLength leaves out; insertString and remove
		 * keep it last.
		 */
		private final StringBuilder text = new StringBuilder("\n");

		/**
		 * Every position ever created stays here and is shifted on each edit.
		 */
		private final ArrayList<Position> marks = new ArrayList<Position>();

		public int length() {
			return text.length();
		}

		public Position createPosition(int offset) {
			Position p = new Position(offset);
			marks.add(p);
			return p;
		}

		public void insertString(int where, String str) throws BadLocationException {
			// Offsets 0 up to length - 1 are accepted, so text always goes in before the final
			// newline.
			if (where < 0 || where >= text.length()) {
				throw new BadLocationException("Invalid insert", where);
			}
			text.insert(where, str);
			int n = str.length();
			// A position at 0 stays put when text goes in at the start, so a run starting at 0
			// grows to hold the new text. For example, with positions 0, 3 and 5, inserting 2
			// characters at 0 keeps 0, turns 3 into 5 and 5 into 7; inserting at 3 instead moves
			// both 3 and 5.
			int from = where == 0 ? 1 : where;
			for (Position p : marks) {
				if (p.offset >= from) {
					p.offset += n;
				}
			}
		}

		public void remove(int where, int n) throws BadLocationException {
			// where + n must stay below the length, so the final newline is never removed.
			if (where < 0 || where + n >= text.length()) {
				throw new BadLocationException("Invalid remove", where);
			}
			text.delete(where, where + n);
			int end = where + n;
			// Positions after the range move back by n, and those inside it collapse to where. For
			// example, remove(2, 3) turns 7 into 4, turns 3 and 4 into 2, and leaves 2 as it is.
			for (Position p : marks) {
				if (p.offset >= end) {
					p.offset -= n;
				} else if (p.offset > where) {
					p.offset = where;
				}
			}
		}

		public String getString(int where, int n) throws BadLocationException {
			// Unlike insertString and remove, the range may include the final newline.
			if (where < 0 || n < 0 || where + n > text.length()) {
				throw new BadLocationException("Invalid range", where);
			}
			return text.substring(where, where + n);
		}

		public void getChars(int where, int n, CharBuffer chars) throws BadLocationException {
			if (where < 0 || n < 0 || where + n > text.length()) {
				throw new BadLocationException("Invalid range", where);
			}
			// A fresh array on each call, so the buffer receives a copy that later edits do not
			// change.
			char[] a = new char[n];
			text.getChars(where, where + n, a, 0);
			chars.array = a;
			chars.offset = 0;
			chars.count = n;
		}
	}

	/**
	 * An element of the tree: its parent, its attributes and its depth (a paragraph's outline
	 * level).
	 */
	public abstract class AbstractElement implements Element2, MutableAttributeSet, Serializable {
		private static final long serialVersionUID = 1L;

		protected Element2 parent;

		protected MutableAttributeSet attributes;

		protected int depth;

		/**
		 * Set only through setResolveParent; while it is null, getResolveParent falls back to the
		 * held set's own resolve parent.
		 */
		protected AttributeSet2 resolveParent;

		protected AbstractElement(Element2 parent, AttributeSet2 a) {
			this(parent, a, true);
		}

		protected AbstractElement(Element2 parent, AttributeSet2 a, boolean copy) {
			this.parent = parent;
			// With copy false a mutable set is shared, so changes to it show on the element;
			// otherwise a new SimpleAttributeSet takes a's attributes and resolve parent, and a
			// null a gives an empty set, as for a SectionElement.
			if (!copy && a instanceof MutableAttributeSet) {
				attributes = (MutableAttributeSet) a;
			} else {
				SimpleAttributeSet s = new SimpleAttributeSet();
				if (a != null) {
					s.addAttributes(a);
					if (a.getResolveParent() != null) {
						s.setResolveParent(a.getResolveParent());
					}
				}
				attributes = s;
			}
		}

		@Override
		public Document2 getDocument() {
			// AbstractElement is an inner class, so this is the document that created it.
			return AbstractDocument.this;
		}

		@Override
		public Element2 getParentElement() {
			return parent;
		}

		@Override
		public AttributeSet2 getAttributes() {
			return attributes;
		}

		/**
		 * @return the set the element takes what it leaves unset from (a paragraph's logical
		 *         style)
		 */
		@Override
		public AttributeSet2 getResolveParent() {
			// The resolve parent set on the element wins over the held set's own; for example,
			// after setResolveParent(style), that style is answered whatever the set names.
			return resolveParent != null ? resolveParent : attributes.getResolveParent();
		}

		@Override
		public void setResolveParent(AttributeSet2 parent) {
			resolveParent = parent;
		}

		@Override
		public int getDepth() {
			return depth;
		}

		public void setDepth(int depth) {
			this.depth = depth;
		}

		public Element2 getChild(int index) {
			return getElement(index);
		}

		/* the element as the attribute set it holds */

		@Override
		public boolean isEqual(AttributeSet2 attrSet) {
			return attributes.isEqual(attrSet);
		}

		@Override
		public AttributeSet2 copyAttributes() {
			return attributes.copyAttributes();
		}

		@Override
		public boolean isDefined(int type) {
			return attributes.isDefined(type);
		}

		/**
		 * @return the value of the element's own attributes, else of its resolve parent, else of
		 *         the element holding it (a run takes its paragraph's)
		 */
		@Override
		public Object getAttribute(int type) {
			// Looks a value up in three steps: the held set, then the resolveParent field if it is
			// set, then the parent element, which is itself an AttributeSet2 when it is an
			// AbstractElement. A run thus falls back to its paragraph and a paragraph to its
			// section, and the section's null parent ends the chain.
			Object value = attributes.getAttribute(type);
			if (value == null && resolveParent != null) {
				value = resolveParent.getAttribute(type);
			}
			if (value == null && parent instanceof AttributeSet2) {
				value = ((AttributeSet2) parent).getAttribute(type);
			}
			return value;
		}

		@Override
		public Object getLocalAttribute(int type) {
			// Reads only the held set, with no fallback to the resolve parent or the parent
			// element.
			return attributes.getLocalAttribute(type);
		}

		@Override
		public int[] getAttributeNames() {
			return attributes.getAttributeNames();
		}

		@Override
		public int getLevel() {
			return attributes.getLevel();
		}

		@Override
		public void addAttribute(int type, Object value) {
			attributes.addAttribute(type, value);
		}

		@Override
		public void addAttributes(AttributeSet2 attrs) {
			attributes.addAttributes(attrs);
		}

		@Override
		public void removeAttributes(AttributeSet2 attrs) {
			attributes.removeAttributes(attrs);
		}

		@Override
		public void removeAttribute(int type) {
			attributes.removeAttribute(type);
		}

		@Override
		public void setLevel(int level) {
			attributes.setLevel(level);
		}
	}

	/**
	 * An element with children: a paragraph, or the section that holds the paragraphs.
	 */
	public class BranchElement extends AbstractElement {
		private static final long serialVersionUID = 1L;

		/**
		 * Only the first nchildren slots are live; replace keeps the rest null.
		 */
		protected Element2[] children = new Element2[1];

		/**
		 * The count of live slots in children; getElement and getElementIndex look no further.
		 */
		public int nchildren;

		public BranchElement(Element2 parent, AttributeSet2 a) {
			super(parent, a);
		}

		/**
		 * Replaces length children from offset with elems.
		 */
		public void replace(int offset, int length, Element2[] elems) {
			// delta is the change in child count, src the first child kept after the replaced
			// ones, and dest where that child moves to. For example, with 3 children, replace(1,
			// 1, [a, b]) gives delta 1, src 2, nmove 1 and dest 3. offset + length must not pass
			// nchildren, or nmove is negative and arraycopy throws.
			int delta = elems.length - length;
			int src = offset + length;
			int nmove = nchildren - src;
			int dest = src + delta;
			// Grows when the new count reaches the array length: in the example, 3 + 1 >= an array
			// of 4 gives a new array of max(8, 4) = 8 holding old child 0, then a and b, then old
			// child 2.
			if (nchildren + delta >= children.length) {
				int newLength = Math.max(2 * children.length, nchildren + delta);
				Element2[] newChildren = new Element2[newLength];
				System.arraycopy(children, 0, newChildren, 0, offset);
				System.arraycopy(elems, 0, newChildren, offset, elems.length);
				System.arraycopy(children, src, newChildren, dest, nmove);
				children = newChildren;
			} else {
				// The tail moves before elems are written, so a growing replace does not overwrite
				// children it still has to move; replace(1, 1, [a, b]) would otherwise put b on
				// child 2 before moving it.
				System.arraycopy(children, src, children, dest, nmove);
				System.arraycopy(elems, 0, children, offset, elems.length);
			}
			nchildren = nchildren + delta;
			// After a shrink, clears the slots between the new and old counts, so removed children
			// are not held. For example, with 4 children, replace(1, 2, [x]) gives delta -1 and
			// count 3, and sets slot 3 to null.
			for (int i = nchildren; i < children.length && i < nchildren - delta; i++) {
				children[i] = null;
			}
		}

		@Override
		public String getName() {
			return "paragraph";
		}

		@Override
		public int getStartOffset() {
			// Both ends come from the first and last children, so an empty branch reports 0, 0.
			return nchildren > 0 ? children[0].getStartOffset() : 0;
		}

		@Override
		public int getEndOffset() {
			return nchildren > 0 ? children[nchildren - 1].getEndOffset() : 0;
		}

		@Override
		public Element2 getElement(int index) {
			return index >= 0 && index < nchildren ? children[index] : null;
		}

		@Override
		public int getElementCount() {
			return nchildren;
		}

		/**
		 * @return the index of the child holding pos: the first one before the start, the last
		 *         one past the end
		 */
		@Override
		public int getElementIndex(int pos) {
			// An empty branch answers 0 even though getElement(0) is then null.
			if (nchildren == 0) {
				return 0;
			}
			int lower = 0;
			int upper = nchildren - 1;
			// A position at or past the last child's end goes to the last child without a search.
			if (pos >= children[upper].getEndOffset()) {
				return upper;
			}
			// Binary search by start and end offsets. For example, with children [0,5), [5,9) and
			// [9,12): pos 7 finds 1 at once, pos 12 gives 2 through the test above, and pos -3
			// ends with lower 0.
			while (lower <= upper) {
				int mid = (lower + upper) >>> 1;
				Element2 e = children[mid];
				if (pos < e.getStartOffset()) {
					upper = mid - 1;
				} else if (pos >= e.getEndOffset()) {
					lower = mid + 1;
				} else {
					return mid;
				}
			}
			// A pos that is in no child, because it lies before the first child or in a gap, gives
			// the next child after it, clamped to a valid index.
			return Math.max(0, Math.min(lower, nchildren - 1));
		}

		@Override
		public boolean isLeaf() {
			return false;
		}

		@Override
		public String toString() {
			return "BranchElement(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
		}
	}

	/**
	 * The root of the tree; its children are the paragraphs.
	 */
	public class SectionElement extends BranchElement {
		private static final long serialVersionUID = 1L;

		public SectionElement() {
			// No parent and no attributes: the element gets an empty set of its own, and
			// getAttribute stops here.
			super(null, null);
		}

		@Override
		public String getName() {
			return "section";
		}
	}

	/**
	 * A run of text in one set of attributes.
	 */
	public class LeafElement extends AbstractElement {
		private static final long serialVersionUID = 1L;

		private final Position p0;

		private final Position p1;

		public LeafElement(Element2 parent, AttributeSet2 a, int offs0, int offs1) {
			this(parent, a, offs0, offs1, true);
		}

		LeafElement(Element2 parent, AttributeSet2 a, int offs0, int offs1, boolean copy) {
			super(parent, a, copy);
			// The positions are made in the document's content, so the run's bounds move with each
			// insert and remove without help from the tree.
			p0 = data.createPosition(offs0);
			p1 = data.createPosition(offs1);
		}

		@Override
		public String getName() {
			return "content";
		}

		@Override
		public int getStartOffset() {
			return p0.offset;
		}

		@Override
		public int getEndOffset() {
			return p1.offset;
		}

		@Override
		public int getElementIndex(int pos) {
			// -1 because a run has no children; getCharacterElement stops at leaves and never
			// asks.
			return -1;
		}

		@Override
		public Element2 getElement(int index) {
			return null;
		}

		@Override
		public int getElementCount() {
			return 0;
		}

		@Override
		public boolean isLeaf() {
			return true;
		}

		@Override
		public String toString() {
			return "LeafElement(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
		}
	}

	/**
	 * Children of a branch replaced by an edit; undo and redo swap them back.
	 */
	public static class ElementEdit extends javax.swing.undo.AbstractUndoableEdit {
		private static final long serialVersionUID = 1L;

		private final Element2 element;

		private final int index;

		/**
		 * The children before and after the edit, placed at index in element.
		 */
		private final Element2[] removed;

		private final Element2[] added;

		public ElementEdit(Element2 element, int index, Element2[] removed, Element2[] added) {
			this.element = element;
			this.index = index;
			this.removed = removed;
			this.added = added;
		}

		@Override
		public void undo() {
			// super.undo throws CannotUndoException unless the edit is in its done state, so undo
			// and redo must alternate; only after that check are the children swapped.
			super.undo();
			((BranchElement) element).replace(index, added.length, removed);
		}

		@Override
		public void redo() {
			// Replaces the removed.length children now at index, which undo put back, with added
			// again; element must be a BranchElement, or the cast fails.
			super.redo();
			((BranchElement) element).replace(index, removed.length, added);
		}
	}
}
