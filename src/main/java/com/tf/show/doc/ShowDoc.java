/*
 * Owns a presentation's slides, layouts and masters in three lists and resolves the chain a slide
 * inherits from. A slide leads to a layout by its master id, and a layout leads to a master, with
 * the first master as the fallback. The add methods set each slide's showDoc back link, which
 * comments and parent lookups rely on, so slides must enter through them. Themes are kept as
 * drawing defaults keyed by their URI. The document also carries what all slides share: pictures,
 * fonts, external objects, shape ids, comment authors and the text styles it serves as
 * MasterTextStyles.
 */
package com.tf.show.doc;

import com.tf.common.api.DocumentHandle;
import com.tf.common.imageutil.TFPicture;
import com.tf.drawing.DggContainer;
import com.tf.drawing.IShape;
import com.tf.drawing.filter.MContainer;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults;
import com.tf.drawing.util.IntegerIdentityMap;
import com.tf.show.doc.binaryrecord.FontCollection;
import com.tf.show.doc.drawingmodel.ShowAutoShape;
import com.tf.show.doc.external.ExternalObject;
import com.tf.show.doc.text.LogicalStyle;
import com.tf.show.doc.text.MasterStyleContext;
import com.tf.show.doc.text.TextTypeMapper;

import java.awt.Dimension;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A presentation: its slides in show order, the layouts and masters they follow, the themes
 * those name, and what all slides share (pictures, fonts, hyperlinks, shape ids, the slide size).
 */
public class ShowDoc extends DggContainer implements MasterTextStyles, DocumentHandle {
	private static final long serialVersionUID = 1L;

