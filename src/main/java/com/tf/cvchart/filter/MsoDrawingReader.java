/*
 * Turns the Escher bytes of a chart stream's drawing records into shapes in a GelFrameContainer.
 * getEntries wraps the record the ChartBiffReader stands on; readDrawing walks its top-level
 * Escher records, readContainer descends through containers, and readShape builds one DefaultShape
 * from each shape container's SP, OPT and anchor children. attachShapes then gives each shape the
 * sheet's drawing container.
 */
package com.tf.cvchart.filter;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;
import com.tf.cvchart.doc.GelFrameContainer;
import com.tf.drawing.DefaultShape;
import com.tf.drawing.DggContainer;
import com.tf.drawing.IShape;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.filter.MContainer;
import com.tf.drawing.filter.MRecord;
import com.tf.drawing.filter.OptReader;
import com.tf.drawing.filter.ShapeOptConverter;
import com.tf.drawing.filter.record.MsofbtOPT;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the shapes drawn over a chart: the Escher data of a chart stream's MSODRAWING records
 * (0x00EC) with the OBJ (0x005D) and TXO (0x01B6) records that belong to its shapes.
 */
public class MsoDrawingReader {

    /** A drawing record of the chart stream: its type and its data. */
    public static final class MsoRecordEntry {
        public final int recordType;
        public final byte[] data;

        public MsoRecordEntry(int recordType, byte[] data) {
            this.recordType = recordType;
            this.data = data;
        }
    }

    /** Where the records come from. */
    public static final class Source {
        public final ChartBiffReader reader;

        Source(ChartBiffReader reader) {
            this.reader = reader;
        }
    }

    private static final int SP_CONTAINER = 0xF004, SP = 0xF00A, CHILD_ANCHOR = 0xF00F,
            CLIENT_ANCHOR = 0xF010;

    public final Source source;

    public MsoDrawingReader(ChartBiffReader reader) {
        this.source = new Source(reader);
    }

    /** The drawing record the reader stands on. */
    public List<MsoRecordEntry> getEntries() {
        ChartBiffReader reader = source.reader;
        // Copies getRecordLength bytes from offset 4 of the reader's buffer, skipping its first
        // four bytes, into a fresh array; the list always holds this one entry.
        byte[] data = new byte[reader.getRecordLength()];
        System.arraycopy(reader.getRecord(), 4, data, 0, data.length);
        List<MsoRecordEntry> entries = new ArrayList<MsoRecordEntry>(1);
        entries.add(new MsoRecordEntry(reader.getRecordType(), data));
        return entries;
    }

    /** A container for the shapes of a chart's drawing. */
    public static GelFrameContainer createContainer(DggContainer dggContainer, byte[] record) {
        // Each call gives a new, empty container for readDrawing to fill.
        return new GelFrameContainer();
    }

    /** An object record: a chart's shapes take all they show from their Escher data. */
    public static void readObject(MsoRecordEntry entry, GelFrameContainer sc) {
    }

    /** The Escher records of a drawing record: each shape container becomes a shape. */
    public static void readDrawing(MsoRecordEntry entry, GelFrameContainer sc) {
        byte[] d = entry.data;
        // Walks records back to back while a full 8-byte header remains, moving past the header
        // and the record's length each step; trailing bytes shorter than a header are ignored.
        for (int pos = 0; pos + 8 <= d.length; ) {
            MRecord record = MRecord.read(d, pos);
            readContainer(record, sc);
            pos += 8 + record.length;
        }
    }

    /** A text object record: its text follows in CONTINUE records that a chart does not keep. */
    public static void readTextObject(MsoRecordEntry entry, GelFrameContainer sc) {
    }

    /** Puts the chart's shapes into the sheet's drawing, whose colours they take. */
    public static void attachShapes(BinarySource session, ShapeContainer dgContainer, GelFrameContainer sc) {
        // Without a sheet drawing the shapes are left as they are.
        if (dgContainer == null) {
            return;
        }
        for (int i = 0; i < sc.getShapeCount(); i++) {
            IShape shape = sc.getShape(i);
            // Only DefaultShape instances take the container; other IShape kinds are passed over.
            if (shape instanceof DefaultShape) {
                ((DefaultShape) shape).setContainer(dgContainer);
            }
        }
    }

    private static void readContainer(MRecord record, GelFrameContainer sc) {
        // A shape container becomes one shape; any other container is searched through its
        // children at any depth, and atoms outside a shape container are ignored.
        if (record instanceof MContainer && record.type == SP_CONTAINER) {
            readShape((MContainer) record, sc);
        } else if (record instanceof MContainer) {
            for (MRecord child : ((MContainer) record).getChildren()) {
                readContainer(child, sc);
            }
        }
    }

    private static void readShape(MContainer container, GelFrameContainer sc) {
        // Children are read in order, so SP must come before OPT: a property table seen before any
        // SP is dropped, and a container without SP adds no shape.
        DefaultShape shape = null;
        Rectangle anchor = null;
        for (MRecord child : container.getChildren()) {
            byte[] d = child.data;
            switch (child.type) {
                case SP:
                    // Built from the SP record's instance; its first four bytes, when present,
                    // give the shape ID.
                    shape = new DefaultShape(child.instance);
                    if (d.length >= 4) {
                        shape.setShapeID(MRecord.u32(d, 0));
                    }
                    break;
                case OptReader.OPT:
                    if (shape != null) {
                        // OptReader reads the table with its header (version 3)
                        byte[] opt = new byte[8 + d.length];
                        // Instance 4 gives 0x43, written as bytes 0x43, 0x00.
                        int verInstance = child.instance << 4 | 3;
                        opt[0] = (byte) verInstance;
                        opt[1] = (byte) (verInstance >> 8);
                        opt[2] = (byte) OptReader.OPT;
                        opt[3] = (byte) (OptReader.OPT >> 8);
                        for (int i = 0; i < 4; i++) {
                            opt[4 + i] = (byte) (d.length >> (8 * i));
                        }
                        System.arraycopy(d, 0, opt, 8, d.length);
                        try {
                            MsofbtOPT table = new OptReader(RoBinary.create(opt).getInputStream(), null, null).read();
                            ShapeOptConverter.convertOpt(table, shape, null);
                        } catch (IOException e) {
                            // a cut property table leaves the shape's defaults
                        }
                    }
                    break;
                case CHILD_ANCHOR:
                case CLIENT_ANCHOR:
                    // A client anchor's corners start two bytes in, a child anchor's at once; both
                    // are four 32-bit values x1, y1, x2, y2.
                    int off = child.type == CLIENT_ANCHOR ? 2 : 0;
                    if (d.length >= off + 16) {
                        int x1 = (int) MRecord.u32(d, off), y1 = (int) MRecord.u32(d, off + 4);
                        int x2 = (int) MRecord.u32(d, off + 8), y2 = (int) MRecord.u32(d, off + 12);
                        // Corners (100, 50) and (300, 150) give a 200 by 100 rectangle at (100,
                        // 50); a later anchor replaces an earlier one.
                        anchor = new Rectangle(x1, y1, x2 - x1, y2 - y1);
                    }
                    break;
                default:
                    break;
            }
        }
        if (shape != null) {
            // A shape without a usable anchor is added with a null anchor.
            sc.addShape(shape, anchor);
        }
    }
}
