package com.tf.thinkdroid.calcchart.view;

import com.tf.cvcalc.doc.CalcChartContext;
import com.tf.cvchart.doc.ChartContext;
import com.tf.thinkdroid.calcchart.view.filter.xls.AndroidChartImageHelper;

/**
 * This class allows native code to make a chart image's byte array.<br>
 */
public class NativeWriteChartImageMaker {

    /**
     * Makes a chart image's byte array.<br>
     * @param aChartId
     *          an ID of the chart object
     * @param aWidth
     *          The width of the image
     * @param aHeight
     *          The height of the image
     * @param aScaleRatio
     *          scale ratio to make the chart image
     * @return
     *          Chart image's byte array. null, if the aChartId is invalid, or the chart type is not supported
     */
    public static byte[] makeByteArrayOfChartImage(int aChartId, int aWidth, int aHeight, float aScaleRatio) {
        // Find a chart from id.
        ChartContext chartContext = com.tf.cvchart.doc.util.ChartRegistry.findChart(aChartId);
        // Only CalcChartContext is supported.
        if (chartContext == null || !(chartContext instanceof CalcChartContext)) {
            // Returns null both for an unknown ID and for a chart that has no sheet-backed
            // context.
            return null;
        }

        // The cast is needed to reach the sheet that the image helper requires.
        CalcChartContext c = (CalcChartContext) chartContext;

        // Returns the chart image's byte array.
        return AndroidChartImageHelper.getInstance().makeByteArrayOfChartImage(chartContext, c.sheet, aWidth, aHeight, aScaleRatio);
    }
}
