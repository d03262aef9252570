/*
 * Reads the extended differential format block used by newer conditional-formatting records. The
 * block starts with a 32-bit length. Zero means no format; otherwise the superclass reads the base
 * DXFN data, and any bytes left within that length hold a list of extension properties. Each
 * extension sets a property on the same DifferentialCellFormat: full colors, gradient fill and
 * stops, border colors that keep the style already read, and two byte-sized settings. The second
 * constructor presets the format field with a format supplied by the caller.
 */
package com.tf.cvcalc.filter.biff;

import com.tf.spreadsheet.doc.format.BorderProperty;
import com.tf.spreadsheet.doc.format.ByteProperty;
import com.tf.spreadsheet.doc.format.ColorProperty;
import com.tf.spreadsheet.doc.format.DifferentialCellFormat;
import com.tf.spreadsheet.doc.format.GradientFill;
import com.tf.spreadsheet.doc.format.GradientFillProperty;
import com.tf.spreadsheet.doc.format.GradientStop;
import com.tf.spreadsheet.doc.format.GradientStopListProperty;
import com.tf.spreadsheet.filter.biff.BiffRecordReader;

import java.util.ArrayList;
import java.util.List;

public class DXFN12Record extends DXFNRecord {
    public DXFN12Record(BiffRecordReader reader) {
        super(reader);
    }

    public DXFN12Record(BiffRecordReader reader, DifferentialCellFormat differentialCellFormat) {
        super(reader);
        this.differentialCellFormat = differentialCellFormat;
    }

