/*
 * Draws a check box or radio button's caption using the ZapfDingbats resource name instead of the
 * field's default font. It keeps the base background and border steps and replaces only the value
 * step.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.render.IntRect;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The appearance content of a check box or radio button: its caption (a ZapfDingbats sign, "4" a
 * check mark, "l" a dot) centred in the box while the button is on.
 */
final class ButtonContentGenerator extends ContentGenerator {
	ButtonContentGenerator(WidgetAnnotation widget) {
		super(widget);
	}

	@Override
	String getFontName() {
		return "ZaDb";
	}

	@Override
	void writeValue(DataOutputStream dos, String value, String fontName, IntRect box) throws IOException {
		// With no positive font size, the size becomes 0.8 of the smaller box side in points, and
		// the Td offsets centre the caption. For a 2000 by 2000 box: size 16, x (20 - 12.8) / 2 =
		// 3.6, y (20 - 11.2) / 2 = 4.4.
		float size = widget.fontSize();
		if (size <= 0) {
			size = Math.min(box.width, box.height) / 100f * 0.8f;
		}
		dos.writeBytes("q BT " + LinkUtils.formatColor(widget.textColor(), false) + " /" + fontName + " "
				+ LinkUtils.formatFloat(size, 2) + " Tf " + LinkUtils.formatFloat((box.width / 100f - size * 0.8f) / 2, 2) + " "
				+ LinkUtils.formatFloat((box.height / 100f - size * 0.7f) / 2, 2) + " Td "
				+ LinkUtils.encodeString(value, null, false) + " Tj ET Q\n");
	}
}
