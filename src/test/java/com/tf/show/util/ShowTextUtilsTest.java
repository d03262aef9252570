/*
 * Builds a small .pptx in memory, reads it back into a ShowDoc, and checks how ShowTextUtils picks
 * a run's font name. The name can come from the run, the placeholder's styles, the slide's theme,
 * the document's font list or the default text style. A second test checks the list label text for
 * several numbering schemes and counters.
 */
package com.tf.show.util;

import static org.junit.Assert.assertEquals;

import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.ThemeFontType;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.drawingmodel.ShowAutoShape;
import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.show.doc.text.SimpleAttributeSet;
import com.tf.show.filter.xml.im.XmlShowFilter;

import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShowTextUtilsTest {

    /**
     * A .pptx's runs: a theme font reference resolves through the slide's theme, a named font
     * through the document's fonts, no font to the default text style's; a theme font that the theme leaves
     * empty falls back by the language, unset on the run and taken from the document's default
     * style; a binary text box's creation style's font wins over its run's.
     */
    @Test
    public void resolvesRunFontsFromTheThemeAndLanguage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One run per entry: two theme references, one named font, and null for a run with no font
        // set. The order fixes the character offsets used below.
        String[] fonts = { "+mj-lt", "Georgia", null, "+mn-ea" };
        try (XMLSlideShow show = new XMLSlideShow()) {
            // The title-only layout gives the slide a title placeholder at index 0. So the slide
            // that is read back holds the title first and the text box second.
            XSLFSlide slide = show.createSlide(show.getSlideMasters().get(0).getLayout(SlideLayout.TITLE_ONLY));
            slide.getPlaceholder(0).setText("Title");
            XSLFTextBox box = slide.createTextBox();
            XSLFTextParagraph p = box.getTextParagraphs().get(0);
            for (String font : fonts) {
                // Each run's text is its font name plus a space, or "plain " when null. So the
                // runs start at 0, 7, 15 and 21: "+mj-lt " is 7 characters, "Georgia " is 8 and
                // "plain " is 6.
                p.addNewTextRun().setText(font == null ? "plain " : font + " ");
                if (font != null) {
                    // The font is set on the run just added, which is the last one in the
                    // paragraph's run list.
                    p.getTextRuns().get(p.getTextRuns().size() - 1).setFontFamily(font);
                }
            }
            show.write(out);
        }
        ShowDoc doc = XmlShowFilter.read(new ByteArrayInputStream(out.toByteArray()), new ShowDoc());
        ShowAutoShape title = (ShowAutoShape) doc.getSlide(0).getShapeList().getShapeAt(0);
        ShowAutoShape box = (ShowAutoShape) doc.getSlide(0).getShapeList().getShapeAt(1);
        DefaultStyledDocument text = DocumentUtil.getDocument(box);
        // This is set after reading, on the document's default style and not on any run. The
        // assertions below still see it, so the language is looked up when a font is resolved.
        // This value makes the theme font that the theme leaves empty fall back to "Malgun
        // Gothic".
        doc.getDefaultTextStyle().addAttribute(AttributeUtil.SECONDARY_LANGUAGE, Integer.valueOf(0x0412));

        // The expected theme fonts are read from the slide's own drawing model, so the test does
        // not rely on which fonts the default template carries.
        String major = doc.getSlide(0).getDefaultDrawingModel().getFontName(ThemeFontType.MAJOR_LATIN);
        // the title's run names no font: the master's title style gives it the major font
        assertEquals(major, ShowTextUtils.resolveShapeFontName(run(DocumentUtil.getDocument(title), 0), doc.fontList, title));
        // a run of a text box that names no font takes the minor font of the presentation's default text style
        String minor = doc.getSlide(0).getDefaultDrawingModel().getFontName(ThemeFontType.MINOR_LATIN);
        String[] expected = { major, "Georgia", minor, "Malgun Gothic" };
        int[] offsets = { 0, 7, 15, 21 };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ShowTextUtils.resolveShapeFontName(run(text, offsets[i]), doc.fontList, box));
        }
        SimpleAttributeSet create = new SimpleAttributeSet();
        AttributeUtil.setAsciiFontIndex(create, doc.fontList.addFont("Courier New"));
        // A font index in the creation style outranks the run's own Georgia. With an empty
        // creation style, the run's font is used instead.
        assertEquals("Courier New", ShowTextUtils.resolveFontNameWithStyle(create, run(text, 7), doc.fontList, box));
        assertEquals("Georgia", ShowTextUtils.resolveFontNameWithStyle(new SimpleAttributeSet(), run(text, 7), doc.fontList, box));
    }

    /**
     * Returns the character element that covers offset, cast to AttributeSet2 so it can be passed
     * where a run's attributes are expected.
     */
    private static AttributeSet2 run(DefaultStyledDocument text, int offset) {
        return (AttributeSet2) text.getCharacterElement(offset);
    }

    /** List labels: lower-case roman numerals, letters past z, parentheses, circled numbers, decimals. */
    @Test
    public void formatsListLabels() {
        // Counter 27 runs past z and gives "aa.", and scheme 0 with counter 12 gives "12." with a
        // period. The scheme that gives a circled 3 gives a plain "12" for counter 12.
        assertEquals("\u2172.", ShowTextUtils.formatListLabel(393217, 3, false));
        assertEquals("aa.", ShowTextUtils.formatListLabel(1, 27, false));
        assertEquals("(5", ShowTextUtils.formatListLabel(131073, 5, true));
        assertEquals("\u2462", ShowTextUtils.formatListLabel(1179649, 3, false));
        assertEquals("12", ShowTextUtils.formatListLabel(1179649, 12, false));
        assertEquals("12.", ShowTextUtils.formatListLabel(0, 12, false));
    }
}
