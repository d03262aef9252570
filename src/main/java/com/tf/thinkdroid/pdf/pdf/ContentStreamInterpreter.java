/*
 * Interprets PDF content operators against a linked stack of graphics states and paints the
 * results through a PageOutput. processPage gathers the stream bytes, run tokenises them and
 * collects operands until an operator keyword arrives, and execute dispatches that operator with
 * its operand list. Path operators build the current path in the GraphicsState, painting operators
 * hand it to the output and then apply any pending clip, and text operators move the text matrix.
 * Forms and inline images re-enter the parser: forms go through run again with resources, font and
 * state saved around them, so these calls must stay nested.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Runs the operators of a page's content streams (and of the form XObjects and annotation
 * appearances it draws): the graphics state, paths, colours, clipping and text, painted through
 * a PageOutput onto the target.
 */
final class ContentStreamInterpreter {
	final XRefTable resolver;
	final RenderTarget target;
	final int generation;
	PDFDict resources;
	GraphicsState graphicsState;
	/**
	 * A copy of the starting device matrix that cm never changes; pattern matrices are based on it
	 * rather than on the current matrix.
	 */
	final float[] initialMatrix;
	final PageOutput output;
	/**
	 * True while drawFormAppearance runs a form, and put back to its earlier value afterwards.
	 */
	boolean inForm;
	/**
	 * Set by W or W*; the clip is taken only when the next painting operator or n reaches endPath.
	 */
	private boolean pendingClip;
	private boolean pendingClipEvenOdd;
	/**
	 * Start of the current text line: Td, TD, T*, ' and " offset from this, not from the text
	 * matrix that shown text has advanced.
	 */
	private final float[] lineMatrix = new float[6];
	private FontProgram font;
	/**
	 * Fonts already built, keyed by the indirect reference of the font dictionary or, for a direct
	 * one, by its resource name.
	 */
	private final Hashtable<Object, FontProgram> fonts = new Hashtable<Object, FontProgram>();
	/**
	 * Number of forms being drawn inside one another; doXObject stops descending once it passes
	 * 20.
	 */
	private int formDepth;
	/**
	 * Parser and input of the stream now running; run swaps them in and puts the outer ones back,
	 * and inlineImage reads image bytes straight from input.
	 */
	private PdfParser parser;
	private PdfInput input;

	/**
	 * zoom and zoom2 are the horizontal and vertical resolutions in dots per inch; box is the part
	 * of the page drawn and rotate the page's rotation.
	 */
	ContentStreamInterpreter(XRefTable resolver, RenderTarget target, int generation, PDFDict resources,
			int zoom, int zoom2, PageBox box, Object unused, int rotate) {
		this.resolver = resolver;
		this.target = target;
		this.generation = generation;
		this.resources = resources;
		this.graphicsState = new GraphicsState(zoom, zoom2, box, rotate, true);
		// A copy, so later cm operators leave the default page space intact.
		this.initialMatrix = graphicsState.matrix.clone();
		this.output = new PageOutput(target);
	}

	/**
	 * Pushes a clone of the current state linked to the one it came from; output.save keeps the
	 * target's stack in step so Q restores both.
	 */
	void saveState() {
		GraphicsState saved = graphicsState;
		graphicsState = (GraphicsState) saved.clone();
		graphicsState.parentState = saved;
		output.save();
	}

	void restoreState() {
		// An unmatched Q at the bottom of the stack is ignored, and output.restore is skipped with
		// it so the two stacks stay paired.
		if (graphicsState.parentState != null) {
			graphicsState = graphicsState.parentState;
			output.restore();
		}
	}

	int getStreamPosition() {
		// Gives -1 when no stream is being run; used only for error messages.
		return input != null ? input.getPosition() : -1;
	}

	/** Runs the content: a stream, or an array of streams read as one. */
	void processPage(Object contents, boolean annotation) {
		if (contents instanceof IndirectRef) {
			contents = resolver.getObject((IndirectRef) contents);
		}
		if (contents instanceof PDFArray) {
			PDFArray a = (PDFArray) contents;
			// Streams are joined with a newline between them, so the last token of one and the
			// first of the next never run together; elements that are not streams are skipped.
			java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
			for (int i = 0; i < a.size(); i++) {
				Object s = a.getResolved(i);
				if (s instanceof PdfInput) {
					append(all, (PdfInput) s);
					all.write('\n');
				}
			}
			byte[] data = all.toByteArray();
			run(new ByteInput(data, 0, data.length, null));
		} else if (contents instanceof PdfInput) {
			run((PdfInput) contents);
		}
	}

