/*
 * Writes a two-shape .pptx with Apache POI, splices a hand-built p:timing tree into its first
 * slide's XML, reads it through XmlShowFilter and checks what SlideTimingAnalyzer and the build
 * player make of it. effect, behaviour and click assemble the timing XML as strings. read swaps
 * the tokens SHAPE1 and SHAPE2 for the ids POI gave the rectangle and the ellipse. The first two
 * tests check the parsed AnimationInfo list, which follows the order of the effects in the
 * sequence; the last steps through the builds with TimingBuilder and ShowAnimationUtils.
 */
package com.tf.show.editor.filter.slidetiming;

import static org.junit.Assert.assertEquals;

import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.editor.filter.slidetiming.type.AnimationEffectType;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoNodeType;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoSpeed;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoSubType;
import com.tf.show.filter.xml.im.XmlShowFilter;

import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlideTimingAnalyzerTest {

    /** an effect's par: its cTn with the preset, a delay, and the given behaviours */
    private static String effect(int id, String preset, String nodeType, int delay, String behaviours) {
        // preset is pasted in verbatim as the presetID/presetClass/presetSubtype attributes, and
        // delay becomes the start condition's delay in milliseconds; the tests expect nodeType
        // clickEffect to come back as OnClick and afterEffect as AfterPrevious.
        return "<p:par><p:cTn id=\"" + id + "\" " + preset + " fill=\"hold\" nodeType=\"" + nodeType + "\">"
            + "<p:stCondLst><p:cond delay=\"" + delay + "\"/></p:stCondLst><p:childTnLst>" + behaviours
            + "</p:childTnLst></p:cTn></p:par>";
    }

    private static String behaviour(String element, String attributes, int dur, String spid, String inner) {
        // Every behaviour's cTn gets id 99 and the given duration in milliseconds, and spid names
        // the target shape; the speeds asserted in the tests follow from these durations.
        return "<p:" + element + attributes + "><p:cBhvr><p:cTn id=\"99\" dur=\"" + dur + "\" fill=\"hold\"/>"
            + "<p:tgtEl><p:spTgt spid=\"" + spid + "\"/></p:tgtEl></p:cBhvr>" + inner + "</p:" + element + ">";
    }

    /** a click group holding effects */
    private static String click(String effects) {
        // The outer par waits on an indefinite delay, that is a click, and its inner par starts at
        // 0 inside it; ids 3 and 4 leave 5 and up for the effects.
        return "<p:par><p:cTn id=\"3\" fill=\"hold\"><p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst>"
            + "<p:childTnLst><p:par><p:cTn id=\"4\" fill=\"hold\"><p:stCondLst><p:cond delay=\"0\"/></p:stCondLst>"
            + "<p:childTnLst>" + effects + "</p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par>";
    }

    /** A POI-made .pptx of two rectangles whose slide gets the given main sequence. */
    private static Slide read(String sequence) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long first;
        long second;
        try (XMLSlideShow show = new XMLSlideShow()) {
            XSLFSlide slide = show.createSlide();
            XSLFAutoShape a = slide.createAutoShape();
            a.setShapeType(ShapeType.RECT);
            a.setAnchor(new Rectangle2D.Double(72, 72, 144, 90));
            XSLFAutoShape b = slide.createAutoShape();
            b.setShapeType(ShapeType.ELLIPSE);
            b.setAnchor(new Rectangle2D.Double(288, 72, 144, 90));
            // The ids are read before the show is written and closed, because the timing XML needs
            // them.
            first = a.getShapeId();
            second = b.getShapeId();
            show.write(out);
        }
        // A root time node holding the main sequence, with the caller's effects inside once the
        // tokens are replaced by the real ids.
        String timing = "<p:timing><p:tnLst><p:par><p:cTn id=\"1\" dur=\"indefinite\" restart=\"never\" nodeType=\"tmRoot\">"
            + "<p:childTnLst><p:seq concurrent=\"1\" nextAc=\"seek\"><p:cTn id=\"2\" dur=\"indefinite\" nodeType=\"mainSeq\">"
            + "<p:childTnLst>" + sequence.replace("SHAPE1", "" + first).replace("SHAPE2", "" + second)
            + "</p:childTnLst></p:cTn></p:seq></p:childTnLst></p:cTn></p:par></p:tnLst></p:timing>";
        ByteArrayOutputStream pptx = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
                ZipOutputStream zip = new ZipOutputStream(pptx)) {
            ZipEntry entry;
            // Every entry of POI's package is copied unchanged except the first slide's XML. There
            // the timing tree goes just before the closing p:sld tag, so it becomes the slide's
            // last child.
            while ((entry = in.getNextEntry()) != null) {
                byte[] bytes = in.readAllBytes();
                if (entry.getName().equals("ppt/slides/slide1.xml")) {
                    bytes = new String(bytes, StandardCharsets.UTF_8).replace("</p:sld>", timing + "</p:sld>")
                        .getBytes(StandardCharsets.UTF_8);
                }
                // The new entry carries only the name, so no size or checksum from the original
                // entry is checked against the edited bytes.
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(bytes);
            }
        }
        return XmlShowFilter.read(new ByteArrayInputStream(pptx.toByteArray()), new ShowDoc()).getSlide(0);
    }

    /**
     * A set to visible, which the entrance effects here use to show their shape.
     */
    private static final String VISIBLE = "<p:to><p:strVal val=\"visible\"/></p:to>";

    /** S8's data: entrance effects on two shapes give their build order, starts, delays and speeds. */
    @Test
    public void entranceEffectsGiveTheBuildOrder() throws Exception {
        // Effect 5 fades in SHAPE2, the ellipse, on a click over 500 ms; effect 6 brings in
        // SHAPE1, the rectangle, after the previous effect with a 250 ms delay over 1000 ms. The
        // list comes out in this order, not in the shapes' order on the slide.
        Slide slide = read(click(effect(5, "presetID=\"10\" presetClass=\"entr\" presetSubtype=\"0\"", "clickEffect", 0,
                behaviour("set", "", 1, "SHAPE2", VISIBLE)
                + behaviour("animEffect", " transition=\"in\" filter=\"fade\"", 500, "SHAPE2", ""))
            + effect(6, "presetID=\"2\" presetClass=\"entr\" presetSubtype=\"4\"", "afterEffect", 250,
                behaviour("set", "", 1, "SHAPE1", VISIBLE)
                + behaviour("anim", " calcmode=\"lin\" valueType=\"num\"", 1000, "SHAPE1", ""))));

        // The analyzer takes the slide's parsed timing together with the slide, and its result is
        // read from the animationInfos field.
        List<AnimationInfo> infos = new SlideTimingAnalyzer(slide.timing, slide).animationInfos;
        assertEquals(2, infos.size());
        // Shape list index 0 is the rectangle and 1 the ellipse, the order POI created them in.
        long ellipse = slide.getShapeList().getShapeAt(1).getShapeID();
        long rect = slide.getShapeList().getShapeAt(0).getShapeID();

        // The tests tie speed to duration: the 500 ms fade gives VeryFast, and the 1000 ms anim of
        // effect 6 gives Fast.
        AnimationInfo fade = infos.get(0);
        assertEquals(ellipse, fade.getShapeID());
        assertEquals(AnimationEffectType.Entrance, fade.getPresetClass());
        assertEquals(10, fade.getPresetID());
        assertEquals(AnimationInfoNodeType.OnClick, fade.getProperty(AnimationInfo.Key.nodeType));
        assertEquals(AnimationInfoSpeed.VeryFast, fade.getSpeed());

        AnimationInfo fly = infos.get(1);
        assertEquals(rect, fly.getShapeID());
        assertEquals(2, fly.getPresetID());
        assertEquals(AnimationInfoNodeType.AfterPrevious, fly.getProperty(AnimationInfo.Key.nodeType));
        assertEquals(250L, fly.getProperty(AnimationInfo.Key.delayTime));
        assertEquals(AnimationInfoSpeed.Fast, fly.getSpeed());
    }

    /** Emphasis options: a spin's turn and direction, a colour change's colour, a motion path reversed. */
    @Test
    public void emphasisAndPathOptions() throws Exception {
        // by="-21600000" is in OOXML's 60000ths of a degree, -360°, which the assertions read as a
        // full counter-clockwise turn of 360. The motion path's cTn has spd="-100000", a speed of
        // -100%, which is read as Backward.
        Slide slide = read(click(effect(5, "presetID=\"8\" presetClass=\"emph\" presetSubtype=\"0\"", "clickEffect", 0,
                behaviour("animRot", " by=\"-21600000\"", 2000, "SHAPE1", ""))
            + effect(6, "presetID=\"1\" presetClass=\"emph\" presetSubtype=\"2\"", "withEffect", 0,
                behaviour("animClr", " clrSpc=\"rgb\"", 2000, "SHAPE2", "<p:to><a:srgbClr val=\"FF0000\"/></p:to>"))
            + effect(7, "presetID=\"1\" presetClass=\"path\" presetSubtype=\"0\"", "withEffect", 0,
                "<p:animMotion origin=\"layout\" path=\"M 0 0 L 0.25 0 E\"><p:cBhvr><p:cTn id=\"9\" dur=\"2000\" spd=\"-100000\"/>"
                + "<p:tgtEl><p:spTgt spid=\"SHAPE2\"/></p:tgtEl></p:cBhvr></p:animMotion>")));

        // Effects 6 and 7 both target SHAPE2 and both start with the previous effect, yet each
        // gives its own AnimationInfo, three in all.
        List<AnimationInfo> infos = new SlideTimingAnalyzer(slide.timing, slide).animationInfos;
        assertEquals(3, infos.size());
        AnimationInfo spin = infos.get(0);
        assertEquals(AnimationInfoSubType.CounterClockwise, spin.getProperty(AnimationInfo.Key.advancedSubtype));
        assertEquals(AnimationInfoSubType.FullSpin, spin.getProperty(AnimationInfo.Key.presetSubtype));
        assertEquals(360, spin.getProperty(AnimationInfo.Key.advancedValue));
        // An animClr's target colour comes back as a java.awt.Color.
        assertEquals(new java.awt.Color(0xFF0000), infos.get(1).getProperty(AnimationInfo.Key.effectProperty));
        AnimationInfo path = infos.get(2);
        assertEquals(AnimationEffectType.MotionPaths, path.getPresetClass());
        // The path string is kept exactly as written, including its closing E.
        assertEquals("M 0 0 L 0.25 0 E", path.getProperty(AnimationInfo.Key.effectProperty));
        assertEquals(AnimationInfoSubType.Backward, path.getProperty(AnimationInfo.Key.presetSubtype));
    }

    /** The slide show's builds: an effect before the first click plays with the slide, a click starts the next build, an after effect joins it, an emphasis hides nothing. */
    @Test
    public void clicksGroupTheBuilds() throws Exception {
        // Effect 5 (with the previous, before any click) shows SHAPE1. Effect 6 (a click) shows
        // SHAPE2, and effect 7 (after it) takes SHAPE1 away in the same build. Effect 8 (a click)
        // spins SHAPE2 and is a build of its own.
        String entr = "presetID=\"10\" presetClass=\"entr\" presetSubtype=\"0\"";
        Slide slide = read(click(effect(5, entr, "withEffect", 0, behaviour("set", "", 1, "SHAPE1", VISIBLE))
            + effect(6, entr, "clickEffect", 0, behaviour("set", "", 1, "SHAPE2", VISIBLE))
            + effect(7, "presetID=\"10\" presetClass=\"exit\" presetSubtype=\"0\"", "afterEffect", 0, behaviour("set", "", 1, "SHAPE1", ""))
            + effect(8, "presetID=\"8\" presetClass=\"emph\" presetSubtype=\"0\"", "clickEffect", 0, behaviour("animRot", " by=\"100\"", 500, "SHAPE2", ""))));
        long first = slide.getShapeList().getShapeAt(0).getShapeID();
        long second = slide.getShapeList().getShapeAt(1).getShapeID();
        // ShowAnimationUtils is used only through static calls, so reset comes before building,
        // and every later isShown, nextBuild and hasNextBuild call reads the state this build
        // left.
        com.lordedor.show.animation.ShowAnimationUtils.reset();
        org.junit.Assert.assertTrue(new com.lordedor.show.animation.TimingBuilder(slide).build(null));
        // Before any click, effect 5 has played with the slide while SHAPE2 waits for its
        // entrance.
        assertEquals("true false", com.lordedor.show.animation.ShowAnimationUtils.isShown(first) + " " + com.lordedor.show.animation.ShowAnimationUtils.isShown(second));
        com.lordedor.show.animation.ShowAnimationUtils.nextBuild();
        // The first click plays effect 6 and, chained after it, the exit of effect 7.
        assertEquals("false true", com.lordedor.show.animation.ShowAnimationUtils.isShown(first) + " " + com.lordedor.show.animation.ShowAnimationUtils.isShown(second));
        org.junit.Assert.assertTrue("the emphasis is a build of its own", com.lordedor.show.animation.ShowAnimationUtils.hasNextBuild());
        com.lordedor.show.animation.ShowAnimationUtils.nextBuild();
        // The spin shows and hides nothing, so visibility is unchanged and no build is left after
        // it.
        assertEquals("false true", com.lordedor.show.animation.ShowAnimationUtils.isShown(first) + " " + com.lordedor.show.animation.ShowAnimationUtils.isShown(second));
        org.junit.Assert.assertTrue(!com.lordedor.show.animation.ShowAnimationUtils.hasNextBuild());
    }
}
