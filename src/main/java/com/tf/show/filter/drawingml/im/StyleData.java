/*
 * PresentationMLSaxHandler reads this state as context.styleData, and the element handlers write
 * and read it through getStyleData. Child handlers fill fields at their start or end, and the
 * handler of the enclosing element takes them at its end and puts them on the shape. resetShape
 * clears the shape fields when a shape, group, spPr or grpSpPr opens, and TextState.reset clears
 * the text fields when a txBody opens. Each value must therefore be taken before the next such
 * element starts.
 */
package com.tf.show.filter.drawingml.im;

import com.tf.drawing.GradientColorElement;
import com.tf.drawing.LineFormat;
import com.tf.drawing.OuterShadowFormat;
import com.tf.drawing.RatioBounds;
import com.tf.drawing.Scene3DFormat;
import com.tf.drawing.gradientmodel.GradientProperty;
import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;
import com.tf.drawing.openxml.drawingml.defaultImpl.FloatRectangularBounds;
import com.tf.drawing.openxml.drawingml.defaultImpl.GeomGuide;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTAdjPoint2D;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTGeomRect;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2D;
import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.text.SimpleAttributeSet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the DrawingML element handlers have read of the element being read, for the handler of an
 * enclosing element to take: its bounds, geometry, colour, line, effects, text properties and text.
 */
public final class StyleData {

	/** the bounds an xfrm is read into, in twips; null outside one */
	public FloatRectangularBounds bounds;

	/** a group's child offset and extents (chOff, chExt), in twips */
	public FloatRectangularBounds childBounds;

	/** turn in degrees and flips of the xfrm read last */
	public double rotation;
	/**
	 * Both flips are false unless the xfrm's flipH or flipV attribute parses to true;
	 * applyProperties always copies them onto the shape.
	 */
	public boolean flipH;
	public boolean flipV;

	/** the preset geometry of the shape (prstGeom) and its adjust values by name */
	public String presetName;
	/**
	 * A LinkedHashMap keeps the values in the order they were put in, and applyProperties relies
	 * on that: the first value becomes adjust value 0, the next 1, and so on. resetShape empties
	 * the map rather than replacing it.
	 */
	public final Map<String, Long> adjustValues = new LinkedHashMap<String, Long>();

	/**
	 * a custom geometry being read (custGeom): its adjust values, guides, paths with the path
	 * being read and the points of the command being read, and its text rectangle; customPaths is
	 * null for a shape without one
	 */
	public List<GeomGuide> customAdjustValues;
	public List<GeomGuide> customGuides;
	/**
	 * applyProperties builds a custom outline only when this list is non-empty and presetName is
	 * null. The w and h of the first path set the coordinate space.
	 */
	public List<DrawingMLCTPath2D> customPaths;
	public DrawingMLCTPath2D currentPath;
	public List<DrawingMLCTAdjPoint2D> pathPoints;
	public DrawingMLCTGeomRect customTextRect;

	/** the colour read last (srgbClr, schemeClr ...), with its transforms */
	public DrawingMLMSOColor color;

	/** the gradient being read (gradFill) and its stops; null outside one */
	public GradientProperty gradient;
	public List<GradientColorElement> gradientStops;

	/** the pattern fill being read (pattFill): its preset and colours */
	public int pattern = -1;
	public DrawingMLMSOColor patternForeground;
	public DrawingMLMSOColor patternBackground;

	/** the line being read (ln) */
	public LineFormat lineFormat;

	public OuterShadowFormat outerShadow;

	/**
	 * Starts as a Scene3DFormat rather than null, and resetShape does not touch it.
	 */
	public Scene3DFormat scene3D = new Scene3DFormat();

	/**
	 * resetShape only sets its autofit type back to 0.
	 */
	public final BodyProperties bodyProperties = new BodyProperties();

	/** the run properties being read (rPr, defRPr, endParaRPr) */
	public SimpleAttributeSet runAttributes = new SimpleAttributeSet();

	/** the paragraph properties being read (pPr, lvlNpPr) */
	public SimpleAttributeSet paragraphAttributes = new SimpleAttributeSet();

	/**
	 * Final, so its contents are cleared with reset rather than replaced; PresentationMLSaxHandler
	 * resets it at each txBody.
	 */
	public final TextState textState = new TextState();

