/*
 * Works as a namespace handler called at each element's start and end. Start creates shapes and
 * pushes them on the context's shape stack, and the DrawingML handlers fill StyleData meanwhile.
 * End applies what spPr or grpSpPr left, gives shapes default fill and line, and pops them.
 * groupDepth tracks group nesting so that bounds are made relative to the group where needed. A
 * txBody opens a DefaultStyledDocument in context.textDoc, and finishText closes it. Nothing is
 * read while the context has no slide.
 */
package com.tf.show.filter.xml.im;

import com.tf.common.openxml.NsHandler;
import com.tf.drawing.AutoShape;
import com.tf.drawing.ChildBounds;
import com.tf.drawing.ColorMap;
import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.CoordinateSpace;
import com.tf.drawing.FillFormat;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.LineFormat;
import com.tf.drawing.RectangularBounds;
import com.tf.drawing.openxml.drawingml.defaultImpl.FloatRectangularBounds;
import com.tf.drawing.openxml.drawingml.defaultImpl.GeomGuide;
import com.tf.drawing.openxml.drawingml.defaultImpl.PresetGeometry;
import com.tf.drawing.openxml.drawingml.defaultImpl.image.picture.PresetGeometryBuilder;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2D;
import com.tf.show.doc.Master;
import com.tf.show.doc.Slide;
import com.tf.show.doc.drawingmodel.PlaceholderProperty;
import com.tf.show.doc.drawingmodel.ShowAutoShape;
import com.tf.show.doc.drawingmodel.ShowClientData;
import com.tf.show.doc.drawingmodel.ShowClientTextbox;
import com.tf.show.doc.drawingmodel.ShowGroupShape;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.table.TableProperties;
import com.tf.show.doc.table.style.template.DefaultTableStyle;
import com.tf.show.doc.text.BadLocationException;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.TextTypeMapper;
import com.tf.show.filter.drawingml.im.StyleData;
import com.tf.show.util.MasterLookup;
import com.tf.show.util.PlaceholderUtil;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Reads the PresentationML elements of a slide, layout or master part: its colour map, its
 * background, and its shape tree (shapes, pictures, connectors, groups) with their placeholders
 * and text bodies. What the DrawingML elements inside leave in the StyleData is put on the shapes
 * at the ends of their property elements.
 */
public class PresentationMLSaxHandler implements NsHandler {

	/** EMU in a twip, the unit of the show document */
	public static final double EMU_PER_TWIP = 635.0;

	/**
	 * The shared import state: the current slide, the shape stack, the open text document and the
	 * StyleData.
	 */
	private final ShowImportContext context;

	/** the part's shape ids (cNvPr) to those that the slide gives the shapes */
	private final Map<Long, Long> shapeIds;

	/** how many group shapes the element being read lies in */
	private int groupDepth;

	/**
	 * shapeIds is the caller's map, filled in place as cNvPr elements are read.
	 */
	public PresentationMLSaxHandler(ShowImportContext context, Map<Long, Long> shapeIds) {
		this.context = context;
		this.shapeIds = shapeIds;
	}

	private StyleData data() {
		return context.styleData;
	}

