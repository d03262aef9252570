/*
 * Writes Escher records byte by byte (an 8-byte header of version and instance, type and body
 * length, all little-endian) and checks what the drawing readers make of them. The first test
 * encodes a property table, reads it with OptReader, and converts it onto an AutoShape, checking
 * fill, line, shadow and picture, a colour that refers to the fill, and that a table without line
 * properties leaves the defaults. The second builds a drawing group container holding a blip store
 * with one PNG entry and a drawing container, parses it with MRecord.read, and finds the records
 * inside by type.
 */
package com.tf.drawing.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tf.drawing.AutoShape;
import com.tf.drawing.BlipFormat;
import com.tf.drawing.FillFormat;
import com.tf.drawing.LineFormat;
import com.tf.drawing.OuterShadowFormat;
import com.tf.drawing.filter.record.MsofbtBSE;
import com.tf.drawing.filter.record.MsofbtDg;
import com.tf.drawing.filter.record.MsofbtOPT;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Escher (binary Office drawing) records as the .xls and .ppt readers meet them.
 */
public class ShapeOptConverterTest {

    /**
     * Writes the low byte first, as Escher is little-endian; bits above 16 are dropped.
     */
    private static void u16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    /**
     * Writes the low 16 bits, then the high 16 bits.
     */
    private static void u32(ByteArrayOutputStream out, long v) {
        u16(out, (int) (v & 0xFFFF));
        u16(out, (int) ((v >> 16) & 0xFFFF));
    }

    /**
     * The header is verInst (version in the low 4 bits, instance above), the type, and the body
     * length, followed by the body.
     */
    private static byte[] record(int verInst, int type, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        u16(out, verInst);
        u16(out, type);
        u32(out, body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /**
     * Each property is 6 bytes, a 16-bit id then a 32-bit value; the header gives version 3 and
     * the number of properties as instance, so a table of 9 properties has verInst 0x93.
     */
    private static byte[] opt(int[][] props) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int[] p : props) {
            u16(body, p[0]);
            // The mask keeps a negative int from spreading its sign into the upper 32 bits of the
            // long.
            u32(body, p[1] & 0xFFFFFFFFL);
        }
        return record((props.length << 4) | 3, 0xF00B, body.toByteArray());
    }

    @Test
    public void propertyTableSetsFillLineAndShadow() throws Exception {
        byte[] table = opt(new int[][] {
            { 0x0181, 0x000000FF },          // fill: red (red is the low byte)
            { 0x01C0, 0x00FF0000 },          // line: blue
            { 0x01CB, 25400 },               // 2 pt
            { 0x01CE, 6 },                   // dash
            { 0x01D1, 1 },                   // triangle at the end
            { 0x01FF, 0x00080008 },          // line on
            { 0x0205, 38100 },               // shadow 4 px right
            { 0x023F, 0x00020002 },          // shadow on
            { 0x4104, 3 },                   // picture: blip 3
        });
        MsofbtOPT parsed = new OptReader(new ByteArrayInputStream(table), null, null).read();
        AutoShape shape = new AutoShape(1);
        ShapeOptConverter.convertOpt(parsed, shape, null);

        // The file stores red in the low byte, 0x000000FF, and it resolves to RGB 0xFF0000.
        assertEquals(0xFF0000, shape.getFillFormat().getForeColor().resolve(shape) & 0xFFFFFF);
        LineFormat line = shape.getLineFormat();
        assertEquals(0x0000FF, line.getColor().resolve(shape) & 0xFFFFFF);
        // 25400 EMU at 12700 EMU a point is 2 points.
        assertEquals(2.0, line.getDoubleProperty(LineFormat.WIDTH), 1e-9);
        assertEquals(6, line.getIntProperty(LineFormat.DASH_STYLE));
        assertEquals(1, line.getIntProperty(LineFormat.END_ARROW_TYPE));
        assertTrue(line.isStroked());
        OuterShadowFormat shadow = shape.getOuterShadowFormat();
        assertTrue(shadow.getBooleanProperty(OuterShadowFormat.visible));
        // The shadow offset is kept as its EMU value, 38100, and not turned into pixels.
        assertEquals(38100, shadow.getIntProperty(OuterShadowFormat.offsetX));
        assertEquals(3, shape.getBlipFormat().getIntProperty(BlipFormat.BLIP_ID));

        // a line in the fill's colour darkened by half (system index 0xF0, function 1, 0x80)
        AutoShape darker = new AutoShape(1);
        ShapeOptConverter.convertOpt(new OptReader(new ByteArrayInputStream(opt(new int[][] {
            { 0x0181, 0x000000FF }, { 0x01C0, 0x108001F0 } })), null, null).read(), darker, null);
        // The fill's red 0xFF is halved to 0x80.
        assertEquals(0x800000, darker.getLineFormat().getColor().resolve(darker) & 0xFFFFFF);

        // a table without line or shadow properties leaves the shape's defaults
        AutoShape plain = new AutoShape(1);
        ShapeOptConverter.convertOpt(new OptReader(new ByteArrayInputStream(opt(new int[][] { { 0x0180, 1 } })), null, null).read(),
            plain, null);
        // Only the fill type was set, so the line stays the constant default and the fill type
        // reads 1.
        assertTrue(plain.getLineFormat().isConstant());
        assertEquals(1, plain.getFillFormat().getIntProperty(FillFormat.FILL_TYPE));
    }

