/*
 * Turns binary animation variant records into the document model's variant elements or raw values,
 * and applies decoded color arrays to parent elements. toAnimVariant and getVariantValue both
 * branch on the record's type byte and fetch the payload through readVariantField.
 * readVariantField passes the record's value bytes to FieldDecoder from offset 0 and unwraps the
 * decoded BinaryField. applyColor builds a color child element and, for RGB and scheme colors,
 * also sets the parent's custom color object. testBit is a standalone single-bit test.
 */
package com.tf.show.filter.binary.im;

import com.tf.drawing.MSOColor;
import com.tf.drawing.openxml.drawingml.defaultImpl.DrawingMLMSOColor;
import com.tf.show.doc.anim.CTTLAnimVariant;
import com.tf.show.doc.anim.CTTLAnimVariantBooleanVal;
import com.tf.show.doc.anim.CTTLAnimVariantFloatVal;
import com.tf.show.doc.anim.CTTLAnimVariantIntegerVal;
import com.tf.show.doc.anim.CTTLAnimVariantStringVal;
import com.tf.show.doc.anim.CustomElement;
import com.tf.show.filter.binary.record.ColorSchemeAtom;
import com.tf.show.filter.binary.record.anim.BRAnimVariant;

import java.awt.Color;

public final class AnimVariantConverter {

    /**
     * make CTTLAnimVariant attributes. it's a sort of wrapper.
     * 
     * @param value
     *            BinaryRecord
     * @param elemName
     *            element name
     * @return AnimVariant
     */
    public static CTTLAnimVariant toAnimVariant(BRAnimVariant value, String elemName) {

        // The signed byte is widened to int, so a negative stored type falls to the default branch
        // and the method returns null instead of an empty variant.
        int type = Integer.valueOf(value.type.getValue().byteValue());
        CTTLAnimVariant animVariant = new CTTLAnimVariant(elemName);

        switch (type) {
        case 0: { // boolean
            CTTLAnimVariantBooleanVal variantBool = new CTTLAnimVariantBooleanVal("boolVal");
            // The cast relies on the decoder yielding a Boolean for BinaryField.Bool; a null from
            // readVariantField is passed on to setValue unchanged.
            variantBool.setValue((Boolean) readVariantField(BinaryField.Bool.class, value));
            animVariant.setBooleanValue(variantBool);
            break;
        }

        case 1: { // integer
            CTTLAnimVariantIntegerVal variantInt = new CTTLAnimVariantIntegerVal("intVal");
            variantInt.setValue((Integer) readVariantField(BinaryField.SInt.class, value));
            animVariant.setIntegerValue(variantInt);
            break;
        }

        case 2: { // float
            CTTLAnimVariantFloatVal variantFloat = new CTTLAnimVariantFloatVal("fltVal");
            variantFloat.setValue((Float) readVariantField(BinaryField.Float.class, value));
            animVariant.setFloatValue(variantFloat);
            break;
        }

        case 3: { // string
            String strValue = readVariantField(BinaryField.String.class, value).toString();
            // An empty string makes the whole method return null rather than a variant holding an
            // empty strVal.
            if (strValue.equals("")) {
                return null;
            }

            // A leading # only marks a candidate color. The loop below accepts #, space, square
            // brackets, digits and lowercase a to f, and rejects any other character, so uppercase
            // hex such as #FF0000 stays a plain string.
            boolean isColorCode = strValue.startsWith("#");

            if (isColorCode) {
                char c;
                for (int i = 0, len = strValue.length(); i < len; i++) {
                    c = strValue.charAt(i);
                    if (c == '#' || c == ' ' || c == '[' || c == ']') {
                        continue;
                    }
                    switch (c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                    case 'a':
                    case 'b':
                    case 'c':
                    case 'd':
                    case 'e':
                    case 'f':
                        continue;
                    default:
                        isColorCode = false;
                    }
                    if (!isColorCode) {
                        break;
                    }
                }
                // Worked example: "#00ff00 ab" passes the check, loses its #, is cut at the first
                // space to "00ff00", and parses as hex 65280, a pure green Color. With no space
                // present, only the first six characters after the # are kept.
                if (isColorCode) {
                    // it is colorval.
                    strValue = strValue.substring(1);
                    if (strValue.indexOf(" ") > 0) {
                        strValue = strValue.substring(0, strValue.indexOf(" "));
                    } else if (strValue.length() > 6) {
                        strValue = strValue.substring(0, 6);
                    }
                    CustomElement<MSOColor> colorVal = new CustomElement<MSOColor>("clrVal");
                    colorVal.setCustomObject(new MSOColor(new Color(Integer.valueOf(strValue, 16).intValue())));
                    animVariant.setColorValue(colorVal);
                    // Leaving the switch here means a recognised color is stored only as clrVal
                    // and never also as strVal.
                    break;
                }
            }

            // Reached by strings that do not start with # and by # strings that failed the hex
            // check; the text is stored unchanged.
            CTTLAnimVariantStringVal variantStr = new CTTLAnimVariantStringVal("strVal");
            variantStr.setValue(strValue);
            animVariant.setStringValue(variantStr);
            break;
        }

        default: // invalid animVariant type
            return null;
        }

        return animVariant;
    }