	/**
	 * What the document says of itself.
	 */
	public static class DocumentInfo implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		/** the slide size, in twips */
		public Dimension _paperSize = new Dimension(14400, 10800);
	}

	/**
	 * Pictures the text uses as bullets, by index.
	 */
	public static class PictureList implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		private final List<TFPicture> pictures = new ArrayList<TFPicture>();

		public TFPicture getPicture(int index) {
			// An index out of range, negative ones included, gives null instead of an exception.
			return index >= 0 && index < pictures.size() ? pictures.get(index) : null;
		}

		public void addPicture(TFPicture picture) {
			pictures.add(picture);
		}
	}

	/**
	 * Kept in show order; a slide's position here is the index that getSlide, indexOf and
	 * getChildSlideIndexes use.
	 */
	private final List<Slide> slides = new ArrayList<Slide>();

	private final List<Master> masters = new ArrayList<Master>();

	private final List<Layout> layouts = new ArrayList<Layout>();

	/**
	 * Keyed by theme URI; as a HashMap it has no defined iteration order.
	 */
	private final Map<URI, DrawingMlDefaults> themes = new HashMap<URI, DrawingMlDefaults>();

	private final DocumentInfo documentInfo = new DocumentInfo();

	private final PictureList pictureList = new PictureList();

	/**
	 * A single shape id map that every slide of the document shares.
	 */
	private final ShowDrawingIDMap idManager = new ShowDrawingIDMap();

	private final IShape defaultShape = new ShowAutoShape();

	public FontCollection fontList = new FontCollection();

	public IntegerIdentityMap<ExternalObject> externalList = new IntegerIdentityMap<ExternalObject>();

	/** the Escher drawing containers of a binary file's master and notes, whose ids slides skip */
	public MContainer primaryDrawingContainer;

	public MContainer secondaryDrawingContainer;

	/** The authors of the presentation's comments, by id. */
	public final java.util.Map<Integer, CommentAuthor> commentAuthors = new java.util.HashMap<Integer, CommentAuthor>();

	/** @return the author of comments of an id, null for none */
	public CommentAuthor getAuthor(int authorId) {
		return commentAuthors.get(Integer.valueOf(authorId));
	}

	/** Releases the slides' contents (the document is closed). */
	public void dispose() {
		// Walks only the slides list; layouts and masters are not disposed here.
		for (Slide slide : getSlides()) {
			slide.dispose();
		}
	}

	public int getSlideCount() {
		return slides.size();
	}

	public Slide getSlide(int index) {
		// Uses ArrayList.get, so an index outside 0 to count-1 throws IndexOutOfBoundsException.
		return slides.get(index);
	}

	public List<Slide> getSlides() {
		// Returns the live list, not a copy; a slide added through it skips the showDoc link that
		// addSlide sets.
		return slides;
	}

	public void addSlide(Slide slide) {
		// The link is set before the slide is listed, so the slide can reach authors and parents
		// as soon as it appears.
		slide.showDoc = this;
		slides.add(slide);
	}

	public int indexOf(Slide slide) {
		// Compares by equals and returns -1 when the slide is not in the show.
		return slides.indexOf(slide);
	}

	public void addMaster(Master master) {
		master.showDoc = this;
		masters.add(master);
	}

	public void addLayout(Layout layout) {
		layout.showDoc = this;
		layouts.add(layout);
	}

	/**
	 * @return the master a layout follows (the one its master id names), else the first master
	 */
	public Master findMaster(Layout layout) {
		for (Master m : masters) {
			// Compares the layout's masterId with each master's slideId; the first match wins.
			if (m.slideId == layout.linkInfo.masterId) {
				return m;
			}
		}
		// With no match the first master added is the fallback; the result is null only when there
		// are no masters.
		return masters.isEmpty() ? null : masters.get(0);
	}

	/**
	 * @return the layout or master a slide follows (the one its master id names); null when none
	 */
	public Slide findParentSlide(Slide slide) {
		// A master is the top of the chain and has no parent.
		if (slide.isMaster()) {
			return null;
		}
		if (slide.isLayout()) {
			return findMaster((Layout) slide);
		}
		// Layouts are searched before masters, so a layout and a master with the same id resolve
		// to the layout; a slide that names a master directly is still matched below.
		int id = slide.linkInfo.masterId;
		for (Layout l : layouts) {
			if (l.slideId == id) {
				return l;
			}
		}
		for (Master m : masters) {
			if (m.slideId == id) {
				return m;
			}
		}
		// Same fallback as findMaster: the first master, or null when there are none.
		return masters.isEmpty() ? null : masters.get(0);
	}

	/**
	 * @return the slide that this one takes what it leaves unset from
	 */
	public Slide getRefSlide(Slide slide) {
		return findParentSlide(slide);
	}

	public DrawingMlDefaults getDrawingDefaults(URI themeUri) {
		// A given URI is a plain lookup and gives null when it is absent; only a null URI falls
		// back, to whichever theme the HashMap iterates first.
		DrawingMlDefaults d = themeUri == null ? null : themes.get(themeUri);
		if (d == null && !themes.isEmpty() && themeUri == null) {
			d = themes.values().iterator().next();
		}
		return d;
	}

	public void putDrawingDefaults(URI themeUri, DrawingMlDefaults defaults) {
		// A later put with the same URI replaces the earlier defaults.
		themes.put(themeUri, defaults);
	}

	public ShowDrawingIDMap getIdManager() {
		return idManager;
	}

	public IShape getDefaultShape() {
		return defaultShape;
	}

	public DocumentInfo getDocumentInfo() {
		return documentInfo;
	}

	public PictureList getPictureList() {
		return pictureList;
	}

	public Layout getLayout(int index) {
		// Indexes the layouts in the order addLayout received them; an index out of range throws.
		return layouts.get(index);
	}

	/**
	 * @return the indexes of the slides that follow the layout
	 */
	public List<Integer> getChildSlideIndexes(Layout layout) {
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < slides.size(); i++) {
			// Compares by identity with each slide's resolved parent; each slide costs one parent
			// search, so the work grows with slides times layouts and masters.
			if (findParentSlide(slides.get(i)) == layout) {
				indexes.add(i);
			}
		}
		return indexes;
	}

	/**
	 * @return the indexes of the layouts that follow the master
	 */
	public List<Integer> getChildLayoutIndexes(Master master) {
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < layouts.size(); i++) {
			// Goes through findMaster, so a layout whose master id matches nothing counts as a
			// child of the first master.
			if (findMaster(layouts.get(i)) == master) {
				indexes.add(i);
			}
		}
		return indexes;
	}

	public ExternalObject getExternalObject(Integer id) {
		// The id is unboxed, so a null id throws NullPointerException.
		return externalList.get(id.intValue());
	}

	/** the text styles, by text type and level */
	private final MasterStyleContext textStyles = new MasterStyleContext("document");

	@Override
	public LogicalStyle getMasterTextStyle(int type, int level) {
		// MasterStyleContext.keyOf folds the type and level into the one key the styles are stored
		// under.
		return textStyles.getStyle(MasterStyleContext.keyOf(type, level));
	}

	/**
	 * @return the style of the document's text at the first level (a .pptx presentation's
	 *         defaultTextStyle), added empty when the document has none
	 */
	public LogicalStyle getDefaultTextStyle() {
		LogicalStyle style = getMasterTextStyle(TextTypeMapper.DEFAULT, 0);
		// Looks up first, so an existing default style is returned and never replaced; only a miss
		// adds one, with no parent.
		return style != null ? style : addMasterTextStyle(TextTypeMapper.DEFAULT, 0, null);
	}

	/**
	 * Adds a style for the type and level that takes what it leaves unset from parent.
	 */
	@Override
	public LogicalStyle addMasterTextStyle(int type, int level, LogicalStyle parent) {
		// Uses the same keyOf key as getMasterTextStyle, so this type and level is how the style
		// is found again.
		return textStyles.addStyle(MasterStyleContext.keyOf(type, level), parent);
	}
}
