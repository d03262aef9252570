package com.tf.thinkdroid.calc;

import android.graphics.Paint;
import android.os.Environment;

import com.tf.spreadsheet.doc.MetricsProvider;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.FormatTable;
import com.tf.thinkdroid.calcchart.view.util.PaintUtils;
import com.tf.thinkdroid.drawing.view.PaintFactory;

public final class SheetCellMetrics extends MetricsProvider {
    private Paint textPaint = PaintFactory.createPaint();
    private Paint digitPaint = PaintFactory.createPaint();

    /**
     * constructor
     * 
     * @param appName
     *            application name
     */
    public SheetCellMetrics(String appName) {
        super(appName);
        // The default format's font size at scale 1.0 is only the base; each measurement applies
        // the column's font on top.
        float size = ColumnFormat.getFontSize(FormatTable.DEFAULT_FORMAT, 1.0F);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(size);
    }

    /**
     * Measure the width of digits by Android 1 pt = 1 px.
     * 
     * @param colFmt
     *            the format of a column.
     * @return width of digits.
     */
    @Override
    public double getDigitWidth(ColumnFormat colFmt) {
        PaintUtils.applyFont(textPaint, colFmt, 1.0f);
        // Average width of the ten digits. For example, 72 px for "0123456789" gives 7.2, which
        // rounds to 7.
        float widthADigit = textPaint.measureText("0123456789") / 10;
        return (short) (widthADigit + 0.5f);
    }
    
    /**
     * Measure the width of zero by Android 1 pt = 1 px.
     * 
     * @param fmt
     *            the format of a column.
     * @return width of zero.
     */
    @Override
    public double getZeroWidth(ColumnFormat fmt) {
        // Copies textPaint first, so the zero is measured from the same base settings and
        // textPaint itself is not changed.
        digitPaint.set(textPaint);
        PaintUtils.applyFont(digitPaint, fmt, 1.0f);

        // Truncated, not rounded: 7.8 px becomes 7.
        return (int) (digitPaint.measureText("0"));
    }

    @Override
    public final String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