	@Override
	public void start(String uri, String localName, Attributes attributes) {
		Slide slide = context.slide;
		// Without a current slide every element is ignored, here and in end.
		if (slide == null) {
			return;
		}
		if (localName.equals("clrMap") || localName.equals("overrideClrMapping")) {
			// Starts from the default mapping and overrides one entry per attribute: the
			// attribute's local name is the key and its value is the scheme slot. For example, bg1
			// with value lt1 maps bg1 to lt1 when fromName knows both; names or values that
			// fromName returns null for are skipped.
			ColorMap map = ColorMap.createDefault();
			for (int i = 0; i < attributes.getLength(); i++) {
				ColorSchemeKey name = ColorSchemeKey.fromName(attributes.getLocalName(i));
				ColorSchemeKey slot = ColorSchemeKey.fromName(attributes.getValue(i));
				if (name != null && slot != null) {
					map.put(name, slot);
				}
			}
			// The map replaces any earlier one, so an overrideClrMapping read after clrMap wins.
			slide.setColorMap(map);
		} else if ((localName.equals("titleStyle") || localName.equals("bodyStyle")) && slide instanceof Master) {
			// Only on a master: titleStyle fills both title types and bodyStyle both body types;
			// end clears the target again.
			data().textStyleTarget = (Master) slide;
			data().textStyleTypes = localName.equals("titleStyle")
				? new int[] { TextTypeMapper.TITLE, TextTypeMapper.CENTER_TITLE }
				: new int[] { TextTypeMapper.BODY, TextTypeMapper.CENTER_BODY };
		} else if (localName.equals("bg")) {
			// A background of its own means the slide no longer follows its master's.
			slide.linkInfo.setFollowsMasterBackground(false);
		} else if (localName.equals("sp") || localName.equals("cxnSp")) {
			// Connectors are started as the same auto shape type as sp; pictures are started with
			// type 75.
			startShape(new ShowAutoShape(), 1);
		} else if (localName.equals("pic")) {
			startShape(new ShowAutoShape(), 75);
		} else if (localName.equals("graphicFrame")) {
			// A graphicFrame starts as a table shape; endTable drops it if no rows were read.
			startShape(new ShowTableShape(), 1);
		} else if (localName.equals("grpSp")) {
			ShowGroupShape group = new ShowGroupShape();
			// A nested group lies in the enclosing group, and a top-level group in the slide.
			group.setContainer(context.getGroupShape() != null ? context.getGroupShape() : slide);
			// groupDepth grows before the push, so toBounds sees the nested depth when this
			// group's own grpSpPr ends.
			groupDepth++;
			context.pushShape(group);
			data().resetShape();
		} else if (localName.equals("cNvPr")) {
			IShape shape = context.getShape();
			if (shape != null) {
				// hidden counts only as the exact strings 1 or true.
				if ("1".equals(attributes.getValue("hidden")) || "true".equals(attributes.getValue("hidden"))) {
					shape.setHidden(true);
				}
				// The shape always gets a fresh id from the slide; the part's id is only recorded
				// in shapeIds. A non-numeric id makes Long.valueOf throw NumberFormatException.
				shape.setShapeID(slide.getNextShapeId());
				String id = attributes.getValue("id");
				if (id != null) {
					shapeIds.put(Long.valueOf(id), shape.getShapeID());
				}
			}
		} else if (localName.equals("ph")) {
			IShape shape = context.getShape();
			if (shape != null) {
				ShowClientData data = new ShowClientData();
				String idx = attributes.getValue("idx");
				// A missing idx is 0.
				data.phProp = new PlaceholderProperty(placeholderType(attributes.getValue("type")), 0,
					idx == null ? 0 : (int) Long.parseLong(idx));
				shape.setClientData(data);
				// what the placeholder leaves unset it takes from the layout's or master's
				// placeholder it follows
				IShape parent = findParentPlaceholder(shape);
				if (parent != null) {
					shape.setResolveParent(parent);
				}
			}
		} else if (localName.equals("spPr") || localName.equals("grpSpPr")) {
			// StyleData is cleared again, so that at the end of spPr or grpSpPr only what their
			// children wrote is applied.
			data().resetShape();
		} else if (localName.equals("txBody")) {
			IShape shape = context.getShape();
			if (shape != null) {
				DefaultStyledDocument doc = new DefaultStyledDocument();
				doc.setShapeObject(shape);
				// A placeholder's text type follows its placeholder type; any other shape's text
				// is DEFAULT.
				int type = PlaceholderUtil.isPlaceholder(shape)
					? TextTypeMapper.fromPlaceholderType(PlaceholderUtil.getPlaceholderType(shape)) : TextTypeMapper.DEFAULT;
				doc.setTextType(type);
				shape.setClientTextbox(new ShowClientTextbox(doc));
				// TextHandler collects characters only while context.textDoc is set; finishText
				// clears it at the end of txBody.
				context.textDoc = doc;
				data().textState.reset();
			}
		}
	}

