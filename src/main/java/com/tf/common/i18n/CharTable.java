/*
 * Maps a single character to its one-byte code in Windows-1252, using a fresh encoder on each
 * call. The method is synchronized, so calls run one at a time.
 */
package com.tf.common.i18n;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * The character table of the documents' code page (Windows-1252): the code of a character.
 */
public final class CharTable {

    private static final Charset CODE_PAGE = Charset.forName("windows-1252");

    private CharTable() {
    }

    /** The code (0 to 255) of the first character of s in the code page, or -1 if it has none. */
    public static synchronized int indexOfChar(String s) {
        if (s == null || s.length() == 0) {
            return -1;
        }
        CharsetEncoder encoder = CODE_PAGE.newEncoder();
        try {
            // Only the first code point is encoded, taking two chars for a character outside the
            // Basic Multilingual Plane; the rest of s is ignored.
            ByteBuffer b = encoder.encode(CharBuffer.wrap(s, 0, Character.charCount(s.codePointAt(0))));
            // The mask turns the signed byte into 0 to 255, e.g. 'é' encodes to byte -23, which
            // yields 233. An unmappable character makes encode throw, giving -1.
            return b.remaining() == 1 ? b.get(0) & 0xff : -1;
        } catch (CharacterCodingException e) {
            return -1;
        }
    }
}
