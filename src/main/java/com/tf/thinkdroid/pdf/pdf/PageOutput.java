/*
 * Paints the interpreter's path, clip, shading, image and text operations with Android graphics,
 * mapping PDF matrices onto Matrix objects. When the target has an item list, begin gives each
 * operation a fresh Picture, and record turns that Picture into a display item carrying a copy of
 * the clips in force and the annotation id. Otherwise drawing goes straight to the target's
 * canvas. Clips and saves follow the same split: recorded clips live in a list trimmed back on
 * restore, while direct ones act on the canvas. Each painting method calls begin before drawing
 * and record after; finish flushes the target.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.tf.thinkdroid.pdf.render.ImageItem;
import com.tf.thinkdroid.pdf.render.PathItem;
import com.tf.thinkdroid.pdf.render.Rect2;
import com.tf.thinkdroid.pdf.render.RenderItem;
import com.tf.thinkdroid.pdf.render.StateItem;
import com.tf.thinkdroid.pdf.render.TextItem;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Paints what the interpreter produces onto the target's canvas: paths filled and stroked in the
 * graphics state's colours, clips, and text in the system typeface nearest to the font. A target
 * that records gets each painting as a display item instead, with the clips in force.
 */
final class PageOutput {
	final RenderTarget target;
	final Canvas canvas;
	/** While 1, output belongs to an annotation and is tagged with annotationColor. */
	int annotationMode;
	int annotationColor;
	/** The object number of the annotation whose output is being drawn. */
	int annotationId;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** While recording: the picture being drawn, the clips in force and their counts at each save. */
	private Picture picture;
	private final ArrayList<Path> clips = new ArrayList<Path>();
	private final Stack<Integer> savedClips = new Stack<Integer>();

	PageOutput(RenderTarget target) {
		this.target = target;
		this.canvas = target.canvas;
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		textPaint.setStyle(Paint.Style.FILL);
	}

	/** The canvas to paint on: the target's, or a new picture's when the target records. */
	private Canvas begin() {
		if (target.items == null) {
			return canvas;
		}
		picture = new Picture();
		// A new Picture for each painting, so each display item replays only its own drawing.
		return picture.beginRecording(Math.max(target.width, 1), Math.max(target.height, 1));
	}

	private void record(RenderItem item) {
		if (picture == null) {
			return;
		}
		picture.endRecording();
		// The clips are copied into an array, so later clip changes leave items already recorded
		// alone; null means unclipped.
		item.setDrawing(picture, clips.isEmpty() ? null : clips.toArray(new Path[clips.size()]));
		// Only output drawn while annotationMode is 1 carries the annotation id; everything else
		// gets 0.
		item.annotationId = annotationMode == 1 ? annotationId : 0;
		target.items.addElement(item);
		picture = null;
	}

	private static Rect2 bounds(Path p, float inset) {
		RectF r = new RectF();
		p.computeBounds(r, true);
		r.inset(-inset, -inset);
		// Floor and ceil widen fractional edges outward, so 2.3 to 7.6 becomes 2 to 8.
		return new Rect2((int) Math.floor(r.left), (int) Math.floor(r.top), (int) Math.ceil(r.right), (int) Math.ceil(r.bottom));
	}

	void resetAnnotation() {
		annotationColor = 0;
	}

	private static int argb(ColorValue c, double alpha) {
		// Alpha is clamped to 0..1 and scaled, so 0.5 becomes 128 over the colour's RGB.
		int a = (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255);
		return (c.toArgb() & 0xffffff) | a << 24;
	}

	void applyFillPaint(GraphicsState gs) {
		fillPaint.setColor(argb(gs.getFillColor(), gs.fillAlpha));
	}

	void applyStrokePaint(GraphicsState gs) {
		strokePaint.setColor(argb(gs.getStrokeColor(), gs.strokeAlpha));
	}

