/*
 * Holds the shared state of one package read; XmlShowFilter creates it and hands it to every SAX
 * handler. It keeps the document being built, the raw parts by name, the current part with its
 * relationships, the slide being read, and stacks of open elements, shapes and groups.
 * XmlShowFilter.parse calls setPart before each part and pushes and pops tags around every
 * element, so resolveRelationship and getParentTag answer for the current part and element.
 * pushShape must pair with popShape or dropShape the way elements nest; popShape places the shape
 * in the innermost open group or on the slide.
 */
package com.tf.show.filter.xml.im;

import com.tf.common.imageutil.TFPicture;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.Theme;
import com.tf.drawing.openxml.drawingml.im.TagHandler;
import com.seltatec.io.RoBinary;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.doc.drawingmodel.ShowGroupShape;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.filter.drawingml.im.StyleData;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The state of reading a .pptx package: the document being built, the part being read with its
 * relationships, the slide, shapes and text being read, and the open elements.
 */
public class ShowImportContext {

	/**
	 * The document being filled; XmlShowFilter.read returns this same instance.
	 */
	public final ShowDoc doc;

	/** what the DrawingML handlers read (the DrawingMLSaxHandler sets it) */
	public StyleData styleData;

	/** the slide, layout or master whose part is being read */
	public Slide slide;

	/** the theme handler that ended last */
	public TagHandler currentHandler;

	public final TableBuilder tableBuilder = new TableBuilder();

	/** the text body being read; null outside one */
	public DefaultStyledDocument textDoc;

	/** the open elements of the part, by local name, the current one on top */
	final Stack<String> tags = new Stack<String>();

	/**
	 * Every zip entry's bytes, keyed by entry name as XmlShowFilter.read stored them.
	 */
	private final Map<String, byte[]> parts;

	/** the part being read, and its relationships (id to part name) */
	private String partName;
	/**
	 * Both maps start empty, so a lookup before the first setPart gives null instead of failing.
	 */
	private Map<String, String> relationships = new HashMap<String, String>();
	private Map<String, String> externalRelationships = new HashMap<String, String>();

	/**
	 * Every shape whose element is open, innermost on top; groups holds the group shapes among
	 * them in the same order.
	 */
	private final Deque<IShape> shapes = new ArrayDeque<IShape>();

	private final Deque<ShowGroupShape> groups = new ArrayDeque<ShowGroupShape>();

	/** pictures already in the blip store, by part name */
	private final Map<String, Integer> blipIds = new HashMap<String, Integer>();

	public ShowImportContext(ShowDoc doc, Map<String, byte[]> parts) {
		this.doc = doc;
		this.parts = parts;
	}

	/* ---------------------------------------------------------------- parts */

	public byte[] getPart(String name) {
		return parts.get(name);
	}

	public URI getPartUri() {
		// Part names carry no leading slash, so one is added: ppt/theme/theme1.xml gives
		// /ppt/theme/theme1.xml, which is the same key XmlShowFilter.readMaster passes to
		// setThemeKey.
		return URI.create("/" + partName);
	}

	/**
	 * Replaces the previous part's relationship maps outright, so ids always resolve against the
	 * part being parsed.
	 */
	void setPart(String partName, Map<String, String> relationships, Map<String, String> externalRelationships) {
		this.partName = partName;
		this.relationships = relationships;
		this.externalRelationships = externalRelationships;
	}

	/**
	 * @return the part a relationship of the part being read points at; null when unknown
	 */
	public String resolveRelationship(String id) {
		return id == null ? null : relationships.get(id);
	}

	/**
	 * @return the outside address a relationship of the part being read points at (a hyperlink's
	 *         URL); null when it points inside the package
	 */
	public String resolveExternalRelationship(String id) {
		return id == null ? null : externalRelationships.get(id);
	}

	/**
	 * @return the blip store id of the picture a relationship points at; 0 when it cannot be had
	 */
	public int loadPicture(String relationshipId) {
		// Pictures are cached by part name, not by relationship id, so slides that reach one image
		// part through different ids share one blip store entry. An unknown id or a missing part
		// gives 0 and adds nothing.
		String name = resolveRelationship(relationshipId);
		byte[] bytes = name == null ? null : parts.get(name);
		if (bytes == null) {
			return 0;
		}
		Integer id = blipIds.get(name);
		if (id == null) {
			id = Integer.valueOf(doc.getBlipStore().addBlip(new TFPicture(RoBinary.create(bytes))));
			blipIds.put(name, id);
		}
		return id.intValue();
	}

	/* ---------------------------------------------------------------- elements */

	/**
	 * @return the local name of the element holding the current one; null at the root
	 */
	public String getParentTag() {
		return getAncestorTag(1);
	}

	/**
	 * @return the local name of the element n levels above the current one; null past the root
	 */
	public String getAncestorTag(int n) {
		// Example: with open tags [sld, cSld, spTree], n = 0 gives spTree, n = 1 gives cSld, and n
		// = 3 gives null.
		int i = tags.size() - 1 - n;
		return i >= 0 ? tags.get(i) : null;
	}

	/* ---------------------------------------------------------------- shapes */

	/**
	 * @return the shape being read; null outside one
	 */
	public IShape getShape() {
		return shapes.peek();
	}

	public void pushShape(IShape shape) {
		// A group is also pushed on groups, so getGroupShape and popShape see the innermost open
		// group.
		shapes.push(shape);
		if (shape instanceof ShowGroupShape) {
			groups.push((ShowGroupShape) shape);
		}
	}

	/**
	 * Takes the shape read last off and puts it into its group or onto the slide.
	 */
	public IShape popShape() {
		IShape shape = shapes.pop();
		// A group comes off groups first, so it goes into the group around it rather than into
		// itself.
		if (shape instanceof ShowGroupShape) {
			groups.pop();
		}
		GroupShape group = groups.peek();
		if (group != null) {
			group.addChild(shape);
		} else if (slide != null) {
			shape.setContainer(slide);
			slide.appendShape(shape);
		}
		return shape;
	}

	/**
	 * Takes the shape read last off without placing it.
	 */
	public void dropShape() {
		// Keeps groups in step with shapes, just as popShape does.
		IShape shape = shapes.pop();
		if (shape instanceof ShowGroupShape) {
			groups.pop();
		}
	}

	/**
	 * @return the group being read; null outside one
	 */
	public ShowGroupShape getGroupShape() {
		return groups.peek();
	}

	/* ---------------------------------------------------------------- themes */

	/**
	 * Keeps a theme read from the theme part being read, under that part's name.
	 */
	public void setTheme(Theme theme) {
		// The cast requires the theme to be a DrawingMlDefaults. The key is the theme part's URI
		// from getPartUri.
		doc.putDrawingDefaults(getPartUri(), (DrawingMlDefaults) theme);
	}

	/**
	 * Keeps a theme override of the part being read.
	 */
	public void setThemeOverride(DrawingMlDefaults defaults) {
		doc.putDrawingDefaults(getPartUri(), defaults);
	}
}
