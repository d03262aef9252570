/*
 * Lays out a .ppt text-style atom's bytes by hand, applies it to a two-paragraph
 * DefaultStyledDocument and checks the paragraph and character attributes that result, then does
 * the same for a master's text styles. le turns width/value pairs into little-endian bytes, so
 * each field of the atom data can be written at its own width, next to the comment that names it.
 */
package com.tf.show.filter.binary.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.drawing.MSOColor;
import com.tf.show.doc.Master;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.SimpleAttributeSet;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

import org.junit.Test;

/**
 * The rules the .ppt's text styles rest on: a text exception's fields stand in the order of its
 * masks, those that are read and those that are passed over, and the runs cover the text and its
 * last paragraph mark.
 */
public class StyleTextPropAtomTest {

    /** little-endian values, each of the given byte width: { width, value, width, value ... } */
    private static byte[] le(int... widthsAndValues) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < widthsAndValues.length; i += 2) {
            // Writes the lowest byte first, shifting by 8 for each further byte;
            // ByteArrayOutputStream.write keeps only the low 8 bits, so le(2, 0x1234) gives 34 12
            // and le(2, -25) gives E7 FF.
            for (int k = 0; k < widthsAndValues[i]; k++) {
                out.write(widthsAndValues[i + 1] >> (8 * k));
            }
        }
        return out.toByteArray();
    }

    @Test
    public void fieldsStandInTheOrderOfTheirMasks() throws Exception {
        DefaultStyledDocument doc = new DefaultStyledDocument();
        // "Ab\nCd" is five characters long, and its second paragraph starts at offset 3.
        doc.insertString(0, "Ab\nCd", new SimpleAttributeSet());
        StyleTextPropAtom atom = new StyleTextPropAtom(new BinaryRecordHeader(0, 0, 0x0FA1, 0));
        atom.data = le(
            // "Ab\n": a '-' bullet of 100%, centred, its line spacing, a tab stop and font alignment passed over
            4, 3, 2, 0, 4, 0x1 | 0x80 | 0x40 | 0x800 | 0x1000 | 0x100000 | 0x10000, 2, 1, 2, '-', 2, 100, 2, 1, 2, 100, 2, 1, 4, 720, 2, 0,
            // "Cd" and the mark: level 1, right
            4, 3, 2, 1, 4, 0x800, 2, 2,
            // "A": bold, its font passed over, 20 pt, its own colour
            4, 1, 4, 0x1 | 0x10000 | 0x20000 | 0x40000, 2, 1, 2, 0, 2, 20, 4, 0xFE332211,
            // the rest, past the end: italic, 10 pt, lowered a quarter
            4, 9, 4, 0x2 | 0x20000 | 0x80000, 2, 2, 2, 10, 2, -25);
        atom.apply(doc);

        // Offset 0 falls in the first paragraph and offset 3 in the second, "Cd".
        AttributeSet2 first = (AttributeSet2) doc.getParagraphElement_2(0);
        assertTrue(AttributeUtil.hasBullet(first));
        assertEquals('-', AttributeUtil.getBulletChar(first));
        assertEquals(1, AttributeUtil.getAlignment(first));
        assertEquals(1, doc.getParagraphElement_2(3).getDepth());
        assertEquals(2, AttributeUtil.getAlignment((AttributeSet2) doc.getParagraphElement_2(3)));
        // Offset 0 is the 'A' run; offset 4 is 'd', in the last run, which carries no bold, so the
        // first run's bold must stay on its one character.
        AttributeSet2 a = doc.getCharacterElement(0).getAttributes();
        assertTrue(AttributeUtil.isBold(a));
        assertEquals(20f, AttributeUtil.getFontSize(a), 0f);
        // 0xFE332211 goes out through le as the bytes 11 22 33 FE, and the value compared is
        // 0x112233.
        assertEquals(0x112233, ((MSOColor) a.getAttribute(AttributeUtil.FONT_COLOR)).getValue());
        AttributeSet2 d = doc.getCharacterElement(4).getAttributes();
        assertFalse(AttributeUtil.isBold(d));
        assertTrue(AttributeUtil.isItalic(d));
        assertEquals(10f, AttributeUtil.getFontSize(d), 0f);
        assertEquals(-25, d.getAttribute(AttributeUtil.BASELINE_OFFSET));

        // a master's styles: from the centred types on each level says which it is
        Master master = new Master(new ShowDoc());
        // The header's second field and apply's second argument are both 5, and the style is then
        // looked up with 5 and 2.
        TxMasterStyleAtom styles = new TxMasterStyleAtom(new BinaryRecordHeader(0, 5, 0x0FA3, 0));
        // Written as 2-byte and 4-byte fields in turn; the last one, 30, is the size the lookup
        // below expects.
        styles.data = le(2, 1, 2, 2, 4, 0, 4, 0x20000, 2, 30);
        styles.apply(master, 5);
        assertEquals(30f, AttributeUtil.getFontSize(master.getMasterTextStyle(5, 2)), 0f);
    }
}