    @Override
    public void parse() {
        BiffRecordReader reader = this.getReader();
        int bStart = reader.readInt();
        // A zero length means no format: the field is set to null and two trailing bytes are
        // skipped.
        if (bStart == 0) {
            this.differentialCellFormat = null;
            reader.skip(2);
        } else {
            // The length is counted from just after the length field, so the block ends at posBDXF
            // + bStart; position 40 and length 30 end at 70.
            int posBDXF = reader.getPos();
            super.parse();
            int bEnd = posBDXF + bStart;
            int bRemained = bEnd - reader.getPos();
            // Extended properties follow the base DXFN data
            if (bRemained > 0) {
                // Six bytes precede the 16-bit extension count.
                reader.skip(6);
                int extCount = reader.readShort();

                for(int j = 0; j < extCount; ++j) {
                    // extStart is taken before the type and size are read, so that extEnd lines up
                    // with a size that counts those four header bytes too.
                    int extStart = reader.getPos();
                    short extType = (short)reader.readShort();
                    int extSize = reader.readShort() & 0xFFFF; // the whole block, its type and size included
                    // A 20-byte full-color extension at position 100 ends at 120: 4 header bytes
                    // plus the 16 bytes parseFullColorExt reads.
                    int extEnd = extStart + extSize;
                    switch(extType) {
                        // Types 4, 5 and 13 set color properties 1, 2 and 5 from a full color.
                        case 4:
                            ColorProperty foreColorProp = new ColorProperty((byte)1, CVRecordUtil.parseFullColorExt(reader));
                            this.differentialCellFormat.setProperty(foreColorProp);
                            break;
                        case 5:
                            ColorProperty backColorProp = new ColorProperty((byte)2, CVRecordUtil.parseFullColorExt(reader));
                            this.differentialCellFormat.setProperty(backColorProp);
                            break;
                        case 6:
                            // The fill is stored at once, then stored again under the same key
                            // after its stops are added.
                            GradientFill fill = CVRecordUtil.parseGradient(new GradientFill(true, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D), reader);
                            this.differentialCellFormat.setProperty(new GradientFillProperty((byte)3, fill));
                            int stopCount = reader.readInt();
                            // Each gradient stop takes 22 bytes of record data
                            int availableStops = Math.max(0, (reader.getRecord().length - reader.getPos()) / 22);
                            // The stop count from the record is capped by what the record buffer
                            // can still hold, and a negative count reads no stops; 50 bytes left
                            // caps it at 2.
                            stopCount = Math.min(stopCount, availableStops);
                            if (stopCount > 0) {
                                List<GradientStop> stops = new ArrayList<>(stopCount);

                                for(int i = 0; i < stopCount; ++i) {
                                    GradientStop stop = CVRecordUtil.parseGradientStop(reader.getSheet(), reader);
                                    stops.add(stop);
                                    fill.addStop(stop);
                                }

                                GradientStopListProperty gradProp = new GradientStopListProperty((byte)4, stops);
                                this.differentialCellFormat.setProperty(gradProp);
                            }

                            this.differentialCellFormat.setProperty(new GradientFillProperty((byte)3, fill));
                            break;
                        case 7:
                            // Border color extensions 7 to 10 only replace an existing border
                            // property with the matching key, keeping its style; with no such
                            // border the color bytes are left for the skip below.
                            BorderProperty prop = (BorderProperty)this.differentialCellFormat.getProperty((byte)6);
                            if (prop != null) {
                                this.differentialCellFormat.setProperty(new BorderProperty((byte)6, CVRecordUtil.parseFullColorExt(reader), prop.style));
                            }
                            break;
                        case 8:
                            prop = (BorderProperty)this.differentialCellFormat.getProperty((byte)7);
                            if (prop != null) {
                                this.differentialCellFormat.setProperty(new BorderProperty((byte)7, CVRecordUtil.parseFullColorExt(reader), prop.style));
                            }
                            break;
                        case 9:
                            prop = (BorderProperty)this.differentialCellFormat.getProperty((byte)8);
                            if (prop != null) {
                                this.differentialCellFormat.setProperty(new BorderProperty((byte)8, CVRecordUtil.parseFullColorExt(reader), prop.style));
                            }
                            break;
                        case 10:
                            prop = (BorderProperty)this.differentialCellFormat.getProperty((byte)9);
                            if (prop != null) {
                                this.differentialCellFormat.setProperty(new BorderProperty((byte)9, CVRecordUtil.parseFullColorExt(reader), prop.style));
                            }
                            break;
                        case 11:
                            // Type 11 takes its style from property 10, failing that 13, then 14,
                            // but always writes property 10.
                            prop = (BorderProperty)this.differentialCellFormat.getProperty((byte)10);
                            if (prop == null) {
                                prop = (BorderProperty)this.differentialCellFormat.getProperty((byte)13);
                                if (prop == null) {
                                    prop = (BorderProperty)this.differentialCellFormat.getProperty((byte)14);
                                }
                            }

                            if (prop != null) {
                                this.differentialCellFormat.setProperty(new BorderProperty((byte)10, CVRecordUtil.parseFullColorExt(reader), prop.style));
                            }
                            break;
                        case 13:
                            ColorProperty colorProp = new ColorProperty((byte)5, CVRecordUtil.parseFullColorExt(reader));
                            this.differentialCellFormat.setProperty(colorProp);
                            break;
                        case 14:
                            // Types 14 and 15 read a short and keep only its low byte, under keys
                            // 37 and 18.
                            ByteProperty borderProp = new ByteProperty((byte)37, (byte)reader.readShort());
                            this.differentialCellFormat.setProperty(borderProp);
                            break;
                        case 15:
                            ByteProperty fontSchemeProp = new ByteProperty((byte)18, (byte)reader.readShort());
                            this.differentialCellFormat.setProperty(fontSchemeProp);
                            break;
                        default:
                            break;
                    }

                    // Skips whatever the case did not read, including unknown types and ignored
                    // border colors, so the next extension starts at its declared offset; a case
                    // that reads past extEnd is not rewound.
                    int extRemained = extEnd - reader.getPos();
                    if (extRemained > 0) {
                        reader.skip(extRemained);
                    }
                }

            }
        }
    }
}
