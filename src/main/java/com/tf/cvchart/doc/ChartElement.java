/*
 * Pairs an element kind code with an axis format record and works out from that record whether the
 * element is drawn. Visibility is never stored as a flag. hideElement and resetFormat change the
 * record's overridden flag and style, and isShown and isNotDefault read them back.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.AxisFormatRecord;

public final class ChartElement extends ChartBase {

    /**
     * The caller chooses the kind code. ChartSeries uses 0 for the axis line and 1 and 2 for the
     * major and minor gridlines.
     */
    public short elementType;
    public AxisFormatRecord elementRecord;

    //-- constructor
    //==================================================================================================================
    public ChartElement(short elementType) {
        this(elementType, /*elementRecord*/new AxisFormatRecord((short) 0));
    }

    //==================================================================================================================
    // The style argument is not used; style 5 is always applied.
    public ChartElement(short elementType, short elementStyle) {
        this(elementType, new AxisFormatRecord((short) 5, false, false));
    }

    //==================================================================================================================
    public ChartElement(short elementType, AxisFormatRecord elementRecord) {
        this.elementType = elementType;
        this.elementRecord = elementRecord;
    }

    //==================================================================================================================
    public final boolean isShown() {        
        // With overridden false, customized false and style 5 the result is false. Setting the
        // style to 0 alone makes it true.
        return this.elementRecord.overridden || this.isNotDefault();
    }

    //==================================================================================================================
    public final boolean isNotDefault() {
        return this.elementRecord.customized || this.elementRecord.style != 0x5;
    }

    //==================================================================================================================
    public final void resetFormat(boolean removePoints) {
        AxisFormatRecord axisFormat = this.elementRecord;
        // Because overridden is cleared after the reset, the element is then shown only if the
        // reset record is still customized or has a style other than 5.
        axisFormat.reset();
        axisFormat.overridden = false;        
    }

    //==================================================================================================================
    public final void hideElement(boolean hide) {
	// With hide false, overridden becomes true and the style becomes 0, so isShown returns true
	// through either condition.
	this.elementRecord.overridden = !hide;
	// When hide is true, overridden is cleared and the default style 5 applied, so isShown no longer reports the element as shown.
	this.elementRecord.style = (short) (hide ? 5 : 0);
    }

    //==================================================================================================================
    @Override
    public final Object clone() {
        // The format record is cloned, so the copy can be hidden or reset without touching this
        // element.
        return new ChartElement(this.elementType, (AxisFormatRecord) this.elementRecord.clone());
    }

}