    /**
     * Returns the decoded payload itself rather than a model element. Type 0 is read through
     * BinaryField.Byte here, and any type outside 0 to 3 gives null.
     */
    public static Object getVariantValue(BRAnimVariant theRec) {

        int type = Integer.valueOf(theRec.type.getValue().byteValue());

        switch (type) {
        case 0:
            return readVariantField(BinaryField.Byte.class, theRec);

        case 1:
            return readVariantField(BinaryField.SInt.class, theRec);

        case 2:
            return readVariantField(BinaryField.Float.class, theRec);

        case 3:
            return readVariantField(BinaryField.String.class, theRec);
        default:
            return null;
        }
    }

    /**
     * Decoding always starts at offset 0 of the record's value bytes, and a null DecodeResult is
     * returned as null.
     */
    public static Object readVariantField(Class<? extends BinaryField> fieldClz,
            BRAnimVariant theRec) {

        FieldDecoder.DecodeResult result = FieldDecoder.decode(fieldClz,
                theRec.value.getValue(), 0);

        if (result != null) {
            BinaryField f = result.value;
            return f.getValue();
        }

        return null;
    }

    /**
     * value[0] selects the color model and the following entries carry its components. RGB and HSL
     * therefore need four entries and scheme needs two; any other model code leaves parent
     * untouched.
     */
    static void applyColor(Integer[] value, CustomElement parent,
            ColorSchemeAtom colorScheme) {

        switch (value[0]) {

        case 0:// srgb
        {
            CustomElement srgbClr = new CustomElement<MSOColor>("srgbClr");
            srgbClr.setAttributeValue("r", value[1]);
            srgbClr.setAttributeValue("g", value[2]);
            srgbClr.setAttributeValue("b", value[3]);

            parent.appendChildNode(srgbClr);
            // Example: {0, 255, 128, 0} appends srgbClr with r=255, g=128 and b=0, and sets
            // parent.custom to that orange Color.
            parent.custom = new DrawingMLMSOColor(new Color(value[1].intValue(),
                    value[2].intValue(), value[3].intValue()));
            break;
        }

        case 1: // hsl
        {
            CustomElement hslClr = new CustomElement("hslClr");

            hslClr.setAttributeValue("h", value[1]);
            hslClr.setAttributeValue("s", value[2]);
            hslClr.setAttributeValue("l", value[3]);
            // HSL only appends the child element, so parent.custom keeps whatever it held before.
            parent.appendChildNode(hslClr);
            break;
        }

        case 2: // scheme
        {
            CustomElement schemeClr = new CustomElement<MSOColor>("schemeClr");
            schemeClr.setAttributeValue("val", value[1]);
            parent.appendChildNode(schemeClr);

            // value[1] is used as an index into colorScheme, which must be non-null on this path.
            Color c = colorScheme.getColor(value[1].intValue());
            parent.custom = new DrawingMLMSOColor(c);
            break;
        }
        }
    }

    /**
     * Example: testBit(5, 2) computes 5 & 4 = 4 and returns true. Java uses only the low five bits
     * of a shift count, so bit 32 tests bit 0.
     */
    public static boolean testBit(int value, int bit) {
        return (value & (1 << bit)) != 0;
    }
}