	private static void append(java.io.ByteArrayOutputStream out, PdfInput in) {
		// Rewinds first, so a stream that was read before, such as a form drawn twice, yields all
		// its bytes again.
		in.rewind();
		int c;
		while ((c = in.readByte()) != -1) {
			out.write(c);
		}
	}

	private void run(PdfInput stream) {
		// The whole stream is copied into memory before parsing. The previous parser and input are
		// kept and restored in finally, so a nested form can run while the outer stream waits and
		// then resume where it stopped.
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		append(buf, stream);
		byte[] data = buf.toByteArray();
		PdfInput savedInput = input;
		PdfParser savedParser = parser;
		input = new ByteInput(data, 0, data.length, null);
		parser = new PdfParser(resolver, new CharUtil(resolver, input), false);
		ArrayList<Object> operands = new ArrayList<Object>();
		try {
			while (parser.token.type != CharUtil.EOF) {
				// Only keyword tokens are operators, but '[' and '<<' open array and dictionary
				// operands and true, false and null are values, so these go to the operand list;
				// the tests compare by reference against these literals.
				boolean keyword = parser.token.type == CharUtil.KEYWORD && parser.token.value != "["
						&& parser.token.value != "<<" && parser.token.value != "true"
						&& parser.token.value != "false" && parser.token.value != "null";
				if (keyword) {
					String op = (String) parser.readNextObject();
					try {
						execute(op, operands);
					} catch (RuntimeException e) {
						PdfLog.logError(getStreamPosition(), "Error in operator " + op + ": " + e);
					}
					operands.clear();
				} else {
					operands.add(parser.readObject());
					// A run of more than 64 operands without an operator keeps only the newest 64.
					if (operands.size() > 64) {
						operands.remove(0);
					}
				}
			}
		} finally {
			parser.close();
			parser = savedParser;
			input = savedInput;
		}
	}

	private static float num(ArrayList<Object> ops, int i) {
		// A missing or non-numeric operand reads as 0, so a short operand list never throws.
		Object o = i < ops.size() ? ops.get(i) : null;
		return o instanceof Number ? ((Number) o).floatValue() : 0f;
	}

	private static FixedValues values(ArrayList<Object> ops, int count) {
		FixedValues v = new FixedValues();
		// Converts the last count operands, so a leading pattern name is passed over. For example,
		// ops [/P0, 0.2, 0.4, 0.6] with count 3 read indices 1 to 3; at most 32 values are filled.
		for (int i = 0; i < count && i < 32; i++) {
			v.values[i] = FixedValues.toFixed(num(ops, ops.size() - count + i));
		}
		return v;
	}

	/** A CMYK colour as the RGB values of a SolidPainter. */
	private static FixedValues cmykToRgb(ArrayList<Object> ops) {
		float c = num(ops, 0), m = num(ops, 1), y = num(ops, 2), k = num(ops, 3);
		FixedValues v = new FixedValues();
		// Each channel is 1 minus colorant plus black, never below 0: c 0.2 with k 0.5 gives red
		// 0.3, while c 0.7 with k 0.5 gives 0.
		v.values[0] = FixedValues.toFixed((1 - Math.min(1, c + k)));
		v.values[1] = FixedValues.toFixed((1 - Math.min(1, m + k)));
		v.values[2] = FixedValues.toFixed((1 - Math.min(1, y + k)));
		return v;
	}

	private void setColor(boolean fill, ColorSpace painter, FixedValues v) {
		if (fill) {
			// Choosing a solid colour drops any pattern, so painting goes back to plain fill or
			// stroke.
			graphicsState.fillPattern = null;
			graphicsState.setFillPainter(painter);
			graphicsState.setFillColor(v);
		} else {
			graphicsState.strokePattern = null;
			graphicsState.setStrokePainter(painter);
			graphicsState.setStrokeColor(v);
		}
	}

