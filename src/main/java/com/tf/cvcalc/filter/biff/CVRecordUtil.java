/*
 * Shared decoders for the sub-structures of conditional-formatting and differential-format
 * records: colors, cfvo thresholds, gradients, gradient stops and formulas. It also maps each
 * template type to a parameter object. Every reader-based method consumes exactly the bytes of its
 * structure from the current position, so callers can chain them in record order. Colors stored as
 * ABGR are converted to ARGB, and theme colors are resolved to RGB against the sheet in the two
 * color readers that take one.
 */
package com.tf.cvcalc.filter.biff;

import com.tf.cvcalc.doc.Cfvo;
import com.tf.cvcalc.doc.RankTemplateParams;
import com.tf.cvcalc.doc.RuleTemplateParams;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.TimePeriodTemplateParams;
import com.tf.cvcalc.doc.ValueTemplateParams;
import com.tf.cvcalc.doc.EmptyTemplateParams;
import com.tf.cvcalc.doc.IconTemplateParams;
import com.tf.cvcalc.filter.util.CVFilterUtility;
import com.tf.spreadsheet.doc.format.GradientFill;
import com.tf.spreadsheet.doc.format.GradientStop;
import com.tf.spreadsheet.doc.util.ColorValue;
import com.tf.spreadsheet.filter.biff.BiffRecordReader;

public class CVRecordUtil {
    public static final ColorValue parseCFColor(Sheet sheet, BiffRecordReader reader) {
        // Reads 16 bytes: a type int, a color int and a tint double.
        int typeId = reader.readInt();
        int color = reader.readInt();
        double tint = reader.readDouble();
        // Type 2 is reordered from ABGR; type 3 is a theme color resolved with its tint into RGB
        // and returned as type 2 with tint 0, because the tint is already applied.
        if (typeId == 2) {
            color = abgr2argb(color);
        } else if (typeId == 3) {
            color = CVFilterUtility.convertThemeColor2Rgb(sheet, color, (float)tint);
            typeId = 2;
            tint = 0.0D;
        }

        return new ColorValue(typeId, color, tint);
    }

    public static final ColorValue parseFullColorExt(BiffRecordReader reader) {
        // Reads 16 bytes: type short, tint short, color int and eight skipped bytes; color and
        // tint are passed on as read, with no ABGR or theme conversion.
        int typeId = reader.readShort();
        int tint = reader.readShort();
        int color = reader.readInt();
        reader.skip(8);
        return new ColorValue(typeId, color, (double)tint);
    }

    public static final Cfvo parseCFVO(BiffRecordReader reader) {
        int typeId = reader.readByte();
        int formulaSize = reader.readShort();
        byte[] formula = null;
        double value = 0.0D;
        // After the three-byte header the bytes read depend on the type: 1 reads a double or a
        // formula, 2 and 3 only an optional formula, 4 and 5 an optional formula then always a
        // double, 7 a required formula, others nothing more; type 4 with size 0 takes 11 bytes in
        // all.
        switch(typeId) {
            case 1:
                if (formulaSize == 0) {
                    value = reader.readDouble();
                } else {
                    formula = readFormula(reader, formulaSize);
                }
                break;
            case 2:
            case 3:
                if (formulaSize > 0) {
                    formula = readFormula(reader, formulaSize);
                }
                break;
            case 4:
            case 5:
                if (formulaSize > 0) {
                    formula = readFormula(reader, formulaSize);
                }

                value = reader.readDouble();
                break;
            case 7:
                if (formulaSize == 0) {
                    // A type-7 cfvo with no formula bytes aborts the parse with
                    // IllegalStateException.
                    throw new IllegalStateException();
                }

                formula = readFormula(reader, formulaSize);
                break;
            default:
                break;
        }

        return new Cfvo(typeId, value, formula);
    }

    public static final GradientFill parseGradient(GradientFill gradient, BiffRecordReader reader) {
        int flags = reader.readInt();
        // A clear bit 0 means linear; the passed gradient is filled in place and a separate
        // GradientFill with the same values is returned.
        gradient.linear = (flags & 1) == 0;
        gradient.degree = reader.readDouble();
        gradient.left = reader.readDouble();
        gradient.right = reader.readDouble();
        gradient.top = reader.readDouble();
        gradient.bottom = reader.readDouble();
        return new GradientFill(((flags & 1) == 0 ? 1 : 0) == 1, gradient.degree, gradient.left, gradient.right, gradient.top, gradient.bottom);
    }

    public static final GradientStop parseGradientStop(com.tf.spreadsheet.doc.Sheet sheet, BiffRecordReader reader) {
        // Reads 22 bytes: type short, color int, position double and a double used as tint;
        // DXFN12Record relies on this size to cap its stop count.
        int typeId = reader.readShort();
        int color = reader.readInt();
        double p = reader.readDouble();
        double value = reader.readDouble();
        if (typeId == 2) {
            color = abgr2argb(color);
        } else if (typeId == 3) {
            color = CVFilterUtility.convertThemeColor2Rgb((Sheet)sheet, color, (float)value);
            typeId = 2;
        }

        return new GradientStop(p, new ColorValue(typeId, color, value));
    }

    public static final byte[] readFormula(BiffRecordReader reader, int len) {
        // Length 0 returns null with nothing consumed; otherwise len bytes are consumed, and len
        // 300 gives prefix bytes 44 and 1 before the 300 formula bytes.
        if (len != 0) {
            // Two leading bytes hold the formula length (little-endian)
            byte[] formula = new byte[len + 2];
            System.arraycopy(reader.getRecord(), reader.getPos(), formula, 2, len);
            reader.skip(len);
            formula[0] = (byte)(len & 255);
            formula[1] = (byte)(len >> 8 & 255);
            return reader.getFormulaParser().parse(formula, 0, formula.length);
        } else {
            return null;
        }
    }

    public static final RuleTemplateParams makeRuleTemplateParams(int templateType, int[] params) {
        RuleTemplateParams ttp;
        int mgnt;
        switch(templateType) {
            // Icon templates: bit 0 reversed, bit 1 percent, bits 8 to 23 the magnitude; params[0]
            // of 0x0A03 gives reversed, percent and 10.
            case 5:
                boolean reversed = (params[0] & 1) == 1;
                boolean pct = (params[0] & 2) >> 1 == 1;
                mgnt = (params[0] & 16776960) >> 8;
                ttp = new IconTemplateParams(reversed, pct, mgnt);
                break;
            case 8:
                // Rank, time-period and value templates keep only the low 16 bits of the first
                // parameter; no branch reads the other three ints.
                mgnt = params[0] & '\uffff';
                ttp = new RankTemplateParams(mgnt);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                mgnt = params[0] & '\uffff';
                ttp = new TimePeriodTemplateParams(mgnt);
                break;
            case 25:
            case 26:
            case 29:
            case 30:
                mgnt = params[0] & '\uffff';
                ttp = new ValueTemplateParams(mgnt);
                break;
            // Any other template type yields empty params, so the method never returns null.
            default:
                ttp = new EmptyTemplateParams();
                break;
        }

        return ttp;
    }

    public static final int abgr2argb(int abgr) {
        // Swaps the lowest and third-lowest bytes and leaves alpha and green in place: 0xFF112233
        // becomes 0xFF332211.
        return (abgr >> 24 & 255 & 255) << 24 | (abgr >> 16 & 255 & 255) << 0 | (abgr >> 8 & 255 & 255) << 8 | (abgr & 255 & 255) << 16;
    }
}
