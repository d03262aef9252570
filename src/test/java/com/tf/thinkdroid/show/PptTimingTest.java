/*
 * Builds a .ppt with two shapes whose slide carries hand-built animation timing records, imports
 * it, and checks that SlideTimingAnalyzer lists the effects in timing order, not in shape order.
 * rec and ints write little-endian record headers and 32-bit values, and PptImportTest uses them
 * as well. node and show nest them into time-node containers. The record tree is added to the
 * slide's container before the show is written, so the importer reads it from the file.
 */
package com.tf.thinkdroid.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tf.common.framework.documentloader.LoadResult;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.editor.filter.slidetiming.AnimationInfo;
import com.tf.show.editor.filter.slidetiming.SlideTimingAnalyzer;
import com.tf.show.editor.filter.slidetiming.type.AnimationEffectType;

import org.apache.poi.hslf.usermodel.HSLFAutoShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.usermodel.ShapeType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PptTimingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** a record: its version and instance word, type, and body (the bodies given, one after another) */
    static byte[] rec(int version, int instance, int type, byte[]... bodies) {
        // The bodies are joined first so their total length is known before the header is written.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] b : bodies) {
            body.write(b, 0, b.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is a 16-bit word with version in the low 4 bits and instance above it, then
        // the 16-bit type, then the 32-bit body length, each low byte first; write(int) keeps only
        // the low 8 bits. For example, rec(15, 1, 0xF144) with an 8-byte body gives 1F 00, 44 F1,
        // 08 00 00 00 and then the body, 16 bytes in all. A version over 15 runs into the instance
        // bits.
        int word = version | instance << 4;
        out.write(word);
        out.write(word >> 8);
        out.write(type);
        out.write(type >> 8);
        for (int i = 0; i < 4; i++) {
            out.write(body.size() >> (8 * i));
        }
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    /**
     * Each value becomes four bytes, low byte first: ints(500) gives F4 01 00 00 and ints(-1)
     * gives FF FF FF FF; an empty call gives an empty array.
     */
    static byte[] ints(int... values) {
        byte[] b = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            for (int k = 0; k < 4; k++) {
                b[i * 4 + k] = (byte) (values[i] >> (8 * k));
            }
        }
        return b;
    }

    /** a time node: its TimeNodeAtom (type, duration), its properties (id, value pairs), a start delay and its children */
    private static byte[] node(int type, int duration, int[] properties, Integer delay, byte[]... children) {
        // properties holds id and value pairs, so an odd length throws
        // ArrayIndexOutOfBoundsException on the last id.
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (int i = 0; i < properties.length; i += 2) {
            // Each property is its own record whose instance is the property id and whose body is
            // one byte followed by the value as a 32-bit int.
            byte[] variant = rec(0, properties[i], 0xF142, new byte[] { 1 }, ints(properties[i + 1]));
            list.write(variant, 0, variant.length);
        }
        // The atom holds eight ints, with the node type in the third and the duration in the
        // seventh.
        byte[] atom = rec(0, 0, 0xF127, ints(0, 0, type, 0, 0, 0, duration, 0));
        byte[] props = rec(15, 0, 0xF13D, list.toByteArray());
        // A null delay gives an empty array, so no condition record is written; the empty slot in
        // the array adds nothing to the body.
        byte[] cond = delay == null ? new byte[0] : rec(15, 1, 0xF125, rec(0, 0, 0xF128, ints(0, 0, 0, delay)));
        // Record order is the atom, the properties, the condition, then the children.
        byte[][] all = new byte[3 + children.length][];
        all[0] = atom;
        all[1] = props;
        all[2] = cond;
        System.arraycopy(children, 0, all, 3, children.length);
        return rec(15, 1, 0xF144, all);
    }

    /** a behaviour node: a set of the shape's visibility */
    private static byte[] show(int spid, int duration) {
        // The behaviour's target record carries the shape id as its third int, so the effect is
        // tied to that shape.
        byte[] behavior = rec(15, 0, 0xF12A, rec(0, 0, 0xF133, ints(0, 0, 0, 0)),
            rec(15, 0, 0xF13C, rec(0, 0, 0x2AFB, ints(0, 0, spid, 0, 0))));
        // The node has type 3 with the given duration and holds the behaviour as its only child.
        return rec(15, 1, 0xF144, rec(0, 0, 0xF127, ints(0, 0, 3, 0, 0, 0, duration, 0)), rec(15, 0, 0xF131, behavior));
    }

    /** S8's data for a .ppt: the animation records of two entrance effects give the build order that their timing says. */
    @Test
    public void pptAnimationsGiveTheBuildOrder() throws Exception {
        File ppt = tmp.newFile("anim.ppt");
        try (HSLFSlideShow show = new HSLFSlideShow()) {
            HSLFSlide slide = show.createSlide();
            HSLFAutoShape a = slide.createAutoShape();
            a.setShapeType(ShapeType.RECT);
            a.setAnchor(new Rectangle2D.Double(72, 72, 144, 72));
            HSLFAutoShape b = slide.createAutoShape();
            b.setShapeType(ShapeType.ELLIPSE);
            b.setAnchor(new Rectangle2D.Double(288, 72, 144, 72));
            // click: the ellipse appears (entrance 1); after it, the rectangle fades in (entrance 10)
            byte[] first = node(0, 0, new int[] { 9, 1, 11, 1, 20, 1 }, 0, show(b.getShapeId(), 1));
            byte[] second = node(0, 0, new int[] { 9, 10, 11, 1, 20, 3 }, 500, show(a.getShapeId(), 1));
            // Both effects are children of one inner node under the click node, so they belong to
            // the same click.
            byte[] click = node(0, 0, new int[0], -1, node(0, 0, new int[0], 0, first, second));
            // The root and its single child are built with duration -1 and no condition, and the
            // click node hangs under them.
            byte[] root = node(0, -1, new int[] { 20, 9 }, null, node(1, -1, new int[] { 20, 4 }, null, click));
            // The tag container holds a UTF-16LE name string and, beside it, the container with
            // the root time node.
            byte[] tags = rec(15, 0, 0x1388, rec(15, 0, 0x138A, rec(0, 0, 0x0FBA, "___PPT10".getBytes(StandardCharsets.UTF_16LE)),
                rec(15, 0, 0x138B, root)));
            // The container is appended to the slide's sheet container, so write puts it into the
            // file.
            slide.getSheetContainer().appendChildRecord(
                org.apache.poi.hslf.record.Record.createRecordForType(0x1388, tags, 0, tags.length));
            try (FileOutputStream f = new FileOutputStream(ppt)) {
                show.write(f);
            }
        }
        ShowDocumentImporterTest.Screen screen = new ShowDocumentImporterTest.Screen();
        LoadResult r = screen.createDocumentImporter().importDocument(null, ppt.getAbsolutePath(), screen.getLoaderActions(), "anim.ppt", false, null);
        assertTrue(String.valueOf(r.error), r.success);
        Slide slide = ((ShowDoc) r.document).getSlide(0);

        // Shape 1 is the ellipse and shape 0 the rectangle, so the infos must follow the timing:
        // ellipse first with preset 1 and entrance class, then the rectangle with preset 10.
        List<AnimationInfo> infos = new SlideTimingAnalyzer(slide.timing, slide).animationInfos;
        assertEquals(2, infos.size());
        assertEquals(slide.getShapeList().getShapeAt(1).getShapeID(), infos.get(0).getShapeID());
        assertEquals(1, infos.get(0).getPresetID());
        assertEquals(AnimationEffectType.Entrance, infos.get(0).getPresetClass());
        assertEquals(slide.getShapeList().getShapeAt(0).getShapeID(), infos.get(1).getShapeID());
        assertEquals(10, infos.get(1).getPresetID());
    }
}