	/** the picture the blip read last names, as a blip store id; 0 for none */
	public int blipId;

	/** the part of the picture cut away on each side (srcRect), as fractions */
	public RatioBounds crop;

	/** where the paragraph being read starts in its text, its outline level, where its run starts */
	public int paragraphStart;
	public int paragraphLevel;
	public int runStart;

	/**
	 * the text styles being read (a master's titleStyle, bodyStyle, otherStyle, the
	 * presentation's defaultTextStyle) and the text types they are kept under; null outside
	 */
	public MasterTextStyles textStyleTarget;
	/**
	 * Holds several types when one style serves more than one: titleStyle fills both TITLE and
	 * CENTER_TITLE, bodyStyle fills BODY and CENTER_BODY. Ending the style element clears
	 * textStyleTarget but leaves this array.
	 */
	public int[] textStyleTypes;

	/** the text colour the shape's style gives (fontRef); null for none */
	public DrawingMLMSOColor fontColor;

	/**
	 * @return the alpha of the colour read last, 0 to 255 (opaque without one)
	 */
	public int getAlpha() {
		// A null colour, as after resetShape or at the end of a style reference, counts as 255,
		// fully opaque.
		return color == null ? 255 : color.getAlpha();
	}

	/**
	 * A text body's properties (bodyPr).
	 */
	public static final class BodyProperties {
		/** 0 none, 1 shrink text (normAutofit), 2 resize shape (spAutoFit) */
		private int autofitType;

		public void setAutofitType(int type) {
			autofitType = type;
		}

	}

	/**
	 * The characters of the text being read. While tracking, characters are appended to text and
	 * their script runs noted: run start offsets to script classes.
	 */
	public static final class TextState {
		/**
		 * True only while a t element is open and a text document exists: TextHandler sets it at
		 * start and clears it at end.
		 */
		public boolean tracking;
		public final StringBuilder text = new StringBuilder();
		public int offset;
		/**
		 * A TreeMap keeps the run starts in ascending offset order, whatever order they are noted
		 * in.
		 */
		public final Map<Integer, Integer> scriptRuns = new TreeMap<Integer, Integer>();
		/**
		 * -1 after reset, a value scriptOf never returns.
		 */
		public int lastScript = -1;
		public boolean singleScript;

		public int textLength() {
			return text.length();
		}

		/**
		 * @return the script class of a character: 0 Latin and others, 1 East Asian, 2 complex
		 *         (right to left)
		 */
		public int scriptOf(char ch) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
			if (block == Character.UnicodeBlock.HEBREW || block == Character.UnicodeBlock.ARABIC) {
				return 2;
			}
			// Only these four blocks count as East Asian; ideographs outside the basic CJK Unified
			// Ideographs block, such as its extensions, are not in the list.
			if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || block == Character.UnicodeBlock.HIRAGANA
				|| block == Character.UnicodeBlock.KATAKANA || block == Character.UnicodeBlock.HANGUL_SYLLABLES) {
				return 1;
			}
			// Anything else gives 0, including Latin letters, digits, and CJK punctuation or
			// fullwidth forms, whose blocks are not listed above; for example 'A' gives 0.
			return 0;
		}

		/** Starts the text of a new text body. */
		public void reset() {
			// Empties the final builder and map in place rather than replacing them.
			text.setLength(0);
			scriptRuns.clear();
			offset = 0;
			lastScript = -1;
			tracking = false;
		}
	}

	/**
	 * Forgets what the properties of a shape left behind.
	 */
	public void resetShape() {
		// Leaves untouched the text state, the run and paragraph attributes, the text-style
		// target, the gradient and pattern fields and scene3D.
		bounds = null;
		childBounds = null;
		rotation = 0;
		flipH = false;
		flipV = false;
		presetName = null;
		customAdjustValues = null;
		customGuides = null;
		customPaths = null;
		currentPath = null;
		pathPoints = null;
		customTextRect = null;
		// adjustValues is final, so it is emptied rather than replaced.
		adjustValues.clear();
		color = null;
		lineFormat = null;
		outerShadow = null;
		blipId = 0;
		crop = null;
		fontColor = null;
		bodyProperties.setAutofitType(0);
	}
}