	/** The painter of a colour space operand (cs/CS), by its family; gray for those not drawn. */
	private ColorSpace colorSpace(Object name) {
		Object cs = name;
		// A resource name is looked up in /ColorSpace; unknown names and direct arrays are used as
		// they are.
		if (name instanceof String && resources != null) {
			Object dict = resources.getResolved("/ColorSpace");
			if (dict instanceof PDFDict && ((PDFDict) dict).get(name) != null) {
				cs = ((PDFDict) dict).getResolved((String) name);
			}
		}
		// For an array such as [/ICCBased stream], the first element names the family; names are
		// compared by reference.
		Object family = cs instanceof PDFArray ? ((PDFArray) cs).getResolved(0) : cs;
		if (family == "/DeviceRGB" || family == "/RGB" || family == "/CalRGB") {
			return new SolidPainter();
		}
		if (family == "/ICCBased" && cs instanceof PDFArray && ((PDFArray) cs).getResolved(1) instanceof PdfInput) {
			Object n = ((PdfInput) ((PDFArray) cs).getResolved(1)).getDict().getResolved("/N");
			// An ICC profile with three components paints as RGB; any other count falls through to
			// gray.
			if (n instanceof Integer && (Integer) n == 3) {
				return new SolidPainter();
			}
		}
		// Every other family, CMYK included, gets the one-component gray painter; four CMYK values
		// are still turned into RGB by setColorValues, which counts them.
		return new DefaultPathPainter();
	}

	/** Values of sc/scn: a CMYK colour (four values) turns into RGB; a pattern name selects a shading pattern. */
	private void setColorValues(boolean fill, ArrayList<Object> ops) {
		// A name as the last operand selects a pattern. Only a type-2 pattern whose shading is
		// axial changes the state; any other pattern returns and keeps the previous colour.
		Object last = ops.isEmpty() ? null : ops.get(ops.size() - 1);
		if (last instanceof String) {
			Object p = resource("/Pattern", last);
			PDFDict pd = p instanceof PdfInput ? ((PdfInput) p).getDict() : p instanceof PDFDict ? (PDFDict) p : null;
			Object type = pd != null ? pd.getResolved("/PatternType") : null;
			Object sh = pd != null ? pd.getResolved("/Shading") : null;
			PDFDict sd = sh instanceof PdfInput ? ((PdfInput) sh).getDict() : sh instanceof PDFDict ? (PDFDict) sh : null;
			// axialShading also sets shadingSpace, which is read below as patternSpace, so this
			// call must come first.
			AxialShading axial = type instanceof Integer && (Integer) type == 2 && sd != null ? axialShading(sd) : null;
			if (axial != null) {
				// the pattern space is the page's default space times the pattern matrix
				float[] pm = { 1, 0, 0, 1, 0, 0 };
				Object m = pd.getResolved("/Matrix");
				if (m instanceof PDFArray) {
					for (int i = 0; i < 6; i++) {
						Object v = ((PDFArray) m).getResolved(i);
						pm[i] = v instanceof Number ? ((Number) v).floatValue() : pm[i];
					}
				}
				float[] im = initialMatrix;
				// The row-vector product of the pattern matrix and the initial page matrix; any cm
				// in effect is ignored. With the identity as the pattern matrix, the result equals
				// initialMatrix.
				axial.patternMatrix = new float[] { pm[0] * im[0] + pm[1] * im[2], pm[0] * im[1] + pm[1] * im[3],
						pm[2] * im[0] + pm[3] * im[2], pm[2] * im[1] + pm[3] * im[3],
						pm[4] * im[0] + pm[5] * im[2] + im[4], pm[4] * im[1] + pm[5] * im[3] + im[5] };
				axial.patternSpace = shadingSpace;
				if (fill) {
					graphicsState.setFillPattern(axial);
				} else {
					graphicsState.setStrokePattern(axial);
				}
			}
			return;
		}
		// The count of numbers chooses the space whatever cs said: four are CMYK, three are RGB.
		// One or two go to the current painter, taking no more than its component count; for
		// example, '0.5 sc' on the gray painter sets gray 0.5. With no numbers and no name,
		// nothing changes.
		int n = 0;
		for (Object o : ops) {
			if (o instanceof Number) {
				n++;
			}
		}
		if (n == 4) {
			setColor(fill, new SolidPainter(), cmykToRgb(ops));
		} else if (n == 3) {
			setColor(fill, new SolidPainter(), values(ops, 3));
		} else if (n >= 1) {
			ColorSpace painter = fill ? graphicsState.getFillPainter() : graphicsState.getStrokePainter();
			setColor(fill, painter, values(ops, Math.min(n, painter.getComponentCount())));
		}
	}