	private static Matrix deviceMatrix(GraphicsState gs) {
		float[] m = gs.matrix;
		Matrix matrix = new Matrix();
		// PDF's [a b c d e f] maps x' = a·x + c·y + e and y' = b·x + d·y + f, laid out row by row
		// as Android expects.
		matrix.setValues(new float[] { m[0], m[2], m[4], m[1], m[3], m[5], 0, 0, 1 });
		return matrix;
	}

	private static Path devicePath(GraphicsState gs, boolean evenOdd) {
		// Copies the builder's path so that transforming it leaves the user-space path untouched.
		Path p = new Path(gs.getPathBuilder().path);
		p.transform(deviceMatrix(gs));
		p.setFillType(evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
		return p;
	}

	/** Fills the current path (even-odd or non-zero winding). */
	void paintPath(GraphicsState gs, boolean evenOdd) {
		applyFillPaint(gs);
		Path p = devicePath(gs, evenOdd);
		begin().drawPath(p, fillPaint);
		record(new PathItem(bounds(p, 0), p, false, fillPaint.getColor()));
	}

	/** Strokes the current path with the state's width, caps, joins and dashes. */
	void strokePath(GraphicsState gs) {
		applyStrokePaint(gs);
		// strokeWidth is in hundredths of a user unit; a zero width is the thinnest line
		float w = gs.getLineWidth();
		strokePaint.setStrokeWidth(Math.max(w, 1f));
		// Cap and join codes 1 and 2 pick round/square and round/bevel; any other value falls back
		// to butt and miter.
		strokePaint.setStrokeCap(gs.lineCap == 1 ? Paint.Cap.ROUND : gs.lineCap == 2 ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(gs.lineJoin == 1 ? Paint.Join.ROUND : gs.lineJoin == 2 ? Paint.Join.BEVEL : Paint.Join.MITER);
		strokePaint.setStrokeMiter(gs.miterLimit);
		if (gs.dashArray != null && gs.dashArray.length > 0) {
			float scale = w / Math.max(gs.strokeWidth / 100f, 0.01f);
			// An odd-length dash array is repeated once, so [3] becomes [3 3] and [2 1 4] becomes
			// [2 1 4 2 1 4].
			float[] d = new float[gs.dashArray.length % 2 == 0 ? gs.dashArray.length : gs.dashArray.length * 2];
			float total = 0;
			for (int i = 0; i < d.length; i++) {
				// Lengths in hundredths are scaled like the width, and each is kept at least 0.1.
				d[i] = Math.max(gs.dashArray[i % gs.dashArray.length] / 100f * scale, 0.1f);
				total += d[i];
			}
			strokePaint.setPathEffect(total > 0 ? new DashPathEffect(d, gs.dashPhase / 100f * scale) : null);
		} else {
			strokePaint.setPathEffect(null);
		}
		Path p = devicePath(gs, false);
		begin().drawPath(p, strokePaint);
		// Bounds grow by half the stroke width to cover the line's outer edge.
		record(new PathItem(bounds(p, strokePaint.getStrokeWidth() / 2), p, true, strokePaint.getColor()));
	}

	/** Intersects the clip with the current path. */
	void clipPath(GraphicsState gs, boolean evenOdd) {
		if (target.items != null) {
			// Recorded clips accumulate for later items; direct clips act on the canvas at once.
			clips.add(devicePath(gs, evenOdd));
		} else {
			canvas.clipPath(devicePath(gs, evenOdd));
		}
		gs.clipped = true;
	}

	/**
	 * Paints an axial shading through the given matrix (shading space to device), inside the
	 * current clip and, when evenOdd is not null, inside the current path.
	 */
	void paintShading(GraphicsState gs, AxialShading sh, ColorSpace space, float[] m, Boolean evenOdd) {
		float x0 = sh.startX * m[0] + sh.startY * m[2] + m[4];
		float y0 = sh.startX * m[1] + sh.startY * m[3] + m[5];
		float x1 = sh.endX * m[0] + sh.endY * m[2] + m[4];
		float y1 = sh.endX * m[1] + sh.endY * m[3] + m[5];
		int steps = 64;
		int[] colors = new int[steps + 1];
		float[] positions = new float[steps + 1];
		for (int i = 0; i <= steps; i++) {
			// Takes 65 samples spread evenly over t0..t1; with t0 0 and t1 1, sample 32 is at t
			// 0.5.
			double t = sh.t0 + (sh.t1 - sh.t0) * i / (double) steps;
			colors[i] = argb(space.toColor(sh.colorAt(t)), gs.fillAlpha);
			positions[i] = i / (float) steps;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Coincident endpoints give the gradient no direction, so the first sample's colour fills
		// instead.
		if (x0 == x1 && y0 == y1) {
			paint.setColor(colors[0]);
		} else {
			paint.setShader(new android.graphics.LinearGradient(x0, y0, x1, y1, colors, positions,
					android.graphics.Shader.TileMode.CLAMP));
		}
		Canvas c = begin();
		// save and restore keep the path clip from outliving this painting.
		c.save();
		Path area = null;
		if (evenOdd != null) {
			area = devicePath(gs, evenOdd);
			c.clipPath(area);
		}
		c.drawPaint(paint);
		c.restore();
		// Without a path area the item covers the whole target.
		record(new PathItem(area != null ? bounds(area, 0) : new Rect2(0, 0, target.width, target.height), area, false, colors[0]));
	}

	/** Paints an image onto the unit square that the state's matrix maps, row 0 at the top. */
	void drawImage(GraphicsState gs, PdfImage image) {
		Bitmap bitmap = image.getBitmap();
		float[] m = gs.matrix;
		int[] matrix = new int[6];
		for (int i = 0; i < 6; i++) {
			// The item keeps the matrix in rounded hundredths: 0.5 becomes 50.
			matrix[i] = Math.round(m[i] * 100);
		}
		Path square = new Path();
		square.addRect(0, 0, 1, 1, Path.Direction.CW);
		square.transform(deviceMatrix(gs));
		// The item's bounds are the mapped unit square padded by one unit.
		ImageItem item = new ImageItem(bounds(square, 1), 0, 0, image, matrix, null, null, null);
		Canvas c = begin();
		Matrix placed = deviceMatrix(gs);
		placed.preTranslate(0, 1);
		// Pixel (x, y) lands at (x/w, 1 − y/h). For a 200×100 bitmap, pixel (0, 0) goes to (0, 1),
		// the square's top, and (200, 100) goes to (1, 0).
		placed.preScale(1f / bitmap.getWidth(), -1f / bitmap.getHeight());
		c.drawBitmap(bitmap, placed, new Paint(Paint.FILTER_BITMAP_FLAG));
		record(item);
	}

	void save() {
		if (target.items != null) {
			// Remembers how many clips were in force so restore can trim back to them, and marks
			// the save point in the item list.
			savedClips.push(clips.size());
			target.items.addElement(new StateItem(true));
			return;
		}
		canvas.save();
	}

	void restore() {
		if (target.items != null) {
			// A restore with no matching save adds nothing.
			if (!savedClips.isEmpty()) {
				int count = savedClips.pop();
				while (clips.size() > count) {
					clips.remove(clips.size() - 1);
				}
				target.items.addElement(new StateItem(false));
			}
			return;
		}
		// Never restores below the canvas's initial save level.
		if (canvas.getSaveCount() > 1) {
			canvas.restore();
		}
	}

	/**
	 * Draws text whose text space the state's matrix (userMatrix, the text matrix, times the
	 * page matrix) places, reading its characters through the font; returns how far the text
	 * moves along the baseline, in text space units before horizontal scaling.
	 */
	float drawText(GraphicsState gs, FontProgram font, String text) {
		int style = (font.isBold() ? Typeface.BOLD : 0) | (font.isItalic() ? Typeface.ITALIC : 0);
		Typeface family = font.isFixedPitch() ? Typeface.MONOSPACE : font.isSerif() ? Typeface.SERIF : Typeface.SANS_SERIF;
		textPaint.setTypeface(Typeface.create(family, style));
		textPaint.setTextSize(100f);
		// Modes 0, 2, 4 and 6 fill, so they use the fill colour and alpha; the rest use the stroke
		// ones.
		boolean fill = gs.renderMode == 0 || gs.renderMode == 2 || gs.renderMode == 4 || gs.renderMode == 6;
		ColorValue color = fill ? gs.getFillColor() : gs.getStrokeColor();
		textPaint.setColor(argb(color, fill ? gs.fillAlpha : gs.strokeAlpha));
		// Modes 3 and 7 draw nothing, yet their text still advances and is still recorded.
		boolean visible = gs.renderMode != 3 && gs.renderMode != 7;
		// glyphs are drawn at size 100 in a space where 100 units are the font size
		float[] u = gs.userMatrix;
		float s = gs.scale / 100f;
		Matrix m = deviceMatrix(gs);
		Matrix tm = new Matrix();
		// Horizontal scaling stretches only the x column of the text matrix.
		tm.setValues(new float[] { u[0] * gs.horizontalScale, u[2], u[4], u[1] * gs.horizontalScale, u[3], u[5], 0, 0, 1 });
		m.preConcat(tm);
		m.preTranslate(0, gs.rise);
		// y is negated because canvas glyphs are laid out y-down.
		m.preScale(s, -s);
		Canvas c = begin();
		c.save();
		c.concat(m);
		CharInfo ci = new CharInfo();
		StringBuilder shown = new StringBuilder();
		ArrayList<Float> starts = new ArrayList<Float>();
		float tx = 0;
		int pos = 0;
		while (pos < text.length()) {
			font.fillCharInfo(ci, text, pos, text.length() - pos);
			// At least one char is consumed, so the loop ends even if the font reports length 0.
			int len = Math.max(1, ci.length);
			String glyph = new String(ci.unicode, 0, ci.unicodeCount);
			// Widths come in thousandths of the size; without one, the glyph is measured at size
			// 100.
			float w = ci.width >= 0 ? ci.width / 1000f : textPaint.measureText(glyph) / 100f;
			// Converts the advance so far into glyph space: after tx 600 with scale 1200, the next
			// glyph starts at 50, half the 100-unit size.
			float x = tx * 100f / Math.max(gs.scale, 0.001f);
			if (visible && !glyph.isEmpty()) {
				c.drawText(glyph, x, 0, textPaint);
			}
			for (int i = 0; i < glyph.length(); i++) {
				// Every char of a multi-char glyph shares the glyph's start.
				starts.add(x);
			}
			shown.append(glyph);
			// word spacing applies to the single-byte code 32
			tx += w * gs.scale + gs.charSpacing + (len == 1 && ci.code == 32 ? gs.wordSpacing : 0);
			pos += len;
		}
		c.restore();
		if (target.items != null) {
			// the run's box in glyph space (size 100, y down) and each character's start along it
			float end = tx * 100f / Math.max(gs.scale, 0.001f);
			RectF box = new RectF(0, textPaint.ascent(), end, textPaint.descent());
			m.mapRect(box);
			float[] origin = { 0, 0 };
			m.mapPoints(origin);
			float[] offsets = new float[starts.size() + 1];
			for (int i = 0; i <= starts.size(); i++) {
				float[] p = { i < starts.size() ? starts.get(i) : end, 0 };
				m.mapPoints(p);
				// Offsets are distances along the mapped baseline, so rotated text still measures
				// positively; the extra last entry is the run's end.
				offsets[i] = (float) Math.hypot(p[0] - origin[0], p[1] - origin[1]);
			}
			Rect2 bounds = new Rect2((int) Math.floor(box.left), (int) Math.floor(box.top), (int) Math.ceil(box.right), (int) Math.ceil(box.bottom));
			record(new TextItem(bounds, shown.toString(), box.height(), offsets));
		}
		return tx;
	}

	void finish() {
		target.flush();
	}
}
