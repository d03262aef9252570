/*
 * Turns a /FreeText annotation's dictionary into an editable text box and writes it back. The
 * constructor takes the size and colour from /DA. writeEntries writes a new /DA built from them,
 * always naming /Helv whatever font was read, and writeAppearance draws the contents over the
 * inherited box. contents is what is both saved and drawn, which is why setText updates it too.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.pdf.PDFString;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A text box (/FreeText): its text in a font size and colour (its /DA) inside the rectangle, with
 * the box's line and fill colours.
 */
public final class FreeTextAnnotation extends Annotation2 {
	public float fontSize = 12;
	Color2 fontColor = new Color2(0xff000000);

	FreeTextAnnotation(int annotNum, PDFDict dict, IndirectRef ref, int pageNumber, int generation,
			AnnotationStore store) throws Exception {
		super(annotNum, dict, ref, pageNumber, generation, store);
		annotType = 7;
		text = contents;
		// If /DA is absent, not a string, or sets no size or colour, the defaults of 12 and the
		// initial colour stay.
		if (dict != null && dict.getResolved("/DA") instanceof PDFString) {
			DefaultAppearance da = new DefaultAppearance();
			da.parse(((PDFString) dict.getResolved("/DA")).value);
			if (da.fontSize != null) {
				fontSize = da.fontSize.floatValue();
			}
			if (da.color != null) {
				fontColor = da.color;
			}
		}
	}

	public void setFontSize(float size) {
		// Stored without a range check, so 0 or a negative size reaches Tf unchanged.
		fontSize = size;
		changed();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		contents = text;
	}

	@Override
	protected void writeEntries(DataOutputStream dos) throws IOException {
		super.writeEntries(dos);
		dos.writeBytes("/DA");
		writer.writeString(LinkUtils.formatColor(fontColor, false) + " /Helv " + LinkUtils.formatFloat(fontSize, 2) + " Tf", dos);
	}

	@Override
	void writeAppearance(DataOutputStream out) throws IOException {
		super.writeAppearance(out);
		if (contents == null) {
			return;
		}
		// Text starts 2 points in from the left border and one font size below the top border, in
		// page coordinates taken from rect (hundredths). Example: rect x 10000, top 25000, border
		// 1 and size 12 give Td 103 237.
		float x = rect.x / 100f + borderWidth + 2, y = (rect.y + rect.height) / 100f - borderWidth - fontSize;
		out.writeBytes("BT " + LinkUtils.formatColor(fontColor, false) + " /Helv " + LinkUtils.formatFloat(fontSize, 2)
				+ " Tf " + LinkUtils.formatFloat(fontSize * 1.2f, 2) + " TL " + LinkUtils.formatFloat(x, 2) + " "
				+ LinkUtils.formatFloat(y, 2) + " Td\n");
		// Each line is shown, then T* moves down by the leading of 1.2 times the size.
		for (String line : contents.split("\n")) {
			out.writeBytes(LinkUtils.encodeString(line, null, false) + " Tj T*\n");
		}
		out.writeBytes("ET\n");
	}
}
