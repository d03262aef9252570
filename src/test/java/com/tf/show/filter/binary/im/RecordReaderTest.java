/*
 * Feeds hand-laid record bytes to RecordReader.readRecord and checks the tree it returns and the
 * error it raises. read puts the body in a stream and pairs it with a BinaryRecordHeader built
 * from the given version, type and length. Each test therefore sets the outer record's header
 * directly, and only its children come from bytes.
 */
package com.tf.show.filter.binary.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tf.show.filter.ShowFilterException;
import com.tf.show.filter.binary.record.anim.BRShapeTarget;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class RecordReaderTest {

    private static BinaryRecord read(int version, int type, byte[] body, int length) throws Exception {
        // The declared length is passed apart from the array, so a body can be shorter than the
        // header claims, as the damaged cases use; the header's second field is always 0 here.
        return RecordReader.readRecord(new ByteArrayInputStream(body), new BinaryRecordHeader(version, 0, type, length));
    }

    /** Children are read depth first into their classes; an unknown container (version 15) is walked, an unknown atom keeps its bytes. */
    @Test
    public void readsContainersAndAtoms() throws Exception {
        byte[] body = {
            0x0F, 0x00, 0x34, 0x12, 12, 0, 0, 0, // an unknown container of 12 bytes
            0x00, 0x00, (byte) 0xA0, 0x0F, 4, 0, 0, 0, 'H', 0, 'i', 0, // a TextCharsAtom "Hi"
            0x00, 0x00, (byte) 0xFB, 0x2A, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // a VisualShapeAtom
        // The outer record's declared length is the full 48 bytes of the body.
        BinaryContainer root = (BinaryContainer) read(15, 0xF13C, body, body.length);
        assertEquals(2, root.children.size());
        // The first child is a container whose only child is the text atom, two levels down from
        // the root.
        BinaryAtom text = (BinaryAtom) ((BinaryContainer) root.children.get(0)).children.get(0);
        assertEquals("Hi", TextExtractor.toText(text));
        assertEquals(7L, ((BRShapeTarget) root.children.get(1)).shapeID.getValue().longValue());
    }

    /** A child longer than the room left in its parent, and an atom cut short, are a damaged file (1006). */
    @Test
    public void damagedRecordsFail() throws Exception {
        byte[][] bodies = {
            { 0x00, 0x00, (byte) 0xA0, 0x0F, 40, 0, 0, 0, 'H', 0 },
            { 0x00, 0x00, (byte) 0xA0, 0x0F } };
        for (byte[] body : bodies) {
            try {
                read(15, 0x03EE, body, 10);
                // fail throws an AssertionError, not a ShowFilterException, so a read that does
                // not throw fails the test instead of being caught here.
                fail();
            } catch (ShowFilterException e) {
                assertEquals(1006, e.errorCode);
            }
        }
        try {
            // An atom of version 0 that declares 4 bytes but has only 2 to read fails with the
            // same code.
            read(0, 0x0FA0, new byte[] { 'H', 0 }, 4);
            fail();
        } catch (ShowFilterException e) {
            assertEquals(1006, e.errorCode);
        }
    }
}