	@Override
	public void end(String uri, String localName) {
		if (context.slide == null) {
			return;
		}
		if (localName.equals("spPr")) {
			IShape shape = context.getShape();
			if (shape instanceof AutoShape) {
				// Applied at the end, once all of spPr's children have written StyleData.
				applyProperties((AutoShape) shape);
			}
		} else if (localName.equals("grpSpPr")) {
			IShape shape = context.getShape();
			if (shape instanceof GroupShape) {
				applyGroupProperties((GroupShape) shape);
			}
		} else if (localName.equals("titleStyle") || localName.equals("bodyStyle")) {
			data().textStyleTarget = null;
		} else if (localName.equals("txBody")) {
			finishText();
		} else if (localName.equals("sp") || localName.equals("cxnSp") || localName.equals("pic")) {
			IShape shape = context.getShape();
			if (shape != null) {
				// Bounds are inherited before the defaults below are set, so a placeholder without
				// an xfrm takes its parent's bounds.
				inheritPlaceholderBounds(shape);
				boolean inherits = shape.getResolveParent() != null;
				// A shape that follows a placeholder keeps fill and line unset, so its parent's
				// apply. Any other shape without them gets an explicit no fill and no line.
				if (!shape.isDefined(IShape.FILL_FORMAT) && !inherits) {
					FillFormat none = new FillFormat();
					none.setFilled(false);
					shape.setFillFormat(none);
				}
				if (!shape.isDefined(IShape.LINE_FORMAT) && !inherits) {
					LineFormat none = new LineFormat();
					none.setStroked(false);
					shape.setLineFormat(none);
				}
				context.popShape();
			}
		} else if (localName.equals("grpSp")) {
			// Decremented even when no shape is current, matching the increment in start.
			groupDepth--;
			if (context.getShape() != null) {
				context.popShape();
			}
		} else if (localName.equals("graphicFrame")) {
			endTable();
		}
	}

	/**
	 * Ends a graphic frame: a table goes onto the slide in its frame's bounds, with the built-in
	 * style that its style id names; a frame that holds no table (a chart, a diagram) is left out.
	 */
	private void endTable() {
		IShape shape = context.getShape();
		if (!(shape instanceof ShowTableShape)) {
			return;
		}
		ShowTableShape table = (ShowTableShape) shape;
		if (table.getTableRowList().isEmpty()) {
			context.dropShape();
			return;
		}
		// Without an xfrm read, the table keeps whatever bounds it had.
		if (data().bounds != null) {
			table.setBounds(toBounds(data().bounds));
		}
		TableProperties properties = table.getTableProperties();
		// The style comes from styleId, with the master text styles of the current slide passed
		// along.
		properties.tableStyle = DefaultTableStyle.forStyleId(properties.styleId,
			MasterLookup.getMasterTextStyles(context.slide.showDoc, context.slide));
		// The frame itself is drawn with no fill and no line.
		FillFormat none = new FillFormat();
		none.setFilled(false);
		table.setFillFormat(none);
		LineFormat noLine = new LineFormat();
		noLine.setStroked(false);
		table.setLineFormat(noLine);
		context.popShape();
	}

	@Override
	public void charactersForNsHandler(char[] chars, int start, int length) {
	}

	private void startShape(ShowAutoShape shape, int shapeType) {
		shape.setShapeType(shapeType);
		// The new shape lies in the enclosing group if there is one, else in the slide. StyleData
		// is cleared so that nothing of the previous shape carries over.
		shape.setContainer(context.getGroupShape() != null ? context.getGroupShape() : context.slide);
		context.pushShape(shape);
		data().resetShape();
	}

