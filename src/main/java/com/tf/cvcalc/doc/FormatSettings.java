/*
 * Workbook calculation and format settings with their starting values, plus setters that write
 * single bits or bit fields into calcFlags, the inherited optionFlags and bookFlags. The bit
 * setters pass a mask to applyBit. The field setters clear their bits and OR the new value in.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.format.DecimalFormatSymbols;

public final class FormatSettings extends com.tf.spreadsheet.doc.SettingsBase {
    public short calcFlags = 455;
    public double epsilon = 0.001;
    public int calcCount = 0;
    public int bookFlags = 5249604;
    public short delimiter = 44;
    public String positivePattern = null;
    public String negativePattern = "";
    public String zeroPattern = "";
    public String textPattern = "";
    public String sectionPattern = "";
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    private char defaultDecimalSeparator = DecimalFormatSymbols.getDefaultDecimalSeparator();
    private char defaultGroupSeparator = DecimalFormatSymbols.getDefaultGroupingSeparator();
    /**
     * Field initialisers run in order, so this copies the default separator set just above rather
     * than an unset char.
     */
    private char decimalSeparator = defaultDecimalSeparator;
    public char groupSeparator = defaultGroupSeparator;

    // replaces bits 4 and 5 of the calculation flags
    @Override
    public final void setCalcMode(short value) {
        // The value is neither shifted nor masked, so it must already sit in bits 4 and 5. For
        // example, 455 (0x1C7) with 0x10 becomes 0x1D7.
        this.calcFlags = (short) (value | this.calcFlags & ~0x30);
    }

    @Override
    public final void setCalcBit7(boolean value) {
        this.calcFlags = (short) applyBit(value, this.calcFlags, 128);
    }

    @Override
    public final void setCalcBit8(boolean value) {
        this.calcFlags = (short) applyBit(value, this.calcFlags, 256);
    }

    @Override
    public final void setCalcBit6(boolean value) {
        this.calcFlags = (short) applyBit(value, this.calcFlags, 64);
    }

    @Override
    public final void setOptionMode(byte value) {
        // The byte is ORed in as given, so it should be 0 to 3. A negative byte sign-extends and
        // sets every upper bit.
        this.optionFlags = value | this.optionFlags & ~3;
    }

    @Override
    public final void setOptionBit2(boolean value) {
        this.optionFlags = applyBit(value, this.optionFlags, 4);
    }

    @Override
    public final void setOptionBit3(boolean value) {
        this.optionFlags = applyBit(value, this.optionFlags, 8);
    }

    // stores the value in bits 4 to 19 of the option flags
    @Override
    public final void setOptionValue(short value) {
        // Masking with 0xffff first keeps a negative short inside the field. For example, -1
        // becomes 0xFFFF and is stored as 0xFFFF0.
        this.optionFlags = (value & 0xffff) << 4 | this.optionFlags & ~0xffff0;
    }

    @Override
    public final void setBookBit0(boolean enable) {
        this.bookFlags = applyBit(enable, this.bookFlags, 1);
    }

    @Override
    public final void setNegativePattern(String name) {
        this.negativePattern = name;
    }
}
