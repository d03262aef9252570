/*
 * Reads a tree of length-prefixed binary records from a stream. readRecord takes a header the
 * caller has already parsed and creates a typed, container or atom object for it. A container's
 * body is read as child headers in a loop, with a recursive call for each child. An atom's body is
 * read into a buffer, and for a fixed set of record classes parseFields decodes that buffer into
 * typed fields. parseFields walks a byte buffer from offset zero, asking FieldDecoder for one
 * value per requested type and moving forward by each value's reported size. readUInt16 supplies
 * the little-endian words of each child header.
 */
package com.tf.show.filter.binary.im;

import com.tf.show.filter.ShowFilterException;
import com.tf.show.filter.binary.record.anim.BRAnimVariant;
import com.tf.show.filter.binary.record.anim.BRAnimateBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRAnimateColorBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRAnimateEffectBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRAnimateMotionBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRAnimateRotationBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRAnimateScaleBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRBuildAttributes;
import com.tf.show.filter.binary.record.anim.BRBuildParagraphAttributes;
import com.tf.show.filter.binary.record.anim.BRCommandBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRCommonBehaviorDataAttributes;
import com.tf.show.filter.binary.record.anim.BRCommonTimeNodeData;
import com.tf.show.filter.binary.record.anim.BRHashCodeAtom;
import com.tf.show.filter.binary.record.anim.BRIterateData;
import com.tf.show.filter.binary.record.anim.BRSequenceAttributes;
import com.tf.show.filter.binary.record.anim.BRSetBehaviorAttributes;
import com.tf.show.filter.binary.record.anim.BRShapeTarget;
import com.tf.show.filter.binary.record.anim.BRSlideTarget;
import com.tf.show.filter.binary.record.anim.BRTimeAnimateValue;
import com.tf.show.filter.binary.record.anim.BRTimeConditionAttributes;
import com.tf.show.filter.binary.record.anim.BRTimingAttributes;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds only static methods and is final and package-private, so code in this package uses it
 * through readRecord.
 */