	/**
	 * Puts the bounds, turn, flips and preset geometry that spPr held onto the shape.
	 */
	private void applyProperties(AutoShape shape) {
		StyleData d = data();
		FloatRectangularBounds b = d.bounds;
		if (b != null) {
			// Bounds are set only when an xfrm was read. Otherwise the shape has none of its own,
			// which lets inheritPlaceholderBounds fill them at the shape's end.
			shape.setBounds(toBounds(b));
		}
		// A zero turn is not set at all.
		if (d.rotation != 0) {
			shape.setRotation(d.rotation);
		}
		// The flips are always set; they are false when no xfrm was read, since resetShape clears
		// them.
		shape.setFlipH(d.flipH);
		shape.setFlipV(d.flipV);
		String preset = d.presetName;
		if (preset != null) {
			int i = 0;
			// Adjust values are numbered in the order they were read, from 0 upward. Each long
			// value is cut to an int.
			for (Long value : d.adjustValues.values()) {
				shape.setOwnAdjustValue(i++, value.intValue());
			}
			// Size in twips, at least 1, so a width of 0.6 twips gives 1. Without bounds, 21600 by
			// 21600 is used.
			long w = b == null ? 21600 : Math.max(1, (long) b.width);
			long h = b == null ? 21600 : Math.max(1, (long) b.height);
			PresetGeometry.apply(shape, preset, w, h);
		} else if (d.customPaths != null && !d.customPaths.isEmpty()) {
			applyCustomGeometry(shape, d, b);
		}
	}

	/** the edges and centres a custom geometry's paths may name */
	private static final String[] EDGES = { "l", "t", "r", "b", "hc", "vc" };

	/**
	 * Gives the shape the outline of its custom geometry, in the coordinate space of its first
	 * path's size (else its own).
	 */
	private static void applyCustomGeometry(AutoShape shape, StyleData d, FloatRectangularBounds b) {
		List<GeomGuide> guides = new ArrayList<GeomGuide>();
		// The six edge and centre names come first, each parsed with a formula of the form val
		// name, so the shape's own guides that follow can refer to them.
		for (String edge : EDGES) {
			guides.add(GeomGuide.parse(edge, "val " + edge));
		}
		guides.addAll(d.customGuides);
		DrawingMLCTPath2D first = d.customPaths.get(0);
		// The width is the first path's own w when positive. Otherwise it is the shape's width
		// turned from twips into EMU, at least 1 (1440 twips give 914400), or 21600 without
		// bounds. The height follows the same rule.
		double w = first.w != null && first.w.longValue() > 0 ? first.w.longValue()
			: b == null ? 21600 : Math.max(1, b.width * EMU_PER_TWIP);
		double h = first.h != null && first.h.longValue() > 0 ? first.h.longValue()
			: b == null ? 21600 : Math.max(1, b.height * EMU_PER_TWIP);
		PresetGeometryBuilder builder = new PresetGeometryBuilder(d.customAdjustValues, guides, d.customPaths.iterator(),
			null, null, d.customTextRect);
		// The coordinate space spans 0,0 to w,h, so path coordinates map across the whole shape.
		shape.setOwnObjectProperty(IShape.COORDINATE_SPACE, new CoordinateSpace(new Rectangle2D.Double(0, 0, w, h)));
		shape.setOwnObjectProperty(IShape.VML_PATH, builder.shapePath);
		shape.setOwnObjectProperty(IShape.FORMULAS, builder.getFormulas());
		if (builder.textBoxRect != null) {
			shape.setOwnObjectProperty(IShape.VML_TEXT_BOX_RECT, builder.textBoxRect);
		}
		int[] adjust = builder.getAdjustValues();
		// The builder's adjust values are set on the shape from index 0 upward.
		for (int i = 0; i < adjust.length; i++) {
			shape.setOwnAdjustValue(i, adjust[i]);
		}
	}

	private void applyGroupProperties(GroupShape group) {
		StyleData d = data();
		if (d.bounds != null) {
			group.setBounds(toBounds(d.bounds));
		}
		// The child space comes from chOff and chExt, else from the group's own bounds; widths and
		// heights below 1 become 1.
		FloatRectangularBounds c = d.childBounds != null ? d.childBounds : d.bounds;
		if (c != null) {
			group.setCoordinateSpace(new CoordinateSpace(new Rectangle2D.Double(c.x, c.y, Math.max(1, c.width), Math.max(1, c.height))));
		}
		if (d.rotation != 0) {
			group.setRotation(d.rotation);
		}
		group.setFlipH(d.flipH);
		group.setFlipV(d.flipV);
	}

