package com.tf.common.util;

import static org.junit.Assert.assertEquals;

import com.tf.common.i18n.CharTable;
import com.tf.io.ByteReader;

import org.junit.Test;

/** The helpers behind the ROMAN and CODE functions and the binary fields' numbers. */
public class TextHelpersTest {

    @Test
    public void romanFormsCharCodesAndLittleEndianNumbers() {
        assertEquals("CDXCIX", RomanNumerals.toRoman(499, 0));
        assertEquals("LDVLIV", RomanNumerals.toRoman(499, 1));
        assertEquals("ID", RomanNumerals.toRoman(499, 4));
        assertEquals("MMMCMXCIX", RomanNumerals.toRoman(3999, 0));

        assertEquals(65, CharTable.indexOfChar("A"));
        assertEquals(128, CharTable.indexOfChar("\u20ac"));
        assertEquals(-1, CharTable.indexOfChar("\uac00"));

        byte[] b = { (byte) 0xfe, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x10, 0, 0, 0 };
        assertEquals(-2, ByteReader.readNumber(b, 0, 4));
        assertEquals(0xfffffffeL, ByteReader.readUnsignedInt(b, 0));
        assertEquals(0x10fffffffeL, ByteReader.readNumber(b, 0, 8));
    }
}
