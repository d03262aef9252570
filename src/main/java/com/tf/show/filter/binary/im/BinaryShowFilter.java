/*
 * Turns a .ppt record tree into a ShowDoc in a fixed order: the paper size and pictures first,
 * then the default text styles, then every master, then every slide. So when a slide is built, the
 * masters and the blip store are already in the document. PersistDirectory supplies the records
 * and the slide lists, and TextExtractor supplies the text records of outline placeholders. Each
 * slide's shapes come from the Escher drawing under its PPDrawing child. Shape ids read from a
 * slide's Sp records are mapped to the ids that the slide assigns, and readTiming uses that map,
 * so animation targets point at the new shapes. Every helper is static and keeps no state between
 * calls.
 */
package com.tf.show.filter.binary.im;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;
import com.tf.common.imageutil.TFPicture;
import com.tf.drawing.ColorMap;
import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.IShape;
import com.tf.drawing.MSOColor;
import com.tf.drawing.RectangularBounds;
import com.tf.drawing.filter.BlipFactory;
import com.tf.drawing.filter.OptReader;
import com.tf.drawing.filter.ShapeOptConverter;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMLTheme;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTOfficeStyleSheet;
import com.tf.show.doc.Master;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.doc.SlideTiming;
import com.tf.show.doc.anim.AnimTime;
import com.tf.show.doc.anim.CTTLAnimateBehavior;
import com.tf.show.doc.anim.CTTLAnimateColorBehavior;
import com.tf.show.doc.anim.CTTLAnimateEffectBehavior;
import com.tf.show.doc.anim.CTTLAnimateMotionBehavior;
import com.tf.show.doc.anim.CTTLAnimateRotationBehavior;
import com.tf.show.doc.anim.CTTLAnimateScaleBehavior;
import com.tf.show.doc.anim.CTTLCommandBehavior;
import com.tf.show.doc.anim.CTTLCommonBehaviorData;
import com.tf.show.doc.anim.CTTLCommonTimeNodeData;
import com.tf.show.doc.anim.CTTLSetBehavior;
import com.tf.show.doc.anim.CTTLTimeCondition;
import com.tf.show.doc.anim.CTTLTimeConditionList;
import com.tf.show.doc.anim.CTTLTimeNodeParallel;
import com.tf.show.doc.anim.CTTLTimeNodeSequence;
import com.tf.show.doc.anim.CTTimeNodeList;
import com.tf.show.doc.anim.DocElement;
import com.tf.show.doc.anim.STTLTimeNodePresetClassType;
import com.tf.show.doc.anim.STTLTimeNodeType;
import com.tf.show.doc.drawingmodel.ShowAutoShape;
import com.tf.show.doc.drawingmodel.PlaceholderProperty;
import com.tf.show.doc.drawingmodel.ShowClientData;
import com.tf.show.doc.drawingmodel.ShowClientTextbox;
import com.tf.show.doc.text.BadLocationException;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.SimpleAttributeSet;
import com.tf.show.doc.text.TextTypeMapper;
import com.tf.show.filter.ShowFilterException;
import com.tf.show.util.MasterLookup;
import com.tf.show.util.PlaceholderUtil;
import com.tf.show.filter.binary.record.ColorSchemeAtom;
import com.tf.show.filter.binary.record.StyleTextPropAtom;
import com.tf.show.filter.binary.record.TxMasterStyleAtom;
import com.tf.show.filter.binary.record.anim.BRAnimVariant;
import com.tf.show.filter.binary.record.anim.BRCommonTimeNodeData;
import com.tf.show.filter.binary.record.anim.BRShapeTarget;
import com.tf.show.filter.binary.record.anim.BRTimeConditionAttributes;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The .ppt filter: reads a binary PowerPoint file (.ppt, .pot, .pps) into a ShowDoc through its
 * persist directory: the slide size, its pictures, its default text styles, its masters (their
 * colour schemes, text styles, background and shapes), and each slide's background and shapes
 * (their type, bounds, placeholder and the fill and line of their drawing properties, through the
 * drawing part's Escher converter) with their styled text, its notes' text and its animations. The directory stays in the source for find's text filter.
 */
public final class BinaryShowFilter {

	/** the Escher records of a slide's drawing */
	private static final int SP_CONTAINER = 0xF004, SPGR_CONTAINER = 0xF003, SP = 0xF00A, CLIENT_ANCHOR = 0xF010,
		CHILD_ANCHOR = 0xF00F;

	/** master units (576 an inch) to twips */
	private static final double TWIPS_PER_UNIT = 1440.0 / 576.0;

	/**
	 * The constructor is private: only the static read method is meant to be called.
	 */
	private BinaryShowFilter() {
	}

	/**
	 * @throws ShowFilterException 1006 when the file is no .ppt or is damaged
	 */
	public static ShowDoc read(RoBinary binary, BinarySource source, ShowDoc doc) throws ShowFilterException {
		PersistDirectory directory = PersistDirectory.read(binary, source);
		BinaryContainer document = directory.getDocument();
		// The first 8 bytes of this child are read as two ints, width then height, in master
		// units; for example 5760 and 4320 give a paper size of 14400 by 10800 twips. A missing or
		// shorter atom leaves the paper size unchanged.
		BinaryRecord documentAtom = document.getChild(0x03E9);
		if (documentAtom instanceof BinaryAtom && ((BinaryAtom) documentAtom).data != null && ((BinaryAtom) documentAtom).data.length >= 8) {
			byte[] data = ((BinaryAtom) documentAtom).data;
			doc.getDocumentInfo()._paperSize = new Dimension(toTwips(PersistDirectory.readInt(data, 0)),
				toTwips(PersistDirectory.readInt(data, 4)));
		}
		// Pictures go into the blip store before any shape's drawing properties are converted,
		// since those properties can name a picture by its index.
		readPictures(document, directory.pictures, doc);
		// the document's default text styles, which the text of shapes that are no placeholders follows
		BinaryContainer environment = child(document, 0x03F2);
		// If either the environment container or the style atom is missing, the document's default
		// styles stay as they were.
		BinaryRecord defaults = environment == null ? null : environment.getChild(BinaryRecordType.TxMasterStyleAtom.value);
		if (defaults instanceof TxMasterStyleAtom) {
			((TxMasterStyleAtom) defaults).apply(doc, TextTypeMapper.DEFAULT);
		}
		// the masters, which the slides follow: their text styles, background and shapes
		List<int[]> masters = directory.getSlideList(1);
		// Each slide list entry is used as a pair: [0] is passed to getRecord, and [1] becomes the
		// slide id. List 1 holds the masters.
		for (int n = 0; n < masters.size(); n++) {
			int[] master = masters.get(n);
			Master m = new Master(doc);
			m.slideId = master[1];
			// A master never follows another background; it uses its own.
			m.linkInfo.setFollowsMasterBackground(false);
			BinaryRecord record = directory.getRecord(master[0]);
			BinaryRecord scheme = record instanceof BinaryContainer ? ((BinaryContainer) record).getChild(BinaryRecordType.ColorScheme.value) : null;
			if (scheme instanceof ColorSchemeAtom) {
				// the eight colours of the scheme are the scheme slots bg1 to folHlink
				DrawingMLCTOfficeStyleSheet theme = new DrawingMLCTOfficeStyleSheet();
				// Scheme index i is stored under ColorSchemeKey.fromIndex(i), for i from 0 to 7.
				for (int i = 0; i < 8; i++) {
					theme.colors.put(ColorSchemeKey.fromIndex(i), new MSOColor(((ColorSchemeAtom) scheme).getColor(i)));
				}
				ColorSchemeKey[][] same = { { ColorSchemeKey.lt1, ColorSchemeKey.bg1 }, { ColorSchemeKey.dk1, ColorSchemeKey.tx1 },
					{ ColorSchemeKey.lt2, ColorSchemeKey.bg2 }, { ColorSchemeKey.dk2, ColorSchemeKey.tx2 } };
				// lt1, dk1, lt2 and dk2 each receive the same MSOColor object as bg1, tx1, bg2 and
				// tx2, so both keys of a pair give the same colour.
				for (ColorSchemeKey[] pair : same) {
					theme.colors.put(pair[0], theme.colors.get(pair[1]));
				}
				// The theme is keyed by a URI built from the master id; for example id 5 gives
				// "/master5". A master without a colour scheme gets no theme key.
				URI uri = URI.create("/master" + master[1]);
				doc.putDrawingDefaults(uri, new DrawingMLTheme(theme));
				m.setThemeKey(uri);
			}
			// Every master gets the default colour map, whether or not it has a scheme.
			m.setColorMap(ColorMap.createDefault());
			doc.addMaster(m);
			if (record instanceof BinaryContainer) {
				for (BinaryRecord style : ((BinaryContainer) record).children) {
					// the half and quarter bodies' styles (7, 8) are left: the default type is 7
					if (style instanceof TxMasterStyleAtom && style.header.instance < 7) {
						((TxMasterStyleAtom) style).apply(m, style.header.instance);
					}
				}
				// Outline records come from list 1 at the master's position n. The shape id map is
				// thrown away, because timing is read only for slides.
				readShapes(m, (BinaryContainer) record, TextExtractor.getOutlineRecords(directory, 1, n), source, new HashMap<Long, Long>());
			}
		}
		// List 2 holds the notes and list 0 the slides, with entries read the same way as the
		// masters' entries.
		List<int[]> notes = directory.getSlideList(2);
		List<int[]> slides = directory.getSlideList(0);
		for (int i = 0; i < slides.size(); i++) {
			BinaryRecord record = directory.getRecord(slides.get(i)[0]);
			if (!(record instanceof BinaryContainer)) {
				// For a slide, a missing or non-container record fails the whole read with 1006; a
				// master in the same state only loses its styles and shapes.
				throw new ShowFilterException(1006);
			}
			Slide slide = new Slide(doc);
			slide.slideId = slides.get(i)[1];
			// sourceIndex is the slide count taken before addSlide, that is, the slide's 0-based
			// position.
			slide.sourceIndex = doc.getSlideCount();
			doc.addSlide(slide);
			BinaryRecord slideAtom = ((BinaryContainer) record).getChild(BinaryRecordType.SlideAtom.value);
			// At least 22 bytes are needed to reach the 2-byte flags at offset 20. The master id
			// is the int at offset 12 and the notes id the int at offset 16. A shorter atom leaves
			// the master, the background flag and the notes unset.
			if (slideAtom instanceof BinaryAtom && ((BinaryAtom) slideAtom).data != null && ((BinaryAtom) slideAtom).data.length >= 22) {
				byte[] data = ((BinaryAtom) slideAtom).data;
				// This is set before readShapes, because readText passes the slide to MasterLookup
				// to get its master's text styles.
				slide.setMasterId(PersistDirectory.readInt(data, 12));
				// its flags: the master's background (4) or its own
				slide.linkInfo.setFollowsMasterBackground((PersistDirectory.readShort(data, 20) & 4) != 0);
				// Notes are read only when the slide atom is long enough to hold their id.
				readNotes(slide, directory, notes, PersistDirectory.readInt(data, 16));
			}
			// Each slide gets a fresh map, so one slide's shape ids never remap another slide's
			// animations.
			Map<Long, Long> shapeIds = new HashMap<Long, Long>();
			readShapes(slide, (BinaryContainer) record, TextExtractor.getOutlineRecords(directory, 0, i), source, shapeIds);
			readTiming(slide, (BinaryContainer) record, shapeIds);
		}
		// This is stored only after every slide has been read; an exception above leaves the
		// source without the directory.
		source.setAttribute(PersistDirectory.KEY, directory);
		return doc;
	}

	/**
	 * Puts the pictures of the blip store (the drawing group's BStore entries, each pointing into
	 * the Pictures stream) into the document's blip store under their 1-based index, the id that
	 * a picture shape's pib property names.
	 */
	private static void readPictures(BinaryContainer document, byte[] pictures, ShowDoc doc) {
		// A missing group, dgg or store container means there are no pictures, and the method
		// returns quietly.
		BinaryContainer group = child(document, 0x040B);
		BinaryContainer dgg = group == null ? null : child(group, 0xF000);
		BinaryContainer store = dgg == null ? null : child(dgg, 0xF001);
		if (store == null) {
			return;
		}
		int index = 0;
		for (BinaryRecord entry : store.children) {
			// The index grows before the skip check, so an unreadable entry still uses up its
			// number and later pictures keep the 1-based ids that pib values name. For example,
			// the third entry is blip 3 even when the second is skipped.
			index++;
			byte[] fbse = entry instanceof BinaryAtom ? ((BinaryAtom) entry).data : null;
			if (fbse == null || fbse.length < 36) {
				continue;
			}
			// FBSE: btWin32, btMacOS, rgbUid[16], tag, size, cRef, foDelay ...; the blip itself
			// follows it (an embedded one) or stands at foDelay in the Pictures stream
			byte[] data = fbse.length > 36 + (fbse[33] & 0xFF) ? fbse : pictures;
			int at = data == fbse ? 36 + (fbse[33] & 0xFF) : PersistDirectory.readInt(fbse, 28);
			byte[] bytes = blipBytes(data, at);
			byte[] uid = new byte[16];
			System.arraycopy(fbse, 2, uid, 0, 16);
			// A blip that cannot be read still gets a default image from BlipFactory, chosen by
			// the first byte, so its index is still filled.
			Object picture = bytes != null ? new TFPicture(RoBinary.create(bytes)) : BlipFactory.createDefaultImage(fbse[0]);
			// The 16-byte uid is copied from offsets 2 to 17, and the int at offset 24 (cRef in
			// the layout above) is passed with the picture.
			doc.getBlipStore().addBlip(index, picture, uid, PersistDirectory.readInt(fbse, 24));
		}
	}

	/**
	 * @return the picture data of the blip record at an offset (a bitmap's bytes, a metafile's
	 *         inflated); null when it cannot be read
	 */
	private static byte[] blipBytes(byte[] data, int at) {
		if (at < 0 || at + 8 > data.length) {
			return null;
		}
		// The instance is the first word shifted right by 4, the type is the second word, and the
		// body length is the int at at + 4; the body runs from at + 8 to end.
		int instance = PersistDirectory.readShort(data, at) >> 4;
		int type = PersistDirectory.readShort(data, at + 2);
		int end = at + 8 + PersistDirectory.readInt(data, at + 4);
		// one uid, or two where the instance is odd
		int start = at + 8 + ((instance & 1) == 1 ? 32 : 16);
		// For example, with at 0 and a body length of 100, end is 108 and start is 24 for an even
		// instance or 40 for an odd one. A body shorter than its uids, or one that runs past the
		// array, gives null.
		if (end > data.length || end < start) {
			return null;
		}
		if (type >= 0xF01A && type <= 0xF01C) {
			// a metafile: its 34-byte header (size, bounds, size in EMUs, saved size, compression, filter)
			if (start + 34 > end) {
				return null;
			}
			// The header's first int is the uncompressed size and sets the output buffer's size.
			// The byte at offset 32 is the compression flag, where 0 means deflated.
			int size = PersistDirectory.readInt(data, start);
			boolean deflated = data[start + 32] == 0;
			start += 34;
			if (!deflated) {
				// An uncompressed metafile is simply the bytes after the 34-byte header.
				return Arrays.copyOfRange(data, start, end);
			}
			Inflater inflater = new Inflater();
			inflater.setInput(data, start, end - start);
			byte[] out = new byte[size];
			try {
				// A single inflate call fills at most size bytes; a shorter result is cut down to
				// the n bytes produced.
				int n = inflater.inflate(out);
				return n == size ? out : Arrays.copyOf(out, n);
			} catch (DataFormatException e) {
				return null;
			} finally {
				// end() releases the inflater's native memory on every path, including a format
				// error.
				inflater.end();
			}
		}
		// a bitmap: a tag byte before its bytes
		return start + 1 <= end ? Arrays.copyOfRange(data, start + 1, end) : null;
	}

	/**
	 * Finds the notes entry whose id equals the slide's notes id, where 0 means no notes. Its
	 * outline texts come first, followed by the texts collected from its record, joined with line
	 * feeds; for example ["Intro", "Ask"] gives "Intro\nAsk". When nothing matches, or the texts
	 * are empty, the notes text is left unset.
	 */
	private static void readNotes(Slide slide, PersistDirectory directory, List<int[]> notes, int notesId) throws ShowFilterException {
		for (int i = 0; i < notes.size(); i++) {
			if (notes.get(i)[1] == notesId && notesId != 0) {
				// i is the notes entry's position in list 2, and getOutlineTexts takes that
				// position together with the list number.
				List<String> texts = TextExtractor.getOutlineTexts(directory, 2, i);
				BinaryRecord record = directory.getRecord(notes.get(i)[0]);
				if (record != null) {
					TextExtractor.collectTexts(record, texts);
				}
				if (!texts.isEmpty()) {
					slide.setNotesText(String.join("\n", texts));
				}
			}
		}
	}

	/**
	 * Reads the shapes of the slide's drawing (the shapes of its top group, in order).
	 */
	private static void readShapes(Slide slide, BinaryContainer record, List<List<BinaryRecord>> outline, BinarySource source, Map<Long, Long> shapeIds) {
		// Without a PPDrawing child, or without a group container anywhere under it, the slide
		// gets neither shapes nor background properties.
		BinaryRecord drawing = record.getChild(BinaryRecordType.PPDrawing.value);
		BinaryContainer group = drawing == null ? null : findGroup(drawing);
		if (group == null) {
			return;
		}
		// the background: the drawing's shape beside the top group, marked so in its flags
		for (BinaryRecord child : ((BinaryContainer) drawing).children) {
			BinaryContainer dg = child instanceof BinaryContainer ? (BinaryContainer) child : null;
			BinaryContainer sp = dg == null ? null : child(dg, SP_CONTAINER);
			BinaryRecord fsp = sp == null ? null : sp.getChild(SP);
			if (fsp instanceof BinaryAtom && ((BinaryAtom) fsp).data != null && ((BinaryAtom) fsp).data.length >= 8
				&& (PersistDirectory.readInt(((BinaryAtom) fsp).data, 4) & 0x400) != 0 && slide.getBackground() != null) {
				convertOpt(sp, slide.getBackground(), source);
			}
		}
		for (BinaryRecord child : group.children) {
			// Only the top group's direct SpContainer children become shapes; nested group
			// containers are skipped, not searched.
			if (child.header.type != SP_CONTAINER || !(child instanceof BinaryContainer)) {
				continue;
			}
			BinaryContainer sp = (BinaryContainer) child;
			// A client anchor is preferred, with a child anchor as the fallback.
			BinaryRecord anchor = sp.getChild(CLIENT_ANCHOR);
			if (anchor == null) {
				anchor = sp.getChild(CHILD_ANCHOR);
			}
			Rectangle bounds = toBounds(anchor);
			BinaryRecord type = sp.getChild(SP);
			if (bounds == null) {
				// the group itself
				continue;
			}
			ShowAutoShape shape = new ShowAutoShape();
			// The shape type is the Sp record's header instance; a shape without an Sp record
			// becomes type 1.
			shape.setShapeType(type == null ? 1 : type.header.instance);
			shape.setContainer(slide);
			// The slide assigns the new id, and the int at offset 0 of the Sp data (the id in the
			// file) is mapped to it for readTiming.
			shape.setShapeID(slide.getNextShapeId());
			if (type instanceof BinaryAtom && ((BinaryAtom) type).data != null && ((BinaryAtom) type).data.length >= 4) {
				shapeIds.put(Long.valueOf(PersistDirectory.readInt(((BinaryAtom) type).data, 0)), Long.valueOf(shape.getShapeID()));
			}
			shape.setBounds(new RectangularBounds(bounds));
			convertOpt(sp, shape, source);
			// a placeholder: its OEPlaceholderAtom's placeholder id in the shape's client data
			BinaryContainer clientData = child(sp, 0xF011);
			BinaryRecord placeholder = clientData == null ? null : clientData.getChild(0x0BC3);
			if (placeholder instanceof BinaryAtom && ((BinaryAtom) placeholder).data != null && ((BinaryAtom) placeholder).data.length >= 6) {
				// The placeholder id is the byte at offset 4; for example id 1 gives TITLE. Id 0,
				// or an id past the table's end, leaves the shape without client data.
				int id = ((BinaryAtom) placeholder).data[4] & 0xFF;
				if (id > 0 && id < PLACEHOLDER_TYPES.length) {
					ShowClientData data = new ShowClientData();
					data.phProp = new PlaceholderProperty(PLACEHOLDER_TYPES[id], 0, 0);
					shape.setClientData(data);
				}
			}
			// The placeholder data is set above, before the text is read, because readText picks
			// the text type from it.
			BinaryContainer textbox = child(sp, 0xF00D);
			if (textbox != null) {
				// By default the text records are the textbox's own children.
				List<BinaryRecord> records = textbox.children;
				BinaryRecord ref = textbox.getChild(TextExtractor.OUTLINE_TEXT_REF_ATOM);
				if (ref instanceof BinaryAtom && ((BinaryAtom) ref).data != null && ((BinaryAtom) ref).data.length >= 4) {
					// a placeholder's text in the slide list
					int index = PersistDirectory.readInt(((BinaryAtom) ref).data, 0);
					records = index >= 0 && index < outline.size() ? outline.get(index) : null;
				}
				if (records != null) {
					readText(slide, shape, records);
				}
			}
			// Every shape with bounds is appended in the group's order, whether or not it has
			// text.
			slide.appendShape(shape);
		}
	}

	/** the time node properties (TimePropertyList's variants, by instance) that the timing tree takes */
	private static final int PROPERTY_PRESET_ID = 9, PROPERTY_PRESET_SUBTYPE = 10, PROPERTY_PRESET_CLASS = 11,
		PROPERTY_GROUP_ID = 19, PROPERTY_NODE_TYPE = 20;

	/**
	 * Indexed by the preset class property's value; for example 2 gives EXIT. A value of 0 or one
	 * out of range gives no class.
	 */
	private static final STTLTimeNodePresetClassType[] PRESET_CLASSES = { null, STTLTimeNodePresetClassType.ENTRANCE,
		STTLTimeNodePresetClassType.EXIT, STTLTimeNodePresetClassType.EMPHASIS, STTLTimeNodePresetClassType.PATH,
		STTLTimeNodePresetClassType.VERB, STTLTimeNodePresetClassType.MEDIA_CALL };

	/**
	 * Indexed by the node type property's value, from 1 to 9; for example 4 gives MAIN_SEQUENCE.
	 */
	private static final STTLTimeNodeType[] NODE_TYPES = { null, STTLTimeNodeType.CLICK_EFFECT, STTLTimeNodeType.WITH_EFFECT,
		STTLTimeNodeType.AFTER_EFFECT, STTLTimeNodeType.MAIN_SEQUENCE, STTLTimeNodeType.INTERACTIVE_SEQUENCE,
		STTLTimeNodeType.CLICK_PARAGRAPH, STTLTimeNodeType.WITH_GROUP, STTLTimeNodeType.AFTER_GROUP, STTLTimeNodeType.TIMING_ROOT };

	/**
	 * Reads a slide's animations (its PowerPoint 2002 tag's time node tree) into its timing, the
	 * tree that a .pptx's p:timing gives, with the shapes' ids pointed at those the slide gave them.
	 */
	private static void readTiming(Slide slide, BinaryContainer record, Map<Long, Long> shapeIds) {
		// Only the slide's ProgTags container is searched. The first tag whose BinaryTagData holds
		// a TimeExtTimeNodeContainer supplies the timing, and later tags are ignored; a slide
		// without one keeps its timing as it was.
		BinaryContainer tags = child(record, BinaryRecordType.ProgTags.value);
		if (tags == null) {
			return;
		}
		for (BinaryRecord tag : tags.children) {
			BinaryContainer data = tag instanceof BinaryContainer ? child((BinaryContainer) tag, BinaryRecordType.BinaryTagData.value) : null;
			BinaryContainer root = data == null ? null : child(data, BinaryRecordType.TimeExtTimeNodeContainer.value);
			if (root != null) {
				SlideTiming timing = new SlideTiming();
				CTTimeNodeList list = new CTTimeNodeList("tnLst");
				// The root container becomes the only child of tnLst. remapShapeIds runs after the
				// whole tree is built, using the map that readShapes filled for this slide.
				list.appendChildNode(toTimeNode(root));
				timing.setTimeNodeList(list);
				timing.remapShapeIds(shapeIds, list);
				slide.timing = timing;
				return;
			}
		}
	}

	/**
	 * @return the timing node of a time node container: a par or seq with its cTn and children,
	 *         or the behaviour (set, animEffect, anim ...) of a behaviour node
	 */
	private static DocElement toTimeNode(BinaryContainer container) {
		// One pass over the children finds the common time node atom and a behaviour container;
		// when either appears more than once, the last one wins.
		BRCommonTimeNodeData atom = null;
		BinaryRecord behavior = null;
		for (BinaryRecord child : container.children) {
			if (child instanceof BRCommonTimeNodeData) {
				atom = (BRCommonTimeNodeData) child;
			} else if (child.header.type >= BinaryRecordType.TimeAnimateBehaviorContainer.value
				&& child.header.type <= BinaryRecordType.TimeCommandBehaviorContainer.value) {
				// The type range test means toBehavior always gets one of the eight consecutive
				// behaviour container types, which its names array depends on.
				behavior = child;
			}
		}
		CTTLCommonTimeNodeData cTn = new CTTLCommonTimeNodeData("cTn");
		if (atom != null && atom.duration != null && atom.duration.getValue() != null) {
			long duration = atom.duration.getValue().longValue();
			// A negative duration becomes INDEFINITE, while for example 500 becomes AnimTime(500).
			cTn.setDuration(duration < 0 ? AnimTime.INDEFINITE : new AnimTime(duration));
		}
		// A behaviour node returns the behaviour itself, with cTn inside it, so its property list,
		// conditions and child nodes are not read.
		if (behavior instanceof BinaryContainer) {
			return toBehavior((BinaryContainer) behavior, cTn);
		}
		// A node type of 1 gives a seq; any other value, or a missing atom, gives a par.
		DocElement node = atom != null && atom.nodeType != null && atom.nodeType.getValue().intValue() == 1
			? new CTTLTimeNodeSequence("seq") : new CTTLTimeNodeParallel("par");
		node.appendChildNode(cTn);
		CTTimeNodeList children = new CTTimeNodeList("childTnLst");
		for (BinaryRecord child : container.children) {
			if (child.header.type == BinaryRecordType.TimePropertyList.value) {
				for (BinaryRecord property : ((BinaryContainer) child).children) {
					if (property instanceof BRAnimVariant) {
						setProperty(cTn, property.header.instance, AnimVariantConverter.getVariantValue((BRAnimVariant) property));
					}
				}
			} else if (child.header.type == BinaryRecordType.TimeConditionContainer.value && child.header.instance == 1) {
				// Only condition containers of instance 1 are read, into start conditions. Each
				// one adds a cond, with its delay when the condition atom has one; a negative
				// delay means indefinite.
				CTTLTimeConditionList conditions = (CTTLTimeConditionList) cTn.getChildNode("stCondLst");
				// stCondLst is created for the first such container and reused for later ones.
				if (conditions == null) {
					conditions = new CTTLTimeConditionList("stCondLst");
					cTn.appendChildNode(conditions);
				}
				BinaryRecord condition = ((BinaryContainer) child).getChild(BinaryRecordType.TimeCondition.value);
				CTTLTimeCondition cond = new CTTLTimeCondition("cond");
				if (condition instanceof BRTimeConditionAttributes && ((BRTimeConditionAttributes) condition).delay != null) {
					long delay = ((BRTimeConditionAttributes) condition).delay.getValue().longValue();
					cond.setTriggerDelay(delay < 0 ? AnimTime.INDEFINITE : new AnimTime(delay));
				}
				conditions.add(cond);
			} else if (child.header.type == BinaryRecordType.TimeExtTimeNodeContainer.value) {
				// Nested node containers are read recursively, keeping the file's order.
				children.appendChildNode(toTimeNode((BinaryContainer) child));
			}
		}
		// An empty childTnLst is left out, so a leaf node carries only its cTn.
		if (!children.getChildNodes().isEmpty()) {
			cTn.appendChildNode(children);
		}
		return node;
	}

	/**
	 * Applies one property variant to cTn by its instance number. Values that are not Integers,
	 * and instances other than the five constants, are ignored. For example, instance 11 with
	 * value 1 sets ENTRANCE, and with value 7 it sets the preset class to null.
	 */
	private static void setProperty(CTTLCommonTimeNodeData cTn, int property, Object value) {
		if (!(value instanceof Integer)) {
			return;
		}
		int v = ((Integer) value).intValue();
		switch (property) {
		case PROPERTY_PRESET_ID:
			cTn.setPresetID(Integer.valueOf(v));
			break;
		case PROPERTY_PRESET_SUBTYPE:
			cTn.setPresetSubtype(Integer.valueOf(v));
			break;
		case PROPERTY_PRESET_CLASS:
			cTn.setPresetClass(v > 0 && v < PRESET_CLASSES.length ? PRESET_CLASSES[v] : null);
			break;
		case PROPERTY_GROUP_ID:
			// The group id is stored as a Long under the attribute grpId.
			cTn.setAttributeValue("grpId", Long.valueOf(v));
			break;
		case PROPERTY_NODE_TYPE:
			cTn.setNodeType(v > 0 && v < NODE_TYPES.length ? NODE_TYPES[v] : null);
			break;
		default:
			break;
		}
	}

	/**
	 * @return the behaviour of a behaviour container, with its time node and the shape it targets
	 */
	private static DocElement toBehavior(BinaryContainer container, CTTLCommonTimeNodeData cTn) {
		String[] names = { "anim", "animClr", "animEffect", "animMotion", "animRot", "animScale", "set", "cmd" };
		// The index is the container type minus TimeAnimateBehaviorContainer's value; for example
		// TimeSetBehaviorContainer (0xF131) gives index 6, which is "set". The name "anim" takes
		// the default branch.
		String name = names[container.header.type - BinaryRecordType.TimeAnimateBehaviorContainer.value];
		DocElement behavior;
		switch (name) {
		case "set": behavior = new CTTLSetBehavior(name); break;
		case "animEffect": behavior = new CTTLAnimateEffectBehavior(name); break;
		case "animMotion": behavior = new CTTLAnimateMotionBehavior(name); break;
		case "animRot": behavior = new CTTLAnimateRotationBehavior(name); break;
		case "animScale": behavior = new CTTLAnimateScaleBehavior(name); break;
		case "animClr": behavior = new CTTLAnimateColorBehavior(name); break;
		case "cmd": behavior = new CTTLCommandBehavior(name); break;
		default: behavior = new CTTLAnimateBehavior(name); break;
		}
		// cTn always goes into cBhvr first. A target follows only when the TimeBehaviorContainer's
		// client visual element holds a shape target with an id.
		CTTLCommonBehaviorData data = new CTTLCommonBehaviorData("cBhvr");
		data.appendChildNode(cTn);
		BinaryContainer common = child(container, BinaryRecordType.TimeBehaviorContainer.value);
		BinaryContainer visual = common == null ? null : child(common, BinaryRecordType.TimeClientVisualElement.value);
		BinaryRecord target = visual == null ? null : visual.getChild(BinaryRecordType.VisualShapeAtom.value);
		if (target instanceof BRShapeTarget && ((BRShapeTarget) target).shapeID != null) {
			// The target keeps the file's shape id; readTiming remaps it once the whole tree is
			// built.
			data.appendChildNode(AnimationBehaviorFactory.createTargetElement(((BRShapeTarget) target).shapeID.getValue()));
		}
		behavior.appendChildNode(data);
		return behavior;
	}

	/**
	 * Works like getChild, but also returns null when the first record of that type is an atom.
	 */
	private static BinaryContainer child(BinaryContainer container, int type) {
		BinaryRecord child = container.getChild(type);
		return child instanceof BinaryContainer ? (BinaryContainer) child : null;
	}

	/** the placeholder types of the placeholder ids of an OEPlaceholderAtom (0 for none) */
	private static final int[] PLACEHOLDER_TYPES = { 0, PlaceholderUtil.TITLE, PlaceholderUtil.BODY, PlaceholderUtil.CENTER_TITLE,
		PlaceholderUtil.SUBTITLE, PlaceholderUtil.SLIDE_IMAGE, PlaceholderUtil.BODY, PlaceholderUtil.DATE, PlaceholderUtil.SLIDE_NUMBER,
		PlaceholderUtil.FOOTER, PlaceholderUtil.HEADER, PlaceholderUtil.SLIDE_IMAGE, PlaceholderUtil.BODY, PlaceholderUtil.TITLE,
		PlaceholderUtil.BODY, PlaceholderUtil.CENTER_TITLE, PlaceholderUtil.SUBTITLE, PlaceholderUtil.TITLE, PlaceholderUtil.BODY,
		PlaceholderUtil.OBJECT, PlaceholderUtil.CHART, PlaceholderUtil.TABLE, PlaceholderUtil.CLIP_ART, PlaceholderUtil.DIAGRAM,
		PlaceholderUtil.MEDIA, PlaceholderUtil.OBJECT, PlaceholderUtil.PICTURE };

	/**
	 * Gives a shape the text of its text records (a TextHeaderAtom, its text and the text's
	 * styles): its paragraphs and runs styled as the StyleTextPropAtom says, what they leave unset
	 * taken from the master's text styles of the placeholder's text type (the document's default
	 * styles for a shape that is no placeholder), as the .pptx filter does.
	 */
	private static void readText(Slide slide, ShowAutoShape shape, List<BinaryRecord> records) {
		// The last record that TextExtractor.toText turns into text is used, along with the last
		// StyleTextPropAtom. Without any text, the shape gets no textbox.
		String text = null;
		StyleTextPropAtom style = null;
		for (BinaryRecord record : records) {
			String t = TextExtractor.toText(record);
			if (t != null) {
				text = t;
			} else if (record instanceof StyleTextPropAtom) {
				style = (StyleTextPropAtom) record;
			}
		}
		if (text == null) {
			return;
		}
		DefaultStyledDocument doc = new DefaultStyledDocument();
		doc.setShapeObject(shape);
		try {
			// The text is inserted at offset 0 with an empty attribute set; a BadLocationException
			// leaves the shape without text.
			doc.insertString(0, text, new SimpleAttributeSet());
		} catch (BadLocationException e) {
			return;
		}
		// The file's run and paragraph styles are applied before the text type and the resolver
		// are set.
		if (style != null) {
			style.apply(doc);
		}
		// A placeholder takes the text type of its placeholder type. Any other shape uses DEFAULT,
		// the styles that read applied from the document's environment.
		int type = PlaceholderUtil.isPlaceholder(shape) ? TextTypeMapper.fromPlaceholderType(PlaceholderUtil.getPlaceholderType(shape))
			: TextTypeMapper.DEFAULT;
		doc.setTextType(type);
		doc.setResolverStyle(type, MasterLookup.getMasterTextStyles(slide.showDoc, slide), slide.showDoc, false);
		shape.setClientTextbox(new ShowClientTextbox(doc));
	}

	/**
	 * Gives a shape the fill and line of a shape container's drawing properties.
	 */
	private static void convertOpt(BinaryContainer sp, IShape shape, BinarySource source) {
		// OptReader is given the atom with its 8-byte header rebuilt by withHeader, because the
		// atom keeps only its body. A missing OPT child, or one without data, leaves the shape's
		// properties as they are.
		BinaryRecord opt = sp.getChild(OptReader.OPT);
		if (opt instanceof BinaryAtom && ((BinaryAtom) opt).data != null) {
			try {
				ShapeOptConverter.convertOpt(new OptReader(new ByteArrayInputStream(withHeader((BinaryAtom) opt)), null, source).read(), shape, source);
			} catch (IOException e) {
				// the shape keeps the default fill and line
			}
		}
	}

	/**
	 * Searches depth-first in child order: each child is tested as a group before its own children
	 * are searched, so the first group met is returned. An atom, or a tree without a group, gives
	 * null.
	 */
	private static BinaryContainer findGroup(BinaryRecord record) {
		if (!(record instanceof BinaryContainer)) {
			return null;
		}
		for (BinaryRecord child : ((BinaryContainer) record).children) {
			if (child.header.type == SPGR_CONTAINER && child instanceof BinaryContainer) {
				return (BinaryContainer) child;
			}
			BinaryContainer found = findGroup(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * @return the bounds of an anchor (top, left, right, bottom in master units: shorts, or ints
	 *         in a child anchor) in twips; null without one
	 */
	private static Rectangle toBounds(BinaryRecord anchor) {
		if (!(anchor instanceof BinaryAtom) || ((BinaryAtom) anchor).data == null) {
			return null;
		}
		byte[] d = ((BinaryAtom) anchor).data;
		int top, left, right, bottom;
		// A client anchor of 8 to 15 bytes holds four shorts, cast to short so they are signed; 16
		// bytes or more, for either anchor type, hold four ints. For example, the values 0, 0,
		// 5760, 4320 as top, left, right, bottom give Rectangle(0, 0, 14400, 10800).
		if (anchor.header.type == CLIENT_ANCHOR && d.length >= 8 && d.length < 16) {
			top = (short) PersistDirectory.readShort(d, 0);
			left = (short) PersistDirectory.readShort(d, 2);
			right = (short) PersistDirectory.readShort(d, 4);
			bottom = (short) PersistDirectory.readShort(d, 6);
		} else if (d.length >= 16) {
			top = PersistDirectory.readInt(d, 0);
			left = PersistDirectory.readInt(d, 4);
			right = PersistDirectory.readInt(d, 8);
			bottom = PersistDirectory.readInt(d, 12);
		} else {
			return null;
		}
		return new Rectangle(toTwips(left), toTwips(top), toTwips(right - left), toTwips(bottom - top));
	}

	/**
	 * Multiplies by 2.5 and rounds half up: 576 units give 1440 twips, and 3 units give 8.
	 */
	private static int toTwips(int units) {
		return (int) Math.round(units * TWIPS_PER_UNIT);
	}

	/**
	 * Rebuilds the 8-byte header in little-endian order. The first word joins the version (low 4
	 * bits) with the instance shifted left by 4, followed by the 16-bit type, then the body length
	 * as 4 bytes, then the body. For example, a 300-byte body gives the length bytes 0x2C, 0x01,
	 * 0, 0.
	 */
	private static byte[] withHeader(BinaryAtom atom) {
		byte[] bytes = new byte[8 + atom.data.length];
		int word = atom.header.version | atom.header.instance << 4;
		bytes[0] = (byte) word;
		bytes[1] = (byte) (word >> 8);
		bytes[2] = (byte) atom.header.type;
		bytes[3] = (byte) (atom.header.type >> 8);
		int length = atom.data.length;
		for (int i = 0; i < 4; i++) {
			bytes[4 + i] = (byte) (length >> (8 * i));
		}
		System.arraycopy(atom.data, 0, bytes, 8, length);
		return bytes;
	}
}
