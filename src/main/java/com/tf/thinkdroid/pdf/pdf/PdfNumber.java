/*
 * Holds a parsed number with its type. The getters read intValue when type is CharUtil.INT and
 * floatValue otherwise, so getInt turns a real 2.7 into 2.
 */
package com.tf.thinkdroid.pdf.pdf;

public final class PdfNumber
{
    public int type;
    public Object value;
    public int intValue = 0;
    public float floatValue = 0.0F;

    final boolean isNumeric()
    {
        return (this.type == CharUtil.INT) || (this.type == CharUtil.REAL);
    }

    final int getInt()
    {
        return this.type == CharUtil.INT ? this.intValue : (int)this.floatValue;
    }

    final float getFloat()
    {
        return this.type == CharUtil.INT ? this.intValue : this.floatValue;
    }

    final double getDouble()
    {
        return this.type == CharUtil.INT ? this.intValue : this.floatValue;
    }
}
