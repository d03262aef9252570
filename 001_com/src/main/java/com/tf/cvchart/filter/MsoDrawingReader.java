package com.tf.cvchart.filter;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;
import com.tf.cvchart.doc.GelFrameContainer;
import com.tf.drawing.DefaultShape;
import com.tf.drawing.DggContainer;
import com.tf.drawing.IShape;
import com.tf.drawing.ShapeContainer;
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
        byte[] data = new byte[reader.getRecordLength()];
        System.arraycopy(reader.getRecord(), 4, data, 0, data.length);
        List<MsoRecordEntry> entries = new ArrayList<MsoRecordEntry>(1);
        entries.add(new MsoRecordEntry(reader.getRecordType(), data));
        return entries;
    }

    /** A container for the shapes of a chart's drawing. */
    public static GelFrameContainer createContainer(DggContainer dggContainer, byte[] record) {
        return new GelFrameContainer();
    }

    /** An object record: a chart's shapes take all they show from their Escher data. */
    public static void readObject(MsoRecordEntry entry, GelFrameContainer sc) {
    }

    /** The Escher records of a drawing record: each shape container becomes a shape. */
    public static void readDrawing(MsoRecordEntry entry, GelFrameContainer sc) {
        readContainer(entry.data, 0, entry.data.length, sc);
    }

    /** A text object record: its text follows in CONTINUE records that a chart does not keep. */
    public static void readTextObject(MsoRecordEntry entry, GelFrameContainer sc) {
    }

    /** Puts the chart's shapes into the sheet's drawing, whose colours they take. */
    public static void attachShapes(BinarySource session, ShapeContainer dgContainer, GelFrameContainer sc) {
        if (dgContainer == null) {
            return;
        }
        for (int i = 0; i < sc.getShapeCount(); i++) {
            IShape shape = sc.getShape(i);
            if (shape instanceof DefaultShape) {
                ((DefaultShape) shape).setContainer(dgContainer);
            }
        }
    }

    private static void readContainer(byte[] d, int start, int end, GelFrameContainer sc) {
        int pos = start;
        while (pos + 8 <= end) {
            int verInstance = le16(d, pos);
            int type = le16(d, pos + 2);
            int length = le32(d, pos + 4);
            int body = pos + 8;
            int next = body + Math.max(0, Math.min(length, end - body));
            if (type == SP_CONTAINER) {
                readShape(d, body, next, sc);
            } else if ((verInstance & 0xF) == 0xF) {
                readContainer(d, body, next, sc);
            }
            pos = next;
        }
    }

    private static void readShape(byte[] d, int start, int end, GelFrameContainer sc) {
        DefaultShape shape = null;
        Rectangle anchor = null;
        int pos = start;
        while (pos + 8 <= end) {
            int verInstance = le16(d, pos);
            int type = le16(d, pos + 2);
            int length = le32(d, pos + 4);
            int body = pos + 8;
            int next = body + Math.max(0, Math.min(length, end - body));
            switch (type) {
                case SP:
                    shape = new DefaultShape(verInstance >> 4);
                    if (next - body >= 4) {
                        shape.setShapeID(le32(d, body) & 0xFFFFFFFFL);
                    }
                    break;
                case OptReader.OPT:
                    if (shape != null) {
                        byte[] opt = new byte[next - pos];
                        System.arraycopy(d, pos, opt, 0, opt.length);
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
                    if (next - body >= 16) {
                        int x1 = le32(d, body), y1 = le32(d, body + 4), x2 = le32(d, body + 8), y2 = le32(d, body + 12);
                        anchor = new Rectangle(x1, y1, x2 - x1, y2 - y1);
                    }
                    break;
                default:
                    break;
            }
            pos = next;
        }
        if (shape != null) {
            sc.addShape(shape, anchor);
        }
    }

    private static int le16(byte[] d, int i) {
        return (d[i] & 0xFF) | (d[i + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] d, int i) {
        return le16(d, i) | le16(d, i + 2) << 16;
    }
}
