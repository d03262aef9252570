package com.tf.thinkdroid.calcchart.filter.xlsx;

import android.content.Context;

/**
 * Stand-in for the bridge through which the native word-processing engine has the charts of a
 * document read (the engine calls back into it for each chart part). The engine is a stand-in
 * too and reads no document, so the bridge is only made.
 */
public final class NativeWriteChartImporter {
    private NativeWriteChartImporter() {
    }

    public static NativeWriteChartImporter newInstance(Context context) {
        return new NativeWriteChartImporter();
    }
}
