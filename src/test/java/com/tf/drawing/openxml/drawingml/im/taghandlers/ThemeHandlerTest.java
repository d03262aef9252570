/*
 * Parses DrawingML strings with a small SAX driver that keeps a stack of TagHandler objects, then
 * checks what the handler under test built. The cases are a theme's colour scheme and fonts, a
 * theme override's defaults, and a picture's colour transforms and shadow. read() is shared by all
 * tests. The picture tests wrap the handler under test in an anonymous root, whose getNewHandler
 * links it by setParent and returns it for the root's child element. Colours are compared with the
 * alpha byte masked off.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tf.drawing.ColorScheme;
import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMLTheme;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context.ThemeFontType;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTOfficeStyleSheet;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.TagHandler;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

/**
 * DrawingML parts read through the tag handler stack, as the show importer drives it: a theme,
 * a theme override, the colour transforms and effects of a picture.
 */
public class ThemeHandlerTest {

    /**
     * lt1 and dk1 come through sysClr with a lastClr value, and the rest through srgbClr; the
     * major font has an empty East Asian typeface, and the fill style refers to phClr.
     */
    private static final String THEME = "<a:theme xmlns:a='http://schemas.openxmlformats.org/drawingml/2006/main' name='Office'>"
        + "<a:themeElements><a:clrScheme name='Office'>"
        + "<a:dk1><a:sysClr val='windowText' lastClr='000000'/></a:dk1>"
        + "<a:lt1><a:sysClr val='window' lastClr='FFFFFF'/></a:lt1>"
        + "<a:dk2><a:srgbClr val='1F497D'/></a:dk2><a:lt2><a:srgbClr val='EEECE1'/></a:lt2>"
        + "<a:accent1><a:srgbClr val='4F81BD'/></a:accent1><a:accent2><a:srgbClr val='C0504D'/></a:accent2>"
        + "<a:hlink><a:srgbClr val='0000FF'/></a:hlink></a:clrScheme>"
        + "<a:fontScheme name='Office'><a:majorFont><a:latin typeface='Calibri Light'/><a:ea typeface=''/></a:majorFont>"
        + "<a:minorFont><a:latin typeface='Calibri'/></a:minorFont></a:fontScheme>"
        + "<a:fmtScheme name='Office'><a:fillStyleLst><a:solidFill><a:schemeClr val='phClr'/></a:solidFill></a:fillStyleLst></a:fmtScheme>"
        + "</a:themeElements></a:theme>";

