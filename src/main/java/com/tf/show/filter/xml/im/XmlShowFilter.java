/*
 * Reads a whole .pptx zip into memory and then walks it in dependency order. The package
 * relationships locate the presentation part, whose sldMasterId and sldId entries give the masters
 * and slides. Each master is read with its theme and then its layouts, all registered in readParts
 * before any slide, so a slide can link to its layout by part name. Every XML part goes through
 * parse, which sets the part on the shared ShowImportContext and fans each SAX event out to the
 * timing, table, PresentationML and DrawingML handlers. Notes, comments, comment authors and
 * relationship files are read by small separate SAX handlers.
 */
package com.tf.show.filter.xml.im;

import com.tf.common.openxml.NsHandler;
import com.tf.show.doc.CommentAuthor;
import com.tf.show.doc.Layout;
import com.tf.show.doc.Master;
import com.tf.show.doc.ShowComment;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.doc.SlideTransition;
import com.tf.show.filter.drawingml.im.DrawingMLSaxHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The .pptx filter: reads a presentation package (.pptx, .potx, .ppsx) into a ShowDoc. The
 * presentation part names the masters and slides; each master its theme and layouts, each slide
 * its layout. Every part is read by one SAX pass whose PresentationML elements go to a
 * PresentationMLSaxHandler and whose DrawingML elements go to the DrawingMLSaxHandler. A slide's
 * notes page gives its notes text.
 */
public class XmlShowFilter {

	/**
	 * Namespace URIs that parse and the handlers compare against; elements of other namespaces
	 * reach only the DrawingML handler.
	 */
	static final String NS_PRESENTATION = "http://schemas.openxmlformats.org/presentationml/2006/main";
	static final String NS_DRAWING = "http://schemas.openxmlformats.org/drawingml/2006/main";
	static final String NS_RELATIONSHIPS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	/**
	 * Relationship type suffixes. targets matches them with endsWith against the full type URI, so
	 * /comments does not match a type ending /commentAuthors.
	 */
	private static final String REL_THEME = "/theme";
	private static final String REL_LAYOUT = "/slideLayout";
	private static final String REL_NOTES = "/notesSlide";
	private static final String REL_COMMENTS = "/comments";
	private static final String REL_AUTHORS = "/commentAuthors";

	/**
	 * One context, shared by every handler below, lives for the whole read.
	 */
	private final ShowImportContext context;
	private final DrawingMLSaxHandler drawingHandler;
	private final PresentationMLSaxHandler presentationHandler;
	private final TimingHandler timingHandler;
	private final TableHandler tableHandler;

	/** layouts and masters by part name, to link the parts that name them */
	private final Map<String, Slide> readParts = new HashMap<String, Slide>();
	/**
	 * Masters, layouts and slides all draw their slideId from this counter in reading order, so
	 * each gets a distinct id.
	 */
	private int nextSlideId = 256;

	private XmlShowFilter(Map<String, byte[]> parts, ShowDoc doc) {
		context = new ShowImportContext(doc, parts);
		drawingHandler = new DrawingMLSaxHandler(context);
		// timingHandler is built before presentationHandler, which gets its shapeIds map.
		// tableHandler is built after, because it calls presentationHandler.finishText.
		timingHandler = new TimingHandler(context);
		presentationHandler = new PresentationMLSaxHandler(context, timingHandler.shapeIds);
		tableHandler = new TableHandler(context, presentationHandler);
	}

