/*
 * Adds to a slide's AutoShape a way to release its text document and a theme font lookup that
 * falls back to a language's default font.
 */
package com.tf.show.doc.drawingmodel;

import com.tf.common.font.FontManager;
import com.tf.drawing.AutoShape;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.ThemeFontType;

import java.util.Locale;

/**
 * A shape on a slide: an AutoShape that can let its text go when its slide is unloaded.
 */
public class ShowAutoShape extends AutoShape {
	private static final long serialVersionUID = 1L;

	/**
	 * Lets go of the shape's text document.
	 */
	public void dispose() {
		// Only a ShowClientTextbox holds a text document; other kinds of textbox are left alone.
		if (getClientTextbox() instanceof ShowClientTextbox) {
			ShowClientTextbox textbox = (ShowClientTextbox) getClientTextbox();
			if (textbox.textDoc != null) {
				textbox.textDoc.dispose();
				// Clearing the field makes a second dispose call do nothing.
				textbox.textDoc = null;
			}
		}
	}

	/**
	 * @return the typeface that the theme of the shape's slide gives the theme font; where it
	 *         gives none, the default font of the text's language (the second language for East
	 *         Asian and complex script fonts), as language tags ("ko-KR") give them
	 */
	public String getFontNameStyle(ThemeFontType type, String primaryLanguage, String secondaryLanguage) {
		// A shape with no container has no theme, so its lookup goes straight to the language
		// default.
		DrawingMlDefaults theme = getContainer() == null ? null : getContainer().getDefaultDrawingModel();
		String name = theme == null ? null : theme.getFontName(type);
		if (name == null || name.length() == 0) {
			// Ordinals 0, 3, 6 and so on take the primary language tag, and all others take the
			// secondary one. A null tag is passed on as a null locale.
			String tag = type.ordinal() % 3 == 0 ? primaryLanguage : secondaryLanguage;
			name = FontManager.getDefaultFontNameForShow(tag == null ? null : Locale.forLanguageTag(tag));
		}
		return name;
	}
}