	/**
	 * @return the bounds of an xfrm (read in twips); a group's child takes them in the group's space
	 */
	private RectangularBounds toBounds(FloatRectangularBounds b) {
		// Each value is rounded to the nearest twip, so 100.5 gives 101.
		Rectangle r = new Rectangle(Math.round(b.x), Math.round(b.y), Math.round(b.width), Math.round(b.height));
		// ChildBounds is used inside a group, except for a top-level group's own grpSpPr. A shape
		// in a group gets ChildBounds. A top-level group's own bounds, where the shape is the
		// group and depth is 1, get RectangularBounds. A nested group's own bounds, at depth 2,
		// get ChildBounds.
		return context.getGroupShape() != null && (context.getShape() != context.getGroupShape() || groupDepth > 1)
			? new ChildBounds(r) : new RectangularBounds(r);
	}

	/**
	 * @return the placeholder of the layout or master (the nearest that has one) that a
	 *         placeholder of the part being read follows; null when none
	 */
	private IShape findParentPlaceholder(IShape shape) {
		// Starts at the parent of the part being read and climbs through findParentSlide; the
		// nearest match wins.
		Slide parent = context.slide.showDoc.findParentSlide(context.slide);
		while (parent != null) {
			IShape match = PlaceholderUtil.findMatchingPlaceholder(parent, shape);
			if (match != null) {
				return match;
			}
			parent = parent.showDoc.findParentSlide(parent);
		}
		return null;
	}

	/**
	 * A placeholder without bounds of its own takes those of the placeholder it follows.
	 */
	private void inheritPlaceholderBounds(IShape shape) {
		Object parent = shape.getResolveParent();
		// Applies only when the shape has no bounds of its own and its resolve parent is a shape
		// that has some.
		if (shape.getBounds() == null && parent instanceof IShape && ((IShape) parent).getBounds() != null) {
			shape.setBounds(((IShape) parent).getBounds());
		}
	}

	/**
	 * Ends the text body: the newline after its last paragraph goes, the document keeps its
	 * own.
	 */
	void finishText() {
		DefaultStyledDocument doc = context.textDoc;
		if (doc != null && doc.getLength() > 0) {
			try {
				// Only one trailing newline is removed: Hi plus a newline becomes Hi, and a body
				// of two newlines keeps one.
				if ("\n".equals(doc.getText(doc.getLength() - 1, 1))) {
					doc.remove(doc.getLength() - 1, 1);
				}
			} catch (BadLocationException e) {
				// the text stays as read
			}
		}
		if (doc != null) {
			// paragraphs take what they leave unset from the master's styles of their text type
			// and level, else from the document's default text styles
			Slide slide = context.slide;
			doc.setResolverStyle(doc.getTextType(), MasterLookup.getMasterTextStyles(slide.showDoc, slide), slide.showDoc, false);
		}
		// Cleared even when no document was open, so later t elements collect nothing.
		context.textDoc = null;
	}

	/**
	 * @return the PlaceholderUtil type of a placeholder type name (ST_PlaceholderType); a
	 *         placeholder without one is an object's
	 */
	static int placeholderType(String type) {
		// A ph without a type is an object placeholder, and so is any type name not listed below.
		if (type == null) {
			return PlaceholderUtil.OBJECT;
		}
		switch (type) {
		case "title": return PlaceholderUtil.TITLE;
		case "body": return PlaceholderUtil.BODY;
		case "ctrTitle": return PlaceholderUtil.CENTER_TITLE;
		case "subTitle": return PlaceholderUtil.SUBTITLE;
		case "dt": return PlaceholderUtil.DATE;
		case "sldNum": return PlaceholderUtil.SLIDE_NUMBER;
		case "ftr": return PlaceholderUtil.FOOTER;
		case "hdr": return PlaceholderUtil.HEADER;
		case "chart": return PlaceholderUtil.CHART;
		case "tbl": return PlaceholderUtil.TABLE;
		case "clipArt": return PlaceholderUtil.CLIP_ART;
		case "dgm": return PlaceholderUtil.DIAGRAM;
		case "media": return PlaceholderUtil.MEDIA;
		case "sldImg": return PlaceholderUtil.SLIDE_IMAGE;
		case "pic": return PlaceholderUtil.PICTURE;
		default: return PlaceholderUtil.OBJECT;
		}
	}
}