final class RecordReader {
    /**
     * Builds one record for an already-read header and then consumes that record's body from the
     * stream. For a container that means every child record in turn, read recursively; for an atom
     * it means its body bytes. The object created here is returned with its children or fields
     * filled in. End of stream inside a child header, a child longer than its container's
     * remaining space, or an atom longer than available() reports all throw ShowFilterException.
     */
    static BinaryRecord readRecord(InputStream is, BinaryRecordHeader hdr) throws ShowFilterException, IOException {
        // A type value that BinaryRecordType does not recognise gives null here, which sends the
        // record down the generic container-or-atom path below.
        BinaryRecordType knownType = BinaryRecordType.fromValue(hdr.type);
        BinaryRecord record = null;
        if (knownType != null) {
            // Known types get the class BinaryRecordType picks for them; whether that object is a
            // container or an atom then decides which of the two branches below reads its body.
            record = BinaryRecordType.createRecord(knownType, hdr);
        } else {
            // For an unknown type, only a version nibble of 15 (all four low bits set) marks a
            // container; values 0 through 14 give a plain atom.
            boolean isContainer = (hdr.version & 15) == 15;
            if (isContainer) {
                record = new BinaryContainer(hdr);
            } else {
                record = new BinaryAtom(hdr);
            }
        }
        // A container body is only a sequence of child records, each an 8-byte header followed by
        // its own body, so this loop reads children until the counted bytes reach the container's
        // stated length.
        if (record instanceof BinaryContainer) {
            // Counts header and body bytes of the children read so far; the length check below
            // keeps it from passing containerSize when each child's header carries the checked
            // length.
            int readBytes = 0;
            BinaryContainer container = (BinaryContainer) record;
            // A container whose length is 0 enters no loop iteration and gets no children added.
            long containerSize = container.header.length;
            while (readBytes < containerSize) {
                // child header: version/instance word, type word, little-endian 32-bit length
                int typeAndVersion = readUInt16(is);
                // The second word is the record type, read as an unsigned value from 0 to 65535.
                int recordType = readUInt16(is);
                // The four length bytes are read one at a time so that a -1 from any of them can
                // be caught before the value is assembled.
                int b1 = is.read();
                int b2 = is.read();
                int b3 = is.read();
                int b4 = is.read();
                // read() returns -1 at end of stream and 0 to 255 otherwise, so OR-ing the four
                // results is negative only when at least one of them hit the end.
                if ((b1 | b2 | b3 | b4) < 0) {
                    // Stream end inside a child header aborts the whole read, and the partly
                    // filled container is never returned to the caller.
                    throw new ShowFilterException(1006);
                }
                // Assembles the length little-endian: bytes 10 00 00 00 give 16, and a fourth byte
                // of 0x80 or more makes the int negative.
                int cHeaderLen = (b4 << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0);
                long childLength = cHeaderLen;
                // A negative length is replaced by its magnitude as a long, since ~x + 1 is -x in
                // two's complement: -5 becomes 5, and Integer.MIN_VALUE becomes 2147483648 because
                // the +1 is done in long arithmetic.
                if (cHeaderLen < 0) {
                    childLength = (~cHeaderLen) + 1L;
                }
                // The child's body must fit in what remains of the container after the child's own
                // 8-byte header. With containerSize 100 and readBytes 48, a child may claim at
                // most 44 bytes, and 45 throws.
                if (childLength > containerSize - readBytes - 8) {
                    throw new ShowFilterException(1006);
                }
                // Recurses with the child's header: the first word is split into its low 4 bits
                // and its upper 12 bits (0x001F gives 15 and 1), and the checked length is passed
                // on. Children are read depth-first, so a child's whole subtree is consumed before
                // the next sibling's header.
                BinaryRecord child = readRecord(is, new BinaryRecordHeader(typeAndVersion & 15, (typeAndVersion & 65520) >> 4, recordType & 65535, childLength));
                // Appending at the current size keeps the children in stream order.
                int index = container.children.size();
                if (child == null) {
                    throw new IllegalArgumentException("new child is null");
                }
                container.children.add(index, child);
                // Moves past the child's 8-byte header plus the length in its header, adding in
                // long arithmetic and then narrowing to int. A 40-byte child read from offset 0
                // leaves readBytes at 48, and a following 44-byte child brings it to exactly 100.
                readBytes = (int) (((long) readBytes) + (((long) 8) + child.header.length));
            }
        } else {
            // Any record that is not a container is handled as an atom whose body is read whole.
            BinaryAtom atom = (BinaryAtom) record;
            long contentLength = atom.header.length;
            // Only lengths from 1 to Integer.MAX_VALUE are read, because the body goes into a
            // single Java array; a length of 0 reads nothing and leaves the atom's fields and data
            // as they were created.
            if (contentLength > 0 && contentLength <= 2147483647L) {
                // available() is the bound used here: if the stream reports fewer bytes ready than
                // the atom claims, the record is rejected before the buffer is allocated.
                if (is.available() < contentLength) {
                    throw new ShowFilterException(1006);
                }
                // The whole body is read into one buffer before decoding. An atom whose class
                // matches none of the branches below keeps the bytes as its data.
                byte[] body = new byte[(int) contentLength];
                // One read() into the buffer; the decoding below works only on this array and no
                // longer touches the stream.
                is.read(body);
                // Each branch lists one record class's field types in body order and assigns the
                // decoded values by position. The casts must match the listed types, so adding or
                // reordering a type means changing both places. The first matching instanceof
                // wins, which matters only if one of these classes extends another.
                if (atom instanceof BRShapeTarget) {
                    BRShapeTarget target = (BRShapeTarget) atom;
                    // Two SINT, one UINT, then two more SINT, decoded back to back from offset 0.
                    BinaryRecordUtilities.FieldType[] udtTypes = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.UINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields = parseFields(udtTypes, body);
                    target.type = (BinaryField.SInt) udtFields[0].value;
                    target.refType = (BinaryField.SInt) udtFields[1].value;
                    target.shapeID = (BinaryField.UInt) udtFields[2].value;
                    target.data0 = (BinaryField.SInt) udtFields[3].value;
                    target.data1 = (BinaryField.SInt) udtFields[4].value;
                } else if (atom instanceof BRHashCodeAtom) {
                    BRHashCodeAtom hashCodeAtom = (BRHashCodeAtom) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes2 = {BinaryRecordUtilities.FieldType.SINT};
                    // A one-field body: only the first value is decoded, and any bytes after it
                    // stay unread, as in every branch here.
                    hashCodeAtom.value = (BinaryField.SInt) parseFields(udtTypes2, body)[0].value;
                } else if (atom instanceof BRSlideTarget) {
                    BRSlideTarget target = (BRSlideTarget) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes3 = {BinaryRecordUtilities.FieldType.SINT};
                    target.slideRef = (BinaryField.SInt) parseFields(udtTypes3, body)[0].value;
                } else if (atom instanceof BRBuildAttributes) {
                    BRBuildAttributes attributes = (BRBuildAttributes) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes4 = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields2 = parseFields(udtTypes4, body);
                    attributes.buildType = (BinaryField.SInt) udtFields2[0].value;
                    attributes.groupID = (BinaryField.SInt) udtFields2[1].value;
                    attributes.tgtID = (BinaryField.SInt) udtFields2[2].value;
                    attributes.buildFlags = (BinaryField.SInt) udtFields2[3].value;
                } else if (atom instanceof BRBuildParagraphAttributes) {
                    BRBuildParagraphAttributes attributes = (BRBuildParagraphAttributes) atom;
                    // Mixes widths: a SINT and a UINT are followed by four single BYTE fields and
                    // then a SINT, so the last field's offset depends on the sizes FieldDecoder
                    // reports for all six before it.
                    BinaryRecordUtilities.FieldType[] udtTypes5 = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.UINT, BinaryRecordUtilities.FieldType.BYTE, BinaryRecordUtilities.FieldType.BYTE, BinaryRecordUtilities.FieldType.BYTE, BinaryRecordUtilities.FieldType.BYTE, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields3 = parseFields(udtTypes5, body);
                    attributes.buildType = (BinaryField.SInt) udtFields3[0].value;
                    attributes.buildLevel = (BinaryField.UInt) udtFields3[1].value;
                    attributes.automatic = (BinaryField.Byte) udtFields3[2].value;
                    attributes.reverse = (BinaryField.Byte) udtFields3[3].value;
                    attributes.animateBackground = (BinaryField.Byte) udtFields3[4].value;
                    attributes.userSetBackground = (BinaryField.Byte) udtFields3[5].value;
                    attributes.delay = (BinaryField.SInt) udtFields3[6].value;
                } else if (atom instanceof BRCommonTimeNodeData) {
                    BRCommonTimeNodeData data = (BRCommonTimeNodeData) atom;
                    // The seventh value is decoded as TIME, at the offset reached after the six
                    // SINT values ahead of it.
                    BinaryRecordUtilities.FieldType[] udtTypes6 = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.TIME, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields4 = parseFields(udtTypes6, body);
                    data.masterID = (BinaryField.SInt) udtFields4[0].value;
                    data.restartType = (BinaryField.SInt) udtFields4[1].value;
                    data.nodeType = (BinaryField.SInt) udtFields4[2].value;
                    data.fillType = (BinaryField.SInt) udtFields4[3].value;
                    data.syncBehavior = (BinaryField.SInt) udtFields4[4].value;
                    data.fSyncMaster = (BinaryField.SInt) udtFields4[5].value;
                    data.duration = (BinaryField.Time) udtFields4[6].value;
                    data.propertiesSet = (BinaryField.SInt) udtFields4[7].value;
                } else if (atom instanceof BRTimeConditionAttributes) {
                    BRTimeConditionAttributes attributes = (BRTimeConditionAttributes) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes7 = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.TIME};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields5 = parseFields(udtTypes7, body);
                    attributes.type = (BinaryField.SInt) udtFields5[0].value;
                    attributes.event = (BinaryField.SInt) udtFields5[1].value;
                    attributes.triggerNode = (BinaryField.SInt) udtFields5[2].value;
                    attributes.delay = (BinaryField.Time) udtFields5[3].value;
                } else if (atom instanceof BRTimingAttributes) {
                    BRTimingAttributes attributes = (BRTimingAttributes) atom;
                    // A SINT followed by a FLOAT, which starts where the SINT's reported size
                    // ends.
                    BinaryRecordUtilities.FieldType[] udtTypes8 = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.FLOAT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields6 = parseFields(udtTypes8, body);
                    attributes.name = (BinaryField.SInt) udtFields6[0].value;
                    attributes.value = (BinaryField.Float) udtFields6[1].value;
                } else if (atom instanceof BRCommonBehaviorDataAttributes) {
                    BRCommonBehaviorDataAttributes attributes = (BRCommonBehaviorDataAttributes) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes9 = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields7 = parseFields(udtTypes9, body);
                    attributes.additive = (BinaryField.SInt) udtFields7[0].value;
                    attributes.accumulate = (BinaryField.SInt) udtFields7[1].value;
                    attributes.transformType = (BinaryField.SInt) udtFields7[2].value;
                    attributes.propertiesUsed = (BinaryField.SInt) udtFields7[3].value;
                } else if (atom instanceof BRAnimateBehaviorAttributes) {
                    BRAnimateBehaviorAttributes attributes = (BRAnimateBehaviorAttributes) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes10 = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields8 = parseFields(udtTypes10, body);
                    attributes.calculationMode = (BinaryField.SInt) udtFields8[0].value;
                    attributes.flags = (BinaryField.SInt) udtFields8[1].value;
                    attributes.valueType = (BinaryField.SInt) udtFields8[2].value;
                } else if (atom instanceof BRAnimateColorBehaviorAttributes) {
                    BRAnimateColorBehaviorAttributes attributes = (BRAnimateColorBehaviorAttributes) atom;
                    // A leading FLAGSET is followed by three COLOR values, which are assigned in
                    // body order to the by, from and to fields.
                    BinaryRecordUtilities.FieldType[] udtTypes11 = {BinaryRecordUtilities.FieldType.FLAGSET, BinaryRecordUtilities.FieldType.COLOR, BinaryRecordUtilities.FieldType.COLOR, BinaryRecordUtilities.FieldType.COLOR};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields9 = parseFields(udtTypes11, body);
                    attributes.flags = (BinaryField.FlagSet) udtFields9[0].value;
                    attributes.by = (BinaryField.Color) udtFields9[1].value;
                    attributes.from = (BinaryField.Color) udtFields9[2].value;
                    attributes.to = (BinaryField.Color) udtFields9[3].value;
                } else if (atom instanceof BRAnimateEffectBehaviorAttributes) {
                    BRAnimateEffectBehaviorAttributes attributes = (BRAnimateEffectBehaviorAttributes) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes12 = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields10 = parseFields(udtTypes12, body);
                    attributes.flags = (BinaryField.SInt) udtFields10[0].value;
                    attributes.transition = (BinaryField.SInt) udtFields10[1].value;
                } else if (atom instanceof BRAnimateMotionBehaviorAttributes) {
                    BRAnimateMotionBehaviorAttributes attributes = (BRAnimateMotionBehaviorAttributes) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes13 = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields11 = parseFields(udtTypes13, body);
                    attributes.flags = (BinaryField.SInt) udtFields11[0].value;
                    attributes.fromX = (BinaryField.SInt) udtFields11[1].value;
                    attributes.fromY = (BinaryField.SInt) udtFields11[2].value;
                    attributes.toX = (BinaryField.SInt) udtFields11[3].value;
                    attributes.toY = (BinaryField.SInt) udtFields11[4].value;
                    attributes.byX = (BinaryField.SInt) udtFields11[5].value;
                    attributes.byY = (BinaryField.SInt) udtFields11[6].value;
                    attributes.origin = (BinaryField.SInt) udtFields11[7].value;
                } else if (atom instanceof BRAnimateScaleBehaviorAttributes) {
                    BRAnimateScaleBehaviorAttributes attributes = (BRAnimateScaleBehaviorAttributes) atom;
                    // Three POINT values sit between a leading FLAGSET and a trailing SINT; the
                    // POINT and FLAGSET widths come from FieldDecoder, not from this class.
                    BinaryRecordUtilities.FieldType[] udtTypes14 = {BinaryRecordUtilities.FieldType.FLAGSET, BinaryRecordUtilities.FieldType.POINT, BinaryRecordUtilities.FieldType.POINT, BinaryRecordUtilities.FieldType.POINT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields12 = parseFields(udtTypes14, body);
                    attributes.flags = (BinaryField.FlagSet) udtFields12[0].value;
                    attributes.by = (BinaryField.Point) udtFields12[1].value;
                    attributes.from = (BinaryField.Point) udtFields12[2].value;
                    attributes.to = (BinaryField.Point) udtFields12[3].value;
                    attributes.zoomContents = (BinaryField.SInt) udtFields12[4].value;
                } else if (atom instanceof BRAnimateRotationBehaviorAttributes) {
                    BRAnimateRotationBehaviorAttributes attributes = (BRAnimateRotationBehaviorAttributes) atom;
                    // Same layout as the scale branch, but with FLOAT values where that branch has
                    // POINT values.
                    BinaryRecordUtilities.FieldType[] udtTypes15 = {BinaryRecordUtilities.FieldType.FLAGSET, BinaryRecordUtilities.FieldType.FLOAT, BinaryRecordUtilities.FieldType.FLOAT, BinaryRecordUtilities.FieldType.FLOAT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields13 = parseFields(udtTypes15, body);
                    attributes.flags = (BinaryField.FlagSet) udtFields13[0].value;
                    attributes.by = (BinaryField.Float) udtFields13[1].value;
                    attributes.from = (BinaryField.Float) udtFields13[2].value;
                    attributes.to = (BinaryField.Float) udtFields13[3].value;
                    attributes.direction = (BinaryField.SInt) udtFields13[4].value;
                } else if (atom instanceof BRSetBehaviorAttributes) {
                    BRSetBehaviorAttributes attributes = (BRSetBehaviorAttributes) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes16 = {BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields14 = parseFields(udtTypes16, body);
                    attributes.propertiesUsed = (BinaryField.SInt) udtFields14[0].value;
                    attributes.valueType = (BinaryField.SInt) udtFields14[1].value;
                } else if (atom instanceof BRCommandBehaviorAttributes) {
                    BRCommandBehaviorAttributes attributes = (BRCommandBehaviorAttributes) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes17 = {BinaryRecordUtilities.FieldType.FLAGSET, BinaryRecordUtilities.FieldType.UINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields15 = parseFields(udtTypes17, body);
                    attributes.propertiesUsed = (BinaryField.FlagSet) udtFields15[0].value;
                    attributes.commandType = (BinaryField.UInt) udtFields15[1].value;
                } else if (atom instanceof BRIterateData) {
                    BRIterateData data = (BRIterateData) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes18 = {BinaryRecordUtilities.FieldType.FLOAT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields16 = parseFields(udtTypes18, body);
                    data.interval = (BinaryField.Float) udtFields16[0].value;
                    data.type = (BinaryField.SInt) udtFields16[1].value;
                    data.intervalType = (BinaryField.SInt) udtFields16[2].value;
                    data.direction = (BinaryField.SInt) udtFields16[3].value;
                    data.propertiesUsed = (BinaryField.SInt) udtFields16[4].value;
                } else if (atom instanceof BRSequenceAttributes) {
                    BRSequenceAttributes attributes = (BRSequenceAttributes) atom;
                    // The leading value is decoded as BOOL, and the four SINT values follow at
                    // whatever offset its reported size leaves.
                    BinaryRecordUtilities.FieldType[] udtTypes19 = {BinaryRecordUtilities.FieldType.BOOL, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT, BinaryRecordUtilities.FieldType.SINT};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields17 = parseFields(udtTypes19, body);
                    attributes.concurrent = (BinaryField.Bool) udtFields17[0].value;
                    attributes.nextAction = (BinaryField.SInt) udtFields17[1].value;
                    attributes.previousAction = (BinaryField.SInt) udtFields17[2].value;
                    attributes.concurrentFlags = (BinaryField.SInt) udtFields17[3].value;
                    attributes.propertiesUsed = (BinaryField.SInt) udtFields17[4].value;
                } else if (atom instanceof BRAnimVariant) {
                    BRAnimVariant variant = (BRAnimVariant) atom;
                    // A BYTE followed by a BYTEARRAY; how much of the remaining body the array
                    // takes is decided by FieldDecoder.
                    BinaryRecordUtilities.FieldType[] udtTypes20 = {BinaryRecordUtilities.FieldType.BYTE, BinaryRecordUtilities.FieldType.BYTEARRAY};
                    FieldDecoder.DecodeResult<BinaryField>[] udtFields18 = parseFields(udtTypes20, body);
                    variant.type = (BinaryField.Byte) udtFields18[0].value;
                    variant.value = (BinaryField.ByteArray) udtFields18[1].value;
                } else if (atom instanceof BRTimeAnimateValue) {
                    BRTimeAnimateValue animateValue = (BRTimeAnimateValue) atom;
                    BinaryRecordUtilities.FieldType[] udtTypes21 = {BinaryRecordUtilities.FieldType.UINT};
                    // Decodes only the first UINT of the body.
                    animateValue.time = (BinaryField.UInt) parseFields(udtTypes21, body)[0].value;
                } else {
                    // the body of an atom whose fields are not decoded (text, persist pointers)
                    atom.data = body;
                }
            }
        }
        // Returns the object created at the top; containers and atoms alike are filled in place.
        return record;
    }

    /**
     * Decodes one value per entry of types from data, in order, starting at offset 0 and placing
     * each value where the one before it ended. The result has exactly types.length entries in the
     * same order, which is why callers index it by position.
     */
    private static FieldDecoder.DecodeResult<BinaryField>[] parseFields(BinaryRecordUtilities.FieldType[] types, byte[] data) {
        // Java forbids creating arrays of a generic type, so a raw DecodeResult array is created
        // and assigned to the parameterised type.
        FieldDecoder.DecodeResult<BinaryField>[] results = new FieldDecoder.DecodeResult[types.length];
        // Running byte offset into data; it is never reset, so fields are strictly contiguous with
        // no padding or alignment between them.
        int offset = 0;
        for (int i = 0; i < types.length; i++) {
            // Each field type maps to the matching BinaryField class; FieldDecoder.decode reads
            // that value at the current offset and reports how many bytes it used.
            switch (types[i]) {
                case BOOL:
                    results[i] = FieldDecoder.decode(BinaryField.Bool.class, data, offset);
                    break;
                case BYTE:
                    results[i] = FieldDecoder.decode(BinaryField.Byte.class, data, offset);
                    break;
                case SINT:
                    results[i] = FieldDecoder.decode(BinaryField.SInt.class, data, offset);
                    break;
                case UINT:
                    results[i] = FieldDecoder.decode(BinaryField.UInt.class, data, offset);
                    break;
                case LONG:
                    results[i] = FieldDecoder.decode(BinaryField.Long.class, data, offset);
                    break;
                case FLOAT:
                    results[i] = FieldDecoder.decode(BinaryField.Float.class, data, offset);
                    break;
                case STRING:
                    results[i] = FieldDecoder.decode(BinaryField.String.class, data, offset);
                    break;
                case TIME:
                    results[i] = FieldDecoder.decode(BinaryField.Time.class, data, offset);
                    break;
                case POINT:
                    results[i] = FieldDecoder.decode(BinaryField.Point.class, data, offset);
                    break;
                case COLOR:
                    results[i] = FieldDecoder.decode(BinaryField.Color.class, data, offset);
                    break;
                case BYTEARRAY:
                    results[i] = FieldDecoder.decode(BinaryField.ByteArray.class, data, offset);
                    break;
                case FLAGSET:
                    results[i] = FieldDecoder.decode(BinaryField.FlagSet.class, data, offset);
                    break;
                default:
                    break;
            }
            // The next field starts right after this one: if the first decode reports size 4 and
            // the second size 1, the third is decoded at offset 5.
            offset += results[i].size;
        }
        // Entry i holds the value decoded for types[i].
        return results;
    }

    // reads a little-endian unsigned 16-bit value
    private static int readUInt16(InputStream is) throws ShowFilterException, IOException {
        // The low byte comes first in the stream, then the high byte.
        int ch1 = is.read();
        int ch2 = is.read();
        // Either byte being -1 (end of stream) makes the OR negative, so a word cut short after
        // one byte also fails.
        if ((ch1 | ch2) < 0) {
            throw new ShowFilterException(1006);
        }
        // Little-endian assembly: bytes 0x34 then 0x12 give 0x1234 (4660), and results always fall
        // between 0 and 65535.
        return (ch2 << 8) + (ch1 << 0);
    }
}