    /** feeds a part to a root handler as DrawingMLSaxHandler does: one pushed handler per element */
    private static TagHandler read(String xml, final TagHandler root) throws Exception {
        // Holds one handler per open element, so that character data and end tags reach the
        // handler that took the matching start tag.
        final Stack<TagHandler> stack = new Stack<TagHandler>();
        SAXParserFactory f = SAXParserFactory.newInstance();
        // Namespace awareness delivers local names such as "clrScheme" without the "a:" prefix,
        // which is what getHandler and start receive.
        f.setNamespaceAware(true);
        f.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
            @Override
            public void startElement(String uri, String local, String q, Attributes atts) {
                // The outermost element goes to the given root; every nested element asks its
                // enclosing handler, the top of the stack, for a child handler by local name.
                TagHandler h = stack.isEmpty() ? root : stack.peek().getHandler(local);
                if (h == null) {
                    // A parentless TagHandler stands in for elements no handler claims, so pushes
                    // and pops stay balanced and end() always has a target.
                    h = new TagHandler(null);
                }
                h.start(local, atts);
                stack.push(h);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                stack.peek().characters(ch, start, length);
            }

            @Override
            public void endElement(String uri, String local, String q) {
                // Pops before calling end, so the stack already shows the parent when the
                // element's handler finishes.
                stack.pop().end(local);
            }
        });
        // Returns the same root it was given, now filled by the parse.
        return root;
    }

    @Test
    public void readsColourSchemeAndFonts() throws Exception {
        ThemeHandler handler = new ThemeHandler(new DrawingMLImportContext(DrawingMLImportContext.Type.THEME, null));
        read(THEME, handler);
        // The root handler's object is the parsed style sheet, cast and wrapped so its colours and
        // fonts can be queried.
        DrawingMLTheme theme = new DrawingMLTheme((DrawingMLCTOfficeStyleSheet) handler.getObject());

        assertEquals("Office", theme.getName());
        ColorScheme scheme = theme.getColorScheme();
        // Masking with 0xFFFFFF drops the alpha byte, for example 0xFF4F81BD becomes 0x4F81BD, so
        // only the RGB part is compared.
        assertEquals(0x4F81BD, scheme.getRgbColor(ColorSchemeKey.accent1).getRGB() & 0xFFFFFF);
        // dk1 is given as a system colour; the test expects its lastClr value 000000.
        assertEquals(0x000000, scheme.getRgbColor(ColorSchemeKey.dk1).getRGB() & 0xFFFFFF);
        // bg1/tx1/bg2/tx2 stand for lt1/dk1/lt2/dk2 unless the part sets them
        assertEquals(0xFFFFFF, scheme.getRgbColor(ColorSchemeKey.bg1).getRGB() & 0xFFFFFF);
        // tx2 carries no value of its own and is expected to give dk2's 1F497D.
        assertEquals(0x1F497D, scheme.getRgbColor(ColorSchemeKey.tx2).getRGB() & 0xFFFFFF);
        // the fill style's scheme colour is not a slot of the scheme
        assertEquals(0x0000FF, scheme.getRgbColor(ColorSchemeKey.hlink).getRGB() & 0xFFFFFF);

        assertEquals("Calibri Light", theme.getFontName(ThemeFontType.MAJOR_LATIN));
        assertEquals("Calibri", theme.getFontName(ThemeFontType.MINOR_LATIN));
        // The major East Asian font, written with an empty typeface attribute, is expected to read
        // as null rather than as a name.
        assertNull(theme.getFontName(ThemeFontType.MAJOR_EAST_ASIAN));
    }

    @Test
    public void overrideKeepsOnlyWhatItSets() throws Exception {
        ThemeOverrideHandler handler = new ThemeOverrideHandler(
            new DrawingMLImportContext(DrawingMLImportContext.Type.THEME, null));
        read("<a:themeOverride xmlns:a='http://schemas.openxmlformats.org/drawingml/2006/main'><a:clrScheme name='x'>"
            + "<a:accent1><a:srgbClr val='FF0000'/></a:accent1></a:clrScheme></a:themeOverride>", handler);
        // The override sets only accent1 in its colour scheme, and the defaults must carry exactly
        // that.
        DrawingMlDefaults defaults = handler.getDefaults();
        assertEquals(0xFF0000, defaults.getColorScheme().getRgbColor(ColorSchemeKey.accent1).getRGB() & 0xFFFFFF);
        // No font scheme appears in the override, so the minor Latin font stays null instead of
        // being filled from a theme.
        assertNull(defaults.getFontName(ThemeFontType.MINOR_LATIN));
    }

    @Test
    public void pictureColourTransformsBecomeOperations() throws Exception {
        ColorTransformHandler handler = new ColorTransformHandler(
            new DrawingMLImportContext(DrawingMLImportContext.Type.PICTURE, null));
        // The root's child element gets the handler under test, with its parent set to this root
        // before it is returned.
        TagHandler root = new TagHandler(null) {
            @Override
            public TagHandler getNewHandler(String tag) {
                handler.setParent(this);
                return handler;
            }
        };
        read("<r xmlns:a='http://schemas.openxmlformats.org/drawingml/2006/main'><a:clr><a:lumMod val='50000'/>"
            + "<a:alpha val='25%'/></a:clr></r>", root);
        com.tf.drawing.color.operations.ColorValue red = com.tf.drawing.color.operations.ColorValue.fromARGB(0xFFFF0000);
        // lumMod 50000 means 50%: pure red has HSL lightness 50%, which is halved to 25%, giving a
        // red channel of about 0.5 × 255 ≈ 0x80. Applied to opaque red, this yields 0xFF800000.
        handler.pictureColorOps.colorOperations.applyTo(red);
        // only the first transform of the element is read
        assertEquals(0xFF800000, red.toARGB());
        // The alpha operations list stays empty, so the 25% alpha produced no operation.
        assertEquals(0, handler.pictureColorOps.alphaOperations.operations.size());
    }

    @Test
    public void effectListGivesThePictureItsShadow() throws Exception {
        EffectPropertiesHandler handler = new EffectPropertiesHandler(
            new DrawingMLImportContext(DrawingMLImportContext.Type.PICTURE, null));
        TagHandler root = new TagHandler(null) {
            @Override
            public TagHandler getNewHandler(String tag) {
                handler.setParent(this);
                return handler;
            }
        };
        read("<r xmlns:a='http://schemas.openxmlformats.org/drawingml/2006/main'><a:effects><a:effectLst>"
            + "<a:outerShdw blurRad='40000' dist='23000' dir='5400000'/></a:effectLst></a:effects></r>", root);
        // dist is kept as written, 23000; dir is in 60000ths of a degree, so 5400000 / 60000 gives
        // 90 degrees.
        assertEquals(23000, handler.pictureEffectOps.shadowFormat.distance);
        assertEquals(90.0, handler.pictureEffectOps.shadowFormat.direction, 0);

        // A second handler reads an effect list with no children, to check the no-shadow case.
        EffectPropertiesHandler none = new EffectPropertiesHandler(
            new DrawingMLImportContext(DrawingMLImportContext.Type.PICTURE, null));
        TagHandler root2 = new TagHandler(null) {
            @Override
            public TagHandler getNewHandler(String tag) {
                none.setParent(this);
                return none;
            }
        };
        read("<r xmlns:a='http://schemas.openxmlformats.org/drawingml/2006/main'><a:effects><a:effectLst/></a:effects></r>", root2);
        // An empty effectLst is expected to mark the picture as having no shadow, rather than
        // leaving the shadow unset.
        assertEquals(true, none.pictureEffectOps.shadowFormat.noShadow);
    }
}