	/**
	 * Reads a presentation package into a document.
	 *
	 * @throws IOException when the stream is no package or its presentation part cannot be read
	 */
	public static ShowDoc read(InputStream in, ShowDoc doc) throws IOException {
		// The whole package is buffered first because parts are read in the order their
		// relationships give, not in zip order. A repeated entry name keeps the last bytes.
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		byte[] buf = new byte[8192];
		while ((entry = zip.getNextEntry()) != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n;
			// ZipInputStream.read returns -1 at the end of each entry, which ends the inner loop.
			while ((n = zip.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			parts.put(entry.getName(), out.toByteArray());
		}
		XmlShowFilter filter = new XmlShowFilter(parts, doc);
		filter.readPresentation();
		return filter.context.doc;
	}

	private void readPresentation() throws IOException {
		String presentation = findPresentationPart();
		if (presentation == null) {
			throw new IOException("no presentation part");
		}
		// The presentation part is parsed with its own PresentationPart handler, which only
		// gathers the slide size and the master and slide ids.
		Map<String, String> rels = readRelationships(presentation);
		PresentationPart part = new PresentationPart();
		parse(presentation, rels, part);
		String authors = typedTarget(presentation, REL_AUTHORS);
		if (authors != null && context.getPart(authors) != null) {
			readCommentAuthors(authors);
		}
		// Masters, and with them their layouts, are read before slides, so readParts already holds
		// every layout a slide can name.
		for (String id : part.masterIds) {
			String name = rels.get(id);
			// An id with no internal target is skipped.
			if (name != null) {
				readMaster(name);
			}
		}
		for (String id : part.slideIds) {
			String name = rels.get(id);
			// A slide whose part is missing is skipped without taking an id or an index.
			if (name == null || context.getPart(name) == null) {
				continue;
			}
			Slide slide = new Slide(context.doc);
			slide.slideId = nextSlideId++;
			// sourceIndex is the 0-based position, taken before the slide is added: the third
			// slide read gets 2.
			slide.sourceIndex = context.doc.getSlideCount();
			context.doc.addSlide(slide);
			Map<String, String> slideRels = readRelationships(name);
			// typedTarget may give null, and a layout never read is absent from readParts; either
			// way setMasterId is not called.
			Slide layout = readParts.get(typedTarget(name, REL_LAYOUT));
			if (layout != null) {
				slide.setMasterId(layout.slideId);
			}
			// Shapes and timing are read before notes and comments, each of which is a separate
			// part parsed on its own.
			readSlidePart(slide, name, slideRels);
			String notes = typedTarget(name, REL_NOTES);
			if (notes != null && context.getPart(notes) != null) {
				readNotes(slide, notes);
			}
			String comments = typedTarget(name, REL_COMMENTS);
			if (comments != null && context.getPart(comments) != null) {
				readComments(slide, comments);
			}
		}
	}

	/**
	 * Reads the text of a slide's notes page: the text of its body placeholder, a line a
	 * paragraph.
	 */
	private void readNotes(Slide slide, String name) throws IOException {
		final StringBuilder text = new StringBuilder();
		try {
			newParser().parse(new ByteArrayInputStream(context.getPart(name)), new DefaultHandler() {
				private boolean body;
				private boolean inText;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					// Each sp starts as non-body until its ph says type body, so shapes without a
					// ph never count.
					if (localName.equals("sp")) {
						body = false;
					} else if (localName.equals("ph")) {
						body = "body".equals(attributes.getValue("type"));
					} else if (body && localName.equals("p") && text.length() > 0) {
						text.append('\n');
					} else if (body && localName.equals("t")) {
						inText = true;
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if (localName.equals("t")) {
						inText = false;
					} else if (localName.equals("sp")) {
						body = false;
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					if (inText) {
						text.append(ch, start, length);
					}
				}
			});
		} catch (SAXException e) {
			throw new IOException(e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e);
		}
		// An empty notes page leaves the slide's notes text unset.
		if (text.length() > 0) {
			slide.setNotesText(text.toString());
		}
	}

	/** Reads the authors of the comments (p:cmAuthor: id, name, initials, colour index). */
	private void readCommentAuthors(String name) throws IOException {
		parseWith(name, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (localName.equals("cmAuthor")) {
					// A missing or non-numeric id throws NumberFormatException. A missing clrIdx
					// falls back to the author id, and a repeated id replaces the earlier author.
					int id = Integer.parseInt(attributes.getValue("id"));
					String colour = attributes.getValue("clrIdx");
					context.doc.commentAuthors.put(Integer.valueOf(id), new CommentAuthor(id, attributes.getValue("name"),
						attributes.getValue("initials"), colour == null ? id : Integer.parseInt(colour)));
				}
			}
		});
	}

	/** Reads a slide's comments (p:cm: author, date, number, position and text). */
	private void readComments(final Slide slide, String name) throws IOException {
		parseWith(name, new DefaultHandler() {
			private ShowComment comment;
			private StringBuilder text;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (localName.equals("cm")) {
					comment = new ShowComment();
					// The id is one more than the size of slide.commentList when the cm starts.
					comment.id = slide.commentList.size() + 1;
					comment.slide = slide;
					comment.authorId = Integer.parseInt(attributes.getValue("authorId"));
					comment.index = Integer.parseInt(attributes.getValue("idx"));
					comment.date = attributes.getValue("dt");
				} else if (comment != null && localName.equals("pos")) {
					comment.anchor.setLocation(Integer.parseInt(attributes.getValue("x")), Integer.parseInt(attributes.getValue("y")));
				} else if (comment != null && localName.equals("text")) {
					text = new StringBuilder();
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				// The text is gathered across character events and stored when the text element
				// ends.
				if (text != null && localName.equals("text")) {
					comment.comment = text.toString();
					text = null;
				} else if (comment != null && localName.equals("cm")) {
					// The comment is added only when its cm ends, after its pos and text have been
					// read.
					slide.addComment(comment);
					comment = null;
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (text != null) {
					text.append(ch, start, length);
				}
			}
		});
	}

	/**
	 * Callers check that the part exists first. SAX and configuration failures are rethrown as
	 * IOException.
	 */
	private void parseWith(String name, DefaultHandler handler) throws IOException {
		try {
			newParser().parse(new ByteArrayInputStream(context.getPart(name)), handler);
		} catch (SAXException e) {
			throw new IOException(e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	private void readMaster(String name) throws IOException {
		Master master = new Master(context.doc);
		// The master is registered before its parts are read, so its slideId is ready for its
		// layouts.
		master.slideId = nextSlideId++;
		context.doc.addMaster(master);
		readParts.put(name, master);
		String theme = typedTarget(name, REL_THEME);
		if (theme != null && context.getPart(theme) != null) {
			// The theme is parsed with the default handlers. ShowImportContext.setTheme keys its
			// defaults by getPartUri, which is the same /-prefixed name given to setThemeKey here.
			parse(theme, readRelationships(theme), null);
			master.setThemeKey(URI.create("/" + theme));
		}
		Map<String, String> rels = readRelationships(name);
		readSlidePart(master, name, rels);
		for (String target : targets(name, REL_LAYOUT)) {
			// A layout already read keeps its first master and is not read again; a missing layout
			// part is skipped.
			if (readParts.containsKey(target) || context.getPart(target) == null) {
				continue;
			}
			Layout layout = new Layout(context.doc);
			layout.slideId = nextSlideId++;
			// The layout gets its master's id before its part is read.
			layout.setMasterId(master.slideId);
			context.doc.addLayout(layout);
			readParts.put(target, layout);
			readSlidePart(layout, target, readRelationships(target));
		}
	}

	private void readSlidePart(Slide slide, String name, Map<String, String> rels) throws IOException {
		// Saves context.slide and restores it afterwards, so the slide is current only while its
		// own part is parsed.
		Slide before = context.slide;
		context.slide = slide;
		// Clears the previous part's shape ids, so this part's timing is remapped only through
		// this part's shapes.
		timingHandler.shapeIds.clear();
		parse(name, rels, null);
		context.slide = before;
	}

	/* ---------------------------------------------------------------- parts */

	/**
	 * A slide's p:transition: its speed or length and the effect, its first element (of the
	 * first choice where the file offers alternatives).
	 */
	private void readTransition(String uri, String localName, Attributes attributes) {
		// Called for every element of every part, before routing; it acts only while a slide is
		// being read.
		Slide slide = context.slide;
		if (slide == null) {
			return;
		}
		if (NS_PRESENTATION.equals(uri) && localName.equals("transition")) {
			// A transition already set is kept, so a later p:transition in the same part changes
			// nothing.
			if (slide.getTransition() == null) {
				SlideTransition transition = new SlideTransition();
				String speed = attributes.getValue("spd");
				// spd maps slow to 1000, med to 750, and anything else, no spd included, to 500.
				transition.duration = "slow".equals(speed) ? 1000 : "med".equals(speed) ? 750 : 500;
				for (int i = 0; i < attributes.getLength(); i++) {
					// A dur attribute, matched by local name in any namespace, overrides the
					// speed: dur 2000 gives 2000.
					if (attributes.getLocalName(i).equals("dur")) {
						transition.duration = Long.parseLong(attributes.getValue(i));
					}
				}
				slide.setTransition(transition);
			}
		} else if ("transition".equals(context.getParentTag()) && slide.getTransition() != null
				&& slide.getTransition().type == null) {
			// Only the first child of p:transition sets the type, as its element name or, for
			// prstTrans, its prst attribute; later children find the type set and change nothing.
			slide.getTransition().type = localName.equals("prstTrans") ? attributes.getValue("prst") : localName;
		}
	}

	private String findPresentationPart() throws IOException {
		// relsNameOf("") is _rels/.rels, so this reads the package relationships resolved against
		// the root: ppt/presentation.xml stays ppt/presentation.xml.
		Map<String, String> rels = readRelationships("");
		for (Map.Entry<String, String> e : typedRelationships("_rels/.rels").entrySet()) {
			if (e.getValue().endsWith("/officeDocument")) {
				return rels.get(e.getKey());
			}
		}
		// Without an officeDocument relationship, the usual part name is tried before giving up.
		return context.getPart("ppt/presentation.xml") != null ? "ppt/presentation.xml" : null;
	}

	/**
	 * @return the relationships of a part: id to the part name they point at
	 */
	private Map<String, String> readRelationships(String partName) throws IOException {
		Map<String, String> targets = new HashMap<String, String>();
		String relsName = relsNameOf(partName);
		for (Map.Entry<String, String[]> e : readRelationshipEntries(relsName).entrySet()) {
			// External targets are left to readExternalRelationships; the rest are turned into
			// part names.
			if (!"External".equals(e.getValue()[2])) {
				targets.put(e.getKey(), resolve(partName, e.getValue()[0]));
			}
		}
		return targets;
	}

	/**
	 * @return the relationships of a part that point outside the package: id to address
	 */
	private Map<String, String> readExternalRelationships(String partName) throws IOException {
		Map<String, String> targets = new HashMap<String, String>();
		for (Map.Entry<String, String[]> e : readRelationshipEntries(relsNameOf(partName)).entrySet()) {
			// External targets are kept as written, not resolved.
			if ("External".equals(e.getValue()[2])) {
				targets.put(e.getKey(), e.getValue()[0]);
			}
		}
		return targets;
	}

	/**
	 * @return the relationships of a part: id to type
	 */
	private Map<String, String> typedRelationships(String relsName) throws IOException {
		// Unlike the other readers, this one takes the rels part name itself, not the name of the
		// part it describes.
		Map<String, String> types = new HashMap<String, String>();
		for (Map.Entry<String, String[]> e : readRelationshipEntries(relsName).entrySet()) {
			types.put(e.getKey(), e.getValue()[1]);
		}
		return types;
	}

	/**
	 * @return the part names the part's relationships of a type (its last path segment) point at
	 */
	private List<String> targets(String partName, String typeSuffix) throws IOException {
		List<String> list = new ArrayList<String>();
		for (String[] e : readRelationshipEntries(relsNameOf(partName)).values()) {
			// Example: for ppt/slides/slide1.xml and a type ending /slideLayout, the target
			// ../slideLayouts/slideLayout2.xml gives ppt/slideLayouts/slideLayout2.xml.
			if (e[1].endsWith(typeSuffix) && !"External".equals(e[2])) {
				list.add(resolve(partName, e[0]));
			}
		}
		return list;
	}

	private String typedTarget(String partName, String typeSuffix) throws IOException {
		List<String> list = targets(partName, typeSuffix);
		// Takes the first matching relationship in the order of the rels file.
		return list.isEmpty() ? null : list.get(0);
	}

	private Map<String, String[]> readRelationshipEntries(String relsName) throws IOException {
		// Each value is {Target, Type, TargetMode}. A missing rels part gives an empty map, and
		// the LinkedHashMap keeps file order for typedTarget.
		final Map<String, String[]> entries = new LinkedHashMap<String, String[]>();
		byte[] bytes = context.getPart(relsName);
		if (bytes == null) {
			return entries;
		}
		try {
			newParser().parse(new ByteArrayInputStream(bytes), new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if (localName.equals("Relationship")) {
						entries.put(attributes.getValue("Id"), new String[] { attributes.getValue("Target"),
							attributes.getValue("Type"), attributes.getValue("TargetMode") });
					}
				}
			});
		} catch (SAXException e) {
			throw new IOException(e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e);
		}
		return entries;
	}

	private static String relsNameOf(String partName) {
		int slash = partName.lastIndexOf('/');
		// Example: ppt/slides/slide1.xml gives ppt/slides/_rels/slide1.xml.rels, and the empty
		// name gives _rels/.rels.
		return partName.substring(0, slash + 1) + "_rels/" + partName.substring(slash + 1) + ".rels";
	}

	/**
	 * @return the part name a relative target of a part points at
	 */
	static String resolve(String partName, String target) {
		// A target starting with / is relative to the package root.
		if (target.startsWith("/")) {
			return target.substring(1);
		}
		String base = partName.substring(0, partName.lastIndexOf('/') + 1);
		// Resolving against the part's folder handles .. and .: ppt/slides/slide1.xml with
		// ../media/image1.png gives ppt/media/image1.png.
		return URI.create("/" + base).resolve(target).getPath().substring(1);
	}

	private static SAXParser newParser() throws javax.xml.parsers.ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness is needed because parse and the handlers dispatch on uri and
		// localName.
		factory.setNamespaceAware(true);
		try { // DOCTYPE is refused where the parser supports this; else parsing goes ahead
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
		}
		// Unlike the DOCTYPE feature, a failure to set these is not caught, and the caller turns
		// it into an IOException that ends the read.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newSAXParser();
	}

	/**
	 * Reads a part: PresentationML elements to the presentation handler (or the given one),
	 * everything to the DrawingML handler, the open elements kept in the context.
	 */
	private void parse(String partName, Map<String, String> rels, final NsHandler presentation) throws IOException {
		byte[] bytes = context.getPart(partName);
		if (bytes == null) {
			// A missing part is skipped silently, leaving the context on the previous part.
			return;
		}
		// The context must point at this part before any event, because handlers resolve
		// relationship ids against it.
		context.setPart(partName, rels, readExternalRelationships(partName));
		final NsHandler pml = presentation != null ? presentation : presentationHandler;
		try {
			newParser().parse(new ByteArrayInputStream(bytes), new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					// Pushed first, so during the start handlers getParentTag names this element's
					// parent.
					context.tags.push(localName);
					readTransition(uri, localName, attributes);
					// Inside p:timing no other handler sees the element, though readTransition
					// above already has.
					if (timingHandler.reads(uri, localName)) {
						timingHandler.start(uri, localName, attributes);
						return;
					}
					if (NS_PRESENTATION.equals(uri)) {
						pml.start(uri, localName, attributes);
					}
					if (NS_DRAWING.equals(uri)) {
						tableHandler.start(uri, localName, attributes);
					}
					// The DrawingML handler gets every element, whatever its namespace, after the
					// table handler.
					drawingHandler.start(uri, localName, attributes);
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if (timingHandler.reads(uri, localName)) {
						timingHandler.end(uri, localName);
						context.tags.pop();
						return;
					}
					// End events run in the reverse order of start: DrawingML, then table, then
					// PresentationML.
					drawingHandler.end(uri, localName);
					if (NS_DRAWING.equals(uri)) {
						tableHandler.end(uri, localName);
					}
					if (NS_PRESENTATION.equals(uri)) {
						pml.end(uri, localName);
					}
					// Popped last, so end handlers still see this element on top.
					context.tags.pop();
				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {
					// reads ignores its arguments while timing is open, so a null uri and an empty
					// name just ask whether p:timing is open.
					if (timingHandler.reads(null, "")) {
						timingHandler.charactersForNsHandler(ch, start, length);
						return;
					}
					// Outside timing, text goes only to the table and DrawingML handlers;
					// PresentationML handlers get none.
					tableHandler.charactersForNsHandler(ch, start, length);
					drawingHandler.charactersForNsHandler(ch, start, length);
				}
			});
		} catch (SAXException e) {
			throw new IOException(e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The presentation part: the slide size and the masters and slides in order.
	 */
	private final class PresentationPart implements NsHandler {
		/**
		 * r:id values in document order; readPresentation resolves them through the presentation
		 * part's relationships.
		 */
		final List<String> masterIds = new ArrayList<String>();
		final List<String> slideIds = new ArrayList<String>();

		@Override
		public void start(String uri, String localName, Attributes attributes) {
			if (localName.equals("sldSz")) {
				// The EMU slide size is divided by EMU_PER_TWIP and cast to int; a missing cx or
				// cy throws NumberFormatException.
				long cx = Long.parseLong(attributes.getValue("cx"));
				long cy = Long.parseLong(attributes.getValue("cy"));
				context.doc.getDocumentInfo()._paperSize =
					new java.awt.Dimension((int) (cx / PresentationMLSaxHandler.EMU_PER_TWIP), (int) (cy / PresentationMLSaxHandler.EMU_PER_TWIP));
			} else if (localName.equals("sldMasterId")) {
				// The id is read by namespace because the attribute is r:id.
				masterIds.add(attributes.getValue(NS_RELATIONSHIPS, "id"));
			} else if (localName.equals("sldId")) {
				slideIds.add(attributes.getValue(NS_RELATIONSHIPS, "id"));
			}
		}

		@Override
		public void end(String uri, String localName) {
		}

		@Override
		public void charactersForNsHandler(char[] chars, int start, int length) {
		}
	}
}