	/**
	 * Closes the path first when asked, then fills it (a shading pattern through paintShading,
	 * otherwise a solid path) before stroking, so the stroke lies on top. Every painting ends in
	 * endPath.
	 */
	private void paint(boolean fill, boolean evenOdd, boolean stroke, boolean close) {
		GraphicsState gs = graphicsState;
		if (close) {
			gs.closePath();
		}
		if (fill && gs.fillPattern instanceof AxialShading) {
			AxialShading axial = (AxialShading) gs.fillPattern;
			output.paintShading(gs, axial, axial.patternSpace, axial.patternMatrix, evenOdd);
		} else if (fill) {
			output.paintPath(gs, evenOdd);
		}
		if (stroke) {
			output.strokePath(gs);
		}
		endPath();
	}

	/**
	 * The clip requested by W or W* is applied only now, after painting, so the path that sets it
	 * is not itself clipped by it. The clip bounds are then refreshed and the path cleared.
	 */
	private void endPath() {
		if (pendingClip) {
			output.clipPath(graphicsState, pendingClipEvenOdd);
			graphicsState.updateClipBounds();
			pendingClip = false;
		}
		graphicsState.resetPath();
	}

	/**
	 * Operands arrive in the order they were read: num reads by position from the front, values
	 * from the back. Operators not listed here do nothing.
	 */
	private void execute(String op, ArrayList<Object> ops) {
		GraphicsState gs = graphicsState;
		switch (op) {
		// graphics state
		case "q": saveState(); break;
		case "Q": restoreState(); break;
		case "cm": gs.concatMatrix(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3), num(ops, 4), num(ops, 5)); break;
		// Line widths and dash lengths, here, in d and in /LW of extGState, are passed multiplied
		// by 100; the three places must stay alike.
		case "w": gs.setStrokeWidth(num(ops, 0) * 100f); break;
		case "J": gs.lineCap = (int) num(ops, 0); break;
		case "j": gs.setLineJoin((int) num(ops, 0)); break;
		case "M": gs.miterLimit = num(ops, 0); break;
		case "d": {
			Object a = ops.isEmpty() ? null : ops.get(0);
			float[] dash = null;
			if (a instanceof PDFArray && ((PDFArray) a).size() > 0) {
				dash = new float[((PDFArray) a).size()];
				for (int i = 0; i < dash.length; i++) {
					Object o = ((PDFArray) a).getResolved(i);
					dash[i] = o instanceof Number ? ((Number) o).floatValue() * 100f : 0;
				}
			}
			gs.setDash(dash, num(ops, 1) * 100f);
			break;
		}
		case "gs": extGState(ops.isEmpty() ? null : ops.get(0)); break;
		case "ri": case "i": break;
		// paths
		case "m": gs.moveTo(num(ops, 0), num(ops, 1)); break;
		case "l": gs.lineTo(num(ops, 0), num(ops, 1)); break;
		case "c": gs.curveTo(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3), num(ops, 4), num(ops, 5)); break;
		// v uses the current point as the first control point.
		case "v": gs.curveTo(gs.getCurrentX(), gs.getCurrentY(), num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3)); break;
		// y repeats the end point as the second control point.
		case "y": gs.curveTo(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3), num(ops, 2), num(ops, 3)); break;
		case "h": gs.closePath(); break;
		case "re": {
			// Traces the rectangle from its corner round the other three corners and closes it,
			// leaving an ordinary subpath.
			float x = num(ops, 0), y = num(ops, 1), w = num(ops, 2), h = num(ops, 3);
			gs.moveTo(x, y);
			gs.lineTo(x + w, y);
			gs.lineTo(x + w, y + h);
			gs.lineTo(x, y + h);
			gs.closePath();
			break;
		}
		case "f": case "F": paint(true, false, false, false); break;
		case "f*": paint(true, true, false, false); break;
		case "S": paint(false, false, true, false); break;
		case "s": paint(false, false, true, true); break;
		case "B": paint(true, false, true, false); break;
		case "B*": paint(true, true, true, false); break;
		case "b": paint(true, false, true, true); break;
		case "b*": paint(true, true, true, true); break;
		case "n": endPath(); break;
		case "W": pendingClip = true; pendingClipEvenOdd = false; break;
		case "W*": pendingClip = true; pendingClipEvenOdd = true; break;
		// colour
		case "g": setColor(true, new DefaultPathPainter(), values(ops, 1)); break;
		case "G": setColor(false, new DefaultPathPainter(), values(ops, 1)); break;
		case "rg": setColor(true, new SolidPainter(), values(ops, 3)); break;
		case "RG": setColor(false, new SolidPainter(), values(ops, 3)); break;
		case "k": setColor(true, new SolidPainter(), cmykToRgb(ops)); break;
		case "K": setColor(false, new SolidPainter(), cmykToRgb(ops)); break;
		// cs and CS choose a painter and start from a fresh value buffer.
		case "cs": setColor(true, colorSpace(ops.isEmpty() ? null : ops.get(0)), new FixedValues()); break;
		case "CS": setColor(false, colorSpace(ops.isEmpty() ? null : ops.get(0)), new FixedValues()); break;
		case "sc": case "scn": setColorValues(true, ops); break;
		case "SC": case "SCN": setColorValues(false, ops); break;
		// text
		case "BT":
			// BT sets both the text matrix and the line matrix to the identity; ET leaves them as
			// they are.
			gs.setUserMatrix(1, 0, 0, 1, 0, 0);
			System.arraycopy(gs.userMatrix, 0, lineMatrix, 0, 6);
			break;
		case "ET": break;
		case "Tf": {
			Object name = ops.isEmpty() ? null : ops.get(0);
			font = findFont(name);
			// The font size is kept in gs.scale, and TJ adjustments are multiplied by it.
			gs.scale = num(ops, 1);
			break;
		}
		case "Tc": gs.setCharSpacing(num(ops, 0)); break;
		case "Tw": gs.setWordSpacing(num(ops, 0)); break;
		// Tz is a percentage, so 100 becomes 1.
		case "Tz": gs.horizontalScale = num(ops, 0) / 100f; break;
		case "TL": gs.setLeading(num(ops, 0)); break;
		case "Ts": gs.rise = num(ops, 0); break;
		case "Tr": gs.renderMode = (int) num(ops, 0); break;
		case "Td": moveText(num(ops, 0), num(ops, 1)); break;
		// TD also sets the leading to minus ty: 'TD 0 -14' sets leading 14, so a later T* moves
		// down 14.
		case "TD": gs.setLeading(-num(ops, 1)); moveText(num(ops, 0), num(ops, 1)); break;
		case "Tm":
			// Tm sets the text matrix and the line matrix to the same values.
			gs.setUserMatrix(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3), num(ops, 4), num(ops, 5));
			System.arraycopy(gs.userMatrix, 0, lineMatrix, 0, 6);
			break;
		case "T*": moveText(0, -gs.getLeading()); break;
		case "Tj": showText(ops.isEmpty() ? null : ops.get(0)); break;
		case "'": moveText(0, -gs.getLeading()); showText(ops.isEmpty() ? null : ops.get(0)); break;
		case "\"":
			gs.setWordSpacing(num(ops, 0));
			gs.setCharSpacing(num(ops, 1));
			moveText(0, -gs.getLeading());
			showText(ops.size() > 2 ? ops.get(2) : null);
			break;
		case "TJ": {
			Object a = ops.isEmpty() ? null : ops.get(0);
			if (a instanceof PDFArray) {
				PDFArray arr = (PDFArray) a;
				for (int i = 0; i < arr.size(); i++) {
					Object o = arr.getResolved(i);
					if (o instanceof Number) {
						// Numbers in a TJ array are thousandths of text space and move the text
						// backwards: 250 at size 12 with scaling 1 moves by -3.
						advance(-((Number) o).floatValue() / 1000f * gs.scale * gs.horizontalScale);
					} else {
						showText(o);
					}
				}
			}
			break;
		}
		// XObjects
		case "Do": doXObject(ops.isEmpty() ? null : ops.get(0)); break;
		case "sh": {
			Object sh = resource("/Shading", ops.isEmpty() ? null : ops.get(0));
			PDFDict d = sh instanceof PdfInput ? ((PdfInput) sh).getDict() : sh instanceof PDFDict ? (PDFDict) sh : null;
			AxialShading axial = d != null ? axialShading(d) : null;
			if (axial != null) {
				// sh paints with the current matrix, unlike a shading pattern, which uses the
				// page's initial matrix.
				output.paintShading(gs, axial, shadingSpace, gs.matrix, null);
			}
			break;
		}
		case "BI": inlineImage(); break;
		default:
			break;
		}
	}

	private void moveText(float tx, float ty) {
		// Offsets from the start of the current line through the line matrix and makes that the
		// text matrix again, dropping the advances of text shown since. With an identity line
		// matrix at x 10, 'Td 5 0' puts the line at x 15.
		float[] m = lineMatrix;
		float e = tx * m[0] + ty * m[2] + m[4];
		float f = tx * m[1] + ty * m[3] + m[5];
		m[4] = e;
		m[5] = f;
		graphicsState.setUserMatrix(m[0], m[1], m[2], m[3], m[4], m[5]);
	}

	/** Moves the text matrix by tx text space units along the baseline. */
	private void advance(float tx) {
		// Changes the text matrix array in place: tx 6 on a matrix scaled by 2 moves the origin by
		// 12 in user space.
		float[] u = graphicsState.userMatrix;
		u[4] += tx * u[0];
		u[5] += tx * u[1];
	}

	private void showText(Object s) {
		if (!(s instanceof PDFString)) {
			return;
		}
		GraphicsState gs = graphicsState;
		// With no Tf, text uses Helvetica, and that font is kept for later text.
		if (font == null) {
			font = FontProgram.create(resolver, "/Helvetica", null, null);
		}
		String text = ((PDFString) s).value;
		// drawText returns the width of the text, which is multiplied by the horizontal scaling
		// before it advances the matrix.
		float tx = output.drawText(gs, font, text);
		advance(tx * gs.horizontalScale);
	}

	private FontProgram findFont(Object name) {
		Object dict = resources != null ? resources.getResolved("/Font") : null;
		// Without a /Font dictionary or a name operand, a new Helvetica is made each time and not
		// cached.
		if (!(dict instanceof PDFDict) || !(name instanceof String)) {
			return FontProgram.create(resolver, "/Helvetica", null, null);
		}
		Object raw = ((PDFDict) dict).get(name);
		// Keying by the indirect reference lets every resource name that points at one font object
		// share a single FontProgram.
		Object key = raw instanceof IndirectRef ? raw : name;
		FontProgram f = fonts.get(key);
		if (f == null) {
			Object fd = ((PDFDict) dict).getResolved((String) name);
			f = FontProgram.create(resolver, (String) name, raw instanceof IndirectRef ? (IndirectRef) raw : null,
					fd instanceof PDFDict ? (PDFDict) fd : null);
			fonts.put(key, f);
		}
		return f;
	}

	/** A named resource of the given category (/Shading, /Pattern ...), resolved. */
	private Object resource(String category, Object name) {
		// Null when there are no resources, no such category, or when the operand is not a name.
		Object dict = resources != null ? resources.getResolved(category) : null;
		if (!(dict instanceof PDFDict) || !(name instanceof String)) {
			return null;
		}
		return ((PDFDict) dict).getResolved((String) name);
	}

	/** The colour space of the last shading read by axialShading. */
	private ColorSpace shadingSpace;

	/** An axial shading (type 2) and its colour space; null for the other types, which are not drawn. */
	private AxialShading axialShading(PDFDict d) {
		Object type = d.getResolved("/ShadingType");
		// A missing type, or any type other than 2, gives null, and the shading is skipped.
		if (!(type instanceof Integer) || (Integer) type != 2) {
			return null;
		}
		Object cs = d.getResolved("/ColorSpace");
		Object family = cs instanceof PDFArray ? ((PDFArray) cs).getResolved(0) : cs;
		// CMYK needs its own space here because colorSpace would give gray; every other family
		// resolves as it does for cs.
		shadingSpace = family == "/DeviceCMYK" || family == "/CMYK" ? new CmykSpace() : colorSpace(cs);
		return AxialShading.fromDict(d);
	}

	/** DeviceCMYK for shadings: the four values turn into RGB. */
	static final class CmykSpace extends ColorSpace {
		@Override
		int getComponentCount() {
			return 4;
		}

		@Override
		ColorValue toColor(FixedValues in) {
			// Same rule as cmykToRgb, in fixed point: c 16384 (0.25) with k 32768 (0.5) gives red
			// 65536 - 49152 = 16384.
			int k = in.values[3];
			return new ColorValue(65536 - Math.min(65536, in.values[0] + k), 65536 - Math.min(65536, in.values[1] + k),
					65536 - Math.min(65536, in.values[2] + k));
		}

		@Override
		int getKind() {
			return 3;
		}

		@Override
		public Object clone() {
			return new CmykSpace();
		}
	}

	private void extGState(Object name) {
		// Only line width, cap, join, miter limit and the two alphas are read; any other entry is
		// ignored, and an unknown name changes nothing.
		Object dict = resources != null ? resources.getResolved("/ExtGState") : null;
		if (!(dict instanceof PDFDict) || !(name instanceof String)) {
			return;
		}
		Object o = ((PDFDict) dict).getResolved((String) name);
		if (!(o instanceof PDFDict)) {
			return;
		}
		PDFDict g = (PDFDict) o;
		GraphicsState gs = graphicsState;
		Object v;
		if ((v = g.getResolved("/LW")) instanceof Number) {
			gs.setStrokeWidth(((Number) v).floatValue() * 100f);
		}
		if ((v = g.getResolved("/LC")) instanceof Number) {
			gs.lineCap = ((Number) v).intValue();
		}
		if ((v = g.getResolved("/LJ")) instanceof Number) {
			gs.setLineJoin(((Number) v).intValue());
		}
		if ((v = g.getResolved("/ML")) instanceof Number) {
			gs.miterLimit = ((Number) v).floatValue();
		}
		if ((v = g.getResolved("/ca")) instanceof Number) {
			gs.fillAlpha = ((Number) v).doubleValue();
		}
		if ((v = g.getResolved("/CA")) instanceof Number) {
			gs.strokeAlpha = ((Number) v).doubleValue();
		}
	}

	private void doXObject(Object name) {
		Object dict = resources != null ? resources.getResolved("/XObject") : null;
		if (!(dict instanceof PDFDict) || !(name instanceof String)) {
			return;
		}
		Object o = ((PDFDict) dict).getResolved((String) name);
		if (!(o instanceof PdfInput)) {
			return;
		}
		PdfInput stream = (PdfInput) o;
		PDFDict d = stream.getDict();
		if (d.getResolved("/Subtype") == "/Image") {
			// An image is decoded with the current fill colour passed along, drawn under the
			// current state, and nothing else is done with it.
			PdfImage image = ImageXObject.decode(stream, graphicsState.getFillColor());
			if (image != null) {
				output.drawImage(graphicsState, image);
			}
			return;
		}
		// Apart from images, only forms are drawn, and only up to 21 nested forms deep, which
		// stops a form that draws itself from recursing without end.
		if (d.getResolved("/Subtype") != "/Form" || formDepth > 20) {
			return;
		}
		float[] matrix = { 1, 0, 0, 1, 0, 0 };
		Object m = d.getResolved("/Matrix");
		if (m instanceof PDFArray) {
			for (int i = 0; i < 6; i++) {
				Object v = ((PDFArray) m).getResolved(i);
				// Missing or non-numeric matrix entries keep the identity's value.
				matrix[i] = v instanceof Number ? ((Number) v).floatValue() : matrix[i];
			}
		}
		float[] bbox = null;
		Object b = d.getResolved("/BBox");
		// A box without exactly four entries means no clip.
		if (b instanceof PDFArray && ((PDFArray) b).size() == 4) {
			bbox = new float[4];
			for (int i = 0; i < 4; i++) {
				Object v = ((PDFArray) b).getResolved(i);
				bbox[i] = v instanceof Number ? ((Number) v).floatValue() : 0;
			}
		}
		Object res = d.getResolved("/Resources");
		drawFormAppearance(stream, res instanceof PDFDict ? (PDFDict) res : null, matrix, bbox, false, false,
				null, false, false, false, null, null);
	}

	/**
	 * Draws a form (an XObject or an annotation appearance) through its matrix, clipped to its box.
	 * The transparency group settings that follow (isolated, knockout, soft mask and its kind,
	 * backdrop, transfer) are drawn as a plain form by this renderer.
	 */
	void drawFormAppearance(PdfInput form, PDFDict formResources, float[] matrix, float[] bbox,
			boolean isolated, boolean knockout, Object softMask, boolean alphaMask, boolean luminosity,
			boolean hasBackdrop, Object backdrop, Object transfer) {
		// These three are held by the interpreter rather than by the graphics state, so they are
		// saved here and restored in finally; saveState covers the rest.
		PDFDict savedResources = resources;
		boolean savedInForm = inForm;
		FontProgram savedFont = font;
		saveState();
		formDepth++;
		try {
			GraphicsState gs = graphicsState;
			// The form matrix is applied before the box so the box is read in form space; after
			// clipping, the path is cleared for the form's own content.
			gs.concatMatrix(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
			if (bbox != null) {
				gs.resetPath();
				gs.moveTo(bbox[0], bbox[1]);
				gs.lineTo(bbox[2], bbox[1]);
				gs.lineTo(bbox[2], bbox[3]);
				gs.lineTo(bbox[0], bbox[3]);
				gs.closePath();
				output.clipPath(gs, false);
				gs.resetPath();
			}
			// A form without /Resources keeps using the caller's.
			if (formResources != null) {
				resources = formResources;
			}
			inForm = true;
			run(form);
		} finally {
			// Undone in finally, so a failure inside the form still leaves depth, state, resources
			// and font as they were.
			formDepth--;
			restoreState();
			resources = savedResources;
			inForm = savedInForm;
			font = savedFont;
		}
	}

	/**
	 * Pairs of short and full names of inline image entries; the loop below renames each short key
	 * to its full name.
	 */
	private static final String[] INLINE_KEYS = { "/BPC", "/BitsPerComponent", "/CS", "/ColorSpace", "/D", "/Decode",
			"/DP", "/DecodeParms", "/F", "/Filter", "/H", "/Height", "/IM", "/ImageMask", "/I", "/Interpolate", "/W", "/Width" };

	/**
	 * Draws an inline image (BI, its entries under their short or full names, ID, a white-space
	 * byte, its data, EI) as an image XObject of those entries; a named colour space is the
	 * resources'.
	 */
	private void inlineImage() {
		PDFDict dict = new PDFDict(resolver);
		while (parser.token.type != CharUtil.EOF
				&& !(parser.token.type == CharUtil.KEYWORD && parser.token.value == "ID")) {
			Object key = parser.readObject();
			Object value = parser.readObject();
			// A full name matches no short entry and passes through unchanged.
			for (int i = 0; i < INLINE_KEYS.length; i += 2) {
				key = INLINE_KEYS[i].equals(key) ? INLINE_KEYS[i + 1] : key;
			}
			// A named colour space is replaced by its entry in the resources; an unknown name
			// stays as it is.
			if (key == "/ColorSpace" && value instanceof String) {
				Object spaces = resources != null ? resources.getResolved("/ColorSpace") : null;
				Object named = spaces instanceof PDFDict ? ((PDFDict) spaces).getResolved((String) value) : null;
				value = named != null ? named : value;
			}
			if (key instanceof String) {
				// Interned, so later lookups that compare by reference find the key.
				dict.putObject(((String) key).intern(), value);
			}
		}
		// Skips the single white-space byte after ID.
		input.readByte();
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		int prev2 = -1;
		int prev1 = -1;
		int c;
		while ((c = input.readByte()) != -1) {
			if (prev2 == 'E' && prev1 == 'I' && (CharUtil.isWhitespace(c))) {
				break;
			}
			data.write(c);
			prev2 = prev1;
			prev1 = c;
		}
		parser.readNextObject();
		// the data ends before the white space and "EI"
		byte[] bytes = data.toByteArray();
		// For example, the five copied bytes 'a', 'b', newline, 'E', 'I' keep only 'ab'; fewer
		// than three bytes leave no data.
		int length = Math.max(0, bytes.length - 3);
		// The bytes are wrapped with the inline dictionary and passed through PdfParser.decode
		// before image decoding, as an image XObject's stream would be.
		PdfImage image = ImageXObject.decode(PdfParser.decode(new ByteInput(bytes, 0, length, dict), dict),
				graphicsState.getFillColor());
		if (image != null) {
			output.drawImage(graphicsState, image);
		}
	}
}