    @Test
    public void containersAndBlipStore() {
        // a drawing container holding a drawing record, and a blip store entry holding a PNG
        byte[] dgBody = new byte[8];
        // The body is two little-endian 32-bit values: the shape count, 3, and the last shape id,
        // whose bytes 0x02 and 0x04 make 0x402.
        dgBody[0] = 3;                                    // 3 shapes
        dgBody[4] = (byte) 0x02;
        dgBody[5] = (byte) 0x04;                          // last id 0x402
        byte[] dg = record(0x0010, 0xF008, dgBody);
        // Version 0xF in verInst marks a container, whose body is a run of records.
        byte[] dgContainer = record(0x000F, 0xF002, dg);

        byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        // The PNG bytes follow 16 bytes of digest and a 1-byte tag.
        byte[] blip = record(0x6E00, 0xF01E, concat(new byte[17], png)); // one digest and a tag byte
        ByteArrayOutputStream bse = new ByteArrayOutputStream();
        // The entry's fixed header is 36 bytes: two type bytes, a 16-byte id, a 16-bit tag, the
        // blip size, the reference count, a 32-bit offset, and 4 more bytes.
        bse.write(6);                                     // btWin32: PNG
        bse.write(6);
        bse.write(new byte[16], 0, 16);
        u16(bse, 0xFF);
        // The size given is that of the whole blip record that follows, header included.
        u32(bse, blip.length);
        u32(bse, 2);                                      // 2 references
        u32(bse, 0);
        bse.write(new byte[4], 0, 4);
        byte[] bseBytes = record(0x0062, 0xF007, concat(bse.toByteArray(), blip));
        byte[] store = record(0x001F, 0xF001, bseBytes);
        // The outer container is parsed from offset 0, and the containers inside it are parsed
        // with it.
        MContainer dgg = (MContainer) MRecord.read(record(0x000F, 0xF000, concat(store, dgContainer)), 0);

        // The drawing record lies inside the inner container, so findChild reaches it below the
        // direct children.
        MsofbtDg dgRec = (MsofbtDg) dgg.findChild(0xF008);
        assertEquals(3, dgRec.csp);
        assertEquals(0x402, dgRec.spidCur);
        MContainer blipStore = (MContainer) dgg.findChild(0xF001);
        MsofbtBSE entry = (MsofbtBSE) blipStore.getChildren()[0];
        assertEquals(2, entry.cRef);
        assertNotNull(entry._blip);
        assertEquals(com.tf.common.imageutil.TFPicture.TYPE_PNG, entry._blip.getImage().type);
        assertEquals(png.length, entry._blip.getImage().getBytes().length);
        // Nothing in this data has type 0xF00B, so findChild returns null.
        assertSame(null, dgg.findChild(0xF00B));
    }
}
